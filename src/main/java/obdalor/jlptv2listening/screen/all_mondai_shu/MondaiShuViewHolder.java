/*
 * Keeps, for one mondai shu, an existence status per mondai and a running count of mondai not in
 * MONDAI_NON, plus a separate overall status. The per-mondai list is sized from Db at
 * construction, with every entry starting as MONDAI_NON.
 */
package obdalor.jlptv2listening.screen.all_mondai_shu;

import androidx.annotation.IntDef;

import java.util.ArrayList;

import obdalor.jlptv2listening.Db;

public class MondaiShuViewHolder {
    public static final int MONDAI_NON = 0;
    public static final int MONDAI_ASSET = 1;
    public static final int MONDAI_STORAGE = 2;
    public static final int MONDAI_DOWNLOADING = 3;
    @IntDef({MONDAI_ASSET, MONDAI_STORAGE, MONDAI_DOWNLOADING, MONDAI_NON})
    public @interface MondaiExistStatus {}

    public static final int STATUS_INCOMPLETE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_COMPLETE = 2;
    @IntDef({STATUS_INCOMPLETE, STATUS_DOWNLOADING, STATUS_COMPLETE})
    public @interface MSStatus {}

    private int status = STATUS_INCOMPLETE;
    private ArrayList<Integer> mondaiStatus = new ArrayList<>();
    /**
     * Kept in step by setStatus(int, int), so getNotMissingCount needs no scan.
     */
    private int mNotMondaiNonCount = 0;
    private int mondaiShu;

    public MondaiShuViewHolder(int mondaiShu) {
        this.mondaiShu = mondaiShu;

        int mondaiCount = Db.getInstance().getMondaiShuList().get(mondaiShu).getMondais().size();

        for (int i = 0; i < mondaiCount; i++) {
            mondaiStatus.add(MONDAI_NON);
        }
    }

    public int getMondaiShuIndex() {
        return mondaiShu;
    }

    public int getNotMissingCount() {
        return mNotMondaiNonCount;
    }

    public int getMondaiCount() {
        return mondaiStatus.size();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Adjusts the count only on moves to or from MONDAI_NON. NON to ASSET takes it from 0 to 1,
     * ASSET to STORAGE leaves it at 1, and STORAGE to NON brings it back to 0. An index outside
     * the list throws.
     */
    public void setStatus(int mondai, @MondaiExistStatus int status) {
        int prevStatus = mondaiStatus.get(mondai);
        if (prevStatus == MONDAI_NON && status != MONDAI_NON) {
            mNotMondaiNonCount++;
        } else if (prevStatus != MONDAI_NON && status == MONDAI_NON) {
            mNotMondaiNonCount--;
        }
        mondaiStatus.set(mondai, status);
    }
}
