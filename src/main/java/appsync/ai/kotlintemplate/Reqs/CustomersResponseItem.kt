/*
 * Describes one customer entry in the customers_response list of CustomersReq, pairing contact and
 * purchase fields with nested AttendanceData.
 */
package appsync.ai.kotlintemplate.Reqs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * attendanceData alone has no default, so direct construction must supply it; totalAmount defaults
 * to empty, not "0" as in CustomerCheckResponse.
 */
@Keep
data class CustomersResponseItem(
    @SerializedName("deleted")
    val deleted: String = "",
    @SerializedName("last_updated_time")
    val lastUpdatedTime: String = "",
    @SerializedName("gender")
    val gender: String = "",
    @SerializedName("total_amount")
    val totalAmount: String = "",
    @SerializedName("mobile")
    val mobile: String = "",
    @SerializedName("attendance_data")
    val attendanceData: AttendanceData,
    @SerializedName("cust_name")
    val custName: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("purchase_code")
    val purchaseCode: String = "",
    @SerializedName("last_updated_date")
    val lastUpdatedDate: String = "",
    @SerializedName("card_id")
    val cardId: String = ""
)
