/*
 * Holds the result of an image upload call as Gson-mapped fields, and is Parcelable so it can pass
 * between Android components. writeToParcel writes each field in a fixed order, and the parcel
 * constructor reads them back in that same order, so both sides must change together.
 */
package appsync.ai.kotlintemplate.Reqs

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ImageServerResponse (

	@SerializedName("image") val image : Image? = null,
	@SerializedName("request") val request : Request? = null,
	@SerializedName("status_code") val statusCode : Int? = null,
	@SerializedName("success") val success : Success? = null,
	@SerializedName("status_txt") val statusTxt : String? = null
) : Parcelable {
	// Each nullable field is preceded by a 0/1 presence flag
	constructor(parcel: Parcel) : this(
		if (parcel.readInt() == 0) null else Image.CREATOR.createFromParcel(parcel),
		if (parcel.readInt() == 0) null else Request.CREATOR.createFromParcel(parcel),
		if (parcel.readInt() == 0) null else parcel.readInt(),
		if (parcel.readInt() != 0) Success.CREATOR.createFromParcel(parcel) else null,
		parcel.readString()
	) {
	}

	/**
	 * A null field is written as a single 0 flag; a present field is written as 1 followed by its
	 * payload. For example, statusCode 200 becomes 1 then 200.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		if (image == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			image.writeToParcel(parcel, flags)
		}
		if (request == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			request.writeToParcel(parcel, flags)
		}
		if (statusCode == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(statusCode)
		}
		if (success == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			success.writeToParcel(parcel, flags)
		}
		// statusTxt needs no presence flag because Parcel.writeString already records null.
		parcel.writeString(statusTxt)
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * It is named CREATOR so the Android framework can find it when rebuilding instances from a
	 * parcel.
	 */
	companion object CREATOR : Parcelable.Creator<ImageServerResponse> {
		override fun createFromParcel(parcel: Parcel): ImageServerResponse {
			return ImageServerResponse(parcel)
		}

		override fun newArray(size: Int): Array<ImageServerResponse?> {
			return arrayOfNulls(size)
		}
	}
}
