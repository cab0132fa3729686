/*
 * Creates one Prefs from the application context at startup, before the base onCreate runs, and
 * keeps it in a static field.
 */
package es.pelvifen.creativity.base

import android.support.multidex.MultiDexApplication

import es.pelvifen.creativity.utils.common.Prefs

class AppData : MultiDexApplication() {

    override fun onCreate() {
        prefs = Prefs(applicationContext)
        super.onCreate()
    }

    companion object {
        var prefs: Prefs? = null
    }
}
