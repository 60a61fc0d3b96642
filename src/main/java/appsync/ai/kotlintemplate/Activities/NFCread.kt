/*
 * Drives the card-payment screen. A card id arrives either from an NFC tag, through foreground
 * dispatch and onNewIntent, or from an external reader typing into a text field, and checkCard
 * sends it to CustomerCheckLoader. Four LiveData observers set up in onCreate carry the flow on: a
 * found customer opens the verify dialog, remark suggestions fill its list, an uploaded image's
 * URL leads to submitPayment, and the payment answer updates the screen and may print. One
 * payment's state (cardId, customer, amount, remark) is kept in fields between these steps.
 */
package appsync.ai.kotlintemplate.Activities

import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SuggestionAdapter
import app.network.AppUtils
import app.network.PrinterManager
import app.requests.CustomerCheckLoader
import app.requests.FileUploader
import app.requests.PaymentRepository
import app.requests.RemarkSuggestionsRepository
import appsync.ai.kotlintemplate.Reqs.CustomerCheckResponse
import appsync.ai.kotlintemplate.Reqs.ImageServerResponse
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import com.google.gson.Gson
import com.teamup.app_sync.AppSyncBackkgroundTint
import com.teamup.app_sync.AppSyncChangeNavigationColor
import com.teamup.app_sync.AppSyncCustomDialog
import com.teamup.app_sync.AppSyncPleaseWait
import com.teamup.app_sync.AppSyncTextUtils
import com.teamup.app_sync.AppSyncToast
import smart.tap.rappid.`in`.R
import java.io.File

/**
 * Reads a customer's card (an NFC tag, or the external reader typing into a field), checks the
 * customer, and records a payment from the verify dialog, printing the receipt when a thermal
 * printer is enabled.
 */
class NFCread : AppCompatActivity() {
    companion object {
        /**
         * The Bluetooth printer picked in PrinterManager's dialog; set by PrinterAdapter.
         */
        var printerConnection: BluetoothConnection? = null
        /**
         * The open verify dialog's view, read by SuggestionAdapter.
         */
        lateinit var verifyDialogView: View
        /**
         * "in" or "out", sent as the payment's type; SuggestionAdapter sets it in mess mode.
         */
        var attendanceType = "in"
    }

