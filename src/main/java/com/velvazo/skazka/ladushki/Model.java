/*
 * Holds one list item: its index, full and display names, time, image resource and a like flag
 * that can be flipped. The display name is computed once in the constructor.
 */
package com.velvazo.skazka.ladushki;

public class Model {

    private String songName, songTime, songText, songShortName;
    private int songNumber, songResID;
    private boolean isLikeSong;

    public Model(int songNumber, String songName, String songTime, int songResID, boolean isLikeSong) {
        this.songNumber = songNumber;
        this.songName = songName;
        this.songShortName = trimSong(songName);
        this.songTime = songTime;
        this.songResID = songResID;
        this.isLikeSong = isLikeSong;
    }

    /**
     * Prefixes the 1-based number, which relies on songNumber being set before this call. Names of
     * 31 or more characters are cut to 31 plus "..", names under 18 get a trailing line break,
     * e.g. index 4 and "Kolobok" give "5.Kolobok\n".
     */
    private String trimSong(String songName) {
        String trim;
        if (songName.length() >= 31) {
            trim = (songNumber + 1) + "." + songName.substring(0, 31) + "..";
        } else if (songName.length() < 18) {
            trim = (songNumber + 1) + "." + songName + "\n";
        } else {
            trim = (songNumber + 1) + "." + songName;
        }
        return trim;
    }

    public int getLikeSongDraw() {
        if (isLikeSong()) {
            return R.drawable.hart_on;
        } else {
            return R.drawable.hart_off;
        }
    }

    public String getShortSongName() {
        return songShortName;
    }

    public String getSongName() {
        return songName;
    }

    public int getSongResID() {
        return songResID;
    }

    public String getSongTime() {
        return songTime;
    }

    public int getsNo() {
        return songNumber;
    }

    public boolean isLikeSong() {
        return isLikeSong;
    }

    /**
     * Flips the flag in place; getLikeSongDraw then returns the other heart drawable.
     */
    public void swichLikeSong() {
        this.isLikeSong = !isLikeSong;
    }
}
