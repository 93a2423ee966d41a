/*
 * Checks two rules under the lists directly on their classes. The first is how Model and
 * ModelForText build a numbered short name. The second is how the like adapters read a stored like
 * list and write it back. The adapters are built on a plain Activity with the app's preferences.
 */
package com.velvazo.skazka.ladushki;

import android.app.Activity;
import android.content.SharedPreferences;

import com.velvazo.skazka.ladushki.Reader.ModelForText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.velvazo.skazka.ladushki.StartActivityTest.preferens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under the lists: short names and the stored like lists. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void shortNamesCutLongNamesAndBreakShortOnes() {
        // Lengths fixed by the asserts below: 31, 17 and 18 characters.
        String name31 = "Петушок, петушок, золотой гребе";
        String name17 = "Сорока-белобока17";
        String name18 = "Идёт коза рогатая";
        assertEquals(31, name31.length());
        assertEquals(18, (name18 + "!").length());

        // The prefix is the position plus one and a dot. A 34-character name is cut to its first
        // 31 characters plus "..", a 17-character name gets a line break, and an 18-character name
        // is kept as is.
        assertEquals("5." + name31 + "..", new Model(4, name31 + "шок", "1:00", 0, false).getShortSongName());
        assertEquals("1." + name17 + "\n", new Model(0, name17, "1:00", 0, false).getShortSongName());
        assertEquals("1." + name18 + "!", new Model(0, name18 + "!", "1:00", 0, false).getShortSongName());

        // ModelForText follows the same rules; position 9 gives the two-digit prefix "10.".
        assertEquals("10." + name31 + "..", new ModelForText(9, name31, "", 0).getShortSongName());
        assertEquals("1." + name17 + "\n", new ModelForText(0, name17, "", 0).getShortSongName());
        assertEquals("1." + name18 + "!", new ModelForText(0, name18 + "!", "", 0).getShortSongName());
    }

    @Test
    public void storedLikeListsParseWithOrWithoutBracketsAndSaveAsZerosAndOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        SharedPreferences preferences = preferens();

        // With no stored list, the songs adapter starts with its built-in likes, 8 of 18.
        ListPrefAdapter songs = new ListPrefAdapter(activity, preferences);
        assertEquals("1,1,0,0,1,1,0,0,1,0,1,0,0,1,0,0,1,0", songs.getStringFromLikeSongsArray());

        // A stored list may keep the brackets of a list's toString. An entry of 7 reads as liked,
        // and the list saves back as plain 0s and 1s without brackets.
        preferences.edit().putString("likeSongsList", "[0, 7,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1]".replace(" ", "")).commit();
        songs = new ListPrefAdapter(activity, preferences);
        assertFalse(songs.allSongs.get(0).isLikeSong());
        assertTrue(songs.allSongs.get(1).isLikeSong());
        assertTrue(songs.allSongs.get(17).isLikeSong());
        assertEquals("0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1", songs.getStringFromLikeSongsArray());

        // 42 story flags under likeStoryL: 1 first, 3 last and zeros between. Both nonzero entries
        // read as liked.
        StringBuilder stories = new StringBuilder("[1");
        for (int i = 1; i < 42; i++) stories.append(i == 41 ? ",3" : ",0");
        preferences.edit().putString("likeStoryL", stories.append("]").toString()).commit();
        ListPrefAdapteStory story = new ListPrefAdapteStory(activity, preferences);
        assertTrue(story.allSongs.get(0).isLikeSong());
        assertFalse(story.allSongs.get(1).isLikeSong());
        assertTrue(story.allSongs.get(41).isLikeSong());
    }
}
