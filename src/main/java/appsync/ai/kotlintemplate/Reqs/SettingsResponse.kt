package appsync.ai.kotlintemplate.Reqs

import com.google.gson.annotations.SerializedName

/**
 * The business's settings; each is a flag or size as text.
 */
data class SettingsResponse(
    @SerializedName("thermal_printer")
    val thermalPrinter: String = "",
    @SerializedName("nfc_reader")
    val nfc_reader: String = "",
    @SerializedName("remark_suggestions")
    val remark_suggestions: String = "",
    @SerializedName("customer_mobile_otp")
    val customer_mobile_otp: String = "",
    @SerializedName("customer_image_option")
    val customer_image_option: String = "",
    @SerializedName("auto_cutter")
    val auto_cutter: String = "",
    @SerializedName("printer_size")
    val printer_size: String = ""
)
