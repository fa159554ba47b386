/*
 * A named set of Mondai items that Gson fills from the JSON fields name and mondais, and that
 * Android can pass between components as a Parcel. The Parcel constructor reads fields in the same
 * order that writeToParcel writes them.
 */
package obdalor.jlptv2listening.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MondaiShu implements Parcelable {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("mondais")
    @Expose
    private List<Mondai> mondais = null;

    protected MondaiShu(Parcel in) {
        // The read order must mirror writeToParcel: the name string first, then the typed Mondai
        // list.
        name = in.readString();
        mondais = in.createTypedArrayList(Mondai.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(mondais);
    }

    @Override
    public int describeContents() {
        // Zero signals that no file descriptors are written into the Parcel.
        return 0;
    }

    public static final Creator<MondaiShu> CREATOR = new Creator<MondaiShu>() {
        @Override
        public MondaiShu createFromParcel(Parcel in) {
            return new MondaiShu(in);
        }

        @Override
        public MondaiShu[] newArray(int size) {
            return new MondaiShu[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Mondai> getMondais() {
        return mondais;
    }

    public void setMondais(List<Mondai> mondais) {
        this.mondais = mondais;
    }
}
