/*
 * Handles the result of a write by refreshing the file. On success it updates the modification
 * date, then reloads the data and passes it to ideaAddedSuccess; an error at any step calls
 * endLoadingWithError.
 */
package es.pelvifen.creativity.base

import es.pelvifen.creativity.utils.constants.ErrorTypes
import es.pelvifen.creativity.utils.datafiles.CloudOperations

internal class ChangeYourWordsCallback (val presenter: TechBasePresenter): (ErrorTypes?) -> Unit {
    override fun invoke(error: ErrorTypes?) {
        if(error != null){
            presenter.endLoadingWithError()
        } else{
            CloudOperations.updateModificationDate(presenter.mCreatorUID,presenter.mLastSavedFileData.databaseKey){ updateError ->
                if(updateError == null){
                    CloudOperations.reloadData(presenter.mCreatorUID,presenter.mLastSavedFileData.databaseKey){ data, reloadError ->
                        if(data != null && reloadError == null){
                            presenter.ideaAddedSuccess(data)
                        } else{
                            presenter.endLoadingWithError()
                        }
                    }
                } else{
                    presenter.endLoadingWithError()
                }
            }
        }
        // Runs on every call, after the error branch too, so the flag is set even when the write
        // failed.
        presenter.mSendIdeaSuccess = true
    }
}
