/*
 * Builds the story models for the reading grid by pairing name i from read_myself_name with text
 * slot i from a StoryTextLoader and image i from imgResID. getAdapter wraps that list for the
 * grid, and getStoryText hands the same loader to ReadMyself for later text lookups.
 */
package com.velvazo.skazka.ladushki.Reader;

import android.app.Activity;

import com.velvazo.skazka.ladushki.R;

import java.util.ArrayList;

public class ListTextReadAdapte {

    Activity context;
    ListviewTextAdapter sAdapter = null;
    public ArrayList<ModelForText> allSongs;
    private String[] story_name;
    private StoryTextLoader story_text;
    /**
     * Indexed by story position, so it needs an entry for every name in read_myself_name.
     */
    private int[] imgResID = new int[]{
            R.drawable.r1, R.drawable.t22,
            R.drawable.r3,
            R.drawable.s8, R.drawable.s3, R.drawable.r6, R.drawable.r7, R.drawable.r8,
            R.drawable.r9, R.drawable.r10};
    private ModelForText lastText;

    public ListTextReadAdapte(Activity context) {
        this.context = context;
        this.story_name = context.getResources().getStringArray(R.array.read_myself_name);
        this.story_text = new StoryTextLoader(context.getApplicationContext());
        prepeareAdapter();
    }

    private void prepeareAdapter() {
        allSongs = new ArrayList<ModelForText>(story_name.length);
        ModelForText tempMod;
            for (int i = 0; i < story_name.length; i++) {
                // story_text.get(i) may still be the loading placeholder here, because the loader
                // fills its slots on a background thread.
                tempMod = new ModelForText(i, story_name[i], story_text.get(i), imgResID[i]);
                lastText = tempMod;
                allSongs.add(tempMod);
            }
    }

    /**
     * Each call builds a new adapter over the same allSongs list.
     */
    ListviewTextAdapter getAdapter() {
        sAdapter = new ListviewTextAdapter(context, allSongs);
        return sAdapter;
    }

    public StoryTextLoader getStoryText() {
        return story_text;
    }
}
