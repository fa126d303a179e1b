/*
 * Answers GetAvailableDiskSizeRespond with the free bytes of the data partition, or result "false"
 * when there is no data directory.
 */
package jp.co.mellenex.example_browser;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class GetAvailableDiskSizeReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        HashMap<String, String> infoBuf = new HashMap<String, String>();

        File storage = Environment.getDataDirectory();

        if (storage != null) {
            // getFreeSpace counts unallocated bytes, which can exceed what this app may write, and
            // returns 0 if the path names no partition.
            long freeSpace = storage.getFreeSpace();

            infoBuf.put( "result", "true");
            // The byte count is sent as decimal text, e.g. "5368709120" for 5 GiB.
            infoBuf.put( "size", String.valueOf(freeSpace));
        } else {
            infoBuf.put( "result", "false");
        }

        bridge.mainView.queueMessageWithParams("GetAvailableDiskSizeRespond", infoBuf);
    }

    GetAvailableDiskSizeReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
