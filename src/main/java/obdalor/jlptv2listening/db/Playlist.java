package obdalor.jlptv2listening.db;

import java.util.ArrayList;
import java.util.List;

/**
 * The exam's tracks in play order, with their total length in milliseconds.
 */
public class Playlist {
    private final List<Track> tracks = new ArrayList<>();
    private long totalTime;

    public List<Track> getTracks() {
        return tracks;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
