package appsync.ai.kotlintemplate.Activities

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender.SendIntentException
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.print.PrintAttributes
import android.print.PrintManager
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.daasuu.ahp.AnimateHorizontalProgressBar
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.OnFailureListener
import com.teamup.app_sync.AppSyncChangeNavigationColor.change
import com.teamup.app_sync.AppSyncCustomDialog.showDialog
import com.teamup.app_sync.AppSyncCustomDialog.stopPleaseWaitDialog
import com.teamup.app_sync.AppSyncCustomDialog.view2
import com.teamup.app_sync.AppSyncEncryptDecrypt.Decrypt
import com.teamup.app_sync.AppSyncOpenUrl.openUrl
import com.teamup.app_sync.AppSyncPermissions.askPermissions
import com.teamup.app_sync.AppSyncPleaseWait.stopDialog
import com.teamup.app_sync.AppSyncRandomNumber.generateRandomNumber
import com.teamup.app_sync.AppSyncTextUtils.check_empty
import com.teamup.app_sync.AppSyncTextUtils.check_empty_and_null
import com.teamup.app_sync.AppSyncToast.showToast

import app.scanner.AppContextHolder.appContext
import app.scanner.ZxingScannerActivity

import java.io.File
import java.io.IOException

import app.network.AppSettings
import app.network.AppUtils.applyFadeTransition
import app.network.AppUtils.currentLineNumber
import app.network.AppUtils.nfcMessBaseUrl
import app.network.AppUtils.openActivity
import app.network.AppUtils.settings

import org.json.JSONObject

import smart.tap.rappid.`in`.R

class WebviewActivity : AppCompatActivity() {

    private val activityRequestCode = 100
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    lateinit var fileChooserIntent: Intent
    private var currentPhotoPath = ""
    // This screen's own page: opening another page of this kind changes startUrl, not this.
    private val pageUrl = startUrl

    @SuppressLint("SetJavaScriptEnabled", "SetTextI18n", "PrivateResource")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        change(this)
        setContentView(R.layout.activity_webview)

        findViewById<TextView>(R.id.app_header_txt).text = appTitle

        // Save the Activity context so it can be used in other classes.
        appContext = this@WebviewActivity
        backUrl = ""

        // Initialize all required components and services.
        initServices()

        // Load the specified URL into the WebView.
        reloadPage()

        // Setup back button functionality
        setupBackButton()

        // Setup reload button functionality
        setupReloadButton()

