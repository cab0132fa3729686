/*
 * Reacts to the outcome of saving a technique file. On success it shows a snackbar, rebuilds the
 * presenter's last-saved snapshot from its current fields, clears temporary preferences data and
 * marks the file saved, optionally navigating to the file list. On failure it only shows an error
 * snackbar.
 */
package es.pelvifen.creativity.base

import android.os.Handler
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.datafiles.Techniques

internal class SaveFileCallback(val presenter: TechBasePresenter):
        (Boolean, Boolean) -> Unit {

    override fun invoke(success: Boolean, goToList: Boolean) {
        if (success) {
            presenter.mView?.showSnackBar(SnackText.FILE_SAVED)
            //Update the LastSavedFileData
            presenter.mLastSavedFileData = FileData(
                    presenter.mLastSavedFileData.app,
                    Techniques.getKeyByTechnique(presenter.mTechName),
                    presenter.mFileName,
                    presenter.mTopic,
                    presenter.mYourWords,
                    presenter.getIdeasList(),
                    presenter.mSavingDate,
                    presenter.mLastSavedFileData.onlinemodified,
                    presenter.mLastSavedFileData.creationdate,
                    presenter.mLastSavedFileData.databaseKey)
            // Cleared only after success, so a failed save leaves temporalData untouched.
            AppData.prefs?.temporalData = ""
            if(goToList){
                presenter.guardado = true
                // Navigation runs 500 ms later on the calling thread's looper, after guardado has
                // already been set.
                Handler().postDelayed({
                    presenter.mView?.goToFileList()
                }, 500)
            }
            else{
                presenter.guardado = true
            }
        } else {
            presenter.mView?.showSnackBar(SnackText.ERROR_SAVING)
        }
    }
}
