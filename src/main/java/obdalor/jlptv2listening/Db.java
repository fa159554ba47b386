/*
 * Holds the listening-test catalogue as a list of MondaiShu sets, each holding ordered Mondai
 * items, parsed once by init from a bundled raw resource. A MondaiPos indexes into this list, and
 * each item's audio file sits in the app files directory under the MD5 of its sound name.
 * Readiness checks walk the catalogue and stop at the first missing file. Set IDs come from the
 * digit runs in set names. App calls init on create and destroy on terminate, and the file methods
 * need the context that init stores.
 */
package obdalor.jlptv2listening;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.db.Playlist;
import obdalor.jlptv2listening.db.Track;
import obdalor.jlptv2listening.model.Mondai;
import obdalor.jlptv2listening.model.MondaiShu;
import obdalor.jlptv2listening.util.FileReadyInfo;

public class Db {
    private static final String TAG = "Db";

    private static final Db instance = new Db();

    private Context mContext;

    /**
     * Starts empty, so if init fails before it assigns the list, the size-based loops find no
     * sets.
     */
    private ArrayList<MondaiShu> mMondaiShu = new ArrayList<>();

    public static Db getInstance() {
        return instance;
    }

    public ArrayList<MondaiShu> getMondaiShuList() {
        return mMondaiShu;
    }

    /**
     * Only a regular file counts; a directory with the hashed name is treated as missing.
     */
    public boolean hasVoiceInDir(String sound) {
        File f = new File(mContext.getFilesDir(), Utils.md5(sound));
        return f.exists() && f.isFile();
    }

    public File getVoiceFile(String sound) {
        return new File(mContext.getFilesDir(), Utils.md5(sound));
    }

    /**
     * Uses the name exactly as given, without hashing it, unlike getVoiceFile.
     */
    public File getVoiceFileWithEncryptedName(String sound) {
        return new File(mContext.getFilesDir(), sound);
    }

    public File getWordStorageDir(String word) {
        return new File(mContext.getFilesDir(), word);
    }

    public String getMondaiName(MondaiPos pos) {
        // Throws IndexOutOfBoundsException when either index in pos is out of range.
        return mMondaiShu.get(pos.getMondaiShu()).getMondais().get(pos.getMondai()).getName();
    }

    public Mondai getMondai(MondaiPos pos) {
        return mMondaiShu.get(pos.getMondaiShu()).getMondais().get(pos.getMondai());
    }

    public String getMondaiNameWithoutYear(MondaiPos pos) {
        String name = getMondaiName(pos);
        String[] nameSplit = name.split("\u3000");
        return nameSplit[nameSplit.length - 1];
    }

