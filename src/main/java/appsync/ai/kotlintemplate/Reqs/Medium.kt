/*
 * Describes one media file by extension, filename, MIME type, name and URL, read from JSON by Gson
 * and Parcelable for passing between components. All five fields are nullable strings, written and
 * read in the same order.
 */
package appsync.ai.kotlintemplate.Reqs

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Medium (

	@SerializedName("extension") val extension : String? = null,
	@SerializedName("filename") val filename : String? = null,
	@SerializedName("mime") val mime : String? = null,
	@SerializedName("name") val name : String? = null,
	@SerializedName("url") val url : String? = null
): Parcelable {
	/**
	 * Reads the five strings by position to match writeToParcel; reordering either side would
	 * silently swap field values.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString()
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(extension)
		parcel.writeString(filename)
		parcel.writeString(mime)
		parcel.writeString(name)
		parcel.writeString(url)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<Medium> {
		override fun createFromParcel(parcel: Parcel): Medium {
			return Medium(parcel)
		}

		override fun newArray(size: Int): Array<Medium?> {
			return arrayOfNulls(size)
		}
	}
}