    /**
     * Null on devices without NFC. Every use is null-safe, so the screen still works with the
     * external reader.
     */
    private var nfcAdapter: NfcAdapter? = null
    private lateinit var guideText: TextView
    /**
     * The last card checked. It is shown in the guide text and passed to submitPayment as the card
     * id.
     */
    private var cardId = ""
    /**
     * Set when the verify dialog opens. submitPayment and the payment observer read it with !!,
     * which holds because a payment only starts from that dialog.
     */
    private var customer: CustomerCheckResponse? = null
    /**
     * amount and remark are kept from onSubmit, so the receipt printed after the answer shows what
     * was sent.
     */
    private var amount = ""
    private var remark = ""
    /**
     * True only between opening ImageSelection and the next onResume, so other resumes do not
     * start an upload.
     */
    private var awaitingImage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppSyncChangeNavigationColor.change(this)
        setContentView(R.layout.activity_nfcread)
        guideText = findViewById(R.id.guide_txt)
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)

        // A setting of "1" means an external reader types card ids. Otherwise the input field is
        // hidden and ids come from NFC tags only.
        if (AppUtils.settings.getString("nfc_reader") == "1") {
            guideText.text = "Tap a card on the reader"
            setupReaderInput()
        } else {
            findViewById<EditText>(R.id.nfcReaderInput).visibility = View.GONE
            guideText.text = if (nfcAdapter == null) "NFC not supported on this device" else "Tap an NFC card"
        }

        // Each observer sets its LiveData back to null first, so the same answer is not handled
        // again when an observer is attached anew, for example after the activity is recreated.
        // The null it sets is skipped by the guard.
        CustomerCheckLoader.INSTANCE.customerLiveData.observe(this) { req ->
            if (req != null) {
                CustomerCheckLoader.INSTANCE.customerLiveData.value = null
                AppSyncPleaseWait.stopDialog(this)
                if (req.status) {
                    guideText.text = "Card $cardId: ${req.customerCheckResponse.custName}"
                    showVerifyDialog(req.customerCheckResponse)
                } else {
                    guideText.text = req.message
                    AppSyncToast.showToast(this, req.message)
                }
            }
        }
        // customer != null guards verifyDialogView, a lateinit that is set only once
        // showVerifyDialog has run. A null suggestion list is shown as empty.
        RemarkSuggestionsRepository.instance.remarkSuggestionsLiveData.observe(this) { req ->
            if (req != null) RemarkSuggestionsRepository.instance.remarkSuggestionsLiveData.value = null
            if (req != null && req.status && customer != null) {
                val recycler = verifyDialogView.findViewById<RecyclerView>(R.id.suggestionsRecycler)
                recycler.layoutManager = LinearLayoutManager(this)
                recycler.adapter = SuggestionAdapter(ArrayList(req.remarkSuggestionsResponse ?: emptyList()))
            }
        }
        FileUploader.uploadLiveData.observe(this) { json ->
            if (json != null) {
                FileUploader.uploadLiveData.value = null
                // A missing image or url gives an empty string, and the payment is still submitted
                // with an empty img_url.
                val url = Gson().fromJson(json, ImageServerResponse::class.java).image?.url ?: ""
                submitPayment(url)
            }
        }
        PaymentRepository.instance.paymentLiveData.observe(this) { json ->
            if (json != null) {
                PaymentRepository.instance.paymentLiveData.value = null
                AppSyncPleaseWait.stopDialog(this)
                val message = json["message"].asString
                guideText.text = message
                AppSyncToast.showToast(this, message)
                // Only a true status reaches the AppSyncCustomDialog call and the printing; the
                // message is shown in both cases. The receipt uses the amount and remark stored at
                // submit, not the dialog's current fields.
                if (json["status"].asBoolean) {
                    AppSyncCustomDialog.stopPleaseWaitDialog(this)
                    val paid = customer!!
                    if (AppUtils.settings.getString("thermal_printer") == "1") {
                        PrinterManager.printReceipt(this, paid.mobile, amount, remark, paid.custName)
                    }
                }
            }
        }
    }

    /**
     * The external reader types the card id; it is taken once the text has not changed for
     * 1000 ms, as AddNewCustomer does.
     */
    private fun setupReaderInput() {
        val input = findViewById<EditText>(R.id.nfcReaderInput)
        input.requestFocus()
        input.addTextChangedListener(object : TextWatcher {
            private val handler = Handler(Looper.getMainLooper())
            private var pendingRunnable: Runnable? = null

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every change cancels the pending run and schedules a new one, so the check fires
                // 1000 ms after the last change. For example, a reader typing 10 characters 20 ms
                // apart triggers one check with the full id, not ten.
                pendingRunnable?.let { handler.removeCallbacks(it) }
                // Spaces are removed anywhere in the text, not just trimmed, so "04 A1 B2" is
                // checked as "04A1B2".
                val userIn = input.text.toString().trim().replace(" ", "")
                if (AppSyncTextUtils.check_empty_and_null(userIn)) {
                    pendingRunnable = Runnable {
                        // userIn was captured before the field is cleared, so the check uses the
                        // typed id. Clearing the field fires onTextChanged again, this time with
                        // empty text.
                        input.setText("")
                        checkCard(userIn)
                    }
                    handler.postDelayed(pendingRunnable!!, 1000L)
                }
            }
        })
    }

    private fun checkCard(id: String) {
        cardId = id
        guideText.text = "Checking card $id..."
        AppSyncPleaseWait.showDialog(this, "checking..", true)
        CustomerCheckLoader.INSTANCE.fetchCustomerCheck(this, id)
    }

    private fun showVerifyDialog(checked: CustomerCheckResponse) {
        customer = checked
        // Reset for each customer, so an out choice from the previous dialog is not sent with this
        // payment.
        attendanceType = "in"
        AppSyncCustomDialog.showDialog(this, R.layout.dialog_verify_customer, R.color.BlackTransparent, true)
        // view2 is read right after showDialog, so it is this dialog's view. SuggestionAdapter
        // reaches it through verifyDialogView.
        verifyDialogView = AppSyncCustomDialog.view2
        verifyDialogView.findViewById<TextView>(R.id.verifyName).text = checked.custName
        verifyDialogView.findViewById<TextView>(R.id.verifyMobile).text = checked.mobile
        verifyDialogView.findViewById<TextView>(R.id.verifyTotal).text = checked.total_amount + "/-"

        if (AppUtils.settings.getString("app_type") == "mess") {
            val inCard = verifyDialogView.findViewById<CardView>(R.id.inCard)
            val outCard = verifyDialogView.findViewById<CardView>(R.id.outCard)
            inCard.setOnClickListener { pickType("in", inCard, outCard) }
            outCard.setOnClickListener { pickType("out", outCard, inCard) }
            pickType("in", inCard, outCard)
        } else {
            verifyDialogView.findViewById<LinearLayoutCompat>(R.id.inOutLayout).visibility = View.GONE
        }

        if (AppUtils.settings.getString("remark_suggestions") == "1") {
            RemarkSuggestionsRepository.instance.fetchRemarkSuggestions(this)
        } else {
            verifyDialogView.findViewById<RecyclerView>(R.id.suggestionsRecycler).visibility = View.GONE
        }

        verifyDialogView.findViewById<Button>(R.id.submitPayment).setOnClickListener { onSubmit() }
    }

    private fun pickType(type: String, picked: CardView, other: CardView) {
        attendanceType = type
        AppSyncBackkgroundTint.setBackgroundTint(R.color.colorPrimaryDark, picked, this)
        AppSyncBackkgroundTint.setBackgroundTint(R.color.white, other, this)
    }

    /**
     * With the image option on, an image is picked and uploaded first and its URL goes with the
     * payment; otherwise the payment goes with an empty img_url.
     */
    private fun onSubmit() {
        amount = verifyDialogView.findViewById<EditText>(R.id.amountInput).text.toString().trim()
        remark = verifyDialogView.findViewById<EditText>(R.id.remarkInput).text.toString().trim()
        // A blank amount stops here with the given message; the remark may be empty.
        if (!AppSyncTextUtils.check_empty_and_null(amount, this, "Amount required")) return
        if (AppUtils.settings.getString("customer_image_option") == "1") {
            awaitingImage = true
            // The payment continues in onResume. A picked image is uploaded, its URL comes back
            // through the upload observer, and that observer calls submitPayment.
            AppUtils.openActivity(this, ImageSelection::class.java)
        } else {
            submitPayment("")
        }
    }

    private fun submitPayment(imgUrl: String) {
        AppSyncPleaseWait.showDialog(this, "submitting..", true)
        PaymentRepository.instance.submitPayment(this, customer!!.id, amount, remark, attendanceType, cardId, imgUrl)
    }

    override fun onResume() {
        super.onResume()
        // Foreground dispatch sends tags to this activity while it is in front.
        // FLAG_ACTIVITY_SINGLE_TOP delivers them to this instance through onNewIntent, and
        // FLAG_MUTABLE lets the system add the tag extra to the intent.
        nfcAdapter?.enableForegroundDispatch(
            this,
            PendingIntent.getActivity(
                this, 0, Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_MUTABLE
            ),
            null, null
        )
        if (awaitingImage) {
            awaitingImage = false
            // If the pick was cancelled, imageSelected is false and no payment is sent, so the
            // user has to submit again.
            if (ImageSelection.imageSelected) {
                ImageSelection.imageSelected = false
                AppSyncPleaseWait.showDialog(this, "uploading..", true)
                FileUploader.uploadFile(File(ImageSelection.imagePath))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Android requires foreground dispatch to be turned off before the activity leaves the
        // foreground, so this call pairs with the one in onResume.
        nfcAdapter?.disableForegroundDispatch(this)
    }

    @Suppress("DEPRECATION")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents without a tag are ignored. For id bytes 0x04 and 0xA1, the card id is "04:A1".
        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG) ?: return
        // The same hex-with-colons form AddNewCustomer stores, so a card finds its customer
        checkCard(tag.id.joinToString(":") { String.format("%02X", it) })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppUtils.applyFadeTransition(this)
    }
}
