/*
 * Record for one story that holds its zero-based position, full name, text and drawable id, plus a
 * numbered display name built once at construction.
 */
package com.velvazo.skazka.ladushki.Reader;

public class ModelForText {
    private int songNumber;
    private String songName;
    private String songShortName;
    private String songText;
    private int songResID;

    public ModelForText(int number, String songName, String songText, int resId) {
        this.songNumber = number;
        this.songName = songName;
        // Must run after songNumber is set, because trimSong prefixes the one-based number.
        this.songShortName = trimSong(songName);
        this.songText = songText;
        this.songResID = resId;
    }

    /**
     * Example for position 0: a 40-character name becomes "1." plus its first 31 characters plus
     * "..". A 20-character name becomes "1." plus the name, and a 10-character name additionally
     * gets a trailing line break.
     */
    private String trimSong(String name) {
        String songName = null;
        if (name.length()>=31) {
            songName = (songNumber+1) + "." + name.substring(0, 31) + "..";
        }else if (name.length()>=18){
            songName = (songNumber+1) + "." + name;
        }else if (name.length()<18){
            songName = (songNumber+1) + "." + name + "\n";
        }else songName = (songNumber+1) + "." + name;
        return songName;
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

    public String getSongText() {
        return songText;
    }

    public int getsNo() {
        return songNumber;
    }
}
