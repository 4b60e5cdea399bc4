/*
 * Receives a broadcast carrying a "message" extra and, unless the game activity is in the
 * foreground, posts it as a notification. Tapping the notification reopens that activity with the
 * broadcast's extras attached. The native "game" library is loaded when the class is first
 * initialised.
 */
package com.obterex.familyfarmcn.Native;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.obterex.familyfarmcn.FamilyFarm;
import com.obterex.familyfarmcn.R;

public class NotificationCenter extends BroadcastReceiver {
    static {
        System.loadLibrary("game");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("farmdev", "onLocalReceive");

        String message = "";
        Bundle extras = intent.getExtras();
        if (extras != null) {
            message = extras.getString("message");
            Log.i("farmdev", "local message: " + message);
        }

        // With no shared activity instance the notification is still posted; only a foreground
        // instance suppresses it.
        if (FamilyFarm.sharedInstance() != null) {
            if (FamilyFarm.sharedInstance().isAppForeground()) {
                return;
            }
        }

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent activityIntent = new Intent(context, FamilyFarm.class);
        activityIntent.putExtra("LOCAL_MESSAGE_PARAM", extras);
        // Notification channels exist only from Android O; creating the same id again does not add
        // a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "FFS_CHANNEL";
            CharSequence cname = "FamilyFarm Channel";
            String desc = "FamilyFarm Channel Description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(id, cname, importance);
            channel.setDescription(desc);
            nm.createNotificationChannel(channel);
        }

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the new
        // extras are delivered. The fixed notification id 1 makes each notice replace the previous
        // one.
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setChannelId("FFS_CHANNEL")
                .build();
        nm.notify(1, notification);
    }
}
