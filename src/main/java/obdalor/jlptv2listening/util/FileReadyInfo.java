/*
 * Mutable result holder: readiness flag starting false, missingFrom starting at Integer.MAX_VALUE.
 */
package obdalor.jlptv2listening.util;

public class FileReadyInfo {
    public boolean allReady = false;
    public int missingFrom = Integer.MAX_VALUE;
}
