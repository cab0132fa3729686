/*
 * Holds the attached view between attachView and detachView; mView and context are null while no
 * view is attached.
 */
package es.pelvifen.creativity.base

import android.content.Context

open class BasePresenter<V: BaseActivity> : PresenterContract<V> {

    var mView: V? = null
        protected set

    val context: Context?
        get() = mView?.context

    override fun attachView(view: V) {
        mView = view 
    }

    override fun detachView() {
        mView = null
    }

}
