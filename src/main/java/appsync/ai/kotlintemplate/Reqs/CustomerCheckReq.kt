/*
 * Gson wrapper pairing the customer_check_response object with the reply's message text and status
 * flag.
 */
package appsync.ai.kotlintemplate.Reqs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CustomerCheckReq(
    @SerializedName("customer_check_response")
    val customerCheckResponse: CustomerCheckResponse,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("status")
    val status: Boolean = false
)
