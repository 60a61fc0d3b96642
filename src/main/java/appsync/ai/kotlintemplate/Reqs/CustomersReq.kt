/*
 * Wraps a customer list reply: status flag, message, and a nullable customers_response list that
 * callers must null-check.
 */
package appsync.ai.kotlintemplate.Reqs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CustomersReq(
    @SerializedName("customers_response")
    val customersResponse: List<CustomersResponseItem>?,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("status")
    val status: Boolean = false
)
