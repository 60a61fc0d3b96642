/*
 * Holds a nullable action and type pair that Gson maps by JSON name and Android can pass through a
 * Parcel.
 */
package appsync.ai.kotlintemplate.Reqs

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Request(
    @SerializedName("action")
    val action: String? = null,
    @SerializedName("type")
    val type: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(action)
        parcel.writeString(type)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Request> {
        /**
         * Reads the strings in the order writeToParcel writes them. Changing either order would
         * swap action and type.
         */
        override fun createFromParcel(parcel: Parcel): Request = Request(parcel.readString(), parcel.readString())
        override fun newArray(size: Int): Array<Request?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Request> = Creator()
    }
}