    public MondaiShu getMondaiShu(int shuIndex) {
        return mMondaiShu.get(shuIndex);
    }
    void init(Context context) {
        mContext = context;
        try {

            // The bundled data is wrapped, gzipped JSON
            try(InputStream is = context.getResources().openRawResource(R.raw.customdrawable)) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length;
                // Reads the whole resource into memory first, because wrapData works on a complete
                // byte array.
                while ((length = is.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                // The output of wrapData must be a gzip stream; if it is not, GZIPInputStream or
                // Gson throws, and the catch below only logs the error.
                InputStream targetStream = new ByteArrayInputStream(Utils.wrapData(outputStream.toByteArray()));
                GZIPInputStream zipStream = new GZIPInputStream(targetStream);
                Reader reader = new InputStreamReader(zipStream, StandardCharsets.UTF_8);
                Type listType = new TypeToken<ArrayList<MondaiShu>>(){}.getType();
                mMondaiShu = new Gson().fromJson(reader, listType);
            }
        } catch (Exception e) {
            // After a failure the list keeps whatever value it had before, which on first start is
            // the empty list.
            Log.e(TAG, "Error init db", e);
        }
    }

    /**
     * Stops at the first item whose audio file is missing and reports the index of its set in
     * missingFrom. If every file exists, or the catalogue is empty, allReady stays true and
     * missingFrom keeps its default.
     */
    public FileReadyInfo allFileIsReady() {
        FileReadyInfo info = new FileReadyInfo();
        info.allReady = true;
        for (int i = 0; i < mMondaiShu.size(); ++i) {
            MondaiShu mondaiShu = mMondaiShu.get(i);
            for (int j = 0; j < mondaiShu.getMondais().size(); ++j) {
                Mondai mondai = mondaiShu.getMondais().get(j);
                if (!Db.getInstance().hasVoiceInDir(mondai.getSound())) {
                    info.allReady = false;
                    info.missingFrom = i;
                    return info;
                }
            }
        }
        return info;
    }

    /**
     * Same check for the single set at index, which must be in range. A set with no items counts
     * as ready.
     */
    public FileReadyInfo mondaiShuReady(int index) {
        FileReadyInfo info = new FileReadyInfo();
        info.allReady = true;
        MondaiShu mondaiShu = mMondaiShu.get(index);
        for (int j = 0; j < mondaiShu.getMondais().size(); ++j) {
            Mondai mondai = mondaiShu.getMondais().get(j);
            if (!Db.getInstance().hasVoiceInDir(mondai.getSound())) {
                info.allReady = false;
                return info;
            }
        }
        return info;
    }

    /**
     * Returns true only when every name in Const.ADDITIONAL_FILES exists as a regular file.
     */
    public boolean allAdditionalFileReady() {
        for (String fileName: Const.ADDITIONAL_FILES) {
            File f = new File(mContext.getFilesDir(), fileName);
            if (!f.exists() || !f.isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins each run of digits in the name, each followed by a dot. "N2 第3回" gives "2.3.", and a
     * name with no digits gives "".
     */
    public String mondaiShuNameToID(String mondaiName) {
        Pattern pattern = Pattern.compile("\\d+", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(mondaiName);
        final StringBuilder builder = new StringBuilder();
        while (matcher.find()) {
            builder.append(matcher.group()).append(".");
        }
        return builder.toString();
    }

    public String mondaiShuIndexToID(int index) {
        return mondaiShuNameToID(mMondaiShu.get(index).getName());
    }

    /**
     * Returns the first set whose derived ID matches, or -1 when none does.
     */
    public int getMondaiShuIndexByID(String id) {
        for (int i = 0; i < mMondaiShu.size(); ++i) {
            if (mondaiShuNameToID(mMondaiShu.get(i).getName()).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lengths are in milliseconds, given the division by 60000. With 30 items totalling 1,800,000
     * ms, totalMinute is 30, which is under 33, so a 15000 ms silent track follows each item. The
     * total then becomes 1,800,000 + 30 × 15,000 = 2,250,000 ms. Each silent track carries the
     * index of the item before it.
     */
    public Playlist makePlaylistOf40Minutes(int mondaiShuIndex) {
        Playlist playlist = new Playlist();
        MondaiShu mondaiShu = getMondaiShu(mondaiShuIndex);

        long totalTime = 0;
        for (Mondai m: mondaiShu.getMondais()) {
            totalTime += m.getLength();
        }

        playlist.setTotalTime(totalTime);

        // Integer division truncates, so 32 minutes 59 seconds still counts as 32 and gets the
        // silent gaps.
        long totalMinute = totalTime / (1000 * 60);
        boolean includeSilent = totalMinute < 33;
        int currentPos = 0;
        for (int i = 0; i < mondaiShu.getMondais().size(); ++i) {
            Mondai mondai = mondaiShu.getMondais().get(i);
            Track track = new Track(currentPos++, i, getVoiceFile(mondai.getSound()).getAbsolutePath(), mondai.getLength());
            playlist.getTracks().add(track);
            if (includeSilent) {
                Track silentTrack = new Track(currentPos++, i, Track.TRACK_SILENT_15, 15000L);
                playlist.getTracks().add(silentTrack);
                playlist.setTotalTime(playlist.getTotalTime() + silentTrack.getLength());
            }
        }


        return playlist;
    }

    public void destroy() {
        // Any later file lookup dereferences this field, so nothing may call them after destroy.
        mContext  = null;
    }
}
