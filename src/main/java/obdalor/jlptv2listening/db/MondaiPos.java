/*
 * Locates one question by two ints: mondaiShu, which callers fill with a set index, and mondai,
 * the question's index within that set. Equality and hashing use both ints, which lets AnswerPos
 * keys that contain a MondaiPos compare by value. The Parcel form is simply mondaiShu followed by
 * mondai.
 */
package obdalor.jlptv2listening.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

public class MondaiPos implements Parcelable, Serializable {
    private int mondaiShu;
    private int mondai;

    public MondaiPos() {
    }

    /**
     * Field-by-field copy. Both fields are primitives, so the copy shares no state with the
     * source.
     */
    public MondaiPos(MondaiPos mondaiPos) {
        this.mondaiShu = mondaiPos.getMondaiShu();
        this.mondai = mondaiPos.getMondai();
    }

    public MondaiPos(int mondaiShu, int mondai) {
        this.mondaiShu = mondaiShu;
        this.mondai = mondai;
    }

    /**
     * The read order mondaiShu then mondai must match writeToParcel, or the two indices come back
     * swapped.
     */
    protected MondaiPos(Parcel in) {
        mondaiShu = in.readInt();
        mondai = in.readInt();
    }

    public static final Creator<MondaiPos> CREATOR = new Creator<MondaiPos>() {
        @Override
        public MondaiPos createFromParcel(Parcel in) {
            return new MondaiPos(in);
        }

        @Override
        public MondaiPos[] newArray(int size) {
            return new MondaiPos[size];
        }
    };

    public int getMondaiShu() {
        return mondaiShu;
    }

    public void setMondaiShu(int mondaiShu) {
        this.mondaiShu = mondaiShu;
    }

    public int getMondai() {
        return mondai;
    }

    public void setMondai(int mondai) {
        this.mondai = mondai;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mondaiShu);
        dest.writeInt(mondai);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MondaiPos that = (MondaiPos) o;
        return mondaiShu == that.mondaiShu && mondai == that.mondai;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal positions always produce equal
        // hashes.
        return Objects.hash(mondaiShu, mondai);
    }
}
