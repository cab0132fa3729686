package es.pelvifen.creativity.utils.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import es.pelvifen.creativity.R
import es.pelvifen.creativity.utils.datafiles.Techniques

object CustomAnimations {

	/**
	 * Read when changeIcon posts the swap, so each layoutFadeOut's post calls its own listener,
	 * even within 100 ms of another. Calling changeIcon first throws, as it is unset.
	 */
	internal lateinit var mListener: () -> Unit
	val FADE_DURATION = 100L

	/**
	 * Changes tech icon
	 * 1st part
	 */

	fun layoutFadeOut(view: ImageView, newTech: Techniques, listener: () -> Unit) {

		mListener = listener

		val op = AlphaAnimation(1f, 0f)
		op.duration = FADE_DURATION
		op.fillAfter = true

		// The icon swap is posted to run once the 100 ms fade-out has finished.
		changeIcon(view, newTech)
		view.startAnimation(op)
	}

	/**
	 * Changes tech icon
	 * 2nd part
	 */

	fun changeIcon(view: ImageView, newTech: Techniques) {

		val listener = mListener
		// Handler() binds to the calling thread's Looper, so this must run on the main thread.
		Handler().postDelayed({
			view.setImageResource(Techniques.getTecIcon(newTech))
			layoutFadeIn(view)
			listener()
		}, FADE_DURATION)

	}

	/**
	 * Changes tech icon
	 * 3rd part
	 */

	fun layoutFadeIn(view: ImageView) {
		val op = AlphaAnimation(0f, 1f)
		// The fade-in starts 5 ms late, so it ends 105 ms after the swap.
		op.startOffset = 5
		op.duration = FADE_DURATION
		op.fillAfter = true
		view.startAnimation(op)
	}

	/**
	 * Translate dashboard into view
	 */

	fun showDashboardView(view: View, listener: () -> Unit) {

		// Starts one full width to the right; before layout the width is 0 and nothing moves.
		val animator = ObjectAnimator.ofFloat(view,
				View.TRANSLATION_X, view.width.toFloat(), 0f)
		animator.duration = 200
		animator.interpolator = DecelerateInterpolator()
		animator.addListener(object : AnimatorListenerAdapter() {
			override fun onAnimationEnd(animation: Animator) {
				listener()
			}
		})
		animator.start()

	}

	/**
	 * Translate dashboard out of view
	 */

	fun hideDashboardView(view: View, listener: () -> Unit) {
		val animator = ObjectAnimator.ofFloat(view,
				View.TRANSLATION_X, 0f, view.width.toFloat())
		animator.duration = 200
		animator.addListener(object : AnimatorListenerAdapter() {
			override fun onAnimationEnd(animation: Animator) {
				listener()
			}
		})
		animator.start()
	}

	/**
	 * Animate recyclers files
	 */

	fun recyclerFilesAnimation(view: RecyclerView) {
		view.layoutAnimation = AnimationUtils.loadLayoutAnimation(view.context, R.anim.layout_animation_fall_down)

		// Rebinding the rows lets the fall-down animation play on the next layout; the adapter
		// must already be set.
		view.adapter!!.notifyDataSetChanged()
		view.scheduleLayoutAnimation()
	}

}
