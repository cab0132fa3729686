/*
 * Shows an account screen with one of three panels: login, registration, or the signed-in user's
 * data. It sends user actions to a LoginPresenter that is carried across configuration changes.
 * setupViews picks the panel from the login state and the presenter's mRegistering flag, then
 * wires that panel's listeners. The presenter reports results back through setLoginMessage,
 * setRegisterMessage and registerSuccess. Google sign-in uses request code 2 to log in and request
 * code 3 to re-authenticate before deleting the account, while e-mail accounts re-authenticate
 * through a password dialog; the presenter must be attached in onCreate before any listener runs.
 */
package es.pelvifen.creativity.views.access

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.GoogleAuthProvider

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.BaseActivity
import es.pelvifen.creativity.utils.common.Analytics
import es.pelvifen.creativity.utils.common.WordOperations
import es.pelvifen.creativity.utils.constants.BasicProText
import es.pelvifen.creativity.utils.constants.DatabaseKeys
import es.pelvifen.creativity.utils.constants.LoginResponse
import es.pelvifen.creativity.utils.datafiles.CloudOperations
import es.pelvifen.creativity.utils.views.CustomAnimations

import kotlinx.android.synthetic.main.user_access_activity.*

class LoginActivity : BaseActivity() {


    // Assigned only in attachPresenter, so any access before onCreate reaches that call throws
    // UninitializedPropertyAccessException.
    private lateinit var mPresenter: LoginPresenter

