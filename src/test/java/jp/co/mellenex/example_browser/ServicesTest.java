/*
 * Checks how the app passes engine requests on to the SDK classes, and how it handles Play
 * services sign-in and a storage permission answer. Each test starts its own AppHost, delivers
 * View-channel messages, and then reads recorded state: the SmartBeat statics, the a_2 singleton,
 * b_2.f, com.adjust.sdk.e.a().c.events, or the last answer in ShadowRPC. Activity results,
 * permission results and dialog clicks are driven by calling the activity's callbacks directly and
 * then settling the host.
 */
package jp.co.mellenex.example_browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.adjust.sdk.h;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.b_2;
import com.raltalix.a_2;
import com.smrtbeat.SmartBeat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.mellenex.host.AppHost;
import jp.co.mellenex.host.ShadowRPC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Builds an ordered key and value map from pairs; a trailing key with no value reads past the
     * end of the array.
     */
    static Map<String, String> p(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Scans the whole shared list on every channel and keeps the last match, so null means no
     * message with that name has been sent yet.
     */
    static Map<String, String> last(String name) {
        Map<String, String> r = null;
        for (ShadowRPC.Message m : ShadowRPC.messages()) if (m.name.equals(name)) r = m.params;
        return r;
    }

    @Test
    public void crashReportNotes() {
        AppHost host = AppHost.start();
        host.deliver("View", "SmartBeatRequest", p("key", "user_id", "value", "u1"));
        host.deliver("View", "SmartBeatRequest", p("key", "log", "value", "l1"));
        host.deliver("View", "SmartBeatRequest", p("key", "bread_crumb", "value", "b1"));
        // An empty log value must not be recorded, so the logs are only l1 and l2.
        host.deliver("View", "SmartBeatRequest", p("key", "log", "value", ""));
        // SBLog and SBBreadcrumb append to the same lists as the keyed SmartBeatRequest forms.
        host.deliver("View", "SBLog", p("log", "l2"));
        host.deliver("View", "SBBreadcrumb", p("breadcrumb", "b2"));
        assertEquals("u1", SmartBeat.userId);
        assertEquals(List.of("l1", "l2"), SmartBeat.logs);
        assertEquals(List.of("b1", "b2"), SmartBeat.breadcrumbs);
    }

    @Test
    public void pushTagsAndSegments() {
        AppHost host = AppHost.start();
        a_2 push = a_2.a();
        // A tag with a value is stored; a segment alone is added to events; a tag with an empty
        // value stores nothing; when both a tag and a segment come, only the tag is applied.
        host.deliver("View", "RaltaLixRequest", p("tag", "svcTag", "value", "v1"));
        host.deliver("View", "RaltaLixRequest", p("segment", "svcSeg"));
        host.deliver("View", "RaltaLixRequest", p("tag", "svcEmpty", "value", ""));
        host.deliver("View", "RaltaLixRequest", p("tag", "svcBoth", "value", "v2", "segment", "svcSeg2"));
        assertEquals("v1", push.tags.get("svcTag"));
        assertTrue(push.events.contains("svcSeg"));
        assertFalse(push.tags.containsKey("svcEmpty"));
        assertEquals("v2", push.tags.get("svcBoth"));
        assertFalse(push.events.contains("svcSeg2"));
    }

    @Test
    public void achievements() {
        AppHost host = AppHost.start();
        GameServiceManager games = host.activity.hub.gameCenter;
        host.deliver("View", "GameCenterReportAchievementRequest", p("achievement_id", "svcAch1"));
        // While i() is true, a report is answered true and the id is unlocked. Show then starts an
        // intent for result carrying errorRequestCode.
        assertEquals("true", last("GameCenterReportAchievementRespond").get("result"));
        assertTrue(b_2.f.unlocked.contains("svcAch1"));
        host.deliver("View", "GameCenterShowAchievementRequest", p());
        ShadowActivity.IntentForResult shown = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(b_2.ACTION_SHOW_ACHIEVEMENTS, shown.intent.getAction());
        assertEquals(GameServiceManager.errorRequestCode, shown.requestCode);

        // After client.g(), a report answers false and unlocks nothing. Show then starts no
        // activity, sets signInClicked instead, and i() is true again afterwards.
        games.client.g();
        host.deliver("View", "GameCenterReportAchievementRequest", p("achievement_id", "svcAch2"));
        assertEquals("false", last("GameCenterReportAchievementRespond").get("result"));
        assertFalse(b_2.f.unlocked.contains("svcAch2"));
        host.deliver("View", "GameCenterShowAchievementRequest", p());
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
        assertTrue(games.signInClicked);
        assertTrue(games.client.i());
    }

    @Test
    public void tutorialEvent() {
        AppHost host = AppHost.start();
        List<h> events = com.adjust.sdk.e.a().c.events;
        // The size is taken first so that the one new entry sits at index before, and its field a
        // must equal the token string.
        int before = events.size();
        host.deliver("View", "EventTrackingOnCompletedTutorial", p());
        assertEquals(before + 1, events.size());
        assertEquals("ADJUST_EVENT_TOKEN", events.get(before).a);
    }

    @Test
    public void gamesSignIn() {
        AppHost host = AppHost.start();
        GameServiceManager games = host.activity.hub.gameCenter;
        String key = host.activity.getString(R.string.pgs_key);
        SharedPreferences prefs = host.activity.getSharedPreferences(key, 0);
        // Right after start, i() is true and the flag saved in the preferences named by pgs_key is
        // true. i() turns false across pause and stop and turns true again on start and resume.
        assertTrue(games.client.i());
        assertTrue(prefs.getBoolean(key, false));
        host.controller.pause().stop();
        assertFalse(games.client.i());
        host.controller.start().resume();
        assertTrue(games.client.i());

        // A failure with no resolution clears the saved flag and shows the signin_other_error
        // dialog, leaving resolvingError false.
        games.connectionFailedListener.a(new ConnectionResult(4, null));
        host.settle();
        assertFalse(prefs.getBoolean(key, true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.activity.getString(R.string.signin_other_error), shadowOf(dialog).getMessage());
        assertFalse(games.resolvingError);

        // With signInClicked set and a resolution present, the failure starts the resolution under
        // requestCodeSignIn and sets resolvingError until onActivityResult arrives.
        games.client.g();
        games.signInClicked = true;
        PendingIntent resolution = PendingIntent.getActivity(host.activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        games.connectionFailedListener.a(new ConnectionResult(4, resolution));
        assertEquals(GameServiceManager.requestCodeSignIn, shadowOf(host.activity).getLastIntentSenderRequest().requestCode);
        assertTrue(games.resolvingError);
        // RESULT_OK on that code clears resolvingError, makes i() true and saves the flag as true;
        // result 10002 on the same code shows the sign_in_failed dialog instead.
        host.activity.onActivityResult(GameServiceManager.requestCodeSignIn, Activity.RESULT_OK, null);
        assertFalse(games.resolvingError);
        assertTrue(games.client.i());
        assertTrue(prefs.getBoolean(key, false));
        host.activity.onActivityResult(GameServiceManager.requestCodeSignIn, 10002, null);
        assertEquals(host.activity.getString(R.string.sign_in_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Result 10001 on errorRequestCode makes i() false and clears the flag, and i() stays
        // false through the following stop and start.
        host.activity.onActivityResult(GameServiceManager.errorRequestCode, 10001, null);
        assertFalse(games.client.i());
        assertFalse(prefs.getBoolean(key, true));
        host.controller.pause().stop().start();
        assertFalse(games.client.i());
    }

    @Test
    public void storagePermissionAnswer() {
        AppHost host = AppHost.start();
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        // Request code 2; a grant shows no dialog at all.
        host.activity.onRequestPermissionsResult(2, perms, new int[]{PERMISSION_GRANTED});
        host.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A denial shows a dialog whose negative and positive labels are checked exactly. The
        // positive button asks again for the same permission with code 2, closes the dialog and
        // does not finish the activity.
        host.activity.onRequestPermissionsResult(2, perms, new int[]{PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("終了する", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("はい", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertArrayEquals(perms, asked.requestedPermissions);
        assertFalse(dialog.isShowing());
        assertFalse(host.activity.isFinishing());

        // A second denial answered with the negative button finishes the activity.
        host.activity.onRequestPermissionsResult(2, perms, new int[]{PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        assertTrue(host.activity.isFinishing());
    }
}
