/*
 * Drives local notifications through Robolectric's alarm and notification shadows. Scheduling sets
 * an RTC_WAKEUP alarm the given number of seconds ahead. Firing that alarm posts nothing while the
 * game is in the foreground, but after pause and stop it posts a notification that reopens the
 * game. Cancelling then removes every pending alarm.
 */
package com.obterex.familyfarmcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.obterex.familyfarmcn.Native.NFFUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationsTest extends GameTestBase {

    @Test
    public void postsAScheduledNotificationOnlyWhileTheGameIsInTheBackgroundThenCancels() {
        FamilyFarm game = launch();
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        ShadowNotificationManager notifications = shadowOf(game.getSystemService(NotificationManager.class));
        long before = System.currentTimeMillis();
        // The delay is a string of seconds: 2592000 s is 2592000000 ms, so the trigger must fall
        // between the times read before and after the call plus that amount.
        NFFUtils.scheduleLocalNotifications("2592000", "Your crops are ready"); // 30 days
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 2592000000L && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 2592000000L);

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The game is still resumed, so firing the alarm and running the main looper posts no
        // notification.
        assertEquals(0, notifications.size());

        // Once paused and stopped, the game counts as in the background, and the next alarm that
        // fires does post.
        controller.pause().stop();
        NFFUtils.scheduleLocalNotifications("60", "Your crops are ready");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is posted with id 1. Its tap intent targets FamilyFarm and carries the
        // message in the LOCAL_MESSAGE_PARAM bundle.
        Notification posted = notifications.getNotification(1);
        assertEquals("Family Farm", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your crops are ready", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(FamilyFarm.class.getName(), open.getComponent().getClassName());
        assertEquals("Your crops are ready", open.getBundleExtra("LOCAL_MESSAGE_PARAM").getString("message"));

        NFFUtils.scheduleLocalNotifications("3600", "Come back");
        assertTrue(alarms.getScheduledAlarms().size() > 0);
        // Cancelling clears alarms that are still pending, not only ones already fired.
        NFFUtils.cancelAndClearNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
