/*
 * Builds the story catalogue as Model objects and serves grid adapters over it. The constructor
 * reads names and times from resources and a like-flag string saved under "likeStoryL", then
 * parses it and fills allSongs. getAdapter wraps either allSongs or a filtered liked subset,
 * chosen by PlayerStory.likeList. Both lists share the same Model objects, so a like toggled
 * through either adapter also changes allSongs and the output of getStringFromLikeSongsArray.
 */
package com.velvazo.skazka.ladushki;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class ListPrefAdapteStory {

    private Model m;
    Activity context;
    private String[] story_name, story_time;
    /**
     * Fallback when nothing is saved: one comma-separated entry per story, where 0 means not liked
     * and any other integer means liked.
     */
    private String strLikeList, strLikeListDef = "1,2,0,0,5,6,0,0,9,0,11,0,0,14,0,0,17,0,0,0,0,0,23,0,0,0,0,0,0,0,0,0,0,34,0,0,0,0,0,0,0,0";
    private int[] imgResID = {
            R.drawable.s15, R.drawable.t2, R.drawable.t3, R.drawable.s1, R.drawable.t5, R.drawable.t6,
            R.drawable.t7, R.drawable.s5, R.drawable.t9, R.drawable.t10, R.drawable.t11, R.drawable.t12,
            R.drawable.t13, R.drawable.t14, R.drawable.t15, R.drawable.t16, R.drawable.t17, R.drawable.t18,
            R.drawable.t19, R.drawable.t20, R.drawable.t21, R.drawable.t22, R.drawable.t23, R.drawable.t24,
            R.drawable.t25, R.drawable.t26, R.drawable.t27, R.drawable.t28, R.drawable.t29, R.drawable.t30,
            R.drawable.t31, R.drawable.s8, R.drawable.t33, R.drawable.t34, R.drawable.t35, R.drawable.t36,
            R.drawable.t37, R.drawable.t38, R.drawable.t39, R.drawable.t40, R.drawable.t41, R.drawable.t42};

    public int[] intArrayLikeSongs;
    public ArrayList<Integer> intShortArrayLikeSongs = new ArrayList<>();

    public ArrayList<Model> allSongs;
    public ArrayList<Model> likeSongs;
    ListviewAdapter sAdapter = null;
    ListviewAdapter lAdapter = null;

    public ListPrefAdapteStory(Activity context, SharedPreferences mSettings) {
        this.context = context;
        story_name = context.getResources().getStringArray(R.array.story_name);
        story_time = context.getResources().getStringArray(R.array.story_time);

        strLikeList = mSettings.getString("likeStoryL", strLikeListDef);
        intArrayLikeSongs = getArrayFromStr(strLikeList);

        prepeareAdapter();
    }

    /**
     * Index i becomes the Model number; story_time, imgResID and the parsed flag array must each
     * cover every index of story_name.
     */
    private void prepeareAdapter() {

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

    /**
     * Rebuilt on each call so it reflects current flags, holding the very Models from allSongs.
     */
    private void prepeareLikeAdapter() {

        likeSongs = new ArrayList<>();

        for (int i = 0; i < allSongs.size(); i++) {

            if (allSongs.get(i).isLikeSong()) {

                likeSongs.add(allSongs.get(i));
            }
        }
    }

    /**
     * Writes 1 or 0 per Model in list order and drops the trailing comma, e.g. liked, not, liked
     * gives "1,0,1", the format getArrayFromStr reads back.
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
     * Strips square brackets and splits on commas. With fewer than 43 pieces only indices below 42
     * are parsed and the rest become 0, so 42 saved pieces and 45 names give 0 at indices 42 to
     * 44; otherwise every index is parsed directly.
     */
    private int[] getArrayFromStr(String string) {
        int[] loArray = new int[story_name.length];


        String from = string.replace("[", "");
        String to = from.replace("]", "");
        String[] shArray = to.split(",");

        if (shArray.length < 43) {
            for (int i = 0; i < story_name.length; i++) {
                if (i < 42) {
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

    ListviewAdapter getAdapter() {

        if (PlayerStory.likeList) {
            prepeareLikeAdapter();
            lAdapter = new ListviewAdapter(context, likeSongs);
            return lAdapter;
        } else {
            sAdapter = new ListviewAdapter(context, allSongs);
            return sAdapter;
        }
    }
}
