package appsync.ai.kotlintemplate.Reqs

import com.google.gson.annotations.SerializedName

/**
 * Individual remark suggestion item
 */
data class RemarkSuggestionsResponseItem(
    @SerializedName("type")
    val type: String = "out",
    
    @SerializedName("remark")
    val remark: String = "",
    
    @SerializedName("amount")
    val amount: String = ""
)
