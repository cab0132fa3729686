/*
 * Locks or unlocks screen rotation; both calls cast the context to Activity, so any other context
 * throws.
 */
package es.pelvifen.creativity.utils.views

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo

object Rotate {

	fun stopRotate(context: Context) {
		(context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
	}

	fun startRotate(context: Context) {
		(context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
		// The second assignment wins, so the sensor chooses the orientation.
		context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
	}

}
