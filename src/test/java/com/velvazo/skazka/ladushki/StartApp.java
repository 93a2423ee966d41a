package com.velvazo.skazka.ladushki;

import android.media.MediaPlayer;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start under Robolectric, the device's stand-in here: the launcher activity is set up
 * through its real classes and the start screen is printed. Run by the README's start command,
 * left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Robolectric's MediaPlayer decodes nothing: as the device's decoder would, it is told
        // each asset's duration.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        System.out.println("Start screen of " + activity.getString(R.string.app_name) + ":");
        int[] buttons = {R.id.bt_songs, R.id.bt_story, R.id.bt_read, R.id.bt_rate, R.id.bt_exit};
        for (int id : buttons) {
            System.out.println("  [" + ((Button) activity.findViewById(id)).getText() + "]");
        }
        MediaPlayer music = ReflectionHelpers.getField(activity, "mp");
        System.out.println("  music: " + (music.isPlaying() ? "playing" : "silent")
                + (music.isLooping() ? ", looping" : ""));
    }
}
