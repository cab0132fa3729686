/*
 * Applies a guest lookup result to a collaborative file's guest list and pushes the change to the
 * cloud. On success it edits the presenter's list and writes it to the file's database entry
 * through CloudOperations. Only once that write succeeds does it update the invited user's
 * invitations, with each step running inside the previous step's completion callback. Failures
 * hide the progress dialog and show an error dialog, and a failed lookup offers to register the
 * email.
 */
package es.pelvifen.creativity.base

import com.google.firebase.auth.FirebaseAuth
import es.pelvifen.creativity.R
import es.pelvifen.creativity.utils.constants.Endpoints
import es.pelvifen.creativity.utils.constants.ErrorTypes
import es.pelvifen.creativity.utils.datafiles.CloudOperations
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.views.emailToRegisterDialog
import es.pelvifen.creativity.utils.views.simpleOkDialog

/**
 * Used as a function value; add chooses between inviting and removing the given email.
 */
internal class ModifyGuestsCallback(val presenter: TechBasePresenter,
                                    val add: Boolean,
                                    val email: String):
        (Boolean, String, String, ErrorTypes?) -> Unit {

    override fun invoke(success: Boolean,
                        invitedUID: String,
                        token: String,
                        errorType: ErrorTypes?) {
        if(success) {
            // list is the presenter's own list rather than a copy, so the edits below change
            // presenter state before the cloud write.
            val list = presenter.mGuestsList
            // The contains checks keep the list free of duplicates and make a repeated add or
            // remove a local no-op.
            if (add && !list.contains(email)) {
                list.add(email)
            }
            if (!add && list.contains(email)) {
                list.removeAll(GuestEmailFilter(email))
            }
            CloudOperations.updateGuestsToCollaborativeFile(presenter.mLastSavedFileData.databaseKey, list) { _, updateError ->
                if (updateError != null) {
                    presenter.mView?.dialog?.hide()
                    presenter.mView?.let {
                        it.simpleOkDialog(
                                presenter.mView!!.getString(R.string.error_conecting_dialog_title),
                                presenter.mView!!.getString(R.string.guest_error_dialog_text))
                    }
                } else {
                    val autorDisplayName: String = FirebaseAuth.getInstance()?.currentUser?.displayName ?: ""
                    var invitationText =
                            presenter.mView?.getString(R.string.collaboration_notification_text,
                                                       Techniques.getTecName(presenter.mView!!.context, presenter.mTechName),
                                                       autorDisplayName)?:""
                    // An empty token gives INVITATION_NOT_LOGGED even when removing, a non-empty
                    // token with add false gives INVITATION_REMOVED_TO_COLLABORATE, and otherwise
                    // the localized notification naming the technique and author is kept, which is
                    // an empty string when there is no view.
                    if(token.isEmpty()){
                        invitationText = Endpoints.INVITATION_NOT_LOGGED
                    }
                    else if(!add){
                        invitationText = Endpoints.INVITATION_REMOVED_TO_COLLABORATE
                    }
                    CloudOperations.updateInvitationsInGuestUser(
                            invitedUID,
                            presenter.mLastSavedFileData.databaseKey,
                            invitationText){
                        presenter.mView?.dialog?.hide()
                        if(errorType != null) {
                            presenter.mView?.let {
                                it.simpleOkDialog(
                                        presenter.mView!!.getString(R.string.error_conecting_dialog_title),
                                        presenter.mView!!.getString(R.string.guest_error_dialog_text))
                            }
                            presenter.mView?.dialog?.hide()
                        }
                        else{
                            // Replaces the presenter's list with a fresh copy of list, so the
                            // presenter no longer shares that instance.
                            presenter.mGuestsList = ArrayList<String>()
                            presenter.mGuestsList.addAll(list)
                            presenter.mView?.let {
                                it.simpleOkDialog(
                                        presenter.mView!!.getString(R.string.guests_added_title),
                                        presenter.mView!!.getString(R.string.guests_added))
                            }
                        }
                    }
                }
            }
        }
        else{
            // When the lookup fails, the email is offered for registration instead of being
            // invited.
            presenter.mView?.dialog?.hide()
            presenter.mView?.let {
                it.emailToRegisterDialog(email)
            }
        }
        // This check runs after either branch, independent of the asynchronous cloud callbacks
        // above, which may still be pending.
        if(errorType != null){
            presenter.mView?.let {
                it.simpleOkDialog(
                        presenter.mView!!.getString(R.string.error_conecting_dialog_title),
                        presenter.mView!!.getString(R.string.guest_error_dialog_text))
            }
            presenter.mView?.dialog?.hide()
        }
    }
}
