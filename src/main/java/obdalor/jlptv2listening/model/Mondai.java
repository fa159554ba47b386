/*
 * Holds one question as Gson parses it from JSON, and carries it between screens as a Parcelable
 * together with its nested Answer and Script lists. The getters return the parsed lists
 * themselves, not copies.
 */
package obdalor.jlptv2listening.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One question: its name, sound file name, audio length in milliseconds, answers and script,
 * filled from the JSON keys of the same names.
 */
public class Mondai implements Parcelable {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("sound")
    @Expose
    private String sound;
    @SerializedName("length")
    @Expose
    private long length;
    @SerializedName("answer")
    @Expose
    private List<Answer> answer = null;
    @SerializedName("scripts")
    @Expose
    private List<Script> scripts = null;

    /**
     * Read order must match writeToParcel.
     */
    protected Mondai(Parcel in) {
        name = in.readString();
        sound = in.readString();
        length = in.readLong();
        answer = in.createTypedArrayList(Answer.CREATOR);
        // The nested lists are rebuilt with the CREATORs of Answer and Script. A list written as
        // null by writeTypedList is read back as null, not as an empty list.
        scripts = in.createTypedArrayList(Script.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(sound);
        dest.writeLong(length);
        dest.writeTypedList(answer);
        dest.writeTypedList(scripts);
    }

    @Override
    public int describeContents() {
        // 0 because the contents hold no file descriptors.
        return 0;
    }

    public static final Creator<Mondai> CREATOR = new Creator<Mondai>() {
        @Override
        public Mondai createFromParcel(Parcel in) {
            return new Mondai(in);
        }

        @Override
        public Mondai[] newArray(int size) {
            return new Mondai[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getSound() {
        return sound;
    }

    public long getLength() {
        return length;
    }

    public List<Answer> getAnswer() {
        return answer;
    }

    public List<Script> getScripts() {
        return scripts;
    }
}
