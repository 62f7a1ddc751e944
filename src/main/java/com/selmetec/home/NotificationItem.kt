/*
 * Carries eight nullable strings and writes them to and reads them from a Parcel in one fixed
 * order, so the object can pass through a Bundle.
 */
package com.selmetec.home

import android.os.Parcel
import android.os.Parcelable

/**
 * One notification as MainActivity reads it from the notification JSON; handed to
 * NotificationDialog through its arguments.
 */
class NotificationItem(
    val title: String?,
    val imgLink: String?,
    val actionTitle: String?,
    val webLink: String?,
    val notifIcon: String?,
    val notiId: String?,
    val description: String?,
    val showCountdown: String?
) : Parcelable {

    /**
     * Reads in the same order that writeToParcel writes; adding or reordering a property must
     * change both.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        for (value in arrayOf(title, imgLink, actionTitle, webLink, notifIcon, notiId, description, showCountdown)) {
            parcel.writeString(value)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so the companion becomes the static CREATOR field that Android looks up when
     * reading the parcel.
     */
    companion object CREATOR : Parcelable.Creator<NotificationItem> {
        override fun createFromParcel(parcel: Parcel): NotificationItem = NotificationItem(parcel)
        override fun newArray(size: Int): Array<NotificationItem?> = arrayOfNulls(size)
    }
}
