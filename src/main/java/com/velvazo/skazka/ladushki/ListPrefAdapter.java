/*
 * Does the same as ListPrefAdapteStory, but for songs. Names and times come from songs_name and
 * songs_time, saved flags from the "likeSongsList" preference, and Player.likeList decides whether
 * getAdapter shows all items or only liked ones. The liked list is rebuilt from allSongs on each
 * getAdapter call and shares its Models, so toggles made in the grid reach
 * getStringFromLikeSongsArray.
 */
package com.velvazo.skazka.ladushki;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class ListPrefAdapter {

    private Model m;
    Activity context;
    private String[] story_name, story_time;
    /**
     * Default flags, one per song; 0 is not liked and any other integer is liked.
     */
    private String strLikeList, strLikeListDef = "1,2,0,0,5,6,0,0,9,0,11,0,0,14,0,0,17,0";
    private int[] imgResID = {R.drawable.s1, R.drawable.s2, R.drawable.s3,
            R.drawable.s4, R.drawable.s5, R.drawable.s6, R.drawable.s7, R.drawable.s8,
            R.drawable.s9, R.drawable.s10,R.drawable.s11, R.drawable.s12, R.drawable.s13,
            R.drawable.s14, R.drawable.s15, R.drawable.s16, R.drawable.s17, R.drawable.s18};

    public int[] intArrayLikeSongs;
    public ArrayList<Integer> intShortArrayLikeSongs = new ArrayList<>();

    public ArrayList<Model> allSongs;
    public ArrayList<Model> likeSongs;
    ListviewAdapter sAdapter = null;
    ListviewAdapter lAdapter = null;

    public ListPrefAdapter(Activity context, SharedPreferences mSettings) {
        this.context = context;
        story_name = context.getResources().getStringArray(R.array.songs_name);
        story_time = context.getResources().getStringArray(R.array.songs_time);

        strLikeList = mSettings.getString("likeSongsList", strLikeListDef);
        intArrayLikeSongs = getArrayFromStr(strLikeList);

        prepeareAdapter();
    }

    private void prepeareAdapter() {

        // One Model per song name; imgResID, story_time and the flag array must cover each index.
        allSongs = new ArrayList<>(story_name.length);

        for (int i = 0; i < story_name.length; i++) {

            boolean like;
            if (intArrayLikeSongs[i] == 0) like = false;
            else like = true;

            m = new Model(i,
                    story_name[i],
                    story_time[i],
                    imgResID[i],
                    like);
            allSongs.add(m);
        }
    }

    private void prepeareLikeAdapter() {

        likeSongs = new ArrayList<>();

        for (int i = 0; i < allSongs.size(); i++) {

            if (allSongs.get(i).isLikeSong()) {

                likeSongs.add(allSongs.get(i));
            }
        }
    }

    /**
     * Emits "1" or "0" per song joined by commas, e.g. not, liked gives "0,1", readable by
     * getArrayFromStr.
     */
    public String getStringFromLikeSongsArray() {

        String likeArr = "";
        for (int i = 0; i < allSongs.size(); i++) {
            if (allSongs.get(i).isLikeSong()) {
                likeArr = likeArr + "1,";
            } else {
                likeArr = likeArr + "0,";
            }
        }

        likeArr = likeArr.substring(0, likeArr.length() - 1);
        return likeArr;
    }

    /**
     * After removing brackets and splitting, fewer than 98 pieces means only indices below 18 are
     * parsed and later indices are set to 0, e.g. 18 pieces and 20 names give 0 at indices 18 and
     * 19; 98 or more pieces are parsed index by index.
     */
    private int[] getArrayFromStr(String string) {
        int[] loArray = new int[story_name.length];


        String from = string.replace("[", "");
        String to = from.replace("]", "");
        String[] shArray = to.split(",");

        if (shArray.length < 98) {
            for (int i = 0; i < story_name.length; i++) {
                if (i < 18) {
                    loArray[i] = Integer.parseInt(shArray[i]);
                } else {
                    loArray[i] = Integer.parseInt("0");
                }
            }
        } else {
            for (int i = 0; i < story_name.length; i++) {
                loArray[i] = Integer.parseInt(shArray[i]);
            }
        }
        return loArray;
    }

    /**
     * Each call creates a new adapter; the liked list is refiltered first so it matches current
     * flags.
     */
    ListviewAdapter getAdapter() {

        if (Player.likeList) {
            prepeareLikeAdapter();
            lAdapter = new ListviewAdapter(context, likeSongs);
            return lAdapter;
        } else {
            sAdapter = new ListviewAdapter(context, allSongs);
            return sAdapter;
        }
    }
}
