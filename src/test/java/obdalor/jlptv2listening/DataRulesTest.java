/*
 * Host-side tests of the data rules under the screens. They cover how MondaiShuVM ranks download
 * session updates for each module, how ExtractZipTask writes zip entries into the app's files
 * directory, how Db builds a set's playlist and IDs, and how JLPTStorageDataSource gives back
 * stored voice bytes. Each test drives the real classes under Robolectric and uses HostTestBase's
 * run and waitUntil, so fake main-looper time passes while work on other threads finishes.
 */
package obdalor.jlptv2listening;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.media3.datasource.DataSpec;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import obdalor.jlptv2listening.db.Playlist;
import obdalor.jlptv2listening.screen.all_mondai_shu.MondaiShuVM;
import obdalor.jlptv2listening.screen.all_mondai_shu.ReadyState;
import obdalor.jlptv2listening.util.ExtractZipTask;
import obdalor.jlptv2listening.util.JLPTStorageDataSource;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest extends HostTestBase {

    /**
     * Builds a session for one module with session ID 1; done and total feed the percentage, so
     * 3000000 of 12000000 gives the 25 checked below.
     */
    private static SplitInstallSessionState state(int status, String module, long done, long total) {
        return new SplitInstallSessionState(1, status, Collections.singletonList(module), done, total);
    }

    @Test
    public void moduleStatesFollowSessionUpdatesOnlyForward() {
        // The ready states arrive later, so the test waits until the list is set; index 0 is
        // module e201007 and index 1 is e201112.
        MondaiShuVM vm = new MondaiShuVM();
        waitUntil(() -> vm.getReadyState().getValue() != null);
        List<ReadyState> states = vm.getReadyState().getValue();
        assertEquals("e201007", states.get(0).getModuleName());
        assertEquals("e201112", states.get(1).getModuleName());

        // Starting set 0's download brings it to READY within 100 ms of fake time, before any
        // session update is sent.
        vm.triggerStartDownloadModule(0);
        run(100);
        assertEquals(MondaiShuVM.READY, vm.getReadyState().getValue().get(0).getState());
        // READY is above DOWNLOADING, so progress and failure leave it alone
        vm.notifyDownloadStateUpdate(state(SplitInstallSessionStatus.DOWNLOADING, "e201007", 1, 2));
        // A FAILED update after READY is ignored just as the DOWNLOADING one is.
        vm.notifyDownloadStateUpdate(state(SplitInstallSessionStatus.FAILED, "e201007", 0, 0));
        run(100);
        assertEquals(MondaiShuVM.READY, vm.getReadyState().getValue().get(0).getState());

        // Set 1 starts from MISSING, so a progress update moves it to DOWNLOADING with 3000000 /
        // 12000000 = 25 percent.
        vm.notifyDownloadStateUpdate(state(SplitInstallSessionStatus.DOWNLOADING, "e201112", 3000000, 12000000));
        run(100);
        assertEquals(MondaiShuVM.DOWNLOADING, vm.getReadyState().getValue().get(1).getState());
        assertEquals(25, vm.getReadyState().getValue().get(1).getPercentage());
        // CANCELED takes a downloading set back to MISSING, which the check below confirms.
        vm.notifyDownloadStateUpdate(state(SplitInstallSessionStatus.CANCELED, "e201112", 0, 0));
        run(100);
        assertEquals(MondaiShuVM.MISSING, vm.getReadyState().getValue().get(1).getState());
        // only a MISSING set can be queued again
        vm.notifyDownloadStateUpdate(state(SplitInstallSessionStatus.INSTALLED, "e201112", 1, 1));
        // INSTALLED has already lifted set 1 out of MISSING, so neither this trigger nor the
        // FAILED update after it changes the state.
        vm.triggerStartDownloadModule(1);
        vm.notifyDownloadStateUpdate(state(SplitInstallSessionStatus.FAILED, "e201112", 0, 0));
        run(100);
        assertEquals(MondaiShuVM.INSTALLED, vm.getReadyState().getValue().get(1).getState());
    }

    /**
     * Builds an in-memory archive with a "dir/" directory entry ahead of a single file entry, so
     * the extractor sees two entries each time.
     */
    private static byte[] zip(String name, byte[] content) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("dir/"));
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
        }
        return out.toByteArray();
    }

    @Test
    public void extractWritesNewFilesKeepsExistingAndReportsProgress() throws Exception {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        List<Integer> progress = new ArrayList<>();
        // done[0] records that the callback ran and done[1] holds the reported error state;
        // done[1] starts true so that a missing report fails the assertFalse below.
        boolean[] done = {false, true};
        ExtractZipTask.OnDoneExtractListener listener = new ExtractZipTask.OnDoneExtractListener() {
            @Override
            public void onExtractInProgress(int p) {
                progress.add(p);
            }

            @Override
            public void onDoneExtract(boolean errorState) {
                done[0] = true;
                done[1] = errorState;
            }
        };
        // In a fresh files directory the first run reports no error, reports progress 0 and then 2
        // for the two-entry archive, and writes the three bytes to a.bin.
        new ExtractZipTask(listener, new ByteArrayInputStream(zip("a.bin", new byte[]{1, 2, 3}))).execute();
        waitUntil(() -> done[0]);
        assertFalse(done[1]);
        assertEquals(List.of(0, 2), progress);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(filesDir, "a.bin").toPath()));

        done[0] = false;
        // Same file name with other content: a.bin keeps {1, 2, 3}, so an existing file is not
        // overwritten.
        new ExtractZipTask(listener, new ByteArrayInputStream(zip("a.bin", new byte[]{9}))).execute();
        waitUntil(() -> done[0]);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(filesDir, "a.bin").toPath()));

        // a file cut off mid-entry is an error state and not left behind, so the next try
        // writes it whole
        byte[] content = new byte[100000];
        // The seed 1 gives the same 100000 bytes on every run; random bytes barely compress, so
        // half the archive ends inside the b.bin data.
        new java.util.Random(1).nextBytes(content);
        byte[] whole = zip("b.bin", content);
        done[0] = false;
        new ExtractZipTask(listener, new ByteArrayInputStream(java.util.Arrays.copyOf(whole, whole.length / 2))).execute();
        waitUntil(() -> done[0]);
        assertTrue(done[1]);
        assertFalse(new File(filesDir, "b.bin").exists());
        done[0] = false;
        // Because the cut-off file was removed, the full archive now writes b.bin whole rather
        // than keeping the partial one.
        new ExtractZipTask(listener, new ByteArrayInputStream(whole)).execute();
        waitUntil(() -> done[0]);
        assertArrayEquals(content, Files.readAllBytes(new File(filesDir, "b.bin").toPath()));
    }

    @Test
    public void playlistAddsSilenceAfterEachQuestionOfAShortSet() {
        // Set 0 has three questions, and each becomes a 3000 ms voice track followed by a 15000 ms
        // silent track: 6 tracks and 54000 ms in all. Track 2 is the second question's voice
        // (source position 1, file e201007_2.mp3), and track 3 is its silence with the same source
        // position.
        Playlist playlist = Db.getInstance().makePlaylistOf40Minutes(0);
        assertEquals(6, playlist.getTracks().size());
        assertEquals(3 * 3000 + 3 * 15000, playlist.getTotalTime());
        assertEquals(1, playlist.getTracks().get(2).getSourcePosition());
        assertEquals(2, playlist.getTracks().get(2).getTrackPosition());
        assertTrue(playlist.getTracks().get(3).isSilent15());
        assertEquals(1, playlist.getTracks().get(3).getSourcePosition());
        assertEquals(Db.getInstance().getVoiceFile("e201007_2.mp3").getAbsolutePath(), playlist.getTracks().get(2).getFilePath());
    }

    @Test
    public void setIdsJoinDigitRuns() {
        // An ID joins the digit runs of a set name, each followed by a dot, so set 0 (2010年7月) is
        // "2010.7."; an unknown ID gives -1 and a name without digits gives an empty ID.
        // MondaiPos(0, 1) is named 問題1-2, so both parts count from 1 in the name.
        assertEquals("2010.7.", Db.getInstance().mondaiShuIndexToID(0));
        assertEquals(1, Db.getInstance().getMondaiShuIndexByID("2011.12."));
        assertEquals(-1, Db.getInstance().getMondaiShuIndexByID("2010.12."));
        assertEquals("", Db.getInstance().mondaiShuNameToID("no digits"));
        assertEquals("問題1-2", Db.getInstance().getMondaiNameWithoutYear(new obdalor.jlptv2listening.db.MondaiPos(0, 1)));
    }

    @Test
    public void storageSourceInvertsEvery102ndByteByAbsoluteOffset() throws Exception {
        // Bytes at offsets 0, 102 and 204 are stored inverted (~7), and all others are 7.
        byte[] stored = new byte[300];
        for (int i = 0; i < stored.length; i++) stored[i] = (byte) (i % 102 == 0 ? ~7 : 7);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice");
        Files.write(file.toPath(), stored);
        JLPTStorageDataSource source = new JLPTStorageDataSource();
        // Opening at position 100 of the 300-byte file reports the 200 bytes that remain.
        assertEquals(200, source.open(new DataSpec.Builder().setUri(Uri.fromFile(file)).setPosition(100).build()));
        byte[] read = new byte[200];
        int total = 0;
        // Reads in chunks of at most 7 bytes, so offsets 102 and 204 fall inside reads that start
        // at 100 and 198; the loop stops at 200 bytes or when a read returns no bytes.
        for (int n; total < 200 && (n = source.read(read, total, 7)) > 0; ) total += n;
        source.close();
        // All 200 bytes come back as 7, so the source inverts by absolute file offset, not by the
        // position within the read or the buffer.
        byte[] expected = new byte[200];
        java.util.Arrays.fill(expected, (byte) 7);
        assertArrayEquals(expected, read);
    }
}
