/*
 * Carries four strings and an int between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the fields in the same order.
 */
package com.selmetec.squareoffpro;

import android.os.Parcel;
import android.os.Parcelable;

public class ProUpdate implements Parcelable {
    public String newFwUrl;
    public String newVersion;
    public String description;
    public String oldVersion;
   public int wifiCred;

    public ProUpdate(){}

    @Override
    public String toString() {
        return "ProUpdate{" +
                "newFwUrl='" + newFwUrl + '\'' +
                ", newVersion='" + newVersion + '\'' +
                ", description='" + description + '\'' +
                ", oldVersion='" + oldVersion + '\'' +
                ", wificred=" + wifiCred +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {

        // The Parcel constructor reads the fields back in exactly this sequence, so a new field
        // has to be added in both places at the same position.
        out.writeString(newFwUrl);
        out.writeString(newVersion);
        out.writeString(description);
        out.writeString(oldVersion);
        out.writeInt(wifiCred);
    }

    public static final Creator<ProUpdate> CREATOR = new Creator<ProUpdate>() {
        @Override
        public ProUpdate createFromParcel(Parcel in) {

            // Delegates to the protected Parcel constructor, which reads the fields in the order
            // they were written.
            return new ProUpdate(in);
        }

        @Override
        public ProUpdate[] newArray(int size) {
            return new ProUpdate[size];
        }

    };


    protected ProUpdate(Parcel in) {
        newFwUrl = in.readString();
        newVersion = in.readString();
        description = in.readString();
        oldVersion = in.readString();
        wifiCred = in.readInt();
    }
}
