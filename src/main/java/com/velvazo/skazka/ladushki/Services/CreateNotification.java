/*
 * Builds the player's media-style notification and posts it under one fixed id, so each call
 * replaces the one already shown. The caller passes the icon for the middle button, so it picks
 * play or pause from its own playing state. Below Android O nothing is posted.
 */
package com.velvazo.skazka.ladushki.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.velvazo.skazka.ladushki.Model;
import com.velvazo.skazka.ladushki.R;

/**
 * The player's notification on channel1: the track's name and image, with previous, play or
 * pause, and next actions. Each action sends the TRACKS_TRACKS broadcast, to this app only, with
 * its actionname.
 */
public class CreateNotification {

    /**
     * Must equal the id of the channel the players create, because on O and above a notification
     * posted to a channel that does not exist is not shown.
     */
    public static final String CHANNEL_ID = "channel1";
    /**
     * The values a receiver compares the actionname extra against. There is no separate pause
     * value, so ACTION_PLAY covers both play and pause.
     */
    public static final String ACTION_PREVIOUS = "actionprevious";
    public static final String ACTION_PLAY = "actionplay";
    public static final String ACTION_NEXT = "actionnext";
    public static final int NOTIFICATION_ID = 1;

    public static void createNotification(Context context, Model track, int playButton) {
        // The channel is created by the players on O+ only.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The Notification.Builder constructor that takes a channel id exists only from O.
            return;
        }
        // setOnlyAlertOnce keeps repeated updates from alerting again. The compact view lists
        // action indexes 0, 1 and 2, so the collapsed notification still shows all three buttons.
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_bar_note)
                .setContentTitle(track.getSongName())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), track.getSongResID()))
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .addAction(R.drawable.ic_skip_previous_black_24dp, context.getString(R.string.previous),
                        action(context, ACTION_PREVIOUS, 0))
                .addAction(playButton, context.getString(R.string.play_pause), action(context, ACTION_PLAY, 1))
                .addAction(R.drawable.ic_skip_next_black_24dp, context.getString(R.string.next),
                        action(context, ACTION_NEXT, 2))
                .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1, 2))
                .build();
        context.getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, notification);
    }

    /**
     * Each button needs its own request code. Intents that differ only in extras match, so with a
     * shared code FLAG_UPDATE_CURRENT would overwrite the extra and every button would send the
     * last actionname.
     */
    private static PendingIntent action(Context context, String actionName, int requestCode) {
        Intent intent = new Intent("TRACKS_TRACKS")
                .setPackage(context.getPackageName())
                .putExtra("actionname", actionName);
        // From Android 12 a mutability flag is required. Immutable suits here because nothing
        // fills in the intent later.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
