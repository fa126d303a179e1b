// Stands in for the native engine behind jp.co.mellenex.fw.RPC (libapp's Initialize, Finalize, Send):
// it keeps the open channels and every message the app sends, and delivers the engine's messages.
package jp.co.mellenex.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.mellenex.fw.RPC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(RPC.class)
public class ShadowRPC {

    /** One message the app sent to the engine. */
    public static final class Message {
        public final String channel;
        public final String name;
        /** In the order sent. */
        public final Map<String, String> params;

        Message(String channel, String name, Map<String, String> params) {
            this.channel = channel;
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return channel + " " + name + " " + new TreeMap<String, String>(params);
        }
    }

    private static final Map<String, RPC> channels = new HashMap<String, RPC>();
    private static final List<Message> messages = new ArrayList<Message>();
    private static long nextHandle = 1;

    @RealObject
    private RPC realRpc;
    private String channelName;

    /** Forgets every channel and message: the engine starts afresh. */
    public static synchronized void clear() {
        channels.clear();
        messages.clear();
    }

    /** The channel opened under this name ("Application", "View"), or null. */
    public static synchronized RPC channel(String name) {
        return channels.get(name);
    }

    /** A copy of the messages sent so far, in order. */
    public static synchronized List<Message> messages() {
        return new ArrayList<Message>(messages);
    }

    /** Delivers a message from the engine to a channel, through RPC's own Receive. */
    public static void deliver(String channel, String name, Map<String, String> params) {
        RPC rpc = channel(channel);
        if (rpc == null) {
            throw new IllegalStateException("channel not open: " + channel);
        }
        String[] list = new String[params.size() * 2];
        int index = 0;
        for (Map.Entry<String, String> e : params.entrySet()) {
            list[index++] = e.getKey();
            list[index++] = e.getValue();
        }
        ReflectionHelpers.callInstanceMethod(rpc, "Receive",
                ClassParameter.from(String.class, name),
                ClassParameter.from(String[].class, list));
    }

    @Implementation
    protected long Initialize(String name) {
        synchronized (ShadowRPC.class) {
            channelName = name;
            channels.put(name, realRpc);
            return nextHandle++;
        }
    }

    @Implementation
    protected void Finalize(long handle) {
        synchronized (ShadowRPC.class) {
            if (channels.get(channelName) == realRpc) {
                channels.remove(channelName);
            }
        }
    }

    @Implementation
    protected void Send(long handle, String name) {
        Send(handle, name, new String[0]);
    }

    @Implementation
    protected void Send(long handle, String name, String[] args) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            params.put(args[i], args[i + 1]);
        }
        synchronized (ShadowRPC.class) {
            messages.add(new Message(channelName, name, params));
        }
    }
}
