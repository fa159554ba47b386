package obdalor.jlptv2listening.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One answer of a question: the right option counted from 1, the number of options (at most 4),
 * their texts, which may be missing or fewer, and an image file name in the files directory, which
 * may be empty.
 */
public class Answer implements Parcelable {
    @SerializedName("answer")
    @Expose
    private int answer;
    @SerializedName("answerNum")
    @Expose
    private int answerNum;
    @SerializedName("answerTexts")
    @Expose
    private List<String> answerTexts = null;
    @SerializedName("image")
    @Expose
    private String image;

    /**
     * Read order must match writeToParcel.
     */
    protected Answer(Parcel in) {
        answer = in.readInt();
        answerNum = in.readInt();
        answerTexts = in.createStringArrayList();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(answer);
        dest.writeInt(answerNum);
        dest.writeStringList(answerTexts);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    public int getAnswer() {
        return answer;
    }

    public int getAnswerNum() {
        return answerNum;
    }

    public List<String> getAnswerTexts() {
        return answerTexts;
    }

    public String getImage() {
        return image;
    }
}
