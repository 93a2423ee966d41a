/*
 * Drives the songs screen under Robolectric. Each test builds a Player activity, acts on it
 * through its views, fresh row views from its grid adapter and its notification actions, then
 * checks titles, drawable ids, the private media player and the stored preferences. Each song
 * lasts 1000 ms, set in setUp, so idling the main looper for 1000 ms ends exactly one song. The
 * static helpers for reading and tapping the grid are public, and ReadMyselfTest imports tap.
 * Preferences and log lines come from StartActivityTest's helpers, and the interstitial field this
 * class sets is a static of StartActivity that it clears again.
 */
package com.velvazo.skazka.ladushki;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvazo.skazka.ladushki.Services.OnClearFromRecentService;
import com.velvovik.sdk.screen.CASInterstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static com.velvazo.skazka.ladushki.StartActivityTest.log;
import static com.velvazo.skazka.ladushki.StartActivityTest.preferens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The songs player; PlayerStoryTest covers what differs for the stories. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Song names from the songs_name array. A title reads "N. name" with N one more than the
     * index, so names[3] goes with "4. ".
     */
    private String[] names;

    @Before
    public void setUp() {
        // With 1000 ms per song, idle(1000) plays one song to its end. Images decode on the
        // calling thread, so no late result lands in a later test.
        StartActivityTest.giveMediaDurations(1000);
        StartActivityTest.decodeImagesAtOnce();
        names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.songs_name);
    }

    /**
     * The heading text: the position plus one, a dot, a space and the name.
     */
    public static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.storyName)).getText().toString();
    }

    /** A row view of the grid's adapter at position, as the grid shows it. */
    public static View item(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.songsList);
        // A null convertView makes the adapter build a fresh row on every call. The listeners the
        // adapter attaches to that row still change the activity's song data, as the like test
        // shows.
        return grid.getAdapter().getView(position, null, grid);
    }

    public static void tap(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.songsList);
        // The fresh row goes to performItemClick, with the position also used as the id. This runs
        // the grid's item click listener as a real tap would.
        grid.performItemClick(item(activity, position), position, position);
    }

    public static int imageOf(Activity activity, int id) {
        // The resource id the shown drawable was created from, so tests compare R.drawable ids
        // rather than Drawable objects.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public static void idle(long millis) {
        // Advances the main looper's clock and runs everything due in that span. This is how songs
        // end and panel animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static MediaPlayer mediaPlayer(Activity activity) {
        // Reads the activity's private mediaPlayer field by reflection.
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    @Test
    public void songsPlayFromTheGridAndMoveWithWrap() {
        Player player = Robolectric.buildActivity(Player.class).setup().get();
        // 18 songs are in the grid. Before any tap the first song is selected, and the total time
        // shows its entry from songs_time.
        assertEquals(18, ((GridView) player.findViewById(R.id.songsList)).getAdapter().getCount());
        assertEquals("1. " + names[0], title(player));
        assertEquals(player.getResources().getStringArray(R.array.songs_time)[0],
                ((TextView) player.findViewById(R.id.totalTime)).getText().toString());

        tap(player, 3);
        assertEquals("4. " + names[3], title(player));
        assertTrue(mediaPlayer(player).isPlaying());
        assertEquals(R.drawable.mp_pause, imageOf(player, R.id.bt_play));
        // Once a song is loaded, the total time comes from the player's duration: 1000 ms shows as
        // 0:01.
        assertEquals("0:01", ((TextView) player.findViewById(R.id.totalTime)).getText().toString());

        // The play button toggles pause and play and swaps its icon between mp_pause and mp_play.
        player.findViewById(R.id.bt_play).performClick();
        assertFalse(mediaPlayer(player).isPlaying());
        assertEquals(R.drawable.mp_play, imageOf(player, R.id.bt_play));
        player.findViewById(R.id.bt_play).performClick();
        assertTrue(mediaPlayer(player).isPlaying());

        // Previous wraps: from index 3, four steps go to 2, 1, 0 and then 17, the last of 18. Next
        // from 17 wraps to 0, and playback goes on.
        for (int i = 0; i < 4; i++) player.findViewById(R.id.bt_previous).performClick();
        assertEquals("18. " + names[17], title(player));
        player.findViewById(R.id.bt_next).performClick();
        assertEquals("1. " + names[0], title(player));
        assertTrue(mediaPlayer(player).isPlaying());
    }

    @Test
    public void aFinishedSongLoopsOrGoesOnInOrderOrShuffled() {
        Player player = Robolectric.buildActivity(Player.class).setup().get();
        tap(player, 2);
        // With loop on, the song that ends after 1000 ms starts again, so the title stays on the
        // third song.
        player.findViewById(R.id.bt_loop_song).performClick();
        assertEquals(R.drawable.tb_loop_on, imageOf(player, R.id.bt_loop_song));
        idle(1000);
        assertEquals("3. " + names[2], title(player));

        // With loop off, each finished song goes on to the next in order: 3, then 4, then 5.
        player.findViewById(R.id.bt_loop_song).performClick();
        idle(1000);
        assertEquals("4. " + names[3], title(player));
        idle(1000);
        assertEquals("5. " + names[4], title(player));

        // Loop goes back on, then shuffle is switched on. The asserts show that turning shuffle on
        // turns the loop icon off.
        player.findViewById(R.id.bt_loop_song).performClick();
        player.findViewById(R.id.bt_rnd_song).performClick();
        assertEquals(R.drawable.tb_rnd_on, imageOf(player, R.id.bt_rnd_song));
        assertEquals(R.drawable.tb_loop_off, imageOf(player, R.id.bt_loop_song));
        // The activity's private shuffled order. After the i-th finished song the title matches
        // index i mod 18, so the 18th ending brings back index 0 and the order runs as a ring.
        List<Model> shuffled = ReflectionHelpers.getField(player, "shuffleSongsListArray");
        for (int i = 1; i <= 18; i++) {
            idle(1000);
            // The "N. " prefix is cut at the first space, because only the name is compared with
            // the shuffled Model.
            assertEquals(shuffled.get(i % 18).getSongName(), title(player).substring(title(player).indexOf(' ') + 1));
        }
    }

    @Test
    public void seekBarTimesFlyingImageAndPanel() {
        Player player = Robolectric.buildActivity(Player.class).setup().get();
        tap(player, 0);
        tap(player, 1);
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // The seek bar's max is the song's duration in ms, 1000 here.
        assertEquals(1000, seekBar.getMax());
        seekBar.setProgress(600);
        // A touch-down on the seek bar seeks the player to the bar's progress: 600 becomes a
        // pending seek of 600 ms.
        shadowOf(seekBar).getOnTouchListener().onTouch(seekBar, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(600, shadowOf(mediaPlayer(player)).getPendingSeek());

        // The song that is playing only shows its image; a tap on the image hides it.
        View fly = player.findViewById(R.id.fly_song_img);
        tap(player, 1);
        assertEquals(View.VISIBLE, fly.getVisibility());
        assertEquals("2. " + names[1], title(player));
        fly.performClick();
        assertEquals(View.GONE, fly.getVisibility());

        View panel = player.findViewById(R.id.player);
        player.findViewById(R.id.bt_hide_show_player).performClick();
        // Hiding and showing the panel runs an animation; 400 ms of looper time lets it finish
        // before the visibility is read.
        idle(400);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(R.drawable.ic_expand_player, imageOf(player, R.id.bt_hide_show_player));
        player.findViewById(R.id.bt_hide_show_player).performClick();
        idle(400);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(R.drawable.ic_close_player, imageOf(player, R.id.bt_hide_show_player));
        // A long press hides the panel at once, with no idle needed.
        player.findViewById(R.id.bt_hide_show_player).performLongClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void likesToggleFilterAndAreSavedWhenTheScreenCloses() {
        ActivityController<Player> controller = Robolectric.buildActivity(Player.class).setup();
        Player player = controller.get();
        GridView grid = player.findViewById(R.id.songsList);

        View third = item(player, 2);
        // A long press on the third song likes it and returns true, so the press is consumed; its
        // heart turns to hart_on.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, third, 2, 2));
        assertEquals(R.drawable.hart_on, shadowOf(((ImageView) third.findViewById(R.id.likeSong)).getDrawable()).getCreatedFromResId());
        // The first song starts liked, so a tap on its heart unlikes it.
        View first = item(player, 0);
        first.findViewById(R.id.likeSong).performClick();
        assertEquals(R.drawable.hart_off, shadowOf(((ImageView) first.findViewById(R.id.likeSong)).getDrawable()).getCreatedFromResId());

        player.findViewById(R.id.bt_like_list).performClick();
        assertEquals(R.drawable.like_list_on, imageOf(player, R.id.bt_like_list));
        // There are 8 liked songs by default (indexes 0, 1, 4, 5, 8, 10, 13 and 16). Liking index
        // 2 and unliking index 0 leaves 8 in the like list.
        assertEquals(8, grid.getAdapter().getCount());
        // In the like list a long press changes nothing, and a heart tap drops the song.
        assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, item(player, 0), 0, 0));
        // Row 0 of the like list is now song index 1, the first song still liked. Tapping its
        // heart leaves 7.
        item(player, 0).findViewById(R.id.likeSong).performClick();
        assertEquals(7, grid.getAdapter().getCount());

        // Destroying the activity writes the likes under likeSongsList as 18 comma-separated 0 or
        // 1 flags. Indexes 0 and 1 are now 0 and index 2 is now 1.
        controller.pause().stop().destroy();
        assertEquals("0,0,1,0,1,1,0,0,1,0,1,0,0,1,0,0,1,0", preferens().getString("likeSongsList", null));

        // A new activity reads the stored flags back, so its like list again holds 7.
        Player again = Robolectric.buildActivity(Player.class).setup().get();
        again.findViewById(R.id.bt_like_list).performClick();
        assertEquals(7, ((GridView) again.findViewById(R.id.songsList)).getAdapter().getCount());
    }

    @Test
    public void anEmptyLikeListIsNotShown() {
        // With all 18 flags at zero, the like list button only shows a toast; the full list of 18
        // stays and the button stays off.
        preferens().edit().putString("likeSongsList", "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0").commit();
        Player player = Robolectric.buildActivity(Player.class).setup().get();
        player.findViewById(R.id.bt_like_list).performClick();
        assertEquals("Список пуст. Добавте потешки", ShadowToast.getTextOfLatestToast());
        assertEquals(18, ((GridView) player.findViewById(R.id.songsList)).getAdapter().getCount());
        assertEquals(R.drawable.like_list_off, imageOf(player, R.id.bt_like_list));
    }

    @Test
    public void notificationActionsReachTheOpenPlayer() {
        Player player = Robolectric.buildActivity(Player.class).setup().get();
        // Setting up the player starts OnClearFromRecentService.
        assertEquals(OnClearFromRecentService.class.getName(),
                shadowOf(player).getNextStartedService().getComponent().getClassName());
        NotificationManager manager = player.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);

        // Pressing play posts notification id 1 on channel1. It is titled with the bare song name
        // and carries three actions; action 1 shows the pause icon while playing.
        player.findViewById(R.id.bt_play).performClick();
        Notification shown = notifications.getNotification(1);
        assertEquals("channel1", shown.getChannelId());
        assertEquals(names[0], shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, shown.actions.length);
        assertEquals(R.drawable.ic_pause_black_24dp, shown.actions[1].getIcon().getResId());

        // Action 2 moves to the next song, action 1 toggles pause and play, and action 0 goes back
        // one song. The notification is fetched again after each send, because the icon change
        // shows only on the newly posted one.
        send(shown.actions[2]);
        assertEquals("2. " + names[1], title(player));
        send(notifications.getNotification(1).actions[1]);
        assertFalse(mediaPlayer(player).isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, notifications.getNotification(1).actions[1].getIcon().getResId());
        send(notifications.getNotification(1).actions[1]);
        assertTrue(mediaPlayer(player).isPlaying());
        send(notifications.getNotification(1).actions[0]);
        assertEquals("1. " + names[0], title(player));

        // When the task is removed from recents, the service cancels the notification and none
        // remain.
        Robolectric.buildService(OnClearFromRecentService.class).create().get().onTaskRemoved(null);
        assertEquals(0, notifications.size());
    }

    private static void send(Notification.Action action) {
        try {
            // Fires the action's PendingIntent; a failed send becomes a test failure.
            action.actionIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The intent reaches the player through the main looper, which is idled so the next check
        // sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerShowsOnceLoadedWhenOnline() {
        Player online = Robolectric.buildActivity(Player.class).setup().get();
        // Robolectric's default connectivity has an active network, so the banner shows.
        assertEquals(View.VISIBLE, online.findViewById(R.id.bannerView).getVisibility());

        Context context = RuntimeEnvironment.getApplication();
        // With no active network, a newly built player hides the banner.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Player offline = Robolectric.buildActivity(Player.class).setup().get();
        assertEquals(View.GONE, offline.findViewById(R.id.bannerView).getVisibility());
    }

    @Test
    public void doubleBackWithinTheIntervalLeavesAndShowsTheInterstitial() {
        // A loaded interstitial and a lastAdShowTime of 0 let leaving the screen show an ad. The
        // field is static, so it is set back to null at the end.
        StartActivity.interstitialAd = new CASInterstitial("test");
        StartActivity.interstitialAd.load(null);
        StartActivity.lastAdShowTime = 0;
        Player player = Robolectric.buildActivity(Player.class).setup().get();

        // The first back press only shows the press-again toast.
        player.onBackPressed();
        assertEquals("Нажмите еще раз для выхода", ShadowToast.getTextOfLatestToast());
        // After 1300 ms the first press has lapsed. This press counts as a first press again, so
        // the screen stays open and no ad is logged.
        idle(1300);
        player.onBackPressed();
        assertFalse(player.isFinishing());
        assertTrue(log("CASInterstitial").isEmpty());
        // An immediate second press within the interval finishes the screen and logs exactly one
        // interstitial.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(1, log("CASInterstitial").size());
        StartActivity.interstitialAd = null;
    }
}
