/*
 * Gathers app-wide helpers in one singleton: moving between activities with a fade transition, the
 * close-app and root-device dialogs, a connectivity gate, address lookup, root and emulator
 * checks, and shared fields such as settings and fixed base URLs. The navigation helpers cast the
 * given Context to Activity, so they must be called with an Activity. The dialog methods show a
 * layout through AppSyncCustomDialog and then read its view2 to wire the buttons, so view2 is read
 * only after showDialog. The button handlers end in the private helpers that stop the dialog,
 * finish the task's activities or return to SplashScreen.
 */
package app.network

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import appsync.ai.kotlintemplate.Activities.NoInternet
import appsync.ai.kotlintemplate.Activities.SplashScreen
import com.teamup.app_sync.AppSyncCustomDialog
import com.teamup.app_sync.AppSyncInternet
import resources.ResourceIds
import java.io.File
import java.util.HashMap
import java.util.Locale
import smart.tap.rappid.`in`.R

object AppUtils {

    @JvmField
    var cache: MutableMap<String, String> = HashMap()
    private val cacheA = MutableLiveData<String>()
    private var fragment: FragmentManager? = null
    /**
     * Built from SplashScreen.appContext when the object is first used, and replaced by
     * initSettings; the printing code reads its string values on each call.
     */
    @JvmField
    var settings = AppSettings(SplashScreen.appContext)
    private val cacheB = MutableLiveData<String>()
    private val cacheC = MutableLiveData<String>()
    private val cacheD = MutableLiveData<String>()
    private val cacheE = MutableLiveData<String>()

    fun setFragment(fragment: FragmentManager?) {
        AppUtils.fragment = fragment
    }

    /**
     * Asks the platform geocoder for at most one address at the given point, so the result has
     * zero or one entry or is null; the lookup blocks, and an IOException from it reaches the
     * caller.
     */
    fun getAddressFromLocation(
        appContext: Context,
        latitude: Double,
        longitude: Double
    ): kotlin.collections.List<Address>? {
        val geocoder = Geocoder(appContext, Locale.getDefault())
        val addresses = geocoder.getFromLocation(latitude, longitude, 1)

        return addresses
    }

    private fun hidePleaseWaitDialog(context: Context, view: View) {
        AppSyncCustomDialog.stopPleaseWaitDialog(context)
    }

    private fun hideWaitDialogOnly(context: Context, view: View) {
        AppSyncCustomDialog.stopPleaseWaitDialog(context)
    }

    /**
     * Stops the dialog, finishes every activity in this task, then starts SplashScreen from the
     * finishing Activity with a fade.
     */
    private fun returnToSplash(context: Context, view: View) {//sign out
        AppSyncCustomDialog.stopPleaseWaitDialog(context)
        (context as Activity).finishAffinity()
        openActivity(context, SplashScreen::class.java)
    }

    private fun finishAllActivities(context: Context, view: View) {
        (context as Activity).finishAffinity()
    }

    /**
     * Stops the dialog and finishes every activity in the task, so the app leaves the screen with
     * the fade transition.
     */
    private fun exitAppWithDialog(context: Context, view: View) {//close
        AppSyncCustomDialog.stopPleaseWaitDialog(context)
        (context as Activity).finishAffinity()
        applyFadeTransition(context)
    }

    @JvmStatic
    fun initSettings(context: Context?) {
        settings = AppSettings(context)
    }

    /**
     * Returns the line number in the stack frame at index 3 of this thread's stack trace; the
     * printer code puts it in its log tags.
     */
    @JvmStatic
    fun currentLineNumber(): Int {
        return Thread.currentThread().stackTrace[3].lineNumber
    }

    @JvmStatic
    fun applyFadeTransition(context: Context) {
        (context as Activity).overridePendingTransition(
            com.teamup.app_sync.R.anim.fade_in,
            com.teamup.app_sync.R.anim.fade_out
        )
    }

