package appsync.ai.kotlintemplate.Reqs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Wraps the signed-in user's details with the server's status and message.
 */
@Keep
data class UserDetailsReq(
    @SerializedName("user_details_response")
    val userDetailsResponse: UserDetailsResponse,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("status")
    val status: Boolean = false
)
