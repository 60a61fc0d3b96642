/*
 * Gson model wrapping a nested PurchaseCodeResponse with a message and status flag that default to
 * empty and false.
 */
package appsync.ai.kotlintemplate.Reqs

import com.google.gson.annotations.SerializedName

data class PurchaseCodeReq(
    @SerializedName("purchase_code_response")
    val purchaseCodeResponse: PurchaseCodeResponse,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("status")
    val status: Boolean = false,
)
