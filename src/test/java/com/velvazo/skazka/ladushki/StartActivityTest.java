/*
 * Tests the start screen under Robolectric and holds the helpers the other test classes import.
 * These helpers set media durations for the shadow MediaPlayer, set up Glide to decode on the
 * calling thread, open the app's preferens preferences and return log lines by tag. setUp resets
 * StartActivity's static interstitial fields and gives every asset 60 s. Ad, analytics and
 * start-up behaviour is read from ShadowLog messages by tag, so tests compare line counts before
 * and after an action.
 */
package com.velvazo.skazka.ladushki;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.velvazo.skazka.ladushki.Reader.ReadMyself;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Milliseconds in one day: 86,400,000.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /** Robolectric's MediaPlayer decodes nothing: every asset is given a duration. */
    public static void giveMediaDurations(int millis) {
        // Every data source gets the same duration and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /**
     * Glide decodes on threads of its own, and a result that reached the main looper after a test
     * ended would lay out that test's views in the next one: here each image is decoded at once.
     */
    public static void decodeImagesAtOnce() {
        // Once Glide has been set up, this returns early, so the first setup made here stays in
        // place for later calls.
        if (Glide.isSetup()) return;
        // Runs each task on the calling thread. shutdown does nothing and awaitTermination returns
        // true at once, because no work is ever queued.
        ExecutorService atOnce = new AbstractExecutorService() {
            @Override public void execute(Runnable command) { command.run(); }
            @Override public void shutdown() {}
            @Override public List<Runnable> shutdownNow() { return new ArrayList<>(); }
            @Override public boolean isShutdown() { return false; }
            @Override public boolean isTerminated() { return false; }
            @Override public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
        };
        // Both the resize and disk-cache executors run inline, so decoding finishes within the
        // call that asks for an image.
        Glide.setup(new GlideBuilder(RuntimeEnvironment.getApplication())
                .setResizeService(atOnce).setDiskCacheService(atOnce));
    }

    public static SharedPreferences preferens() {
        // The preferences file the app reads and writes as "preferens". Tests seed it and read
        // what the screens saved.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("preferens", Context.MODE_PRIVATE);
    }

    /** The log lines of one tag, as the stand-ins write them. */
    public static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Keeps only each item's message, in the order it was logged.
            lines.add(item.msg);
        }
        return lines;
    }

    @Before
    public void setUp() {
        giveMediaDurations(60000);
        // StartActivity's interstitial state is static. Each test starts with no ad, no earlier
        // show time and ads on.
        StartActivity.interstitialAd = null;
        StartActivity.lastAdShowTime = 0;
        StartActivity.show_ads = true;
    }

    private StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void startScreenPlaysMusicAnimatesAndLoadsTheInterstitial() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();

        // The start music is held in the private field mp.
        MediaPlayer music = ReflectionHelpers.getField(activity, "mp");
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        // The music stops while the screen is away and starts again on its return.
        controller.pause();
        // Pausing sets mp to null; resuming makes a new player that is playing.
        assertEquals(null, ReflectionHelpers.getField(activity, "mp"));
        controller.resume();
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(activity, "mp")).isPlaying());
        assertNotNull(activity.findViewById(R.id.ballon).getAnimation());
        assertEquals(View.GONE, activity.findViewById(R.id.exitLayout).getVisibility());
        assertTrue(StartActivity.interstitialAd.isLoaded());
        // The first line under tag CAS and the exact two lines under tag IronSource record the
        // start-up calls.
        assertTrue(log("CAS").get(0).startsWith("manager com.velvazo.skazka.ladushki started"));
        assertEquals(List.of("loadInterstitial", "onPause StartActivity"), log("IronSource"));
        // A first run logs no days-in-app event; the first-run time is kept on exit.
        assertTrue(log("FirebaseAnalytics").isEmpty());
        activity.findViewById(R.id.btn_exit_confirm).performClick();
        // Confirming exit stores current_time as the current time; the check allows 60 s of slack.
        assertTrue(Math.abs(preferens().getLong("current_time", 0) - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void daysInAppEventsFallIntoOneBucket() {
        // Days since the stored first run, paired with the event expected besides days_in_app. 3
        // days gets none, 7 and 14 get days7_in_app, 15 and 29 get days15_in_app, and 30 gets
        // days30_in_app.
        long[] days = {3, 7, 14, 15, 29, 30};
        String[] bucket = {null, "days7_in_app", "days7_in_app", "days15_in_app", "days15_in_app", "days30_in_app"};
        for (int i = 0; i < days.length; i++) {
            // Each start logs anew; clearing the log keeps only this round's events.
            ShadowLog.clear();
            // One extra second back keeps the elapsed time just over days[i] whole days, so the
            // logged count is days[i].
            preferens().edit().putLong("current_time", System.currentTimeMillis() - days[i] * DAY - 1000).commit();
            start();
            List<String> events = log("FirebaseAnalytics");
            List<String> expected = new ArrayList<>();
            if (bucket[i] != null) expected.add(bucket[i] + " days=" + days[i]);
            expected.add("days_in_app days=" + days[i]);
            assertEquals(expected, events);
        }
    }

    @Test
    public void menuButtonsShowTheInterstitialAndOpenTheirScreens() {
        StartActivity activity = start();
        // A baseline count is taken because setup may already have shown an ad; each menu tap then
        // adds exactly one.
        int shown = log("CASInterstitial").size();
        int[] buttons = {R.id.bt_songs, R.id.bt_story, R.id.bt_read};
        Class<?>[] screens = {Player.class, PlayerStory.class, ReadMyself.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(shown + i + 1, log("CASInterstitial").size());
        }
    }

    @Test
    public void rateDialogOpensTheStorePageOrHides() {
        StartActivity activity = start();
        View dialog = activity.findViewById(R.id.rateDialogLayout);

        activity.findViewById(R.id.bt_rate).performClick();
        assertEquals(View.VISIBLE, dialog.getVisibility());
        activity.findViewById(R.id.btn_rate_later).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        // Rate later only hides the dialog and starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.bt_rate).performClick();
        activity.findViewById(R.id.btn_rate_now).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        // Rate now hides the dialog and opens the app's store page with ACTION_VIEW.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.velvazo.skazka.ladushki",
                store.getData().toString());
    }

    @Test
    public void backOpensTheExitDialogAndConfirmSavesAndFinishes() {
        StartActivity activity = start();
        View exit = activity.findViewById(R.id.exitLayout);
        View rate = activity.findViewById(R.id.rateDialogLayout);

        activity.findViewById(R.id.bt_rate).performClick();
        // Back with the rate dialog open is consumed and only closes that dialog; the exit dialog
        // stays hidden.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals(View.GONE, rate.getVisibility());
        assertEquals(View.GONE, exit.getVisibility());

        // A second back opens the exit dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.VISIBLE, exit.getVisibility());
        activity.findViewById(R.id.btn_exit_cancel).performClick();
        assertEquals(View.GONE, exit.getVisibility());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.bt_exit).performClick();
        activity.findViewById(R.id.bt_songs).performClick();
        activity.findViewById(R.id.btn_exit_confirm).performClick();
        assertTrue(activity.isFinishing());
        // Confirm finishes the screen and stores ferst_start as false.
        assertFalse(preferens().getBoolean("ferst_start", true));
    }

    @Test
    public void interstitialIsShownAtMostOnceInThreeMinutes() {
        // The first resume after the start shows the loaded ad.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        Activity activity = controller.get();
        assertEquals(1, log("CASInterstitial").size());

        // Right after a show, neither a direct call nor another resume shows the ad again.
        StartActivity.showInterstitialIfReady(activity);
        controller.pause().resume();
        assertEquals(1, log("CASInterstitial").size());

        // 179 s since the last show is still inside the gap; 180 s is enough for a second show.
        StartActivity.lastAdShowTime = System.currentTimeMillis() - 179000;
        StartActivity.showInterstitialIfReady(activity);
        assertEquals(1, log("CASInterstitial").size());

        StartActivity.lastAdShowTime = System.currentTimeMillis() - 180000;
        StartActivity.showInterstitialIfReady(activity);
        assertEquals(2, log("CASInterstitial").size());

        // Resume also shows the ad once 180 s have passed.
        StartActivity.lastAdShowTime = System.currentTimeMillis() - 180000;
        controller.pause().resume();
        assertEquals(3, log("CASInterstitial").size());

        // With show_ads false there is no ad, even with no earlier show.
        StartActivity.show_ads = false;
        StartActivity.lastAdShowTime = 0;
        StartActivity.showInterstitialIfReady(activity);
        assertEquals(3, log("CASInterstitial").size());
    }
}
