/*
 * Gson maps the named JSON keys onto these fields, and @Keep stops shrinking from removing or
 * renaming the class.
 */
package appsync.ai.kotlintemplate.Reqs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AppSettingsReq(
    @SerializedName("app_settings_response")
    val appSettingsResponse: AppSettingsResponse,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("status")
    val status: Boolean = false
)
