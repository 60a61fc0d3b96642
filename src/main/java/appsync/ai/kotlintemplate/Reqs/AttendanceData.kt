/*
 * Gson model of the work and in_words keys, as a Double and a String.
 */
package appsync.ai.kotlintemplate.Reqs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AttendanceData(
    @SerializedName("work")
    val work: Double = 0.0,
    @SerializedName("in_words")
    val inWords: String = ""
)
