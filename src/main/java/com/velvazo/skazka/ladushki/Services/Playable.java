package com.velvazo.skazka.ladushki.Services;

/**
 * A player screen that the media notification's actions control.
 */
public interface Playable {
    void onTrackPrevious();

    void onTrackPlay();

    void onTrackPause();

    void onTrackNext();
}
