/*
 * Carries one uploaded image's names, type, URL and optional smaller copy, read by Gson and passed
 * between screens as a Parcelable.
 */
package appsync.ai.kotlintemplate.Reqs

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The uploaded image; medium is its smaller copy when the server makes one.
 */
data class Image(
	@SerializedName("filename") val filename : String? = null,
	@SerializedName("name") val name : String? = null,
	@SerializedName("mime") val mime : String? = null,
	@SerializedName("extension") val extension : String? = null,
	@SerializedName("url") val url : String? = null,
	@SerializedName("medium") val medium : Medium? = null
) : Parcelable {
	// The nullable medium is preceded by a 0/1 presence flag, as in ImageServerResponse
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		if (parcel.readInt() == 0) null else Medium.CREATOR.createFromParcel(parcel)
	)

	/**
	 * Writes fields in exactly the order the Parcel constructor reads them. A null medium is
	 * written as 0 alone; otherwise 1 is written, followed by Medium's own fields.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(filename)
		parcel.writeString(name)
		parcel.writeString(mime)
		parcel.writeString(extension)
		parcel.writeString(url)
		if (medium == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			medium.writeToParcel(parcel, flags)
		}
	}

	/**
	 * Returns 0 because no field is a file descriptor.
	 */
	override fun describeContents(): Int {
		return 0
	}

	/**
	 * The companion named CREATOR is the static Parcelable.Creator that Android looks up to
	 * rebuild an Image.
	 */
	companion object CREATOR : Parcelable.Creator<Image> {
		override fun createFromParcel(parcel: Parcel): Image {
			return Image(parcel)
		}

		override fun newArray(size: Int): Array<Image?> {
			return arrayOfNulls(size)
		}
	}
}
