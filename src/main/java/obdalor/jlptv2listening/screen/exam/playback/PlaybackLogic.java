/*
 * Plays the audio of one mondai set as a single continuous sequence and reports its progress. The
 * constructor builds the track list from Db, and onFragmentAttach creates the ExoPlayer and the
 * storage data source factory. Attach must come before onFragmentResume, because play() uses both
 * to build a concatenated source of one media source per track and then seeks to the elapsed time
 * held by the ExamRequestListener. Elapsed and remaining time come from the player's window index
 * plus the summed track lengths. Player events go to an optional PlaybackNotifyReceiver, and
 * onFragmentDetach releases the player.
 */
package obdalor.jlptv2listening.screen.exam.playback;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.RawResourceDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import obdalor.jlptv2listening.App;
import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.db.Playlist;
import obdalor.jlptv2listening.db.Track;
import obdalor.jlptv2listening.screen.exam.ExamRequestListener;
import obdalor.jlptv2listening.util.JLPTStorageDataSource;

public class PlaybackLogic implements Player.Listener {
    private final Playlist playlist;
    private final ExamRequestListener mRequestListener;

    /**
     * Index of the mondai set whose playlist was built in the constructor.
     */
    private int mondaiShuIndex;

    private DataSource.Factory mStorageDataSourceFactory;


    /**
     * Optional, so every callback checks it for null before use.
     */
    private PlaybackNotifyReceiver notifyReceiver;

    private ExoPlayer mPlayer;

    public PlaybackLogic(int mondaiShuIndex,  ExamRequestListener requestListener) {
        this.mondaiShuIndex = mondaiShuIndex;

        this.mRequestListener = requestListener;

        playlist = Db.getInstance().makePlaylistOf40Minutes(mondaiShuIndex);
    }
    
    public void setNotifyReceiver(PlaybackNotifyReceiver notifyReceiver) {
        this.notifyReceiver = notifyReceiver;
    }

    /**
     * Returns the current track's source position, or 0 when the player index falls past the track
     * list.
     */
    public int getCurrentMondaiIndex() {
        Track track = getCurrentPlayingTrack();

        if (track == null) {
            return 0;
        }

        return track.getSourcePosition();
    }
    
    /**
     * Total playlist time minus the player-derived elapsed time, both in milliseconds.
     */
    public long getRemainTime() {
        return playlist.getTotalTime() - calculatePassedTime();
    }

    public long getPassedTime() {
        return calculatePassedTime();
    }

    public void onFragmentResume() {
        play();
    }

    public void onFragmentPause() {
        stop();
    }

    public void onFragmentAttach(Context context) {
        mPlayer = new ExoPlayer.Builder(context).build();
        mPlayer.addListener(this);

        // Produces DataSource instances through which media data is loaded.
        mStorageDataSourceFactory = new StorageDataSourceFactory();
    }

    /**
     * After release the player cannot be used again, so onFragmentAttach must run before the next
     * resume.
     */
    public void onFragmentDetach() {
        mPlayer.removeListener(this);
        mPlayer.release();
    }

    private static class StorageDataSourceFactory implements DataSource.Factory {
        @Override
        public DataSource createDataSource() {
            return new JLPTStorageDataSource();
        }
    }

    /**
     * Stopping first drops whatever was prepared before, so each resume rebuilds the whole
     * sequence from the start.
     */
    private void play() {
        mPlayer.stop();

        ProgressiveMediaSource.Factory mediaSourceFactory =
                new ProgressiveMediaSource.Factory(mStorageDataSourceFactory);

        ProgressiveMediaSource.Factory silentMediaSourceFactory =
                new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(App.getAppContext()));


        final ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();
        // One media source per track in playlist order, so player window index i maps to playlist
        // track i. Silent tracks play a bundled raw resource through the default data source
        // instead of storage.
        for (Track track: playlist.getTracks()) {
            if (!track.isSilent15()) {
                concatenatingMediaSource.addMediaSource(
                        mediaSourceFactory.createMediaSource(MediaItem.fromUri(Uri.parse(track.getFilePath()))));
            } else if (track.isSilent15()) {
                concatenatingMediaSource.addMediaSource(silentMediaSourceFactory
                        .createMediaSource(MediaItem.fromUri(RawResourceDataSource.buildRawResourceUri(R.raw.silent_15))));
            }
        }

        mPlayer.prepare(concatenatingMediaSource);

        // The resume point comes from the listener's stored elapsed time, not from the player. If
        // that time exceeds the whole playlist, the method returns without seeking or starting
        // playback.
        final RunningTrack runningTrack = calculateTrackAndTrackPassedTime(mRequestListener.getPassedTime());
        if (runningTrack == null) {
            return;
        }

        mPlayer.seekTo(runningTrack.track.getTrackPosition(), runningTrack.passedTime);
        mPlayer.setPlayWhenReady(true);
    }

    private static class RunningTrack {
        private final Track track;
        private final long passedTime;
        public RunningTrack(Track track, long passedTime) {
            this.track = track;
            this.passedTime = passedTime;
        }
    }

    private void stop() {
        mPlayer.setPlayWhenReady(false);
    }


    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // Only natural moves to the next item are reported, not seeks, and silent gaps raise no
        // track-change notice.
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
            if (notifyReceiver != null) {
                Track currentTrack = getCurrentPlayingTrack();
                if (currentTrack != null && !currentTrack.isSilent15()) {
                    notifyReceiver.onTrackChanged(getCurrentMondaiIndex());
                }
            }
        }
    }

    private Track getCurrentPlayingTrack() {
        int index = mPlayer.getCurrentMediaItemIndex();
        // Guards against a player index beyond the track list, for example before anything is
        // prepared.
        if (index >= playlist.getTracks().size()) {
            return null;
        }
        return playlist.getTracks().get(index);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // A buffering state while playWhenReady is set is treated as playback starting, so this
        // notice can fire each time the player buffers.
        if (playWhenReady && playbackState == Player.STATE_BUFFERING) {
            if (notifyReceiver != null) {
                notifyReceiver.onStartPlayMondaiShu();
            }
        } else if (playWhenReady && playbackState == Player.STATE_ENDED) {
            if (notifyReceiver != null) {
                notifyReceiver.onFinishPlaying();
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(int i) {

    }

    /**
     * Subtracts track lengths until the time fits inside a track. With lengths 60000 and 15000 and
     * passedTime 70000, 10000 remains, which fits the second track, giving (second track, 10000).
     * Because the test is strictly greater, exactly 60000 stays at the end of the first track.
     * Returns null when passedTime exceeds the total.
     */
    private RunningTrack calculateTrackAndTrackPassedTime(long passedTime) {
        for (Track track : playlist.getTracks()) {
            if (passedTime > track.getLength()) {
                passedTime -= track.getLength();
                continue;
            }

            return new RunningTrack(track, passedTime);
        }

        return null;
    }

    /**
     * Sums the lengths of the tracks before the current window, then adds the position inside it.
     * At window 2, with lengths 60000 and 15000 and position 5000, the result is 80000.
     */
    private long calculatePassedTime() {
        int currentIndex = mPlayer.getCurrentWindowIndex();

        long result = 0;
        for (int i = 0; i < currentIndex; i++) {
            result += playlist.getTracks().get(i).getLength();
        }

        return result + mPlayer.getCurrentPosition();
    }

}
