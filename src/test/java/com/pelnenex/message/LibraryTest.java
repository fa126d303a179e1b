/*
 * Robolectric unit tests for the message library. actionHandlers checks that NoopHandler accepts
 * only noop actions and that UrlHandler starts a NEW_TASK ACTION_VIEW intent for url actions.
 * messageParsing covers Message built from JSON and from a Parcel. imagePrefetch checks density
 * url rewriting and a full prefetch against a local HttpServer. goalLog checks how d is built from
 * JSON. The static helpers build actions and assets and read private fields by reflection.
 */
package com.pelnenex.message;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import com.pelnenex.JsonParseException;
import com.pelnenex.action.Action;
import com.pelnenex.action.UrlAction;
import com.pelnenex.handler.NoopHandler;
import com.pelnenex.handler.UrlHandler;
import com.pelnenex.message.model.Asset;
import com.pelnenex.message.model.CloseElement;
import com.pelnenex.message.model.Document;
import com.pelnenex.message.model.Element;
import com.pelnenex.message.model.ImageElement;
import com.raltalix.b.d;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Sets type directly, so a test can pair any Action subclass with a mismatched type, as
     * actionHandlers does.
     */
    static <T extends Action> T action(T a, Action.ActionType type) {
        a.type = type;
        return a;
    }

    static UrlAction url(String url) {
        UrlAction a = action(new UrlAction(), Action.ActionType.url);
        a.url = url;
        return a;
    }

    static Asset asset(String url) {
        Asset a = new Asset();
        a.url = url;
        return a;
    }

    /**
     * Reads a field declared on the object's own class, bypassing access checks. Inherited fields
     * are not found and throw NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void actionHandlers() {
        Application app = RuntimeEnvironment.getApplication();
        NoopHandler noop = new NoopHandler();
        // NoopHandler returns true for a noop action and declines a url action.
        assertTrue(noop.handle(action(new Action(), Action.ActionType.noop)));
        assertFalse(noop.handle(url("http://h/x")));

        UrlHandler handler = new UrlHandler(app);
        assertTrue(handler.handle(url("http://h/x?y=1")));
        // getNextStartedActivity removes the recorded intent. The later assertNull therefore shows
        // that the three refused calls started nothing.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://h/x?y=1"), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A null url, a plain Action typed url, and a UrlAction retyped as noop are all refused.
        assertFalse(handler.handle(url(null)));
        assertFalse(handler.handle(action(new Action(), Action.ActionType.url)));
        assertFalse(handler.handle(action(url("http://h/y"), Action.ActionType.noop)));
        assertNull(shadowOf(app).getNextStartedActivity());
        // no installed app takes the scheme: not consumed, no crash
        shadowOf(app).checkActivities(true);
        assertFalse(handler.handle(url("nosuchscheme://x")));
    }

    @Test
    public void messageParsing() throws Exception {
        // payload is parsed from the message object, so m.payload.json exposes its fields.
        Message m = new Message(new JSONObject("{\"uuid\":\"u1\",\"message\":{\"k\":1}}"));
        assertEquals("u1", m.uuid);
        assertEquals(1, m.payload.json.getInt("k"));
        // A message that is a string rather than an object yields a null payload, not an
        // exception.
        m = new Message(new JSONObject("{\"uuid\":\"u2\",\"message\":\"text\"}"));
        assertEquals("u2", m.uuid);
        assertNull(m.payload);

        // The parcel holds the whole message as one JSON string, which CREATOR reads back.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("{\"uuid\":\"u3\",\"message\":{}}");
        parcel.setDataPosition(0);
        m = Message.CREATOR.createFromParcel(parcel);
        assertEquals("u3", m.uuid);
        assertNotNull(m.payload.json);
        // Rewinding and writing again overwrites the first string in place. The next read sees the
        // malformed text and must throw JsonParseException.
        parcel.setDataPosition(0);
        parcel.writeString("{oops");
        parcel.setDataPosition(0);
        assertThrows(JsonParseException.class, () -> Message.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void imagePrefetch() throws Exception {
        // At density 1.5 the url gains @2x before its last extension, and at 1.0 it is unchanged.
        // Without an extension, @2x is appended. In b.v2.png only the final .png counts as the
        // extension.
        assertEquals("http://h/a/b@2x.png", new ImagePrefetcher(null, 1.5f, null).toDensityUrl("http://h/a/b.png"));
        assertEquals("http://h/a/b.png", new ImagePrefetcher(null, 1f, null).toDensityUrl("http://h/a/b.png"));
        assertEquals("http://h/a/b@2x", new ImagePrefetcher(null, 2f, null).toDensityUrl("http://h/a/b"));
        assertEquals("http://h/a/b.v2@2x.png", new ImagePrefetcher(null, 2f, null).toDensityUrl("http://h/a/b.v2.png"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the OS pick a free port. The handler serves the PNG only for paths ending in
        // @2x.png; otherwise it answers 404 with no body (length -1).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean found = ex.getRequestURI().getPath().endsWith("@2x.png");
            ex.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
            // The document holds one document-level asset, one image element and one close element
            // whose gif will get a 404, so it covers both document assets and element assets.
            Document doc = new Document();
            doc.assets.add(asset(base + "a.png"));
            ImageElement image = new ImageElement();
            image.type = Element.ElementType.image;
            image.asset = asset(base + "e.png");
            CloseElement close = new CloseElement();
            close.type = Element.ElementType.close;
            close.asset = asset(base + "missing.gif");
            doc.elements.add(image);
            doc.elements.add(close);
            AtomicBoolean done = new AtomicBoolean();
            // The third argument runs when prefetching finishes and sets done.
            new ImagePrefetcher(null, 1.5f, () -> done.set(true)).prefetch(doc);
            // Idles the Robolectric main looper repeatedly for up to 10 seconds, so work posted
            // there can run while the server answers on its own thread.
            for (long end = System.currentTimeMillis() + 10000; !done.get() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertTrue(done.get());
            assertEquals(base + "a@2x.png", doc.assets.get(0).url);
            assertEquals(base + "e@2x.png", image.asset.url);
            assertEquals(base + "missing@2x.gif", close.asset.url);
            // Successful downloads land in the App instance's BitmapMemoryCache under the
            // rewritten url. The 404 leaves no entry.
            BitmapMemoryCache cache = App.getInstance().cache;
            assertNotNull(cache.get(base + "a@2x.png"));
            assertNotNull(cache.get(base + "e@2x.png"));
            assertNull(cache.get(base + "missing@2x.gif"));
        } finally {
            // Stopping with delay 0 frees the port even when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void goalLog() throws Exception {
        // The test expects goalId in a, and clientId, timestamp and value in the private fields b,
        // c and d.
        d goal = new d(new JSONObject("{\"goalId\":7,\"clientId\":\"c1\",\"timestamp\":1500000000000,\"value\":\"v\"}"));
        assertEquals(7, goal.a);
        assertEquals("c1", field(goal, "b"));
        assertEquals(1500000000000L, field(goal, "c"));
        assertEquals("v", field(goal, "d"));
        // A non-numeric goalId is expected to raise IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new d(new JSONObject("{\"goalId\":\"x\"}")));
        // A null JSON object is accepted, leaving a at 0 and b null.
        d empty = new d((JSONObject) null);
        assertEquals(0, empty.a);
        assertNull(field(empty, "b"));
    }
}
