package cynelia.com.occasio.actions.segue;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an action hands on to the interface it opens; kept in the screen's arguments.
 */
public class SegueConnections implements Parcelable {
    public SegueConnections() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<SegueConnections> CREATOR = new Creator<SegueConnections>() {
        @Override
        public SegueConnections createFromParcel(Parcel in) {
            return new SegueConnections();
        }

        @Override
        public SegueConnections[] newArray(int size) {
            return new SegueConnections[size];
        }
    };
}
