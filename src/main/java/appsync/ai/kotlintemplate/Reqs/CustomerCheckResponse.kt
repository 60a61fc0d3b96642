/*
 * Holds one customer record that Gson fills from JSON, binding each property to its snake_case key
 * through SerializedName.
 */
package appsync.ai.kotlintemplate.Reqs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * All values, amounts and dates too, stay Strings; last_type defaults to "na" and total_amount to
 * "0", unlike the empty defaults elsewhere.
 */
@Keep
data class CustomerCheckResponse(
    @SerializedName("deleted")
    val deleted: String = "",
    @SerializedName("last_updated_time")
    val lastUpdatedTime: String = "",
    @SerializedName("gender")
    val gender: String = "",
    @SerializedName("mobile")
    val mobile: String = "",
    @SerializedName("cust_name")
    val custName: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("last_type")
    val last_type: String = "na",
    @SerializedName("total_amount")
    val total_amount: String = "0",
    @SerializedName("purchase_code")
    val purchaseCode: String = "",
    @SerializedName("last_updated_date")
    val lastUpdatedDate: String = "",
    @SerializedName("card_id")
    val cardId: String = ""
)
