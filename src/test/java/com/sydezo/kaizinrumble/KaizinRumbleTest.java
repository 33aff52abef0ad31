/*
 * Robolectric tests that send pushes through SendPush.push and check the notifications
 * GcmIntentService posts, the message passed to the game and the launcher gate. Preference flags
 * saved before a push and the foreground activity set by runningOnTop decide whether the game gets
 * the push or a custom notification is posted.
 */
package com.sydezo.kaizinrumble;

import static com.sydezo.kaizinrumble.SendPush.customTexts;
import static com.sydezo.kaizinrumble.SendPush.isCustom;
import static com.sydezo.kaizinrumble.SendPush.posted;
import static com.sydezo.kaizinrumble.SendPush.push;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KaizinRumbleTest {
    /**
     * Both keys are needed: without type only the plain notification is posted.
     */
    private static final String HELLO = "{\"msg\":\"Hello\",\"type\":1}";
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedDataManager prefs = SharedDataManager.shared();

    /**
     * Body text as posted, from the EXTRA_TEXT extra.
     */
    private static String text(StatusBarNotification posted) {
        return posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Class of the activity a tap opens, read from the intent saved inside the content
     * PendingIntent.
     */
    private static String opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    /**
     * Makes ActivityManager report one task whose top activity is the named class of this app.
     */
    private void runningOnTop(String activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), activity);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void pushPostsPlainAndCustomNotificationsAndReleasesWakeLock() {
        push(HELLO, "admin", null);
        StatusBarNotification[] posted = posted();
        assertEquals(2, posted.length);
        // The plain notification comes first and opens the game directly; the custom one opens the
        // DRMLicensing gate.
        assertEquals(GcmIntentService.NOTIFICATION_ID, posted[0].getId());
        assertEquals("Hello", text(posted[0]));
        assertEquals(MainActivity.class.getName(), opens(posted[0].getNotification()));

        Notification custom = posted[1].getNotification();
        assertEquals(2130837507 + 1, posted[1].getId());
        assertTrue(isCustom(custom));
        String[] texts = customTexts(custom);
        assertEquals("KaizinRumble", texts[0]);
        // The time varies, so only its two-digit hour and minute pattern is checked, as in 09:05.
        assertTrue(texts[1].matches("\\d\\d:\\d\\d"));
        assertEquals("Hello", texts[2]);
        assertArrayEquals(new long[] {100, 250, 100, 500}, custom.vibrate);
        assertTrue((custom.defaults & Notification.DEFAULT_SOUND) != 0);
        assertTrue((custom.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(DRMLicensing.class.getName(), opens(custom));
        // The receiver's wake lock must be let go once the service has handled the push.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void pushGoesToRunningGameInPlaceOfCustomNotification() throws Exception {
        // Needs both the saved app state and MainActivity on top; with another activity on top a
        // custom notification is posted instead.
        prefs.saveAppState(app, true);
        runningOnTop(MainActivity.class.getName());
        push(HELLO, "admin", null);
        assertEquals(1, posted().length);
        // UnitySendMessage logs each call under the Unity tag, so the first entry is the message
        // sent to the game; its JSON starts at the first brace.
        String sent = ShadowLog.getLogsForTag("Unity").get(0).msg;
        assertTrue(sent.startsWith("AndroidToUnity.PushCall: "));
        JSONObject json = new JSONObject(sent.substring(sent.indexOf('{')));
        assertEquals(1, json.getInt("type"));
        assertEquals("Hello", json.getString("msg"));
        // The service adds the push's sender to the payload.
        assertEquals("admin", json.getString("sender"));
    }

    @Test
    public void anotherActivityOnTopGetsCustomNotification() {
        prefs.saveAppState(app, true);
        runningOnTop(DRMLicensing.class.getName());
        push(HELLO, "admin", null);
        assertEquals(2, posted().length);
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }

    @Test
    public void refusedPushPostsNothingAndReleasesWakeLock() {
        // With push acceptance turned off the service posts nothing at all.
        prefs.saveUserAcceptC2dm(app, false);
        push(HELLO, "admin", null);
        assertEquals(0, posted().length);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void gcmMessagesAreReported() {
        // Control messages carry no msg or sender; each is reported in plain text as a label plus
        // the intent's extras Bundle, the second taking the first's place.
        push(null, null, "send_error");
        assertEquals(1, posted().length);
        assertTrue(text(posted()[0]).startsWith("Send error: Bundle["));
        push(null, null, "deleted_messages");
        assertEquals(1, posted().length);
        assertTrue(text(posted()[0]).startsWith("Deleted messages on server: Bundle["));
    }

    @Test
    public void badPushPostsPlainNotificationOnly() {
        // Text that is not JSON still posts the plain notification, with empty text.
        push("not json", "admin", null);
        assertEquals(1, posted().length);
        assertEquals("", text(posted()[0]));
        push("{\"msg\":\"Hello\"}", "admin", null);
        assertEquals(1, posted().length);
        assertEquals("Hello", text(posted()[0]));
    }

    @Test
    public void preferenceFlagsAreKept() {
        // A fresh application's defaults: the three flags off, push acceptance on.
        assertFalse(prefs.loadRAppState(app));
        assertFalse(prefs.loadShortCutCreate(app));
        assertFalse(prefs.loadOldUserJpn(app));
        assertTrue(prefs.loadUserAcceptC2dm(app));
        prefs.saveAppState(app, true);
        prefs.saveShortCutCreate(app, true);
        prefs.saveOldUserJpn(app, true);
        prefs.saveUserAcceptC2dm(app, false);
        assertTrue(prefs.loadRAppState(app));
        assertTrue(prefs.loadShortCutCreate(app));
        assertTrue(prefs.loadOldUserJpn(app));
        assertFalse(prefs.loadUserAcceptC2dm(app));
    }

    @Test
    public void launcherRefusedByLicenceServerDoesNotOpenGame() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DRMLicensing.class.getName(), launch.getComponent().getClassName());
        // setup() runs onCreate; isLicensed returns false, so the gate finishes without starting
        // MainActivity.
        Activity activity = Robolectric.buildActivity(DRMLicensing.class, launch).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
