/*
 * Drives the read-it-yourself screen under Robolectric. The tests open a story's text from the
 * grid of ten, close it with the button or back, and step the text size up. They also check that
 * the size is stored in the preferences when the activity is destroyed. Story texts load off the
 * main thread through the activity's storyLoader, so the first test waits for them before tapping.
 * Sizes are checked in pixels but stored in sp, and the font-scale test shows the two apart.
 */
package com.velvazo.skazka.ladushki.Reader;

import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.velvazo.skazka.ladushki.R;
import com.velvazo.skazka.ladushki.StartActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.velvazo.skazka.ladushki.PlayerTest.tap;
import static com.velvazo.skazka.ladushki.StartActivityTest.preferens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReadMyselfTest {

    @Before
    public void setUp() {
        StartActivityTest.decodeImagesAtOnce();
    }

    private static String text(ReadMyself reader, int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    /**
     * The text view's size in pixels, which the tests compare with sp values converted by
     * TypedValue.
     */
    private static float textSize(ReadMyself reader) {
        return ((TextView) reader.findViewById(R.id.songText)).getTextSize();
    }

    @Test
    public void aTappedStoryOpensItsTextAndCloseOrBackReturnsToTheGrid() throws Exception {
        ReadMyself reader = Robolectric.buildActivity(ReadMyself.class).setup().get();
        String[] names = reader.getResources().getStringArray(R.array.read_myself_name);
        GridView grid = reader.findViewById(R.id.songsList);
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.bannerView).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.bannerViewText).getVisibility());

        // The texts load in the background; a placeholder stands until they are in.
        StoryTextLoader loader = reader.storyLoader;
        // Polls up to 500 times, 20 ms apart (about 10 s in all), until the last text no longer
        // starts with the loading placeholder. If it never loads, the text asserts below fail.
        for (int i = 0; i < 500 && loader.get(9).startsWith("Идет загрузка"); i++) Thread.sleep(20);

        // Tapping a story shows the text panel in place of the grid, with that story's name and
        // text.
        tap(reader, 3);
        View panel = reader.findViewById(R.id.text);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(names[3], text(reader, R.id.storyName));
        assertEquals("Стоит в поле теремок. Он не низок, не высок.\nКонец.\n", text(reader, R.id.songText));

        // The close button swaps back: the panel is gone and the grid is shown.
        reader.findViewById(R.id.bt_song_text_off).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());

        tap(reader, 9);
        assertTrue(text(reader, R.id.songText).startsWith("Жили-были кот да петух."));
        // Back with a text open returns to the grid and hides the close button; the screen stays
        // open.
        reader.onBackPressed();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.bt_song_text_off).getVisibility());
    }

    @Test
    public void textSizeStepsUpWrapsAndIsKept() {
        ActivityController<ReadMyself> controller = Robolectric.buildActivity(ReadMyself.class).setup();
        ReadMyself reader = controller.get();
        // px is the pixel size of 1 sp, so n * px is n sp on this display.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, reader.getResources().getDisplayMetrics());
        // The default is 14 sp. One step up gives 15, which is saved as 15 when the activity is
        // destroyed.
        assertEquals(14 * px, textSize(reader), 0.01);
        reader.findViewById(R.id.bt_text_size_up).performClick();
        assertEquals(15 * px, textSize(reader), 0.01);
        controller.pause().stop().destroy();
        assertEquals(15f, preferens().getFloat("textSize", 0), 0.01);

        // A stored 32 is read on start. The steps then go to 33 and wrap to 10, so sizes run from
        // 10 to 33 sp.
        preferens().edit().putFloat("textSize", 32).commit();
        controller = Robolectric.buildActivity(ReadMyself.class).setup();
        reader = controller.get();
        assertEquals(32 * px, textSize(reader), 0.01);
        reader.findViewById(R.id.bt_text_size_up).performClick();
        assertEquals(33 * px, textSize(reader), 0.01);
        reader.findViewById(R.id.bt_text_size_up).performClick();
        assertEquals(10 * px, textSize(reader), 0.01);
        controller.pause().stop().destroy();
        assertEquals(10f, preferens().getFloat("textSize", 0), 0.01);
    }

    @Test
    @Config(fontScale = 1.5f)
    public void aLargerSystemFontStepsTheSizeInSp() {
        ActivityController<ReadMyself> controller = Robolectric.buildActivity(ReadMyself.class).setup();
        ReadMyself reader = controller.get();
        reader.findViewById(R.id.bt_text_size_up).performClick();
        // With a font scale of 1.5, the view's size is 15 sp scaled up, yet the stored value is
        // still 15, not a pixel size.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                reader.getResources().getDisplayMetrics()), textSize(reader), 0.01);
        controller.pause().stop().destroy();
        assertEquals(15f, preferens().getFloat("textSize", 0), 0.01);
    }
}
