/*
 * Holds the id, role and password that Gson reads from the user details answer's inner object.
 */
package appsync.ai.kotlintemplate.Reqs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserDetailsResponse(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("role")
    val role: String = "",
    @SerializedName("password")
    val password: String = ""
)
