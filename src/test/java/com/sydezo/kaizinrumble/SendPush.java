/*
 * Delivers one GCM push under Robolectric and reads back what it posts. push sends the RECEIVE
 * broadcast, then runs the service the receiver started; posted, isCustom and customTexts inspect
 * the results and also serve KaizinRumbleTest.
 */
package com.sydezo.kaizinrumble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: sends one GCM push to the app and prints each notification that it posts.
 * mvn -q test -Dtest=SendPush -Dmsg='{"msg":"Hello","type":1}' [-Dsender=...] [-Dmessage_type=...]
 */
@RunWith(RobolectricTestRunner.class)
public class SendPush {
    @Test
    public void send() {
        // Unset properties arrive as null; a null message_type means a plain GCM message.
        push(System.getProperty("msg"), System.getProperty("sender"), System.getProperty("message_type"));
        for (StatusBarNotification posted : posted()) {
            Notification n = posted.getNotification();
            // Custom notifications print their three layout texts, others their title and text,
            // each with the activity a tap opens.
            System.out.println("notification " + posted.getId() + ": "
                    + (isCustom(n)
                            ? "custom | " + String.join(" | ", customTexts(n))
                            : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT))
                    + " | tap opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    /** GCM's and Android's part: the RECEIVE broadcast to the app, then the service that its receiver started. */
    static void push(String msg, String sender, String messageType) {
        Application app = RuntimeEnvironment.getApplication();
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        gcm.putExtra("msg", msg).putExtra("sender", sender);
        // Left out when null, so getMessageType falls back to a plain message.
        if (messageType != null) {
            gcm.putExtra("message_type", messageType);
        }
        app.sendOrderedBroadcast(gcm, null);
        // Idling the main looper delivers the broadcast, so GcmBroadcastReceiver runs and starts
        // its service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the service is built here and its intent
        // handled directly on this thread.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    static StatusBarNotification[] posted() {
        Context app = RuntimeEnvironment.getApplication();
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    static boolean isCustom(Notification n) {
        // Custom means the content view uses the custom_notification layout.
        return n.contentView != null && n.contentView.getLayoutId() == R.layout.custom_notification;
    }

    /** The custom layout's sender, time and message, as the notification shows them. */
    static String[] customTexts(Notification n) {
        Context app = RuntimeEnvironment.getApplication();
        // Applying the RemoteViews inflates the layout into views whose TextViews can be read.
        View view = n.contentView.apply(app, new FrameLayout(app));
        String[] texts = new String[3];
        // Order matches the returned array: sender, time, message.
        int[] ids = {R.id.noti_sender, R.id.noti_time, R.id.noti_message};
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) view.findViewById(ids[i])).getText().toString();
        }
        return texts;
    }
}
