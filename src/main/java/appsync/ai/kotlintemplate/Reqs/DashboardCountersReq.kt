/*
 * Wraps the dashboard counters reply: status flag, message, and a required
 * DashboardCountersResponse that has no default value.
 */
package appsync.ai.kotlintemplate.Reqs

import com.google.gson.annotations.SerializedName

data class DashboardCountersReq(
    @SerializedName("message")
    val message: String = "",
    @SerializedName("dashboard_counters_response")
    val dashboardCountersResponse: DashboardCountersResponse,
    @SerializedName("status")
    val status: Boolean = false
)
