/*
 * Dims or restores an ImageView by animation; a flag makes repeated calls for the current state do
 * nothing.
 */
package es.pelvifen.creativity.utils.views

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AlphaAnimation
import android.widget.ImageView

class AlphaAnimatedImage(context: Context?, attrs: AttributeSet?): ImageView(context, attrs) {

	private var mStatusOn = true

	fun turnOff() {
		if(mStatusOn) {
			alpha = 1f

			// Dims to 30% in 1 ms, held by fillAfter.
			val anim = AlphaAnimation(1f, 0.3f)
			anim.fillAfter = true
			anim.duration = 1
			startAnimation(anim)

			mStatusOn = false
		}
	}

	fun turnOn() {
		if(!mStatusOn){
			alpha = 1f

			// Restores from 30% over 300 ms.
			val anim = AlphaAnimation(0.3f, 1f)
			anim.fillAfter = true
			anim.duration = 300
			startAnimation(anim)

			mStatusOn = true
		}
	}

}
