package app.scanner

import android.content.Context

/**
 * The screen context that WebviewActivity and its JavaScript bridge act on.
 */
object AppContextHolder {
    lateinit var appContext: Context
}
