/*
 * Saves an edited idea to a collaborate file once the idea's key there has been looked up. An
 * empty key sends the idea through addIdeaToCollaborateFile, and any other key through
 * updateIdeaInCollaborateFile under that key. Both branches then update the modification date and
 * reload the data, each step running only after the previous one reported no error. A reload with
 * data and no error goes to ideaAddedSuccess; every failure, including a key lookup error, goes to
 * endLoadingWithError.
 */
package es.pelvifen.creativity.base

import es.pelvifen.creativity.utils.constants.ErrorTypes
import es.pelvifen.creativity.utils.datafiles.CloudOperations

internal class EditCollaboratingIdeaCallback (val presenter: TechBasePresenter, val idea: Any?): (String, ErrorTypes?) -> Unit{

    override fun invoke(collaboratingFileKey: String, keyError: ErrorTypes?) {
        // If the lookup failed, the key is not used at all, even when it is non-empty.
        if (keyError == null) {
            // An empty key means the idea is not in the collaborate file yet
            if (collaboratingFileKey.isEmpty()) {
                // The idea is written as given, possibly null, with no getNextIdea step.
                CloudOperations.addIdeaToCollaborateFile(
                    presenter.mCreatorUID,
                    presenter.mLastSavedFileData.databaseKey,
                    idea) { writeError ->
                    if(writeError == null){
                        CloudOperations.updateModificationDate(
                            presenter.mCreatorUID,
                            presenter.mLastSavedFileData.databaseKey) { dateError ->
                            if(dateError == null){
                                CloudOperations.reloadData(
                                    presenter.mCreatorUID,
                                    presenter.mLastSavedFileData.databaseKey) { data, reloadError ->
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
                    } else{
                        presenter.endLoadingWithError()
                    }

                    // Set once the add write reports, whether it failed or not.
                    presenter.mSendIdeaSuccess = true
                }
            } else {
                // The looked-up key tells the update which entry of the collaborate file to write.
                CloudOperations.updateIdeaInCollaborateFile(
                    presenter.mCreatorUID,
                    presenter.mLastSavedFileData.databaseKey,
                    collaboratingFileKey,
                    idea) { writeError ->
                    if(writeError == null) {
                        CloudOperations.updateModificationDate(
                            presenter.mCreatorUID,
                            presenter.mLastSavedFileData.databaseKey
                        ) { dateError ->
                            if(dateError == null){
                                CloudOperations.reloadData(
                                    presenter.mCreatorUID,
                                    presenter.mLastSavedFileData.databaseKey
                                ){ data, reloadError ->
                                    if(data != null && reloadError == null){
                                        presenter.ideaAddedSuccess(data)
                                    } else{
                                        presenter.endLoadingWithError()
                                    }
                                }
                            }
                            else{
                                presenter.endLoadingWithError()
                            }
                        }
                    } else{
                        presenter.endLoadingWithError()
                    }
                    // As in the add branch, set after the update write reports, regardless of
                    // writeError.
                    presenter.mSendIdeaSuccess = true
                }
            }
        } else {
            presenter.endLoadingWithError()
        }
    }
}
