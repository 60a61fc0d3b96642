/*
 * Holds today's sales and customer totals, mapped by Gson from snake_case keys, kept as strings
 * that default to empty.
 */
package appsync.ai.kotlintemplate.Reqs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DashboardCountersResponse(
    @SerializedName("total_sales_today")
    val totalSalesToday: String = "",
    @SerializedName("total_customers_today")
    val totalCustomersToday: String = "",

    )
