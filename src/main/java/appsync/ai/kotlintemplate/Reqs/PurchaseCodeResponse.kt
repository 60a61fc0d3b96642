/*
 * Gson model of a purchase-code lookup reply. Every field is a String that defaults to empty, so
 * values like server_days and deleted arrive as text and must be parsed by callers.
 */
package appsync.ai.kotlintemplate.Reqs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keeps the class from being renamed or stripped during shrinking, since Gson finds it by
 * reflection.
 */
@Keep
data class PurchaseCodeResponse(
    @SerializedName("business_name")
    val businessName: String = "",

    @SerializedName("deleted")
    val deleted: String = "",

    @SerializedName("business_description")
    val business_description: String = "",

    @SerializedName("mobile")
    val mobile: String = "",

    @SerializedName("server_days")
    val server_days: String = "",

    @SerializedName("id")
    val id: String = "",

    @SerializedName("app_type")
    val app_type: String = "",

    @SerializedName("server_expiry")
    val serverExpiry: String = ""
)
