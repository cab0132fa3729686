/*
 * Decides when to show interstitial ads and upsell dialogs for the paid version, and does nothing
 * of either kind when Limits.PRO_VERSION is set. loadInstertitialAd counts its calls in the
 * showInterstitialAd preference and builds and starts loading an ad only once that counter exceeds
 * INTERSTITIAL_FRECUENCY. displayInterstitial then shows the ad if it has loaded and resets the
 * counter. AdsLoadCallback.salir is the caller's continuation, run when the ad closes or at once
 * when no loaded ad can be shown. Both upsell dialogs lead to irTienda, which opens the store
 * listing.
 */
package es.pelvifen.creativity.utils.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.utils.constants.Endpoints
import es.pelvifen.creativity.utils.constants.Limits

object AdsLoad {

    /**
     * Continuation for the ad flow: it is called from onAdClosed after a shown ad, or directly by
     * displayInterstitial when there is nothing to show.
     */
    interface AdsLoadCallback {
        fun salir()
    }

    /**
     * Returns null while the counter is at or below the threshold and bumps it by one. Starting
     * from 0, calls see 0 to 4 and return null; the sixth call sees 5 and builds the ad. If prefs
     * is null the counter reads as 0 and is never stored, so no ad is ever built.
     */
    fun loadInstertitialAd(context: Context, callback: AdsLoadCallback): InterstitialAd? {
        if (!Limits.PRO_VERSION) {
            val showInterstitialAd = AppData.prefs?.showInterstitialAd ?: 0
            if (showInterstitialAd > INTERSTITIAL_FRECUENCY) {
                //crear el interstitial
                val ad = InterstitialAd(context)
                ad.adUnitId = Endpoints.INTERSTICIAL_AD
                ad.loadAd(AdRequest.Builder().build())
                // The listener only matters once the ad has been shown and closed, and that is
                // when control goes back to the caller.
                ad.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        callback.salir()
                    }
                }
                return ad
            } else {
                AppData.prefs?.let {
                    it.showInterstitialAd = showInterstitialAd + 1
                }
            }
        }
        return null
    }

    /**
     * An ad that has not finished loading is skipped: salir runs straight away and the counter is
     * left above the threshold, so the next load call builds a new ad.
     */
    fun displayInterstitial(context: Context, mInterstitialAd: InterstitialAd?, callback: AdsLoadCallback) {
        if (!Limits.PRO_VERSION && mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
                // The counter is reset only when an ad is actually shown, which restarts the
                // six-call cycle.
                AppData.prefs?.let {
                    it.showInterstitialAd = 0
                }
            } else {
                callback.salir()
            }
        } else {
            callback.salir()
        }
    }

    /**
     * Shows a dialog with the version_pro layout, and both its positive button and its image open
     * the store.
     */
    fun displayCreativityProAd(context: Context) {
        if (!Limits.PRO_VERSION) {
            val builder: AlertDialog.Builder

            val dialogView = View.inflate(context, R.layout.version_pro, null)

            builder = AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
            builder.setTitle(R.string.get_creativity_pro)

            builder.setView(dialogView)

            builder.setPositiveButton(context.getString(R.string.dialog_gotit)) { dialog, _ -> irTienda(context) }
            builder.setNegativeButton(context.getString(R.string.dialog_cancel)) { dialog, _ -> dialog.cancel() }
            builder.show()
            // Tapping the image opens the store without dismissing the dialog.
            val imageView = dialogView.findViewById<View>(es.pelvifen.creativitybasic.R.id.imageView1) as ImageView
            imageView.setOnClickListener { irTienda(context) }
        }
    }

    /**
     * Same upsell flow as displayCreativityProAd, but the dialog shows the plain message text
     * instead of a custom view.
     */
    fun displaySimpleCreativityProAd(context: Context, message:String) {
        if (!Limits.PRO_VERSION) {
            val builder: AlertDialog.Builder

            builder = AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
            builder.setTitle(R.string.get_creativity_pro)

            builder.setMessage(message)

            builder.setNegativeButton(context.getString(R.string.dialog_cancel)) { dialog, _ -> dialog.cancel() }
            builder.setPositiveButton(context.getString(R.string.dialog_gotit)) { dialog, _ -> irTienda(context); dialog.cancel() }
            builder.show()
        }
    }

    //Inicia activity tienda
    fun irTienda(context: Context) {
        //Ir a Play Store Listing
        try {
            // If no installed app can handle the market URI, startActivity throws
            // ActivityNotFoundException and the user gets a toast instead.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=es.pelvifen.creativity")
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.cant_open_store, Toast.LENGTH_SHORT).show()
        }

    }

    const val BANNER_FRECUENCY = 2
    /**
     * The counter must be strictly greater than this value before an interstitial is built.
     */
    const val INTERSTITIAL_FRECUENCY = 4

}
