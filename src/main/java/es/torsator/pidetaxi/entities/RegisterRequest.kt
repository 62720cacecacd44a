/*
 * Holds the sign-up fields and flattens them into a Parcel. Each registration screen can then hand
 * the same request on in its Intent extras.
 */
package es.torsator.pidetaxi.entities

import android.os.Parcel
import android.os.Parcelable

/**
 * The sign-up data, filled step by step (EmailActivity, RegistrationInfoActivity, RegisterActivity),
 * so it travels between the screens as a Parcelable.
 */
class RegisterRequest() : Parcelable {
    var email: String? = null
    var password: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var countryCode: String? = null
    var mobileNumber: String? = null

    /**
     * Reads the strings in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both, or values shift into the wrong properties.
     */
    constructor(parcel: Parcel) : this() {
        email = parcel.readString()
        password = parcel.readString()
        firstName = parcel.readString()
        lastName = parcel.readString()
        countryCode = parcel.readString()
        mobileNumber = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(password)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(countryCode)
        parcel.writeString(mobileNumber)
    }

    /**
     * No file descriptors are written, so no special contents are flagged.
     */
    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so that, as a companion, it is exposed as the static CREATOR field the
     * Parcelable mechanism looks up.
     */
    companion object CREATOR : Parcelable.Creator<RegisterRequest> {
        override fun createFromParcel(parcel: Parcel) = RegisterRequest(parcel)
        override fun newArray(size: Int) = arrayOfNulls<RegisterRequest>(size)
    }
}