    @JvmStatic
    fun checkInternet(appContext: Context): kotlin.Boolean {
        // When offline, NoInternet is opened first and connectivity is then queried again for the
        // result, so an offline call opens that screen and returns false.
        if (!AppSyncInternet.isConnectionAvailable(appContext)) openActivity(
            appContext,
            NoInternet::class.java
        )
        return AppSyncInternet.isConnectionAvailable(appContext)
    }

    fun showCloseAppDialog(context: Context) {
        AppSyncCustomDialog.showDialog(
            context,
            R.layout.dialog_close_app,
            R.color.BlackTransparent,
            true
        )
        // view2 holds the layout that showDialog just inflated, so it is read only after that
        // call.
        val dialogView = AppSyncCustomDialog.view2
        val dialog_cross = dialogView.findViewById<ImageView>(ResourceIds.dialog_cross)
        // The cross and cancel buttons only stop the dialog, close exits the app, and sign out
        // returns to SplashScreen.
        dialog_cross.setOnClickListener { hidePleaseWaitDialog(context, it) }
        val dialog_sign_out_cancel = dialogView.findViewById<TextView>(ResourceIds.dialog_sign_out_cancel)
        dialog_sign_out_cancel.setOnClickListener { hideWaitDialogOnly(context, it) }
        val dialog_close = dialogView.findViewById<TextView>(ResourceIds.dialog_close)
        dialog_close.setOnClickListener { exitAppWithDialog(context, it) }
        val dialog_sign_out = dialogView.findViewById<TextView>(ResourceIds.dialog_sign_out)
        dialog_sign_out.setOnClickListener { returnToSplash(context, it) }
    }

    @JvmField
    val apiBaseUrl: String = "https://api.example/apis/otp/"

    @JvmField
    val nfcMessBaseUrl: String = "https://data.example/app/nfcmess/"
    @JvmField
    val imageUploadUrl: String = "https://imgbb.com"
    @JvmField
    val ipInfoUrl: String = "https://ipinfo.io/"
    @JvmField
    var boxHeroImageUrl: String = "https://image.boxhero-app.com/"
    @JvmField
    var changelogVersion: String = "changelog_21"

    fun setupToolbar(
        context: Context, title: String, backImg: ImageView,
        titleTxt: TextView
    ) {
        titleTxt.text = "" + title

        // Back finishes only the current Activity, while the dialog handlers finish the whole
        // task.
        backImg.setOnClickListener { view ->
            (context as Activity).finish()
            applyFadeTransition(context)
        }
    }

    @JvmStatic
    fun showRootDeviceDialog(context: Context) {
        AppSyncCustomDialog.showDialog(
            context,
            R.layout.dialog_root_device_protection,
            R.color.BlackTransparent,
            false
        )
        val dialogView = AppSyncCustomDialog.view2
        val closeImg = dialogView.findViewById<ImageView>(R.id.close_img)

        // Closing this dialog finishes every activity of the task instead of returning to the
        // screen.
        closeImg.setOnClickListener { view ->
            finishAllActivities(context, view)
        }
    }

    @JvmStatic
    fun isEmulator(context: Context): kotlin.Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Android emulator network operator is usually "Android"
        val networkOperator = telephonyManager.networkOperatorName
        // The match is exact and case-sensitive, so an operator named "android" or an empty name
        // gives false.
        return "Android" == networkOperator
    }

    @JvmStatic
    fun isDeviceRooted(): kotlin.Boolean {
        val buildTags = Build.TAGS
        // Build.TAGS can be null, which is why it is checked first; a build signed with test keys
        // counts as rooted before any file is looked at.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true
        }

        val knownPaths = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su"
        )

        // Returns at the first of the four paths that exists; the device is reported as not rooted
        // only when none of them exists.
        for (path in knownPaths) {
            if (File(path).exists()) {
                return true
            }
        }

        return false
    }

    fun openActivity(context: Context, c: Class<*>?) {
        // The intent is started from the caller's Context and the fade is applied to it, so that
        // Context must be an Activity.
        val intent = Intent(context, c)
        (context as Activity).startActivity(intent)
        applyFadeTransition(context)
    }
}
