/*
 * Text view that sets a Lato Regular typeface from assets when constructed.
 */
package es.pelvifen.creativity.utils.views

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

class CustomFontRegular(context: Context?, attrs: AttributeSet?): AppCompatTextView(context, attrs) {

	init {
		// Each instance reads the font file again.
		typeface = Typeface.createFromAsset(getContext().assets, "fonts/Lato-Regular.ttf")
	}

}
