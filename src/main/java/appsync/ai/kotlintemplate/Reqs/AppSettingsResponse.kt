/*
 * Gson model of the id and versionCode keys, both held as strings.
 */
package appsync.ai.kotlintemplate.Reqs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AppSettingsResponse(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("versionCode")
    val versionCode: String = ""
)
