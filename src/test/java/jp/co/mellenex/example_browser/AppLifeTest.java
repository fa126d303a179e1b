/*
 * Drives the app under Robolectric through AppHost and checks the messages it records in
 * ShadowRPC, each with a channel, a name and string params. Each test starts the host, takes the
 * current message count, acts on the controller, activity, view or broadcasts, and then compares
 * only the messages added after that index. The static helpers turn the shared message list into
 * short strings or counts. frames() works only when the static BaseGLView.frameRate is set to 45
 * before start, so that this renderer's Present messages can be recognised. end() finishes
 * whatever host a test leaves set.
 */
package jp.co.mellenex.example_browser;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.raltalix.a_2;
import com.smrtbeat.SmartBeat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.host.AppHost;
import jp.co.mellenex.host.ShadowRPC;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppLifeTest {

    /**
     * Set by each test and finished in end(); a test that destroys the app itself sets it to null
     * so end() does not finish it again.
     */
    private AppHost host;

    // ends the app so its frames stop
    @After
    public void end() {
        if (host != null) {
            host.finish();
        }
    }

    // "channel name" of each message but Present, from index from on
    private static List<String> sent(int from) {
        List<String> out = new ArrayList<>();
        List<ShadowRPC.Message> all = ShadowRPC.messages();
        // The message list is shared across tests, so callers pass the size taken before acting
        // and subList(from, size) keeps only the newer messages. Present is dropped because the
        // number of frames sent varies from run to run.
        for (ShadowRPC.Message m : all.subList(from, all.size())) {
            if (!m.name.equals("Present")) {
                out.add(m.channel + " " + m.name);
            }
        }
        return out;
    }

    /**
     * Returns the first message with that name on any channel, or null when there is none; one
     * test passes the result to indexOf to find where Activate fell.
     */
    private static ShadowRPC.Message find(List<ShadowRPC.Message> list, String name) {
        for (ShadowRPC.Message m : list) {
            if (m.name.equals(name)) {
                return m;
            }
        }
        return null;
    }

    // Present frames of this test's renderer, told apart from other tests' by the interval (45 fps)
    private static int frames(List<ShadowRPC.Message> list) {
        int n = 0;
        for (ShadowRPC.Message m : list) {
            // 22222 is 1000000 / 45 rounded down, so only Present messages from a renderer running
            // at 45 fps are counted, and those from other rates are not.
            n += m.name.equals("Present") && "22222".equals(m.params.get("interval")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void startSendsApplicationMessagesAndStartsSdks() {
        // Cleared first so that the later equality proves start itself registered the sender id.
        // The event count is taken so that only events added by this start are searched for
        // Launch.
        a_2.a().registeredSenderId = null;
        int events = a_2.a().events.size();
        host = AppHost.start();
        List<ShadowRPC.Message> m = ShadowRPC.messages();
        // Only the first two non-Present messages are checked here; m.get(0) and m.get(1) below
        // assume that no Present came before them.
        assertEquals(Arrays.asList("Application InitializeApplication", "Application CheckBundleData"),
                sent(0).subList(0, 2));
        // The InitializeApplication params point documents and dl at the files dir, and point
        // caches and root both at the cache dir.
        Map<String, String> init = m.get(0).params;
        String files = host.application.getFilesDir().getAbsolutePath();
        String cache = host.application.getCacheDir().getAbsolutePath();
        assertEquals(files, init.get("documents"));
        assertEquals(files + "/dl", init.get("dl"));
        assertEquals(cache, init.get("caches"));
        assertEquals(cache, init.get("root"));
        assertEquals("[cache]", m.get(1).params.get("dest"));
        assertEquals(host.application.getString(R.string.sb_id), SmartBeat.apiKey);
        assertEquals(host.application.getString(R.string.notification_sender_id), a_2.a().registeredSenderId);
        assertTrue(a_2.a().events.subList(events, a_2.a().events.size()).contains("Launch"));

        // Counters are read before the lifecycle calls, so pause and resume must each raise their
        // own counter by exactly one. f.c is expected to be true while paused and false again
        // after resume.
        com.adjust.sdk.a adjust = com.adjust.sdk.e.a().c;
        int resumes = adjust.resumes;
        int pauses = adjust.pauses;
        host.controller.pause();
        assertEquals(pauses + 1, adjust.pauses);
        assertTrue(adjust.f.c);
        host.controller.resume();
        assertEquals(resumes + 1, adjust.resumes);
        assertFalse(adjust.f.c);
    }

    @Test
    public void mainScreenOpensRunsFramesPausesAndCloses() throws Exception {
        // Set before start so the renderer runs at 45 fps and frames() can pick out its Present
        // messages. The field is static, so finally restores 30 even when an assertion fails.
        BaseGLView.frameRate = 45;
        try {
            host = AppHost.start();
            // The whole non-Present sequence from a fresh start, in order: Application setup
            // first, then View window setup ending with Activate.
            assertEquals(Arrays.asList("Application InitializeApplication", "Application CheckBundleData",
                    "Application InitializeProject", "Application OpenLevel", "View InitializeWindow",
                    "View Resize", "View Activate"), sent(0));
            List<ShadowRPC.Message> m = ShadowRPC.messages();
            assertEquals("[cache]/Project.[ext]", find(m, "InitializeProject").params.get("project"));
            assertEquals("[cache]/levels/launch.[ext]", find(m, "OpenLevel").params.get("path"));
            assertTrue(find(m, "Resize").params.containsKey("width"));
            int frames = frames(m);
            assertTrue(frames > 0);
            // Counting from Activate onward gives the same total as counting the whole list, so no
            // Present was sent before the view was activated.
            assertEquals(frames, frames(m.subList(m.indexOf(find(m, "Activate")), m.size())));

            // Pausing must send only Deactivate. The frame count is taken after that, and after
            // 100 ms and another settle it must be unchanged, which shows that frames stop while
            // paused.
            int from = m.size();
            host.controller.pause();
            host.settle();
            assertEquals(Arrays.asList("View Deactivate"), sent(from));
            frames = frames(ShadowRPC.messages());
            Thread.sleep(100);
            host.settle();
            assertEquals(frames, frames(ShadowRPC.messages()));

            from = ShadowRPC.messages().size();
            // Stop, destroy and terminate must finalize the View window first, then close the
            // level, the project and the application, in that order.
            host.controller.stop();
            host.controller.destroy();
            host.application.onTerminate();
            host.settle();
            assertEquals(Arrays.asList("View FinalizeWindow", "Application CloseLevel", "Application FinalizeProject",
                    "Application FinalizeApplication"), sent(from));
            // Already destroyed above, so end() must not finish it again.
            host = null;
        } finally {
            BaseGLView.frameRate = 30;
        }
    }

    // View messages but Present, with their params in key order
    private static List<String> view(int from) {
        List<String> out = new ArrayList<>();
        List<ShadowRPC.Message> all = ShadowRPC.messages();
        for (ShadowRPC.Message m : all.subList(from, all.size())) {
            if (m.channel.equals("View") && !m.name.equals("Present")) {
                out.add(m.name + " " + new TreeMap<>(m.params));
            }
        }
        return out;
    }

    private static void touch(MainView v, int action, float... xy) {
        // xy holds one x,y pair per pointer, and pointer ids are the indexes 0..n-1. obtain takes
        // an event from the pool with pressure and size 1 and the other values 0; recycle returns
        // it after dispatch.
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        MotionEvent e = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void touchesSendBeginOnlyMovedPointersEndAndCancel() {
        host = AppHost.start();
        MainView v = host.activity.findViewById(R.id.glView);
        int from = ShadowRPC.messages().size();
        // Shifting 1 into the pointer index bits makes pointer 1 the one that goes down or up in
        // the POINTER_DOWN and POINTER_UP events below.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(v, MotionEvent.ACTION_DOWN, 10, 20);
        touch(v, MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40);
        // The first MOVE repeats the down positions and is expected to send nothing. The next one
        // moves only pointer 1, so only id 1 must be reported.
        touch(v, MotionEvent.ACTION_MOVE, 10, 20, 30, 40);
        touch(v, MotionEvent.ACTION_MOVE, 10, 20, 35, 45);
        touch(v, MotionEvent.ACTION_POINTER_UP | second, 10, 20, 35, 45);
        // Once pointer 1 is up, a one-pointer MOVE reports id 0. CANCEL sends an empty
        // CancelTouches, and the MOVE after it must send nothing.
        touch(v, MotionEvent.ACTION_MOVE, 12, 20);
        touch(v, MotionEvent.ACTION_MOVE, 10, 20);
        touch(v, MotionEvent.ACTION_CANCEL, 10, 20);
        touch(v, MotionEvent.ACTION_MOVE, 15, 20);
        host.settle();
        assertEquals(Arrays.asList("BeginTouches {id=0, x=10.0, y=20.0}", "BeginTouches {id=1, x=30.0, y=40.0}",
                "MoveTouches {id=1, x=35.0, y=45.0}", "EndTouches {id=1, x=35.0, y=45.0}",
                "MoveTouches {id=0, x=12.0, y=20.0}", "CancelTouches {}"), view(from));
    }

    @Test
    public void backKeySendsPushBackButton() {
        host = AppHost.start();
        int from = ShadowRPC.messages().size();
        // onKeyUp must return true, marking BACK as handled, and PushBackButton must be the only
        // message sent.
        assertTrue(host.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(Arrays.asList("Application PushBackButton"), sent(from));
    }

    private void broadcast(String action, String key, int value, int stream) {
        // Every broadcast also carries a stream type, so a volume change on a stream other than
        // music can be ignored. settle runs after each send, before the test reads any messages.
        Intent intent = new Intent(action).putExtra(key, value);
        host.application.sendBroadcast(intent.putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream));
        host.settle();
    }

    @Test
    public void soundStateSendsMuteAndUnmuteOncePerChange() {
        // the device starts with the music volume at 0, the app unmuted
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        host = AppHost.start();
        int from = ShadowRPC.messages().size();
        String volume = "android.media.VOLUME_CHANGED_ACTION";
        String value = "android.media.EXTRA_VOLUME_STREAM_VALUE";
        int music = AudioManager.STREAM_MUSIC;
        // Ringer mode 0 (RINGER_MODE_SILENT) produces the first Mute.
        broadcast(AudioManager.RINGER_MODE_CHANGED_ACTION, AudioManager.EXTRA_RINGER_MODE, 0, music);
        assertEquals(Arrays.asList("Mute {}"), view(from));
        // A headset plug, a music volume of 0 and a ring-stream volume of 5 all leave the app
        // muted, so there is still only one message.
        broadcast(Intent.ACTION_HEADSET_PLUG, "state", 1, music);
        broadcast(volume, value, 0, music);
        broadcast(volume, value, 5, AudioManager.STREAM_RING);
        assertEquals(1, view(from).size());
        // Music volume 5 sends Unmute; 3 sends nothing because the app is already unmuted; ringer
        // mode 2 (RINGER_MODE_NORMAL) sends nothing; the first 0 sends Mute and the repeated 0
        // sends nothing.
        broadcast(volume, value, 5, music);
        broadcast(volume, value, 3, music);
        broadcast(AudioManager.RINGER_MODE_CHANGED_ACTION, AudioManager.EXTRA_RINGER_MODE, 2, music);
        broadcast(volume, value, 0, music);
        broadcast(volume, value, 0, music);
        assertEquals(Arrays.asList("Mute {}", "Unmute {}", "Mute {}"), view(from));
    }
}
