/*
 * Callbacks from PlaybackLogic for playback start, track change and end.
 */
package obdalor.jlptv2listening.screen.exam.playback;

public interface PlaybackNotifyReceiver {
    void onFinishPlaying();
    void onStartPlayMondaiShu();
    void onTrackChanged(int currentTrackIndex);
}
