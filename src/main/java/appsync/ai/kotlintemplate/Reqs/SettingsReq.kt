package appsync.ai.kotlintemplate.Reqs

import com.google.gson.annotations.SerializedName

/**
 * Response model for settings
 */
data class SettingsReq(
    @SerializedName("settings_response")
    val settingsResponse: SettingsResponse,

    @SerializedName("message")
    val message: String = "",

    @SerializedName("status")
    val status: Boolean = false
)
