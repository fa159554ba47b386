/*
 * Identifies one answer slot: a question position (MondaiPos) plus an option index. Because equals
 * and hashCode cover both fields, equal slots built separately find the same HashMap entry. The
 * Parcel form writes the nested position first and the option second, and the Parcel constructor
 * reads them back in that order. The copy constructor builds a fresh MondaiPos, so the copy never
 * shares the nested object with its source.
 */
package obdalor.jlptv2listening.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

//HashMap key must not be a pure class, it needs to override equals and hashCode
public class AnswerPos implements Parcelable, Serializable {
    private MondaiPos mondaiPos;
    private int option;

    public AnswerPos() {
    }

    /**
     * Copies both ints into a new MondaiPos instead of reusing the source's object, so later
     * setMondai or setMondaiShu calls on one copy leave the other unchanged. The source must have
     * a non-null position.
     */
    public AnswerPos(AnswerPos answerPos) {
        this.mondaiPos = new MondaiPos();
        this.mondaiPos.setMondai(answerPos.getMondaiPos().getMondai());
        this.mondaiPos.setMondaiShu(answerPos.getMondaiPos().getMondaiShu());
        this.option = answerPos.getOption();
    }

    public AnswerPos(MondaiPos mondaiPos, int option) {
        this.mondaiPos = mondaiPos;
        this.option = option;
    }

    /**
     * Must read in the order writeToParcel writes: the parcelable position first, then the option
     * int.
     */
    protected AnswerPos(Parcel in) {
        mondaiPos = in.readParcelable(MondaiPos.class.getClassLoader());
        option = in.readInt();
    }

    public static final Creator<AnswerPos> CREATOR = new Creator<AnswerPos>() {
        @Override
        public AnswerPos createFromParcel(Parcel in) {
            return new AnswerPos(in);
        }

        @Override
        public AnswerPos[] newArray(int size) {
            return new AnswerPos[size];
        }
    };

    public MondaiPos getMondaiPos() {
        return mondaiPos;
    }

    public void setMondaiPos(MondaiPos mondaiPos) {
        this.mondaiPos = mondaiPos;
    }

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mondaiPos, flags);
        dest.writeInt(option);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnswerPos that = (AnswerPos) o;
        // Compares positions with MondaiPos.equals, so separate but equal positions match.
        // Changing either field while the object is a HashMap key would change its hash and make
        // the entry unreachable.
        return option == that.option && Objects.equals(mondaiPos, that.mondaiPos);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mondaiPos, option);
    }
}
