/*
 * Media3 data source that reads a local file named by the DataSpec URI path and restores its
 * inverted bytes while copying them into the player's buffer. open seeks to the requested position
 * and fixes how many bytes may be served; read serves them, undoes the inversion and reports
 * progress; close releases the file and ends the transfer only when open got as far as starting
 * it.
 */
package obdalor.jlptv2listening.util;

import static java.lang.Math.min;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

public class JLPTStorageDataSource extends BaseDataSource {
    private Uri uri;
    private RandomAccessFile file;
    private long bytesRemaining;
    /**
     * Absolute file offset of the next byte to be read, so the inversion stays aligned after seeks
     * and across partial reads.
     */
    private long bytesReadCount;
    private boolean opened;

    public JLPTStorageDataSource() {
        super(false);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        bytesReadCount=0;
        uri = dataSpec.uri;
        transferInitializing(dataSpec);
        file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
        file.seek(dataSpec.position);
        // An unset length means "to end of file"; a position past the end makes this negative and
        // fails below.
        bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? file.length() - dataSpec.position
                : dataSpec.length;
        bytesReadCount=file.getFilePointer();
        if (bytesRemaining < 0) {
            throw new EOFException();
        }
        opened = true;
        transferStarted(dataSpec);
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length request returns 0 even at end of input, before the remaining-bytes check.
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        // Caps the read at bytesRemaining so a bounded DataSpec never reads past its length.
        int bytesRead = file.read(buffer, offset, (int) min(bytesRemaining, readLength));
        if (bytesRead > 0) {
            // every 102nd byte of the file (by absolute position) is stored inverted
            int a= (int) ((102-(bytesReadCount%102))%102);
            for (int i = a; i < bytesRead; i+=102) {
                buffer[i+offset] = (byte) (~buffer[i+offset]);
            }

            bytesReadCount += bytesRead;
            bytesRemaining -= bytesRead;
            bytesTransferred(bytesRead);
        }
        return bytesRead;
    }

    @Override
    public @Nullable Uri getUri() {
        return uri;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return super.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        uri = null;
        try {
            if (file != null) {
                file.close();
            }
        } finally {
            file = null;
            // Guards transferEnded so it only pairs with a transferStarted from a completed open.
            if (opened) {
                opened = false;
                transferEnded();
            }
        }
    }
}
