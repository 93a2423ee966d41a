/*
 * List of story texts that fills itself. The constructor sizes it to the number of names in
 * read_myself_name and puts a loading placeholder in every slot. It then starts one background
 * thread that reads asset bin/textN.txt for each index N and overwrites slot N. Callers get the
 * placeholder until the thread reaches their index, and keep it for any file that fails to open or
 * read.
 */
package com.velvazo.skazka.ladushki.Reader;

import android.content.Context;

import com.velvazo.skazka.ladushki.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StoryTextLoader extends ArrayList<String> {

    private Context context;
    int songsSize;

    public StoryTextLoader(Context context) {
        this.context = context;
        this.songsSize = context.getResources().getStringArray(R.array.read_myself_name).length;

        for (int i = 0; i < this.songsSize; i++) {
            add("Идет загрузка текста...");
        }
        asynckWork(context);
    }

    private void asynckWork(final Context context) {
        Runnable getLyricsRun = new Runnable() {
            public void run() {
                StringBuilder buf = new StringBuilder();
                for (int songNumber = 0; songNumber < songsSize; songNumber++) {
                    // Создаем поток ввода
                    BufferedReader in = null;
                    try {
                        in = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("bin/text" + songNumber + ".txt"), "UTF-8"));
                        String str;
                        // Each line gets its line break back, since readLine strips it.
                        while ((str = in.readLine()) != null)
                            buf.append(str + "\n");
                        set(songNumber, String.valueOf(buf));
                        // The builder is reused for every file, so it is emptied after each text
                        // is stored.
                        buf.setLength(0);
                    } catch (IOException e) {
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        };
        Thread thread = new Thread(getLyricsRun);
        thread.start();
    }
}
