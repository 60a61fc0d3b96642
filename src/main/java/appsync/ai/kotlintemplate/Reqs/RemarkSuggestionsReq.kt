package appsync.ai.kotlintemplate.Reqs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Response model for remark suggestions
 */
@Keep
data class RemarkSuggestionsReq(
    @SerializedName("remark_suggestions_response")
    val remarkSuggestionsResponse: List<RemarkSuggestionsResponseItem>?,

    @SerializedName("message")
    val message: String = "",

    @SerializedName("status")
    val status: Boolean = false
)
