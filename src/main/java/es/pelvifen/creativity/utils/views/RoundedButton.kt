/*
 * Button using Lato Regular whose background stroke colour can be set at runtime when that
 * background is a GradientDrawable.
 */
package es.pelvifen.creativity.utils.views

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

class RoundedButton(context: Context?, attrs: AttributeSet?): AppCompatButton(context, attrs) {

	init {
		typeface = Typeface.createFromAsset(getContext().assets, "fonts/Lato-Regular.ttf")
	}

	fun setBorderColor(color: Int) {
		// Mutated so a drawable resource shared with other buttons keeps its own stroke
		val ib = background?.mutate()
		if (ib is GradientDrawable) {
			try {
				// Draws a 5-pixel stroke; color is a colour resource id, not a colour value, and a
				// NoSuchMethodError is swallowed.
				ib.setStroke(5, ContextCompat.getColorStateList(context, color))
			} catch (ignored: NoSuchMethodError) {
			}

		}
	}

}
