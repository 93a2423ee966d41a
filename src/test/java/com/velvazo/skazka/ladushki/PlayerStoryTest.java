/*
 * Robolectric tests of the story player screen. One test plays stories from the grid and checks
 * that next wraps from the last story to the first. It then likes a story, filters the grid to
 * liked stories, and checks the likes saved under likeStoryL. The other test checks that the story
 * screen, the reader and the song player each leave the others' saved values in place. setUp sets
 * media durations and image decoding through StartActivityTest's helpers before any screen is
 * built.
 */
package com.velvazo.skazka.ladushki;

import android.widget.GridView;

import com.velvazo.skazka.ladushki.Reader.ReadMyself;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.velvazo.skazka.ladushki.PlayerTest.item;
import static com.velvazo.skazka.ladushki.PlayerTest.tap;
import static com.velvazo.skazka.ladushki.PlayerTest.title;
import static com.velvazo.skazka.ladushki.StartActivityTest.preferens;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlayerStoryTest {

    @Before
    public void setUp() {
        StartActivityTest.giveMediaDurations(1000);
        StartActivityTest.decodeImagesAtOnce();
    }

    @Test
    public void storiesPlayAndTheirLikesAreSavedAsLikeStoryL() {
        ActivityController<PlayerStory> controller = Robolectric.buildActivity(PlayerStory.class).setup();
        PlayerStory stories = controller.get();
        String[] names = stories.getResources().getStringArray(R.array.story_name);
        GridView grid = stories.findViewById(R.id.songsList);
        // The grid starts with 42 stories.
        assertEquals(42, grid.getAdapter().getCount());

        tap(stories, 41);
        // Position 41 is the last story, and titles number stories from 1.
        assertEquals("42. " + names[41], title(stories));
        stories.findViewById(R.id.bt_next).performClick();
        // Next after the last story wraps around to the first.
        assertEquals("1. " + names[0], title(stories));

        // Long-clicking position 2 changes the like of the third story.
        grid.getOnItemLongClickListener().onItemLongClick(grid, item(stories, 2), 2, 2);
        stories.findViewById(R.id.bt_like_list).performClick();
        // The liked list holds 11 stories, matching the count of 1s in the string saved below,
        // where position 2 is a 1.
        assertEquals(11, grid.getAdapter().getCount());

        // The likes are saved while the screen goes through pause, stop and destroy, as one flag
        // per story joined by commas.
        controller.pause().stop().destroy();
        assertEquals("1,1,1,0,1,1,0,0,1,0,1,0,0,1,0,0,1,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0",
                preferens().getString("likeStoryL", null));
    }

    @Test
    public void eachScreenKeepsTheOthersSavedData() {
        // current_time is set before any screen runs, so the final check shows no screen overwrote
        // it.
        preferens().edit().putLong("current_time", 12345L).commit();
        ActivityController<PlayerStory> stories = Robolectric.buildActivity(PlayerStory.class).setup();
        GridView grid = stories.get().findViewById(R.id.songsList);
        grid.getOnItemLongClickListener().onItemLongClick(grid, item(stories.get(), 2), 2, 2);
        stories.pause().stop().destroy();

        ActivityController<ReadMyself> reader = Robolectric.buildActivity(ReadMyself.class).setup();
        // One step up leaves textSize at 15, which is checked only after the song player has also
        // saved its state.
        reader.get().findViewById(R.id.bt_text_size_up).performClick();
        reader.pause().stop().destroy();

        ActivityController<Player> songs = Robolectric.buildActivity(Player.class).setup();
        songs.get().findViewById(R.id.bt_play).performClick();
        songs.pause().stop().destroy();

        // A fresh story screen must read back its 11 likes, while the reader's text size and
        // current_time are checked in the same preferences.
        PlayerStory again = Robolectric.buildActivity(PlayerStory.class).setup().get();
        again.findViewById(R.id.bt_like_list).performClick();
        assertEquals(11, ((GridView) again.findViewById(R.id.songsList)).getAdapter().getCount());
        assertEquals(15f, preferens().getFloat("textSize", 0), 0.01);
        assertEquals(12345L, preferens().getLong("current_time", 0));
    }
}
