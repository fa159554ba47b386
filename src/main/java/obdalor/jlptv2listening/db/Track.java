/*
 * Describes one playable item: its position in the play sequence, the source track it belongs to,
 * a file path, and a length. A filePath equal to the SILENT15 marker denotes a silent segment
 * rather than a real file, and isSilent15 detects that case.
 */
package obdalor.jlptv2listening.db;

public class Track {
    /**
     * Used as a sentinel filePath value, not as a real path.
     */
    public static final String TRACK_SILENT_15 = "SILENT15";

    private int trackPosition; //position
    private int sourcePosition; //belong to track no in source
    private String filePath; //path
    private long length; //duration

    public Track(int trackPosition, int sourcePosition, String filePath, long length) {
        this.trackPosition = trackPosition;
        this.sourcePosition = sourcePosition;
        this.filePath = filePath;
        this.length = length;
    }

    public int getTrackPosition() {
        return trackPosition;
    }

    public void setTrackPosition(int trackPosition) {
        this.trackPosition = trackPosition;
    }

    public int getSourcePosition() {
        return sourcePosition;
    }

    public void setSourcePosition(int sourcePosition) {
        this.sourcePosition = sourcePosition;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Calls equals on the constant, so a null filePath returns false instead of throwing.
     */
    public boolean isSilent15() {
        return TRACK_SILENT_15.equals(filePath);
    }
}
