/*
 * Exercises the View-channel requests that the app answers, using a fresh AppHost per test that
 * start() creates and end() finishes. Requests go in through host.deliver as string maps. Answers
 * are read back from ShadowRPC, where a request named ...Request is answered under the same name
 * with Respond in its place. Requests that open a dialog are driven by finding the DialogFragment
 * by its tag, editing or clicking its views, and then reading the latest answer after settle. The
 * one test that changes the static BaseGLView.frameRate puts it back to 30.
 */
package jp.co.mellenex.example_browser;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.host.AppHost;
import jp.co.mellenex.host.ShadowRPC;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineRequestsTest {

    private AppHost host;

    @Before
    public void start() {
        host = AppHost.start();
    }

    @After
    public void end() {
        host.finish();
    }

    /**
     * Collects, oldest first, the params of every View message with exactly this name from the
     * whole shared list.
     */
    private static List<Map<String, String>> sent(String name) {
        List<Map<String, String>> out = new ArrayList<>();
        for (ShadowRPC.Message m : ShadowRPC.messages()) {
            if (m.channel.equals("View") && m.name.equals(name)) {
                out.add(m.params);
            }
        }
        return out;
    }

    /**
     * Pairs consecutive strings as key and value in insertion order; kv must hold an even count,
     * because a trailing lone key reads past the end of the array.
     */
    private static Map<String, String> p(String... kv) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private void send(String name, String... kv) {
        host.deliver("View", name, p(kv));
    }

    /** Delivers a request and returns the one new answer of that name (...Respond). */
    private Map<String, String> ask(String name, String... kv) {
        // Builds the answer name, so SetSecStringRequest2 becomes SetSecStringRespond2. The count
        // taken before send lets the assertion demand exactly one new answer. That answer is read
        // right after send with no settle, so it must already be recorded when deliver returns.
        String answer = name.replace("Request", "Respond");
        int before = sent(answer).size();
        send(name, kv);
        List<Map<String, String>> after = sent(answer);
        assertEquals(answer, before + 1, after.size());
        return after.get(before);
    }

    private Map<String, String> lastSent(String name) {
        // Used where the answer follows a click or an editor action rather than the request
        // itself; the assertion names the message when none has been sent.
        List<Map<String, String>> all = sent(name);
        assertFalse(name, all.isEmpty());
        return all.get(all.size() - 1);
    }

    private Dialog dialog(String tag) {
        // The fragment must exist under the tag and its dialog must be showing; otherwise the
        // assertion message names the tag.
        DialogFragment f = (DialogFragment) host.activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        assertTrue(f.getDialog().isShowing());
        return f.getDialog();
    }

    private String pref(String key) {
        // Reads the raw stored string from the default shared preferences, or null when the key is
        // absent, so tests can see exactly what was written.
        return PreferenceManager.getDefaultSharedPreferences(host.activity).getString(key, null);
    }

    @Test
    public void savedStringsRoundTrip() {
        assertEquals("true", ask("SetSavedStringRequest", "key", "name", "value", "Taro").get("result"));
        Map<String, String> got = ask("GetSavedStringRequest", "key", "name");
        assertEquals("true", got.get("result"));
        assertEquals("Taro", got.get("value"));
        assertEquals("true", ask("RemoveSavedStringRequest", "key", "name").get("result"));
        assertEquals("false", ask("GetSavedStringRequest", "key", "name").get("result"));
        // An empty key is refused with false.
        assertEquals("false", ask("SetSavedStringRequest", "key", "", "value", "x").get("result"));
    }

    @Test
    public void secureStringsInKeyStore() {
        assertEquals("true", ask("SetSecStringRequest", "key", "sec", "value", "secret").get("result"));
        // The stored value must exist and must differ from the plain text, while Get still returns
        // the plain text.
        assertNotNull(pref("sec"));
        assertNotEquals("secret", pref("sec"));
        Map<String, String> got = ask("GetSecStringRequest", "key", "sec");
        assertEquals("true", got.get("result"));
        assertEquals("secret", got.get("value"));
        assertEquals("true", ask("RemoveSecStringRequest", "key", "sec").get("result"));
        assertEquals("false", ask("GetSecStringRequest", "key", "sec").get("result"));
        // a stored value the key pair did not encrypt: decrypt fails -> false
        send("SetSavedStringRequest", "key", "sec", "value", "AAAAAAAA");
        assertEquals("false", ask("GetSecStringRequest", "key", "sec").get("result"));
    }

    @Test
    public void secureStringsUnderAesKey() {
        String k = "0123456789abcdef";
        assertEquals("true", ask("SetSecStringRequest2", "key", "s2", "value", "secret", "sec_key", k).get("result"));
        assertNotEquals("secret", pref("s2"));
        Map<String, String> got = ask("GetSecStringRequest2", "key", "s2", "sec_key", k);
        assertEquals("true", got.get("result"));
        assertEquals("secret", got.get("value"));
        // A different key of the same length must give false rather than a wrong value.
        assertEquals("false", ask("GetSecStringRequest2", "key", "s2", "sec_key", "fedcba9876543210").get("result"));
        assertEquals("true", ask("RemoveSecStringRequest2", "key", "s2").get("result"));
        assertEquals("false", ask("GetSecStringRequest2", "key", "s2", "sec_key", k).get("result"));
        // toAesKey of a 5-byte key: AES refuses it
        assertEquals("false", ask("SetSecStringRequest2", "key", "s3", "value", "v", "sec_key", "short").get("result"));
        // The refused set must leave nothing stored under s3.
        assertNull(pref("s3"));
        // no sec_key: no key built into the app stands in for it
        assertEquals("false", ask("SetSecStringRequest2", "key", "s4", "value", "v").get("result"));
        // Setting with a key succeeds, but a Get without sec_key fails, so the key is needed when
        // reading as well as when writing.
        assertEquals("true", ask("SetSecStringRequest2", "key", "s4", "value", "v", "sec_key", "hogefugahogefuga").get("result"));
        assertEquals("false", ask("GetSecStringRequest2", "key", "s4").get("result"));
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String unb64(String s) {
        return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
    }

    @Test
    public void httpConnection() throws Exception {
        // Port 0 makes the system choose a free port, which is read back through getAddress. The
        // handler echoes the method, the Authorization and X-Test headers and the body, joined by
        // |, adds an X-Reply header, and answers 404 only for /missing.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange ex) -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = (ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("Authorization") + "|"
                    + ex.getRequestHeaders().getFirst("X-Test") + "|" + body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("X-Reply", "yes");
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Request headers go in as header_num plus header_i entries written as name:value,
            // basic auth as a separate user and password, and the body in base64.
            Map<String, String> r = ask("HttpConnectionRequest", "url", base + "/echo", "method_type", "POST",
                    "header_num", "1", "header_0", "X-Test:abc", "basic_user", "user", "basic_password", "pass",
                    "data", b64("hello"), "id", "7");
            assertEquals("200", r.get("result_code"));
            // Authorization must be Basic followed by the base64 of user:pass, and the response
            // body also comes back in base64.
            assertEquals("POST|Basic " + b64("user:pass") + "|abc|hello", unb64(r.get("data")));
            List<String> headers = new ArrayList<>();
            // Response headers come back as header_i entries in the form name:::value; lowercasing
            // makes the check independent of how the header name is cased.
            for (int i = 0; i < Integer.parseInt(r.get("header_num")); i++) {
                headers.add(r.get("header_" + i).toLowerCase());
            }
            assertTrue(headers.toString(), headers.contains("x-reply:::yes"));

            // an error status: the body comes through the error stream; a GET sends no body
            r = ask("HttpConnectionRequest", "url", base + "/missing", "method_type", "GET");
            assertEquals("404", r.get("result_code"));
            // getFirst returns null for an absent header, and string concatenation prints that as
            // null; a GET has an empty body.
            assertEquals("GET|null|null|", unb64(r.get("data")));
        } finally {
            server.stop(0);
        }
    }

    private EditText inputField() {
        return (EditText) dialog("input_edit_text").findViewById(R.id.editText1);
    }

    @Test
    public void editTextSubmitsOnOk() {
        // length caps the text, and the prefilled sentence appears in the field of the
        // input_edit_text dialog.
        send("EditTextRequest", "length", "10", "sentence", "hi");
        EditText field = inputField();
        assertEquals("hi", field.getText().toString());
        // Submitting trims the surrounding spaces, so Taro is sent, and the OK click closes the
        // dialog.
        field.setText(" Taro ");
        Dialog d = dialog("input_edit_text");
        d.findViewById(R.id.button1).performClick();
        host.settle();
        Map<String, String> r = lastSent("EditTextRespond");
        assertEquals("true", r.get("result"));
        assertEquals("Taro", r.get("sentence"));
        assertFalse(d.isShowing());
        // A length of 0 is answered at once with false.
        assertEquals("false", ask("EditTextRequest", "length", "0").get("result"));
    }

    @Test
    public void editTextCapsTrimsAndFiltersPassword() {
        // the sentence is cut to length; the field's 8-char buffer lets more in, submit trims then cuts
        send("EditTextRequest", "length", "5", "sentence", "abcdefgh");
        EditText field = inputField();
        assertEquals("abcde", field.getText().toString());
        field.setText("  abcdefgh  ");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.settle();
        assertEquals("abcde", lastSent("EditTextRespond").get("sentence"));

        // The expected sentence x1 shows that the appended chunk a-b was dropped as a whole, while
        // x1 was kept.
        send("EditTextRequest", "length", "8", "type", "password");
        field = inputField();
        field.append("a-b");
        field.append("x1");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.settle();
        assertEquals("x1", lastSent("EditTextRespond").get("sentence"));
    }

    @Test
    public void showTextInputSendsChangeText() {
        send("ShowTextInput", "id", "n1", "text", "Hello");
        Dialog d = dialog("dialog");
        EditText field = (EditText) d.findViewById(R.id.name);
        assertEquals("Hello", field.getText().toString());
        field.setText("World");
        d.findViewById(R.id.button).performClick();
        host.settle();
        // Map equality ignores order, so this checks only that exactly id n1 and the edited text
        // came back.
        assertEquals(p("id", "n1", "text", "World"), new LinkedHashMap<>(lastSent("ChangeText")));
    }

    @Test
    public void webViewClosesWithUrl() {
        String url = "http://127.0.0.1/page";
        send("WebViewOpenRequest", "url", url);
        ImageButton close = (ImageButton) dialog("webview_dialog").findViewById(R.id.button1);
        // Maps the close icon's drawable bounds through the ImageView matrix and requires the
        // result to lie within the button's content width, so the whole icon is drawn inside the
        // button.
        RectF word = new RectF(close.getDrawable().getBounds());
        close.getImageMatrix().mapRect(word);
        assertTrue(word.toString(), close.getWidth() > 0 && word.left >= 0
                && word.right <= close.getWidth() - close.getPaddingLeft() - close.getPaddingRight());
        close.performClick();
        host.settle();
        Map<String, String> r = lastSent("WebViewOpenRespond");
        assertEquals("true", r.get("result"));
        assertEquals(url, r.get("url"));
        // An empty url is refused with false.
        assertEquals("false", ask("WebViewOpenRequest", "url", "").get("result"));
    }

    /**
     * Only the url and the main-frame flag vary, and the test below expects different outcomes
     * depending on the flag.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new LinkedHashMap<>(); }
        };
    }

    @Test
    public void webViewKeepsPageOnSubresourceErrorAndHandsOnActionLinks() {
        send("WebViewOpenRequest", "url", "http://127.0.0.1/page");
        Dialog d = dialog("webview_dialog");
        WebView web = (WebView) d.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host lookup"; }
        };
        // An error on an image that is not the main frame must keep the dialog open and send no
        // answer.
        client.onReceivedError(web, request("http://127.0.0.1/missing.png", false), error);
        assertTrue(d.isShowing());
        assertTrue(sent("WebViewOpenRespond").isEmpty());

        // Empties Robolectric's queue of started intents, so the next intent read is the one from
        // the link below.
        while (shadowOf(host.activity).getNextStartedActivity() != null) { }
        assertTrue(client.shouldOverrideUrlLoading(web, request("rider_cw_action://https://example.com/x", true)));
        assertEquals("https://example.com/x", shadowOf(host.activity).getNextStartedActivity().getDataString());

        // An error on the main frame closes the dialog and answers false.
        client.onReceivedError(web, request("http://127.0.0.1/page", true), error);
        assertFalse(d.isShowing());
        host.settle();
        assertEquals("false", lastSent("WebViewOpenRespond").get("result"));
    }

    @Test
    public void openWebBrowserStartsViewIntent() {
        // Drains earlier started intents so that the intent read next comes from this request.
        while (shadowOf(host.activity).getNextStartedActivity() != null) { }
        assertEquals("true", ask("OpenWebBrowserRequest", "url", "https://example.com/x").get("result"));
        Intent i = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://example.com/x", i.getDataString());
    }

    @Test
    public void deviceFacts() {
        Map<String, String> app = ask("GetAppInfoRequest");
        assertEquals("true", app.get("result"));
        assertEquals("1.0", app.get("app_version"));
        Map<String, String> dev = ask("GetDeviceTokenRequest");
        assertEquals("android", dev.get("os_name"));
        assertEquals(AppHost.ANDROID_ID, dev.get("vender_uid"));
        // ad_id must have the 36-character layout of a UUID written in lowercase hex.
        assertTrue(dev.get("ad_id"), dev.get("ad_id").matches("[0-9a-f-]{36}"));
        assertNotEquals("00000000-0000-0000-0000-000000000000", dev.get("ad_id"));
        Map<String, String> disk = ask("GetAvailableDiskSizeRequest");
        assertEquals("true", disk.get("result"));
        // size is parsed as a long and must be positive.
        assertTrue(Long.parseLong(disk.get("size")) > 0);
    }

    @Test
    public void changeFpsReschedulesFrames() throws Exception {
        try {
            // The Present count is taken first so that only frames sent after the change are
            // scanned.
            int before = sent("Present").size();
            // The answer echoes the fps, and the static frame rate changes at once.
            assertEquals("20", ask("ChangeFpsRequest", "fps", "20").get("fps"));
            assertEquals(20, BaseGLView.frameRate);
            boolean seen = false;
            // Polls with up to 100 settles until a Present has interval 50000 (1000000 / 20),
            // because frames at the old rate may come first.
            for (int i = 0; i < 100 && !seen; i++) {
                host.settle();
                List<Map<String, String>> all = sent("Present");
                for (Map<String, String> m : all.subList(before, all.size())) {
                    seen |= "50000".equals(m.get("interval"));
                }
            }
            assertTrue(seen);
        } finally {
            BaseGLView.frameRate = 30;
        }
    }

    @Test
    public void sleepDeviceTogglesKeepScreenOn() {
        // enable false sets FLAG_KEEP_SCREEN_ON on the window; enable true clears it again.
        send("SleepDevice", "enable", "false");
        assertNotEquals(0, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        send("SleepDevice", "enable", "true");
        assertEquals(0, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void shutDownFinishesActivity() {
        // No answer is checked; the activity must simply be finishing.
        send("ShutDownRequest");
        assertTrue(host.activity.isFinishing());
    }
}
