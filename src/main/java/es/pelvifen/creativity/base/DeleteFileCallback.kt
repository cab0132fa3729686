/*
 * Reacts to a delete result with a snackbar; on success it also calls salir after 500 ms, posted
 * through a Handler on the current thread's looper.
 */
package es.pelvifen.creativity.base

import android.os.Handler
import es.pelvifen.creativity.utils.constants.SnackText

internal class DeleteFileCallback (val  presenter: TechBasePresenter): (Boolean) -> Unit{
    override fun invoke(success: Boolean) {
        if(success) {
            presenter.mView?.showSnackBar(SnackText.FILE_DELETED)
            Handler().postDelayed({
                presenter.mView?.salir()
            },500L)
        } else{
            presenter.mView?.showSnackBar(SnackText.FILE_NOT_DELETED)
        }
    }
}
