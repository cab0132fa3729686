/*
 * A presenter binds one view of a BaseActivity subtype, then releases it.
 */
package es.pelvifen.creativity.base

interface PresenterContract<V: BaseActivity> {
    fun attachView(view: V)
    fun detachView()
}
