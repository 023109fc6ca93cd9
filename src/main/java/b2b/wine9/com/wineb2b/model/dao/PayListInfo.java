/*
 * Holds one payment option, a code and a display name, and writes both to a Parcel so a list of
 * these can travel in an Intent.
 */
package b2b.wine9.com.wineb2b.model.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable, as the list is passed to the payment screens with putParcelableArrayListExtra.
 */
public class PayListInfo implements Parcelable {
    private String code;//alipay, weixin, bank, cod
    private String name;

    public PayListInfo() {
    }

    protected PayListInfo(Parcel in) {
        // The read order must match writeToParcel, code first and then name; swapping either side
        // would swap the two values.
        code = in.readString();
        name = in.readString();
    }

    public static final Creator<PayListInfo> CREATOR = new Creator<PayListInfo>() {
        @Override
        public PayListInfo createFromParcel(Parcel in) {
            return new PayListInfo(in);
        }

        @Override
        public PayListInfo[] newArray(int size) {
            return new PayListInfo[size];
        }
    };

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
    }
}
