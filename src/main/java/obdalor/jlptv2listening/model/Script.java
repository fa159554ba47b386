/*
 * One line of a script, holding a timing value, the sentence text and an index, read by Gson from
 * JSON fields of the same names. It can be written to and rebuilt from an Android Parcel, in a
 * fixed field order.
 */
package obdalor.jlptv2listening.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Script implements Parcelable {
    @SerializedName("timing")
    @Expose
    private int timing;
    @SerializedName("sentence")
    @Expose
    private String sentence;
    @SerializedName("index")
    @Expose
    private int index;

    protected Script(Parcel in) {
        // Fields must be read in the order writeToParcel writes them: timing, sentence, index.
        // Reordering either side silently swaps values.
        timing = in.readInt();
        sentence = in.readString();
        index = in.readInt();
    }

    public static final Creator<Script> CREATOR = new Creator<Script>() {
        @Override
        public Script createFromParcel(Parcel in) {
            return new Script(in);
        }

        @Override
        public Script[] newArray(int size) {
            return new Script[size];
        }
    };

    public int getTiming() {
        return timing;
    }

    public void setTiming(int timing) {
        this.timing = timing;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int describeContents() {
        // Zero signals that no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the contract the Parcel constructor reads back.
        parcel.writeInt(timing);
        parcel.writeString(sentence);
        parcel.writeInt(index);
    }
}
