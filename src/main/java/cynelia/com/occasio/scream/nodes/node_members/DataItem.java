/*
 * Holds one part of a tokens node: its kind in type, literal text in data, and the token name in
 * name. The three strings are parcelled in the order type, data, name, and CREATOR reads them back
 * in that same order.
 */
package cynelia.com.occasio.scream.nodes.node_members;

import android.os.Parcel;
import android.os.Parcelable;

public class DataItem implements Parcelable {

    public static Parcelable.Creator<DataItem> CREATOR = new Parcelable.Creator<DataItem>() {
        @Override
        public DataItem createFromParcel(Parcel source) {
            return new DataItem(source.readString(), source.readString(), source.readString());
        }

        @Override
        public DataItem[] newArray(int size) {
            return new DataItem[size];
        }
    };

    public String type;
    public String data;
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(data);
        dest.writeString(name);
    }


    /************************************************************************
     // Constructor
     ***********************************************************************/
    DataItem(String type, String data, String name) {
        // The constructor is package-private, so items are made by Parts or by CREATOR.
        this.type = type;
        this.data = data;
        this.name = name;
    }

    public boolean validate() {
        // Only "string" and "token" pass. Matching is exact and case-sensitive, and a null type
        // fails.
        return ("string".equals(type) || "token".equals(type));
    }

    /************************************************************************
     // Getters
     ***********************************************************************/

    public String getData() {
        return data;
    }

    public boolean isStringType() {
        // Any other type, including "token", reads as false here.
        return "string".equals(type);
    }
}
