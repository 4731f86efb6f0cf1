package app.media;

import fc.l_2;

import model.PlaybackState;

import tb.v_2;

/**
 * Playback controls; state changes reach the listener passed to setStateListener.
 */
public interface PlaybackController {

    void start();

    void stop();

    void seekToStart();

    void skipNext();

    void pause();

    void reset();

    void onResume();

    void setStateListener(l_2<? super PlaybackState, v_2> listener);

    void release();
}
