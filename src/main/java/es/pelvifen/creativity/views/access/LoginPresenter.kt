/*
 * Drives the login and account screen through Firebase Authentication: email registration and
 * sign-in, Google sign-in, password reset, name and email changes, the sync preference and account
 * removal. initPresenter must run first, since it sets mAuth and tells the view whether a user is
 * already signed in, and doLogin does nothing until then. Most operations start an asynchronous
 * Firebase task. Its completion listener reports a LoginResponse to the view and, where user data
 * changed, writes it to the cloud database through CloudOperations. Email sign-in also starts a
 * timeout coroutine, which shares the mLoginResponseReceived flag with the sign-in listener.
 */
package es.pelvifen.creativity.views.access

import android.os.Handler
import android.util.Log

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.base.BasePresenter
import es.pelvifen.creativity.utils.common.Analytics
import es.pelvifen.creativity.utils.constants.DatabaseKeys
import es.pelvifen.creativity.utils.constants.LoginResponse
import es.pelvifen.creativity.utils.datafiles.CloudOperations
import es.pelvifen.creativity.utils.views.CustomFontBold
import es.pelvifen.creativity.utils.views.CustomFontRegular

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class LoginPresenter : BasePresenter<LoginActivity>() {

    /**
     * Null until initPresenter runs. Methods reach it through safe calls, so before that they do
     * nothing. Several later methods call FirebaseAuth.getInstance() directly instead.
     */
    private var mAuth: FirebaseAuth? = null
    /**
     * Set false when an email sign-in starts and true when its completion listener runs, whatever
     * the outcome, and read by the timeout coroutine. The activity-bound listener and the
     * Dispatchers.Main coroutine both run on the main thread, so reads and writes happen on one
     * thread.
     */
    var mLoginResponseReceived = false
    /**
     * Holds only the most recent login timeout job, so the next attempt can cancel it.
     */
    private var mTimer: Job? = null
    var mRegistering = false

    /**
     * Milliseconds to wait for an email sign-in result: 15000 ms is 15 seconds.
     */
    val LOGIN_TIMEOUT = 15000L

    fun initPresenter() {
        mAuth = FirebaseAuth.getInstance()

        val currentUser = mAuth?.currentUser
        currentUser?.email?.let {
            Log.d("login", it)
        }

        // Passes true when Firebase already has a signed-in user, false otherwise.
        mView?.setupViews(mAuth?.currentUser!=null)

    }

    /**
     * Looks for a substring match among the current user's provider ids. Returns false when there
     * is no user or mAuth is still null.
     */
    fun isGoogleProvider() : Boolean {
        mAuth?.currentUser?.providers?.forEach {
            if(it.contains("google.com"))
                return true
        }
        return false
    }

    /**
     * A missing user, name or email each becomes an empty string, so the pair never holds null.
     */
    fun getUserData(): Pair<String, String> {

        val userName = mAuth?.currentUser?.displayName ?: ""
        val userEmail = mAuth?.currentUser?.email ?: ""

        return Pair(userName, userEmail)

    }

    /**
     * Requires an attached view, since mView!! throws otherwise. The view hears of success only
     * after both account creation and the display-name update succeed. A collision exception on
     * creation maps to EMAIL_ALREADY_EXITS, and any other failure maps to CANT_REGISTER.
     */
    fun doRegister(name: String, email: String, password: String) {

        val task = mAuth?.createUserWithEmailAndPassword(email, password)
        task?.addOnCompleteListener(mView!!.activity) { task ->
            if (task.isSuccessful()) {
                // Sign in success, update UI with the signed-in user's information
                Log.d("users", "createUserWithEmail:success")
                val user = mAuth?.currentUser
                val profileUpdates = UserProfileChangeRequest.Builder()
                    .setDisplayName(name)
                    .build()
                val task = user?.updateProfile(profileUpdates)
                task?.addOnCompleteListener {
                    if (it.isSuccessful) {
                        mView?.registerSuccess()
                        // The database entry is only created when the display name was saved.
                        if (user != null) {
                            CloudOperations.createUserInDatabase(user.email, name)
                        }
                    }
                    else {
                        // The account already exists at this point: it is removed again, so
                        // CANT_REGISTER holds and a retry with the same email can register.
                        user?.delete()
                        mView?.setRegisterMessage(LoginResponse.CANT_REGISTER)
                    }
                }
            } else {
                // If sign in fails, display a message to the user.
                Log.w("users", "createUserWithEmail:failure", task.exception)
                if(task.exception is FirebaseAuthUserCollisionException) {
                    mView?.setRegisterMessage(LoginResponse.EMAIL_ALREADY_EXITS)
                }
                else {
                    mView?.setRegisterMessage(LoginResponse.CANT_REGISTER)
                }
            }
        }
    }

    /**
     * Returns without a request or a timer unless mAuth is set and a view is attached. On success
     * it writes an empty string under NOTIFICATION_TOKENS and leaves the screen with
     * onBackPressed. Network and unrecognised errors give CANT_LOGIN, an unknown user gives
     * EMAIL_NOT_EXITS, and bad credentials give INCORRECT_PASSWORD.
     */
    fun doLogin(email: String, password: String) {
        if (mAuth != null && mView != null) {
            mLoginResponseReceived = false
            val task = mAuth?.signInWithEmailAndPassword(email, password)
            task?.addOnCompleteListener(mView!!.activity) { task ->
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d("users", "signInWithEmail:success")
                    CloudOperations.updateUserData(DatabaseKeys.NOTIFICATION_TOKENS, "")
                    mView?.onBackPressed()
                } else {
                    // If sign in fails, display a message to the user.
                    Log.w("users", "signInWithEmail:failure", task.exception)
                    if (task.exception is FirebaseNetworkException) {
                        mView?.setLoginMessage(LoginResponse.CANT_LOGIN)
                    } else if(task.exception is FirebaseAuthInvalidUserException) {
                        mView?.setLoginMessage(LoginResponse.EMAIL_NOT_EXITS)
                    } else if (task.exception is FirebaseAuthInvalidCredentialsException){
                        mView?.setLoginMessage(LoginResponse.INCORRECT_PASSWORD)
                    } else {
                        mView?.setLoginMessage(LoginResponse.CANT_LOGIN)
                    }

                }
                // Set after either branch, so the timeout treats any answer, success or failure,
                // as received.
                mLoginResponseReceived = true
            }
            // Example: a result arriving at 3 s sets the flag long before the check at 15 s, so no
            // timeout message appears.
            startTime()
        }
    }

    // Shows a login error if no login response has arrived after LOGIN_TIMEOUT
    fun startTime() {
        // A new attempt cancels the previous timer, so only the last one can fire: after
        // LOGIN_TIMEOUT it checks the flag on the main thread and shows CANT_LOGIN only if no
        // completion listener has run since doLogin reset the flag.
        mTimer?.cancel()
        mTimer = GlobalScope.launch(Dispatchers.Main) {
            // The blocking sleep runs on the IO dispatcher while the launched coroutine suspends
            // in await, so the main thread is not held for the 15 seconds.
            val bgTask = async(Dispatchers.IO) {
                Thread.sleep(LOGIN_TIMEOUT)
                true
            }
            val timeCompleted = bgTask.await()
            if (timeCompleted) {
                if (!mLoginResponseReceived) {
                    mView?.setLoginMessage(LoginResponse.CANT_LOGIN)
                    mLoginResponseReceived = false
                }
            }
        }
    }

    fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        // acct.id must be non-null, as the !! here throws otherwise. Unlike doLogin, no timeout
        // timer is started for this sign-in.
        Log.d("users", "firebaseAuthWithGoogle:" + acct.id!!)
        if(mView!=null) {
            // Only the ID token builds the credential; the access token argument is null.
            val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
            val task = mAuth?.signInWithCredential(credential)
            task?.addOnCompleteListener(mView!!.activity) { task ->
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d("users", "signInWithCredential:success")
                    val user = mAuth?.currentUser
                    // On success the user's email and display name are copied to the database, and
                    // an empty string is written under NOTIFICATION_TOKENS.
                    user?.let {
                        CloudOperations.updateUserData(DatabaseKeys.EMAIL, it.email)
                        CloudOperations.updateUserData(DatabaseKeys.NAME, it.displayName)
                        CloudOperations.updateUserData(DatabaseKeys.NOTIFICATION_TOKENS, "")
                    }
                    mView?.onBackPressed()
                } else {
                    // If sign in fails, display a message to the user.
                    Log.w("users", "signInWithCredential:failure", task.exception)
                    mView?.setLoginMessage(LoginResponse.CANT_LOGIN)
                }
            }
        }
    }

    /**
     * An empty argument falls back to the signed-in user's address. If neither gives an address,
     * no email is sent and the view gets no message.
     */
    fun resetPassword(email : String) {
        var emailAddress : String = email

        if(emailAddress.isEmpty()) {
            emailAddress = mAuth?.currentUser?.email ?: ""
        }

        if(emailAddress.isNotEmpty()) {
            val auth = FirebaseAuth.getInstance()
            auth.sendPasswordResetEmail(emailAddress)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Log.d("users", "Email sent.")
                        mView?.setLoginMessage(LoginResponse.CHANGE_PASSWORD_EMAIL_SENT)
                        if (mView != null) {
                            // The event name depends on the original argument: empty means the
                            // current user's own address was used (change_password), otherwise the
                            // caller supplied one (forgot_password).
                            Analytics.sendAccountEvent(mView!!.context, if (email.isEmpty()) "change_password" else "forgot_password")
                        }
                    } else {
                        if(task.exception is FirebaseAuthInvalidUserException) {
                            mView?.setLoginMessage(LoginResponse.EMAIL_NOT_EXITS)
                        }
                        else {
                            mView?.setLoginMessage(LoginResponse.CANT_CHANGE_PASSWORD)
                        }
                    }

                    // Runs 200 ms after the result in both branches. The Handler binds to the
                    // listener's thread, which for a Task listener registered without an executor
                    // is the main thread.
                    Handler().postDelayed({
                        mView?.setResetPasswordView()
                    }, 200)
                }
        }

    }


    /**
     * Does nothing if no user is signed in. On success the new name goes to the database and to
     * the data_user_name label. On failure the label keeps its old text, and changeEditNameImage
     * runs in either case.
     */
    fun changeUserName(newName : String) {

        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser

        val profileUpdates = UserProfileChangeRequest.Builder()
            .setDisplayName(newName)
            .build()
        val task = user?.updateProfile(profileUpdates)
        task?.addOnCompleteListener {
            if (it.isSuccessful) {
                Log.d("users", "User profile updated.")
                CloudOperations.updateUserData(DatabaseKeys.NAME, newName)
                mView?.findViewById<CustomFontBold>(R.id.data_user_name)?.setText(newName)
                if (mView != null) {
                    Analytics.sendAccountEvent(mView!!.context, "name_changed")
                }
            }
            else {
                mView?.setLoginMessage(LoginResponse.COULD_NOT_MAKE_CHANGES)
            }

            mView?.changeEditNameImage()
        }
    }

    /**
     * An empty email is ignored without a message. Firebase may refuse the change for a stale
     * session (NEED_RECENT_LOGIN) or an address already in use (EMAIL_ALREADY_EXITS). Success
     * updates the database and the data_user_email label.
     */
    fun changeUserEmail(newEmail : String) {
        if(newEmail.isNotEmpty()) {
            val auth = FirebaseAuth.getInstance()
            val user = auth.currentUser
            val task = user?.updateEmail(newEmail)
            task?.addOnCompleteListener {
                if (it.isSuccessful) {
                    Log.d("users", "User email updated.")
                    CloudOperations.updateUserData(DatabaseKeys.EMAIL, newEmail)
                    mView?.findViewById<CustomFontRegular>(R.id.data_user_email)?.setText(newEmail)
                }
                else {
                    if (it.exception is FirebaseAuthRecentLoginRequiredException) {
                        mView?.setLoginMessage(LoginResponse.NEED_RECENT_LOGIN)
                    }
                    else if (it.exception is FirebaseAuthUserCollisionException)
                        mView?.setLoginMessage(LoginResponse.EMAIL_ALREADY_EXITS)
                    else {
                        mView?.setLoginMessage(LoginResponse.COULD_NOT_MAKE_CHANGES)
                    }
                }

            }
        }

    }


    /**
     * The local write is skipped when AppData.prefs is null, but the cloud write still goes ahead.
     */
    fun changeAutomaticSync(checked : Boolean) {
        AppData.prefs?.syncAutomatic = checked
        CloudOperations.updateUserData(DatabaseKeys.SYNC_AUTOMATIC, checked)
    }

    /**
     * The uid is captured before anything is removed and passed to the data deletion. The Auth
     * account is deleted only when that callback reports success, so a failed database step leaves
     * the login intact and shows CANT_REMOVE_USER_NOW.
     */
    fun deleteAccount() {

        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        val userID = user?.uid

        // Reassigned here so the callback has an instance even if initPresenter never ran.
        mAuth = FirebaseAuth.getInstance()

        CloudOperations.deleteUserData(DatabaseKeys.ACCOUNT_STATUS, "account_deleted", userID) { deleted ->
            if(deleted) {
                val currentUser = mAuth?.currentUser
                val task = currentUser?.delete()
                task?.addOnCompleteListener {
                    if (it.isSuccessful) {
                        Log.d("users", "User account deleted.")
                        mView?.onBackPressed()
                    } else {
                        // Firebase can refuse account deletion when the last sign-in is not
                        // recent. That case is reported as NEED_RECENT_LOGIN, and every other
                        // failure as CANT_REMOVE_USER_NOW.
                        if (it.exception is FirebaseAuthRecentLoginRequiredException) {
                            mView?.setLoginMessage(LoginResponse.NEED_RECENT_LOGIN)
                        } else
                            mView?.setLoginMessage(LoginResponse.CANT_REMOVE_USER_NOW)
                    }
                }
            }
            else {
                mView?.setLoginMessage(LoginResponse.CANT_REMOVE_USER_NOW)
            }
        }

    }

}
