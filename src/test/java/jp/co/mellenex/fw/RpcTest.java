/*
 * Tests RPC message routing and GLRenderer's message buffering against the ShadowRPC log. receive
 * calls RPC's Receive overloads by reflection, as the engine would, and got turns the log for one
 * channel into sorted strings. The first test covers receiver registration, the order in which
 * receivers are called and the flattening of parameters on send. The second test shows the
 * renderer holding messages until its surface exists, then flushing them and sending the Present
 * frame interval.
 */
package jp.co.mellenex.fw;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javax.microedition.khronos.egl.EGLContext;

import jp.co.mellenex.host.ShadowRPC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RpcTest {

    // the engine's call: with no params it uses the name-only Receive
    private static void receive(RPC rpc, String name, String... params) {
        ClassParameter<String> n = ClassParameter.from(String.class, name);
        if (params.length == 0) {
            // With no params the name-only overload is chosen. Otherwise the whole array is passed
            // as one String[] argument.
            ReflectionHelpers.callInstanceMethod(rpc, "Receive", n);
        } else {
            ReflectionHelpers.callInstanceMethod(rpc, "Receive", n, ClassParameter.from(String[].class, params));
        }
    }

    // messages the engine got on a channel, Present frames of other tests' views left out
    private static List<String> got(String channel) {
        List<String> out = new ArrayList<>();
        for (ShadowRPC.Message m : ShadowRPC.messages()) {
            if (m.channel.equals(channel) && !m.name.equals("Present")) {
                // The TreeMap sorts keys so the text does not depend on HashMap order.
                out.add(m.name + " " + new TreeMap<>(m.params));
            }
        }
        return out;
    }

    @Test
    public void receiversGetEngineMessagesAndSendFlattensParams() {
        final List<String> heard = new ArrayList<>();
        RPC rpc = new RPC("Test");
        RPC.Receiver twice = p -> heard.add("twice " + new TreeMap<>(p));
        rpc.AddReceiver("Hit", twice);
        rpc.AddReceiver("Hit", twice);
        rpc.AddReceiver("Other", p -> heard.add("other"));
        rpc.AddOmniReceiver((n, p) -> heard.add("omni " + n + " " + new TreeMap<>(p)));

        // Params are key/value pairs: the repeated "a" keeps its last value "2" and the unpaired
        // trailing "odd" is dropped, giving {a=2, b=3}. The omni receiver runs first, then the
        // receiver added twice runs twice.
        receive(rpc, "Hit", "a", "1", "a", "2", "b", "3", "odd");
        assertEquals(Arrays.asList("omni Hit {a=2, b=3}", "twice {a=2, b=3}", "twice {a=2, b=3}"), heard);

        heard.clear();
        // Removing drops one of the two registrations, and removing under an unknown name has no
        // effect.
        rpc.RemoveReceiver("Hit", twice);
        rpc.RemoveReceiver("Unknown", twice);
        // The name-only Receive gives receivers an empty map.
        receive(rpc, "Hit");
        assertEquals(Arrays.asList("omni Hit {}", "twice {}"), heard);

        HashMap<String, String> params = new HashMap<>();
        params.put("w", "640");
        params.put("h", "480");
        rpc.SendMessage("Size", params);
        rpc.SendMessage("Empty", new HashMap<String, String>());
        rpc.SendMessage("Plain");
        // A message sent with no params is logged like an empty map.
        assertEquals(Arrays.asList("Size {h=480, w=640}", "Empty {}", "Plain {}"), got("Test"));
    }

    @Test
    public void rendererBuffersUntilSurfaceThenSendsInOrderAndPresentsInterval() {
        final List<String> heard = new ArrayList<>();
        GLRenderer renderer = new GLRenderer((n, p) -> heard.add(n + " " + p));
        HashMap<String, String> params = new HashMap<>();
        params.put("k", "v");
        renderer.dispatchMessage("WithParams", params);
        renderer.dispatchMessage("NullParams", null);
        renderer.dispatchMessage("EmptyParams", new HashMap<String, String>());
        // Before the surface exists the renderer holds messages, so nothing has reached the "View"
        // channel yet.
        assertNull(ShadowRPC.channel("View"));

        renderer.onSurfaceCreated(null, null);
        String size = "{height=" + EGLContext.surfaceHeight + ", width=" + EGLContext.surfaceWidth + "}";
        // The held messages are flushed in order, with null params sent as an empty map, followed
        // by InitializeWindow with the stub surface's size.
        assertEquals(Arrays.asList("WithParams {k=v}", "NullParams {}", "EmptyParams {}", "InitializeWindow " + size),
                got("View"));

        renderer.onDrawFrame(null);
        List<ShadowRPC.Message> m = ShadowRPC.messages();
        // The default interval is 1/60 s in microseconds, truncated: 1000000/60 = 16666.67 gives
        // 16666. At 1/30 s it becomes 33333.
        assertEquals("16666", m.get(m.size() - 1).params.get("interval"));
        renderer.setFrameInterval(1.0 / 30);
        renderer.onDrawFrame(null);
        m = ShadowRPC.messages();
        assertEquals("Present", m.get(m.size() - 1).name);
        assertEquals("33333", m.get(m.size() - 1).params.get("interval"));

        ShadowRPC.deliver("View", "Ping", new HashMap<String, String>());
        // Engine messages on "View" reach the renderer's callback as name and params.
        assertEquals(Arrays.asList("Ping {}"), heard);
    }
}
