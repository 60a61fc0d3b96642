/*
 * Holds a message and an optional numeric code from the server, parsed by Gson and parcelable for
 * passing between screens.
 */
package appsync.ai.kotlintemplate.Reqs

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Success(
	@SerializedName("message") val message : String? = null,
	@SerializedName("code") val code : Int? = null
) : Parcelable {
	// The code is preceded by a 0/1 presence flag, as in ImageServerResponse
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		if (parcel.readInt() == 0) null else parcel.readInt()
	)

	/**
	 * The order matches the Parcel constructor. A code of 200 is written as 1 then 200, and a null
	 * code as 0 alone.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(message)
		if (code == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(code)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<Success> {
		override fun createFromParcel(parcel: Parcel): Success {
			return Success(parcel)
		}

		override fun newArray(size: Int): Array<Success?> {
			return arrayOfNulls(size)
		}
	}
}