    ////////////////////////////////////////// CREATE ACTIVITY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_access_activity)
        setStatusBarWhiteStyle()
        // Runs after setContentView, so any view access the presenter triggers finds the inflated
        // layout.
        attachPresenter()
    }

    ////////////////////////////////////////////// CREATE ACTIVITY


    ////////////////////////////////////////////////////// PRESENTER

    override fun attachPresenter() {
        // A non-null value is the presenter returned by onRetainCustomNonConfigurationInstance of
        // the previous instance, for example after a rotation, so its state such as mRegistering
        // survives. Both branches attach this new activity and call initPresenter again.
        if (lastCustomNonConfigurationInstance == null) {
            mPresenter = LoginPresenter()
            mPresenter.attachView(this)
            mPresenter.initPresenter()
        } else {
            mPresenter = lastCustomNonConfigurationInstance as LoginPresenter
            mPresenter.attachView(this)
            mPresenter.initPresenter()
        }
    }


    // Chooses the panel in this order: the data panel if isLogged, otherwise the register panel if
    // mRegistering is set, otherwise the login panel. Each call sets the click listeners again,
    // and setOnClickListener replaces whatever listener a view had before.
    fun setupViews(isLogged: Boolean) {

        if (isLogged) {

            account_title_text.text = getString(R.string.my_data_title)
            // Destructures the presenter's user data into a name and an e-mail, in that order.
            val (userName, userEmail) = mPresenter.getUserData()
            data_user_name.text = userName
            data_user_email.text = userEmail
            my_data_layout.visibility = View.VISIBLE
            login_layout.visibility = View.INVISIBLE
            register_layout.visibility = View.INVISIBLE

            changeEditNameImage()

            // Google accounts have no app password here, so the change-password link is replaced
            // by an informational text.
            if (mPresenter.isGoogleProvider()) {
                change_password.text = getString(R.string.using_google_data)
            } else {
                setResetPasswordView()
            }

            logout_button.setOnClickListener {
                // Marks the notification tokens with "REMOVE". signOut runs 200 ms later on the
                // main thread, so this update is issued while the user is still signed in.
                CloudOperations.updateUserData(DatabaseKeys.NOTIFICATION_TOKENS, "REMOVE")
                Handler().postDelayed({
                    FirebaseAuth.getInstance().signOut()
                    Analytics.sendAccountEvent(this, "logout")
                    // The register panel is not visible in this state, so onBackPressed takes its
                    // finishing branch and returns RESULT_OK.
                    onBackPressed()
                }, 200)
            }

            delete_account.setOnClickListener {


                val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                builder.setTitle(getString(R.string.user_data_delete_account_dialog_title))
                builder.setMessage(getString(R.string.user_data_delete_account_dialog_message))

                // The roles are swapped: the positive button only cancels, and the destructive
                // delete action sits on the negative button.
                builder.setPositiveButton(
                    getString(R.string.dialog_cancel)
                ) { dialog, _ -> dialog.cancel() }

                builder.setNegativeButton(
                    getString(R.string.user_data_delete_account_dialog)
                ) { dialog, _ ->
                    dialog.cancel()
                    deleteForProvider()
                }

                builder.show()

            }
            // Every time the data panel is built, the notification tokens field is updated with an
            // empty value, in contrast to the "REMOVE" value written on logout.
            CloudOperations.updateUserData(DatabaseKeys.NOTIFICATION_TOKENS, "")
            Analytics.sendAccountEvent(this, "user_data")

        } else {

            // mRegistering lives in the retained presenter, so a rotation during registration
            // reopens the register panel instead of the login panel.
            if (mPresenter.mRegistering) {
                my_data_layout.visibility = View.INVISIBLE
                login_layout.visibility = View.INVISIBLE
                register_layout.visibility = View.VISIBLE
                setRegisterViews()

            } else {

                account_title_text.text = getString(R.string.login_title)
                my_data_layout.visibility = View.INVISIBLE
                login_layout.visibility = View.VISIBLE
                register_layout.visibility = View.INVISIBLE

                // Show the password only while the eye icon is held down
                signin_show_pass_image.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        // Clearing the transformation method shows plain text, and the selection
                        // is moved to the end because changing the method resets the cursor.
                        user_password_edittext.transformationMethod = null
                        user_password_edittext.setSelection(user_password_edittext.text.length)
                    } else if (event.action == MotionEvent.ACTION_UP) {
                        user_password_edittext.transformationMethod =
                            PasswordTransformationMethod()
                        user_password_edittext.setSelection(user_password_edittext.text.length)

                    }
                    true
                }

                forgot_pass_text.setOnClickListener {
                    hideAllInformationText()
                    val email = user_email_edittext.text.toString()
                    if (WordOperations.isValidEmail(email)) {
                        mPresenter.resetPassword(email)
                    } else {
                        setLoginMessage(LoginResponse.INCORRECT_EMAIL)
                    }
                }

                login_button.setOnClickListener {
                    hideAllInformationText()
                    val email = user_email_edittext.text.toString()
                    val password = user_password_edittext.text.toString()
                    // The password needs at least 6 characters, the same limit the registration
                    // form uses. The e-mail is checked first, so for example an invalid e-mail
                    // with the 3-character password "abc" reports only INCORRECT_EMAIL.
                    if (WordOperations.isValidEmail(email) && password.length > 5) {
                        // The buttons are hidden to block double submits while the progress text
                        // shows; setLoginMessage makes them visible again on failure.
                        login_button.visibility = View.INVISIBLE
                        google_login_button.visibility = View.INVISIBLE
                        initiating_session.visibility = View.VISIBLE
                        mPresenter.doLogin(email, password)
                    } else if (!WordOperations.isValidEmail(email)) {
                        setLoginMessage(LoginResponse.INCORRECT_EMAIL)
                    } else {
                        setLoginMessage(LoginResponse.INCORRECT_PASSWORD)
                    }
                }

                register_here.setOnClickListener {
                    hideAllInformationText()
                    account_title_text.text = getString(R.string.register_title)
                    register_layout.visibility = View.VISIBLE
                    // The register panel becomes visible before the animation starts. The login
                    // panel is hidden, and the register listeners are wired, only in the
                    // animation's completion callback.
                    CustomAnimations.showDashboardView(register_layout) {
                        login_layout.visibility = View.INVISIBLE
                        setRegisterViews()
                    }
                }

                google_login_button.setOnClickListener {
                    hideAllInformationText()
                    login_button.visibility = View.INVISIBLE
                    google_login_button.visibility = View.INVISIBLE
                    initiating_session.visibility = View.VISIBLE
                    // Same progress state as the e-mail login; a failed Google result in
                    // onActivityResult restores the buttons.
                    loginWithGoogle()
                }

                privacy_textview.setOnClickListener {
                    hideAllInformationText()
                    val url = BasicProText.getDiffVersionText(
                        this,
                        BasicProText.privacy_policy_url
                    )

                    // Devices with no app that handles ACTION_VIEW throw
                    // ActivityNotFoundException, which is shown as a toast instead of crashing.
                    try {
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse(url)
                        startActivity(i)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(this, R.string.cant_open_browser, Toast.LENGTH_SHORT).show()
                    }
                }

                Analytics.sendAccountEvent(this, "login")
            }

        }

        // Wired in every branch, so the back arrow always follows the rules in onBackPressed.
        login_back.setOnClickListener {
            onBackPressed()
        }

        // Error messages disappear as soon as the user edits any login or register field.
        setChangeTextListeners()

    }

    // Restores the pencil icon and the rename flow. After a rename is confirmed, the sync icon and
    // the no-op listener stay in place until this method runs again.
    fun changeEditNameImage() {
        edit_name_button.setImageResource(R.drawable.ic_edit_white)

        edit_name_button.setOnClickListener {
            val (userName, userEmail) = mPresenter.getUserData()
            change_user_name_edittext.setText(userName)
            change_user_name_edittext.setSelection(change_user_name_edittext.text.length)
            change_user_name_edittext.visibility = View.VISIBLE
            showKeyboard(change_user_name_edittext)
            change_user_name_edittext.requestFocus()
            confirm_change_user_name.visibility = View.VISIBLE
            data_user_name.visibility = View.INVISIBLE
            edit_name_button.visibility = View.INVISIBLE

            confirm_change_user_name.setOnClickListener {
                val newName = change_user_name_edittext.text.toString()
                // An empty name is ignored and sends nothing to the presenter, but the edit
                // controls are closed in either case.
                if (newName.isNotEmpty()) {
                    mPresenter.changeUserName(newName)
                    edit_name_button.setImageResource(R.drawable.sync)
                    // Ignore further clicks while the new name is being synced
                    edit_name_button.setOnClickListener {

                    }

                }
                change_user_name_edittext.visibility = View.GONE
                confirm_change_user_name.visibility = View.GONE
                data_user_name.visibility = View.VISIBLE
                edit_name_button.visibility = View.VISIBLE
                hideKeyboard(change_user_name_edittext)
            }
        }

    }

    fun setResetPasswordView() {
        change_password.text = getString(R.string.change_password)
        // The inner listener replaces this one, so only the first tap sends a reset request.
        change_password.setOnClickListener {
            // The reset e-mail is only sent once
            change_password.setOnClickListener {
            }
            change_password.text = getString(R.string.change_password_send_email)
            // The presenter is called with an empty address here, while the login panel passes the
            // typed e-mail.
            mPresenter.resetPassword("")
        }
    }

    // The three checks run independently, so every failing field shows its own error at once. For
    // example, an empty name and the 3-character password "abc" with a valid e-mail show two
    // errors.
    fun setRegisterViews() {

        account_title_text.text = getString(R.string.register_title)

        register_button.setOnClickListener {
            val userName = new_user_name_edittext.text.toString()
            val userEmail = new_user_email_edittext.text.toString()
            val userPassword = new_user_password_edittext.text.toString()

            var validCredentials = true

            if (userName.length < 1) {
                new_user_name_error.visibility = View.VISIBLE
                validCredentials = false
            }

            if (!WordOperations.isValidEmail(userEmail)) {
                new_user_email_error.visibility = View.VISIBLE
                validCredentials = false
            }

            if (userPassword.length < 6) {
                new_user_password_error.visibility = View.VISIBLE
                validCredentials = false
            }

            // Errors are cleared only on a valid submit; otherwise they stay until the user edits
            // a field.
            if (validCredentials) {
                hideAllInformationText()
                register_button.visibility = View.INVISIBLE
                register_creating_message.visibility = View.VISIBLE
                mPresenter.doRegister(userName, userEmail, userPassword)
            }
        }


        signup_show_pass_image.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                new_user_password_edittext.transformationMethod = null
                new_user_password_edittext.setSelection(new_user_password_edittext.text.length)

            } else if (event.action == MotionEvent.ACTION_UP) {
                new_user_password_edittext.transformationMethod = PasswordTransformationMethod()
                new_user_password_edittext.setSelection(new_user_password_edittext.text.length)

            }
            true
        }

        // Setting the flag lets a recreated activity reopen this panel, and onBackPressed clears
        // it.
        mPresenter.mRegistering = true
        Analytics.sendAccountEvent(this, "register")

    }

    fun setChangeTextListeners() {

        WordOperations.afterTextChanged(new_user_name_edittext) {
            hideAllInformationText()
        }

        WordOperations.afterTextChanged(new_user_email_edittext) {
            hideAllInformationText()
        }

        WordOperations.afterTextChanged(new_user_password_edittext) {
            hideAllInformationText()
        }

        WordOperations.afterTextChanged(user_email_edittext) {
            hideAllInformationText()
        }

        WordOperations.afterTextChanged(user_password_edittext) {
            hideAllInformationText()
        }

    }

    // INVISIBLE keeps each message's layout space, so the panels do not shift when an error
    // appears.
    fun hideAllInformationText() {
        login_error_message.visibility = View.INVISIBLE
        new_user_name_error.visibility = View.INVISIBLE
        new_user_email_error.visibility = View.INVISIBLE
        new_user_password_error.visibility = View.INVISIBLE
        register_error_message.visibility = View.INVISIBLE
    }

    // Handles both login errors and account-deletion errors. When the data panel is visible, the
    // message appears in a dialog and the delete button replaces the deleting progress; otherwise
    // it appears inline and the login buttons return.
    fun setLoginMessage(response: LoginResponse) {
        if (my_data_layout.visibility == View.VISIBLE) {
            val message = getString(response.responseText)
            showMyDataDialog(message)
            deleting_account.visibility = View.GONE
            delete_account.visibility = View.VISIBLE
        } else {
            login_error_message.text = getString(response.responseText)
            login_error_message.visibility = View.VISIBLE
            initiating_session.visibility = View.INVISIBLE
            login_button.visibility = View.VISIBLE
            google_login_button.visibility = View.VISIBLE
        }
    }

    // Restores the register button hidden during submission, so the user can retry.
    fun setRegisterMessage(response: LoginResponse) {
        register_error_message.text = getString(response.responseText)
        register_error_message.visibility = View.VISIBLE
        register_button.visibility = View.VISIBLE
        register_creating_message.visibility = View.INVISIBLE
    }

    fun showMyDataDialog(message: String) {
        val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        builder.setMessage(message)
        builder.setNegativeButton(
            getString(R.string.dialog_ok)
        ) { dialog, _ -> dialog.cancel() }
        builder.show()
    }


    // The ID token requested with default_web_client_id is what onActivityResult later passes to
    // the presenter for Firebase sign-in. Request code 2 routes the result to the login branch.
    fun loginWithGoogle() {
        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(context?.getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        val mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        startActivityForResult(mGoogleSignInClient?.signInIntent, 2)

        mPresenter.startTime()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // getResult throws ApiException when sign-in failed or was cancelled, and this branch
        // catches it to restore the login buttons.
        if (requestCode == 2) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)
                mPresenter.firebaseAuthWithGoogle(account!!)
            } catch (e: ApiException) {
                Log.w("users", "Google sign in failed", e)
                setLoginMessage(LoginResponse.CANT_LOGIN)
                initiating_session.visibility = View.INVISIBLE
                login_button.visibility = View.VISIBLE
                google_login_button.visibility = View.VISIBLE
            }

        }

        // Google users must sign in again before the account can be deleted
        if (requestCode == 3) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)
                val credential = GoogleAuthProvider.getCredential(account?.idToken, null)
                FirebaseAuth.getInstance().currentUser?.reauthenticate(credential)
                    ?.addOnCompleteListener {
                        // The data panel is visible here, so a failure goes through
                        // setLoginMessage into a dialog and the delete button comes back.
                        if (it.isSuccessful) {
                            deleting_account.visibility = View.VISIBLE
                            delete_account.visibility = View.INVISIBLE
                            mPresenter.deleteAccount()
                        } else {
                            setLoginMessage(LoginResponse.CANT_REMOVE_USER_NOW)
                        }
                    }
            } catch (e: ApiException) {
                Log.w("users", "Google sign in failed", e)
                setLoginMessage(LoginResponse.CANT_REMOVE_USER_NOW)
            }

        }
    }

    // Google accounts re-authenticate through a new sign-in flow (request code 3, finished in
    // onActivityResult). Other accounts get a password dialog and re-authenticate with e-mail
    // credentials before the presenter deletes the account.
    fun deleteForProvider() {
        if (mPresenter.isGoogleProvider()) {
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context?.getString(R.string.default_web_client_id))
                .requestEmail()
                .build()

            val mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
            startActivityForResult(mGoogleSignInClient?.signInIntent, 3)

        } else {
            val context = this

            val builder = AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
            builder.setMessage(getString(R.string.user_data_delete_account_dialog_password_message))

            val container = LinearLayout(context)
            container.orientation = LinearLayout.VERTICAL
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // LinearLayout margins are raw pixels, so the 60-pixel side inset looks different on
            // screens of different density.
            lp.setMargins(60, 0, 60, 0)

            val input = EditText(context)
            input.layoutParams = lp

            container.addView(input, lp)
            builder.setView(container)

            input.requestFocus()
            input.imeOptions = EditorInfo.IME_ACTION_DONE
            input.transformationMethod = PasswordTransformationMethod()

            builder.setPositiveButton(getString(R.string.dialog_ok)) { dialog, _ ->
                val password = input.editableText.toString()
                // An empty password just closes the dialog, with no re-authentication and no
                // visual change.
                if (password.isEmpty()) {
                    dialog.cancel()
                } else {

                    deleting_account.visibility = View.VISIBLE
                    delete_account.visibility = View.INVISIBLE

                    val auth = FirebaseAuth.getInstance()
                    val email = auth.currentUser?.email ?: ""
                    val credential = EmailAuthProvider.getCredential(email, password)
                    FirebaseAuth.getInstance().currentUser?.reauthenticate(credential)
                        ?.addOnSuccessListener {
                            mPresenter.deleteAccount()
                        }?.addOnFailureListener { exception ->
                            if (exception is FirebaseAuthInvalidCredentialsException) {
                                setLoginMessage(LoginResponse.CANT_REMOVE_USER_ERROR_CREDENTIALS)
                            } else {
                                setLoginMessage(LoginResponse.CANT_REMOVE_USER_NOW)
                            }
                        }
                    // The dialog closes at once, and the outcome arrives later through the success
                    // and failure listeners.
                    dialog.cancel()
                }
            }


            builder.setNegativeButton(getString(R.string.dialog_cancel)) { dialog, _ -> dialog.cancel() }
            val dialog = builder.show()
            val window = dialog.window
            // Forces the soft keyboard open together with the dialog, so the password can be typed
            // without tapping the field.
            window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    // From the register panel, back slides the login panel back in, clears mRegistering and
    // rewires the login listeners through setupViews. In any other state it finishes with
    // RESULT_OK and a "result" extra of "logged", whether or not a sign-in happened.
    override fun onBackPressed() {
        if (register_layout.visibility == View.VISIBLE) {
            account_title_text.text = getString(R.string.login_title)
            login_layout.visibility = View.VISIBLE
            CustomAnimations.hideDashboardView(register_layout) {
                register_layout.visibility = View.INVISIBLE
            }
            mPresenter.mRegistering = false
            setupViews(isLogged = false)
        } else {
            val returnIntent = Intent()
            returnIntent.putExtra("result", "logged")
            setResult(Activity.RESULT_OK, returnIntent)
            super.onBackPressed()
        }
    }

    // Sets the same result as the finishing path of onBackPressed, but calls finish directly.
    fun registerSuccess() {
        val returnIntent = Intent()
        returnIntent.putExtra("result", "logged")
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /////////////////////////////////////////////////////// UNBIND VIEW

    override fun onRetainCustomNonConfigurationInstance(): Any {
        // The returned presenter reaches the next instance as lastCustomNonConfigurationInstance
        // and is reused in attachPresenter.
        return mPresenter
    }

    override fun onDestroy() {
        // Detaches before super.onDestroy, so a presenter retained across a rotation no longer
        // points at the destroyed activity.
        mPresenter.detachView()
        super.onDestroy()
    }

    ////////////////////////////////////////////////////// PRESENTER

}
