/*
 * Wraps the private "preferences" SharedPreferences file in typed properties, each tied to one key
 * and a fixed default that is returned until a value is written. Getters read the store on every
 * access, so Prefs instances built from the same context see each other's writes. Setters use
 * apply(), which updates the in-memory store at once and writes to disk in the background.
 */
package es.pelvifen.creativity.utils.common

import android.content.Context
import android.content.SharedPreferences
import es.pelvifen.creativity.utils.constants.JsonKeys

class Prefs(context: Context) {
    /**
     * These key names are mutable, but prefs is opened once in the initializer, so reassigning
     * PREFERENCES later does not change the file. The other keys are read on every access, so
     * reassigning one redirects that property.
     */
    var PREFERENCES = "preferences"
    var SHOW_INTERSTITIAL_AD = "SHOW_INTERSTITIAL_AD"
    var SHOW_BANNER_AD = "SHOW_BANNER_AD"
    var TEMPORAL_DATA = "TEMPORAL_DATA"
    /**
     * Must stay below PREFERENCES: Kotlin runs initializers in order, and the key must be set
     * before the file is opened.
     */
    val prefs: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Reads 8 until something is stored.
     */
    var requestForLogin: Int
        get() = prefs.getInt("requestForLogin", 8)
        set(value) {
            prefs.edit().putInt("requestForLogin", value).apply()
        }

    /**
     * Reads -1 until a value is stored.
     */
    var showInterstitialAd: Int
        get() = prefs.getInt(SHOW_INTERSTITIAL_AD, -1)
        set(value) {
            prefs.edit().putInt(SHOW_INTERSTITIAL_AD, value).apply()
        }

    /**
     * Reads -5 until a value is stored.
     */
    var showBannerAd: Int
        get() = prefs.getInt(SHOW_BANNER_AD, -5)
        set(value) {
            prefs.edit().putInt(SHOW_BANNER_AD, value).apply()
        }

    /**
     * A stored Long, 0 until set.
     */
    var requestForBackupNextTime: Long
        get() = prefs.getLong("requestForBackupNextTime", 0)
        set(value) {
            prefs.edit().putLong("requestForBackupNextTime", value).apply()
        }

    /**
     * Reads an empty string until data is stored.
     */
    var temporalData: String
        get() = prefs.getString(TEMPORAL_DATA, "")
        set(value) {
            prefs.edit().putString(TEMPORAL_DATA, value).apply()
        }

    var enterCollaborationFirstTime: Boolean
        get() = prefs.getBoolean("enterCollaborationFirstTime", false)
        set(value) {
            prefs.edit().putBoolean("enterCollaborationFirstTime", value).apply()
        }

    /**
     * Falls back to JsonKeys.TEC_BS when no technique has been saved.
     */
    var lastTechOpen: String
        get() = prefs.getString("lastTechOpen", JsonKeys.TEC_BS)
        set(value) {
            prefs.edit().putString("lastTechOpen", value).apply()
        }

    var syncAutomatic: Boolean
        get() = prefs.getBoolean("syncAutomatic", false)
        set(value) {
            prefs.edit().putBoolean("syncAutomatic", value).apply()
        }

    /**
     * This and the matching flags below each use their own key and read false until set to true.
     */
    var bsShowUsesFirstTime: Boolean
        get() = prefs.getBoolean("bsShowUsesFirstTime", false)
        set(value) {
            prefs.edit().putBoolean("bsShowUsesFirstTime", value).apply()
        }

    var shShowUsesFirstTime: Boolean
        get() = prefs.getBoolean("shShowUsesFirstTime", false)
        set(value) {
            prefs.edit().putBoolean("shShowUsesFirstTime", value).apply()
        }

    var ecShowUsesFirstTime: Boolean
        get() = prefs.getBoolean("ecShowUsesFirstTime", false)
        set(value) {
            prefs.edit().putBoolean("ecShowUsesFirstTime", value).apply()
        }

    var txShowUsesFirstTime: Boolean
        get() = prefs.getBoolean("txShowUsesFirstTime", false)
        set(value) {
            prefs.edit().putBoolean("txShowUsesFirstTime", value).apply()
        }

    var rwShowUsesFirstTime: Boolean
        get() = prefs.getBoolean("rwShowUsesFirstTime", false)
        set(value) {
            prefs.edit().putBoolean("rwShowUsesFirstTime", value).apply()
        }

    var frShowUsesFirstTime: Boolean
        get() = prefs.getBoolean("frShowUsesFirstTime", false)
        set(value) {
            prefs.edit().putBoolean("frShowUsesFirstTime", value).apply()
        }

    var atShowUsesFirstTime: Boolean
        get() = prefs.getBoolean("atShowUsesFirstTime", false)
        set(value) {
            prefs.edit().putBoolean("atShowUsesFirstTime", value).apply()
        }

    var qaShowUsesFirstTime: Boolean
        get() = prefs.getBoolean("qaShowUsesFirstTime", false)
        set(value) {
            prefs.edit().putBoolean("qaShowUsesFirstTime", value).apply()
        }

    var trShowUsesFirstTime: Boolean
        get() = prefs.getBoolean("trShowUsesFirstTime", false)
        set(value) {
            prefs.edit().putBoolean("trShowUsesFirstTime", value).apply()
        }

    var scShowUsesFirstTime: Boolean
        get() = prefs.getBoolean("scShowUsesFirstTime", false)
        set(value) {
            prefs.edit().putBoolean("scShowUsesFirstTime", value).apply()
        }

    var evShowUsesFirstTime: Boolean
        get() = prefs.getBoolean("evShowUsesFirstTime", false)
        set(value) {
            prefs.edit().putBoolean("evShowUsesFirstTime", value).apply()
        }

    /**
     * Stays false until a caller sets it.
     */
    var overStorageReached: Boolean
        get() = prefs.getBoolean("overStorageReached", false)
        set(value) {
            prefs.edit().putBoolean("overStorageReached", value).apply()
        }

    /**
     * Reads an empty string until set.
     */
    var openedFromNotif: String
        get() = prefs.getString("openedFromNotif", "")
        set(value) {
            prefs.edit().putString("openedFromNotif", value).apply()
        }

}