        // Request necessary permissions for media
        requestMediaPermissions()

    }

    /*
    * This method is called when the activity is brought back to the foreground.
    * It updates the app's context to this activity and handles a pending image selection or QR scan.
    */
    override fun onResume() {
        super.onResume()
        appContext = this@WebviewActivity

        if (check_empty_and_null(pendingAction)){
            if (pendingAction == "select_image"){
                if (ImageSelection.imageSelected) {
                    ImageSelection.imageSelected = false
                    currentPhotoPath = ImageSelection.imagePath
                    filePathCallback?.onReceiveValue(
                        arrayOf(
                            Uri.fromFile(
                                File(
                                    currentPhotoPath
                                )
                            )
                        )
                    )
                } else {
                    // Backed out of the picker: the page's file input is answered with nothing.
                    resetFilePathCallback()
                }
            }

            if (pendingAction == "scan_qr_code"){
                // The scanned code is passed as a quoted JS string literal
                findViewById<WebView>(R.id.webView).loadUrl("javascript:unique_code_update(${JSONObject.quote(ZxingScannerActivity.scannedResult)})")
            }

            pendingAction = ""
        }
    }

    /*
    * Goes back in the WebView history, or loads the back URL set by the page.
    * The value "close_activity" closes the screen instead.
    */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.webView).canGoBack() && !retryPending) {
            if (check_empty_and_null(backUrl)) {
                if (backUrl == "close_activity") {
                    backUrl = ""
                    finish()
                    applyFadeTransition(appContext)
                } else {
                    findViewById<WebView>(R.id.webView).loadUrl(backUrl)
                }
                backUrl = ""
            } else {
                findViewById<WebView>(R.id.webView).goBack()
            }
        } else {
            super.onBackPressed()
            applyFadeTransition(appContext)
        }
    }

    /*
    * This client shows the loading progress, grants geolocation prompts and
    * opens the image selection screen when the WebView requests file input.
    * The selected image is handed back in onResume.
    */
    inner class ChromeClient : WebChromeClient() {

        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback) {
            callback.invoke(origin, true, false)
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            findViewById<AnimateHorizontalProgressBar>(R.id.pbHeaderProgress).visibility = View.VISIBLE
            findViewById<AnimateHorizontalProgressBar>(R.id.pbHeaderProgress).progress = newProgress
            if(newProgress == 100){
                findViewById<AnimateHorizontalProgressBar>(R.id.pbHeaderProgress).progress = 0
                findViewById<AnimateHorizontalProgressBar>(R.id.pbHeaderProgress).visibility = View.GONE

            }
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            resetFilePathCallback() // Cancel any ongoing request
            this@WebviewActivity.filePathCallback = filePathCallback
            this@WebviewActivity.fileChooserIntent = fileChooserParams.createIntent()
            return try {
                pendingAction = "select_image"
                openActivity(appContext, ImageSelection::class.java)
                true
            } catch (e: Exception) {
                this@WebviewActivity.filePathCallback = null
                showToast(appContext,"Cannot Open File Chooser");
                false
            }
        }
    }

    /*
    * This method is called when a result is returned from an activity.
    * It passes a selected image for request codes 0 and 88 to the WebView.
    */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 || requestCode == 88) {
            if (null != data) {
                showToast(appContext, "Image selected")
                try {
                    val result = data.data
                    filePathCallback?.onReceiveValue(arrayOf(result!!))
                    stopPleaseWaitDialog(appContext)
                } catch (e: Exception) {
                    Log.wtf("Hulk-" + WebviewActivity::class.java.name + "-" + currentLineNumber(), "err : $e")
                }
            } else {
                resetFilePathCallback()
            }
        }
    }

    /*
    * This method resets the file path callback when a file selection fails or is canceled.
    * It ensures the WebView can handle file selection properly in future attempts.
    */
    private fun resetFilePathCallback() {
        try {
            if (filePathCallback != null) {
                filePathCallback!!.onReceiveValue(null)
            }
            filePathCallback = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
    * This method handles the result of a permission request from the user.
    * If location permission is granted, it reloads the page; otherwise, it shows the settings dialog.
    */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == locationRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                reloadPage()
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    showToast(
                        appContext, "Location permission is required to access this feature"
                    )
                    showSettingsDialog()
                }
            }
        }
    }

    /*
    * This method requests the user to enable location services if they are disabled.
    * It prompts the user with a dialog to enable location settings if needed.
    */
    @SuppressLint("RestrictedApi")
    private fun requestLocationSettings() {
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(this)
        val task = client.checkLocationSettings(builder.build())
        task.addOnFailureListener(this, OnFailureListener { e: Exception ->
            if (e is ResolvableApiException) {
                try {
                    e.startResolutionForResult(this, 5)
                } catch (sendEx: SendIntentException) {}
            }
        })
    }

    /*
    * This class contains JavaScript interface methods that can be called from JavaScript in the WebView.
    * Methods here will allow the WebView to communicate with the app.
    */
    class JsBridge(private val context: Context) {

        @JavascriptInterface
        fun showToast(toast: String) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()

            // Now perform operations on the WebView using the stored reference
            sharedWebView.post {
                printWebView(sharedWebView)
            }
        }

        @JavascriptInterface
        fun location_for_android( full_address_fetched: String, latitude_fetched:String, longitude_fetched:String) {
            Toast.makeText(context, full_address_fetched, Toast.LENGTH_SHORT).show()

            fullAddress = full_address_fetched
            latitude = latitude_fetched
            longitude = longitude_fetched

            webErrorFlag = true

            // Close the screen on the WebView's thread
            sharedWebView.post {
                (context as Activity).finish()
                applyFadeTransition(context)
            }
        }

        @JavascriptInterface
        fun shareImage(base64Image: String,extra_text:String) {
            try {
                // Decode the Base64 string
                val imageBytes = Base64.decode(base64Image.split(",")[1], Base64.DEFAULT)

                // Save the image to a file or MediaStore
                val imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveImageToMediaStore(imageBytes)
                } else {
                    saveImageToFile(imageBytes)
                }

                // Share the image
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "image/png"
                    putExtra(Intent.EXTRA_STREAM, imageUri)
                    putExtra(Intent.EXTRA_SUBJECT, "Check out this image")
                    putExtra(Intent.EXTRA_TEXT, extra_text+ "")

                }
                context.startActivity(Intent.createChooser(shareIntent, "Share Image"))

            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(context, "Error sharing the image", Toast.LENGTH_SHORT).show()
            }
        }

        @JavascriptInterface
        fun call_to_function(function_name: String, data: String, data2: String) {
            if (function_name == "scan_qr_code") {
                pendingAction = "scan_qr_code"
                openActivity(appContext, ZxingScannerActivity::class.java)
            } else if (function_name == "print") {
                (appContext as Activity).runOnUiThread {
                    showPrintOptions(data, data2)
                }
            } else if (function_name == "close_activity") {
                (appContext as Activity).runOnUiThread {
                    (appContext as Activity).finish()
                    applyFadeTransition(appContext)
                }
            } else if (function_name == "refresh_needed") {
                MainActivity.setRefreshFlag(true)
            } else if (function_name == "set_back_url") {
                backUrl = data
            } else if (function_name == "toaster") {
                showToast(appContext, data)
            } else if (function_name == "open_url") {
                openUrl(appContext, data)
            }
        }

        private fun showPrintOptions(data: String, data2: String) {
            val decrypted = JSONObject(Decrypt(data))
            val jsonArray = decrypted.getJSONArray("estimate_details")
            val jsonObject = decrypted.getJSONObject("estimate")
            Log.wtf("Hulk-" + JsBridge::class.java.name + "-" + currentLineNumber(), "data : " + Decrypt(data))

            showDialog(
                appContext,
                R.layout.diallog_print_options,
                R.color.BlackTransparent,
                true
            )

            val view2 = view2!!

            if (!check_empty_and_null(
                    settings.getString("connection")
                )
            ) {
                settings.putString(
                    "connection",
                    "bluetooth"
                )

            }

            if (!check_empty_and_null(
                    settings.getString("printer_size")
                )
            ) {
                settings.putString(
                    "printer_size",
                    "58"
                )

            }

            view2.findViewById<TextView>(R.id.connection_type)
                .setText(
                    settings.getString("connection"))

            view2.findViewById<TextView>(R.id.printer_size)
                .setText(
                    settings.getString("printer_size") + "mm"
                )

            view2.findViewById<TextView>(R.id.txt_auto_cutter)
                .setText(
                    settings.getBoolean(
                        "auto_cut"
                    ).toString()
                )

            view2.findViewById<LinearLayoutCompat>(
                R.id.connection_change
            ).setOnClickListener {
                settings.putString(
                    "connection",
                    if (settings.getString(
                            "connection"
                        ) == "wired"
                    ) "bluetooth" else "wired"
                )
                showToast(
                    appContext,
                    "Connection switched successfully"
                )
                view2.findViewById<TextView>(
                    R.id.connection_type
                )
                    .setText(
                        settings.getString(
                            "connection"
                        )
                    )
            }

            view2.findViewById<LinearLayoutCompat>(R.id.auto_cutter_change)
                .setOnClickListener {
                    settings.putBoolean(
                        "auto_cut",
                        !settings.getBoolean(
                            "auto_cut"
                        )
                    )
                    showToast(
                        appContext,
                        "Auto cut switched successfully"
                    )

                    view2.findViewById<TextView>(R.id.txt_auto_cutter)
                        .setText(
                            settings.getBoolean("auto_cut")
                                .toString()
                        )
                }

            view2.findViewById<LinearLayoutCompat>(R.id.printer_size_option)
                .setOnClickListener {
                    settings.putString(
                        "printer_size",
                        if (settings.getString(
                                "printer_size"
                            ) == "58"
                        ) "80" else "58"
                    )
                    showToast(
                        appContext,
                        "Connection switched successfully"
                    )
                    view2.findViewById<TextView>(R.id.printer_size)
                        .setText(
                            settings.getString(
                                "printer_size"
                            ) + "mm"
                        )
                }

            view2.findViewById<ImageView>(R.id.close_button)
                .setOnClickListener {
                    stopPleaseWaitDialog(appContext)
                }

            view2.findViewById<CardView>(R.id.normal_print_button)
                .setOnClickListener {
                    appTitle = "Print Estimates"
                    startUrl =
                        nfcMessBaseUrl + "estimates/print" + "?estimate_id=" + jsonObject.getString(
                            "id"
                        )
                    openActivity(appContext, WebviewActivity::class.java)
                }

            view2.findViewById<CardView>(R.id.thermal_print_button)
                .setOnClickListener {
                    // No action for thermal printing
                }

        }

        private fun saveImageToMediaStore(imageBytes: ByteArray): Uri {
            val contentResolver = context.contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, "shared_image.png")
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/")
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }

            val imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            contentResolver.openOutputStream(imageUri!!)?.use { stream ->
                stream.write(imageBytes)
            }

            contentValues.clear()
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
            contentResolver.update(imageUri, contentValues, null, null)

            return imageUri
        }

        private fun saveImageToFile(imageBytes: ByteArray): Uri {
            val imageFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "shared_image.png")
            imageFile.outputStream().use {
                it.write(imageBytes)
            }
            return FileProvider.getUriForFile(context, "${context.packageName}.provider", imageFile)
        }

        fun printWebView(webView: WebView) {

            val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
            val printAdapter = webView.createPrintDocumentAdapter()

            // Job name is a random number followed by " Document"
            val jobName = generateRandomNumber(5) + " Document"

            val printAttributes = PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A5)
                .build()

            // Start the print job
            val printJob = printManager.print(jobName, printAdapter, printAttributes)

            // Report a completed or failed print job
            when {
                printJob.isCompleted -> Toast.makeText(context, "completed", Toast.LENGTH_LONG).show()
                printJob.isFailed -> Toast.makeText(context, "failed", Toast.LENGTH_LONG).show()
                else -> {
                    // Other states are ignored
                }
            }
        }
    }

    /*
    * This class extends WebViewClient to handle page load events and errors.
    * It controls what happens when a web page finishes loading or when an error occurs.
    */
    class PageClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            stopDialog(appContext)
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            if (error.errorCode == ERROR_HOST_LOOKUP || error.errorCode == ERROR_CONNECT || error.errorCode == ERROR_TIMEOUT) {
                if (errorCount <= 1){
                    view.reload()
                }
                errorCount++
                retryPending = true
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onReceivedHttpError(
            view: WebView,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            // Detecting HTTP errors (e.g., 404, 500) of the page itself, not of its images or scripts
            if (request.isForMainFrame && errorResponse.statusCode >= 400) {
                retryPending = true
            }
        }
    }
    private fun loadWebView(url: String) {
        retryPending = false
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.setJavaScriptEnabled(true)
        webView.settings.setLoadWithOverviewMode(true)
        webView.settings.setUseWideViewPort(true)
        webView.settings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
        webView.settings.setDomStorageEnabled(true)
        webView.settings.setGeolocationEnabled(true)
        webView.settings.saveFormData = true
        webView.settings.databaseEnabled = true
        webView.settings.allowContentAccess = true
        webView.settings.allowFileAccess = true
        webView.settings.builtInZoomControls = false
        webView.settings.displayZoomControls = false
        webView.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        webView.settings.domStorageEnabled = true
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        webView.webChromeClient = ChromeClient()
        webView.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
        webView.addJavascriptInterface(
            JsBridge(this),
            "Android" // Name for accessing this interface from JS
        )

        // Override URL loading in the app's WebView
        webView.setWebViewClient(PageClient())

        if (check_empty(url)) {
            webView.loadUrl(url)
        } else {
            finish()
            applyFadeTransition(appContext)
        }

        // Keep a shared reference for the JS bridge and the page client
        sharedWebView = webView
    }

    /*
    * This method checks the location permission and requests it if missing,
    * showing a rationale first when the system asks for one.
    */
    fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                showLocationRationale()
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    locationRequestCode
                )
            }
        }
    }

    /*
    * This method shows a rationale to the user if location permission is required.
    * Displays an alert dialog explaining why the app needs the location permission.
    */
    private fun showLocationRationale() {
        AlertDialog.Builder(this)
            .setTitle("Location Permission Needed")
            .setMessage("This app needs the Location permission, please accept to use location functionality")
            .setPositiveButton(
                "OK"
            ) { _: DialogInterface?, _: Int ->
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    locationRequestCode
                )
            }
            .create()
            .show()
    }

    /*
    * This method shows a dialog to the user if they denied location permission.
    * The user can be directed to app settings to grant the required permissions.
    */
    private fun showSettingsDialog() {
        AlertDialog.Builder(this)
            .setTitle("Need Permissions")
            .setMessage("This app needs location permission to work. You can grant them in app settings.")
            .setPositiveButton(
                "Go to Settings"
            ) { _: DialogInterface?, _: Int ->
                val intent =
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    )
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            }
            .create()
            .show()
    }

    /*
    * This method sets up the back button in the UI.
    * When clicked, it navigates back to the previous screen.
    */
    private fun setupBackButton() {
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            backUrl = ""
            super.onBackPressed()
            applyFadeTransition(appContext)
        }
    }

    /*
    * This method sets up the reload button in the UI.
    * When clicked, it reloads the current page or WebView.
    */
    private fun setupReloadButton() {
        // Setup reload button
        findViewById<ImageView>(R.id.reload_but).setOnClickListener {
            if (retryPending) {
                reloadPage() // Retry loading if there was an error
            } else {
                findViewById<WebView>(R.id.webView).reload() // Reload the WebView if no errors
            }
        }
    }

    /*
    * This method reloads the page or WebView when the user requests it.
    * It is typically used when the initial load fails or the user refreshes the page.
    */
    private fun reloadPage() {
        // Reload the page
        findViewById<AnimateHorizontalProgressBar>(R.id.pbHeaderProgress).max = 100

        loadWebView(pageUrl)

        if (locationRequested) {
            requestLocationSettings()
            checkLocationPermission()
        }
    }

    /*
    * This method requests the necessary media permissions, such as camera and storage.
    * It will prompt the user to grant these permissions if they haven't been granted yet.
    */
    private fun requestMediaPermissions() {
        // Request permissions for camera and write/read external storage
        askPermissions(
            this@WebviewActivity,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        )

        // For Android 13 (Tiramisu) and above, request specific media permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            askPermissions(
                this@WebviewActivity,
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
                )
            )
        }
    }

    /*
    * This method initializes various services needed by the activity.
    * It centralizes the initialization logic for context, splash screens, and user settings.
    */
    private fun initServices() {
        // Set the app context to this activity
        appContext = this@WebviewActivity

        // Pass this activity to the splash screen
        SplashScreen.appContext = this

        // Initialize user settings
        settings = AppSettings(this)
    }

    /*
    * Shared state of the web view screen, kept in the companion object
    * so it can be reached without an instance of the activity.
    */
    companion object SharedState {
        lateinit var sharedWebView: WebView
        var retryPending = false
        private val locationRequestCode = 2
        var locationRequested = false
        var webErrorFlag = false
        var errorCount = 0
        var startUrl = ""
        var latitude = ""
        var longitude = ""
        var fullAddress = ""
        var appTitle = "SmartTap"
        var pendingAction = ""
        var backUrl = ""
    }
}
