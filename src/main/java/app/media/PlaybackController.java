/*
 * Declares playback controls (start, stop, pause, seek, skip, reset, resume), a Kotlin-function
 * state listener, and release.
 */
package app.media;

import kotlin.jvm.functions.Function1;

import model.PlaybackState;

import kotlin.Unit;

public interface PlaybackController {

    void start();

    void stop();

    void seekToStart();

    void skipNext();

    void pause();

    void reset();

    void onResume();

    void setStateListener(Function1<? super PlaybackState, Unit> listener);

    void release();
}
