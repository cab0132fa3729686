/*
 * Adds an idea to a collaborate file once file data has been fetched, then chains three
 * CloudOperations calls: add the idea, update the modification date, reload the data. Each step
 * runs only if the one before reported no error. Any failure ends in endLoadingWithError, and a
 * successful reload hands the fresh data to ideaAddedSuccess. Every call uses the presenter's
 * mCreatorUID and the database key of mLastSavedFileData.
 */
package es.pelvifen.creativity.base

import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.constants.ErrorTypes
import es.pelvifen.creativity.utils.datafiles.CloudOperations

internal class AddCollaboratingIdeaCallback(val presenter: TechBasePresenter, val idea: Any): (FileData?, ErrorTypes?) -> Unit {
    override fun invoke(data: FileData?, error: ErrorTypes?) {
        // Both a non-null FileData and a null error are required, since data.ideas feeds
        // getNextIdea.
        if(data != null && error == null){
            CloudOperations.addIdeaToCollaborateFile(
                presenter.mCreatorUID,
                presenter.mLastSavedFileData.databaseKey,
                presenter.getNextIdea(idea,data.ideas)) { addError ->
                if (addError == null) {
                    CloudOperations.updateModificationDate(
                        presenter.mCreatorUID,
                        presenter.mLastSavedFileData.databaseKey) {
                        if (it == null) {
                            CloudOperations.reloadData(
                                presenter.mCreatorUID,
                                presenter.mLastSavedFileData.databaseKey) {reloadedData, reloadError ->
                                if (reloadedData != null && reloadError == null) {
                                    presenter.ideaAddedSuccess(reloadedData)
                                } else {
                                    presenter.endLoadingWithError()
                                }
                            }
                        } else {
                            presenter.endLoadingWithError()
                        }
                    }
                } else {
                    presenter.endLoadingWithError()
                }
                // Set inside the add callback whatever addError was, without waiting on the date
                // and reload steps.
                presenter.mSendIdeaSuccess = true
            }
        } else {
            presenter.endLoadingWithError()
        }
    }
}
