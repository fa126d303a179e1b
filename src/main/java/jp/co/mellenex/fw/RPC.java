/*
 * Wraps a native message channel identified by the handle that Initialize returns. Outgoing
 * messages go through the native Send calls, with a params map flattened into an array of
 * alternating keys and values. The private Receive methods do the reverse: they rebuild a map from
 * such an array and hand it first to every omni receiver, then to the receivers registered under
 * the name. Destroy passes the handle to Finalize.
 */
package jp.co.mellenex.fw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RPC {

    public static String TAG = "RPC";

    public interface Receiver {

        public void onMessage(HashMap<String, String> params);
    }

    public interface OmniReceiver {

        public void onMessage(String name, HashMap<String, String> params);
    }

    public RPC() {
        Create("NoName");
    }

    public RPC(String name) {
        Create(name);
    }

    public void AddReceiver(String name, Receiver r){
        ArrayList<Receiver> receivers = receivers_.get(name);
        if(receivers == null) {
            receivers = new ArrayList<Receiver>();
            receivers_.put(name, receivers);
        }
        receivers.add(r);
    }

    public void AddOmniReceiver(OmniReceiver r){
        omni_receivers_.add(r);
    }

    public void RemoveReceiver(String name, Receiver r){
        ArrayList<Receiver> receivers = receivers_.get(name);
        if(receivers != null) {
            receivers.remove(r);
        }
    }
    
    public void RemoveOmniReceiver(OmniReceiver r){
        omni_receivers_.remove(r);
    }

    private void Receive(String name) {
        for(OmniReceiver r : omni_receivers_) {
            // Parameterless messages share one empty map across all receivers and calls.
            r.onMessage(name, empty_);
        }

        ArrayList<Receiver> receivers = receivers_.get(name);
        if(receivers != null) {
            for(Receiver r : receivers) {
                r.onMessage(empty_);
            }
        }
    }

    private void Receive(String name, String[] params) {
        HashMap<String, String> _params = new HashMap<>();
        // An odd-length array leaves its last key without a value, so that key is dropped, and a
        // repeated key keeps its last value, e.g. {"w","10","h"} gives {w=10}.
        if(params.length > 0) {
            // params alternate key and value
            int index = 0;
            String key = null;
            for(String val : params) {
                switch (index) {
                    case 0: {
                        key = val;
                        index = 1;
                        break;
                    }
                    case 1: {
                        _params.put(key, val);
                        index = 0;
                        break;
                    }
                }
            }
        }

        for(OmniReceiver r : omni_receivers_) {
            r.onMessage(name, _params);
        }

        ArrayList<Receiver> receivers = receivers_.get(name);
        if(receivers != null) {
            for(Receiver r : receivers) {
                r.onMessage(_params);
            }
        }
    }

    public void Create(String name) {
        // handle_ is 0 until this runs; both constructors call it.
        handle_ = Initialize(name);
    }

    public void Destroy() {
        Finalize(handle_);
    }

    private long handle_ = 0;
    private HashMap<String, ArrayList<Receiver>> receivers_ = new HashMap<String, ArrayList<Receiver>>();
    private ArrayList<OmniReceiver> omni_receivers_ = new ArrayList<OmniReceiver>();
    private HashMap<String, String> empty_ = new HashMap<String, String>();

    public void SendMessage(String name){
        Send(handle_, name);
    }

    public void SendMessage(String name, HashMap<String, String> params){
        // Two slots per entry, e.g. 3 entries give 6 strings with each key at an even index and
        // its value right after it; pairs follow the HashMap's iteration order.
        int num_params = params.size() * 2;
        String[] param_list = new String[num_params];

        Set<Map.Entry<String, String>> entries = params.entrySet();
        int index = 0;
        if(!entries.isEmpty()){
            for(Map.Entry<String, String> i : entries) {
                param_list[index] = i.getKey();
                index++;
                param_list[index] = i.getValue();
                index++;
            }
        }
        Send(handle_, name, param_list);
    }

    private native long Initialize(String name);
    private native void Finalize(long handle);
    private native void Send(long handle, String name);
    private native void Send(long handle, String name, String[] args);
};
