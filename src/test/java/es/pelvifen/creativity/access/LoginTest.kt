/*
 * Tests for the login screen, driven through Robolectric on the shared FirebaseAuth and
 * FirebaseDatabase instances. Each test first prepares an account with account(), then builds the
 * dashboard from the launcher intent, opens LoginActivity from the drawer and acts on its views.
 * After each click the test idles the main looper so that posted callbacks and task listeners run
 * before it asserts. The auth state carries from one test to the next, so each test signs out
 * first or sets up its own account, and each uses emails of its own.
 */
package es.pelvifen.creativity.access

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.DialogInterface
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.ViewGroup
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.utils.datafiles.CloudOperations
import es.pelvifen.creativity.views.access.LoginActivity
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.splashscreen.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The login screen, opened from the dashboard's drawer, on the Firebase Auth and Google sign-in stand-ins. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Storage must be mounted before the splash screen runs. The splash only starts the dashboard
     * once the looper is idled, which is why the dashboard is built from the splash's next started
     * activity.
     */
    private fun dashboard(): DashboardActivity {
        val app = Host.mountStorage()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        Host.idle()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        Host.idle()
        return dashboard
    }

    /** The drawer header's account icon opens the login screen for result 1. */
    private fun openLogin(dashboard: DashboardActivity): Pair<LoginActivity, Intent> {
        // The icon starts the login screen for a result, so the intent is read as a
        // started-for-result entry rather than a plain start. The intent is returned so a test can
        // later pass the login result back to this dashboard.
        dashboard.findViewById<ImageView>(R.id.go_to_account).performClick()
        Host.idle()
        val started = shadowOf(dashboard).nextStartedActivityForResult
        assertEquals(1, started.requestCode)
        val login = Robolectric.buildActivity(LoginActivity::class.java, started.intent).setup().get()
        Host.idle()
        return Pair(login, started.intent)
    }

    /** An account of the stand-in, signed out or left signed in. */
    private fun account(email: String, password: String, name: String?, signedIn: Boolean) {
        // The sign-out comes first so that createUser does not run with the previous test's user
        // still signed in. createUser signs the new user in, so the lines below can use
        // currentUser.
        val auth = FirebaseAuth.getInstance()
        auth.signOut()
        auth.createUserWithEmailAndPassword(email, password)
        Host.idle()
        // This runs only when a name is given. It writes the user's database row and the display
        // name, which the my-data screen and userData() read later.
        if (name != null) {
            CloudOperations.createUserInDatabase(email, name)
            auth.currentUser!!.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(name).build())
            Host.idle()
        }
        // Whether the user is left signed in decides which layout LoginActivity shows: the sign-in
        // layout when signed out, the my-data layout when signed in.
        if (!signedIn) auth.signOut()
    }

    /**
     * This reads the latest dialog shown by any activity. The cast throws if that dialog is not an
     * AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun dialogMessage() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    private fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); Host.idle() }
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * This reads users_table/uid/user_data once. The value is set inside the callback, which runs
     * only during Host.idle(). It stays null if no callback ran or the node holds no data.
     */
    private fun userData(uid: String): Map<*, *>? {
        var value: Map<*, *>? = null
        FirebaseDatabase.getInstance().reference.child("users_table").child(uid).child("user_data")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value as Map<*, *>? }
                override fun onCancelled(error: DatabaseError) {}
            })
        Host.idle()
        return value
    }

    @Test
    fun signUpChecksEachFieldWritesTheUserAndFillsTheDrawerHeader() {
        // The email is registered beforehand and left signed out, so the second register attempt
        // below meets the existing account.
        account("taken.signup@example.com", "secret1", null, signedIn = false)
        val dashboard = dashboard()
        val (login, intent) = openLogin(dashboard)
        click(login, R.id.register_here)
        assertTrue(shown(login, R.id.register_layout))

        // The name is left empty, and the email and the five-character password are both expected
        // to fail. All three field errors must then show at once.
        type(login, R.id.new_user_email_edittext, "not-an-email")
        type(login, R.id.new_user_password_edittext, "12345")
        click(login, R.id.register_button)
        assertTrue(shown(login, R.id.new_user_name_error) && shown(login, R.id.new_user_email_error) && shown(login, R.id.new_user_password_error))

        type(login, R.id.new_user_name_edittext, "Ana")
        type(login, R.id.new_user_email_edittext, "taken.signup@example.com")
        type(login, R.id.new_user_password_edittext, "secret1")
        click(login, R.id.register_button)
        assertEquals(login.getString(R.string.login_response_error_email_exists), text(login, R.id.register_error_message))
        assertTrue(shown(login, R.id.register_error_message))

        // Only the email changes here. The name and password typed above are kept, so this attempt
        // succeeds, finishes with RESULT_OK and leaves the new user signed in.
        type(login, R.id.new_user_email_edittext, "ana.signup@example.com")
        click(login, R.id.register_button)
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        val user = FirebaseAuth.getInstance().currentUser!!
        val data = userData(user.uid)!!
        assertEquals("ana.signup@example.com", data["email"])
        assertEquals("Ana", data["name"])

        // This hands the login result to the dashboard as onActivityResult would. Only after it
        // does the drawer header show the new name and email.
        shadowOf(dashboard).receiveResult(intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        assertEquals("Ana", text(dashboard, R.id.user_name_textview))
        assertEquals("ana.signup@example.com", text(dashboard, R.id.user_email_textView))
    }

    @Test
    fun signInTellsWrongPasswordAndUnknownEmailAndShowsThePasswordWhileTheEyeIsHeld() {
        account("bo.signin@example.com", "secret1", null, signedIn = false)
        val dashboard = dashboard()
        // The drawer's account menu item is a second route to the login screen, next to the header
        // icon used by openLogin().
        dashboard.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.account, 0)
        Host.idle()
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(dashboard).nextStartedActivityForResult.intent).setup().get()
        Host.idle()
        assertTrue(shown(login, R.id.login_layout))

        val password = login.findViewById<EditText>(R.id.user_password_edittext)
        val eye = login.findViewById<View>(R.id.signin_show_pass_image)
        // While the eye is pressed, the password field has no transformation and shows plain text.
        // On release it gets PasswordTransformationMethod back.
        eye.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertNull(password.transformationMethod)
        eye.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertTrue(password.transformationMethod is PasswordTransformationMethod)

        type(login, R.id.user_email_edittext, "bo.signin@example.com")
        type(login, R.id.user_password_edittext, "wrong12")
        click(login, R.id.login_button)
        assertEquals(login.getString(R.string.login_response_error_incorrect_password), text(login, R.id.login_error_message))
        // After a failed sign-in the button is visible again, so the user can retry.
        assertTrue(shown(login, R.id.login_button))

        type(login, R.id.user_email_edittext, "nobody.signin@example.com")
        click(login, R.id.login_button)
        assertEquals(login.getString(R.string.login_response_error_email_not_exists), text(login, R.id.login_error_message))

        type(login, R.id.user_email_edittext, "bo.signin@example.com")
        type(login, R.id.user_password_edittext, "secret1")
        click(login, R.id.login_button)
        assertTrue(login.isFinishing)
        assertEquals("bo.signin@example.com", FirebaseAuth.getInstance().currentUser!!.email)
    }

    @Test
    fun forgotPasswordSendsTheMailForTheTypedEmail() {
        account("di.forgot@example.com", "secret1", null, signedIn = false)
        val (login, _) = openLogin(dashboard())
        type(login, R.id.user_email_edittext, "di.forgot@example.com")
        // Password recovery uses whatever is typed in the sign-in email field. An unknown email
        // gets the same error message as sign-in.
        click(login, R.id.forgot_pass_text)
        assertEquals(login.getString(R.string.login_email_sent_to_recover_password), text(login, R.id.login_error_message))

        type(login, R.id.user_email_edittext, "nobody.forgot@example.com")
        click(login, R.id.forgot_pass_text)
        assertEquals(login.getString(R.string.login_response_error_email_not_exists), text(login, R.id.login_error_message))
    }

    @Test
    fun googleSignInWithoutAndWithADeviceAccountThenDeleteAfterGoogleReauthentication() {
        FirebaseAuth.getInstance().signOut()
        val (login, _) = openLogin(dashboard())
        // With no Google account on the device, the sign-in request is answered with
        // RESULT_CANCELED. The screen then shows the can't-login error and keeps the Google
        // button.
        click(login, R.id.google_login_button)
        val noAccount = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(noAccount.intent, Activity.RESULT_CANCELED, null)
        Host.idle()
        assertEquals(login.getString(R.string.login_response_error_cant_login), text(login, R.id.login_error_message))
        assertTrue(shown(login, R.id.google_login_button))

        // Once a com.google account exists, the button starts the chooser with request code 2. The
        // chooser's own intent is passed back as the result data.
        shadowOf(AccountManager.get(Host.app())).addAccount(Account("eva.google@gmail.com", "com.google"))
        click(login, R.id.google_login_button)
        val chooser = shadowOf(login).nextStartedActivityForResult
        assertEquals(2, chooser.requestCode)
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK, chooser.intent)
        Host.idle()
        assertTrue(login.isFinishing)
        val user = FirebaseAuth.getInstance().currentUser!!
        assertEquals("eva.google@gmail.com", user.email)
        assertEquals("eva.google@gmail.com", userData(user.uid)!!["email"])

        // A fresh dashboard with the Google user signed in opens the my-data layout. There the
        // change-password label is replaced by the using-Google-data text.
        val (myData, _) = openLogin(dashboard())
        assertEquals(myData.getString(R.string.using_google_data), text(myData, R.id.change_password))
        click(myData, R.id.delete_account)
        // The confirm dialog's negative button is the one that goes on with deletion. For a Google
        // user it leads to reauthentication with request code 3 instead of a password prompt.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Host.idle()
        val reauth = shadowOf(myData).nextStartedActivityForResult
        assertEquals(3, reauth.requestCode)
        shadowOf(myData).receiveResult(reauth.intent, Activity.RESULT_OK, reauth.intent)
        Host.idle()
        // After reauthentication the database row is kept but marked account_deleted, and the auth
        // user is signed out.
        assertEquals("account_deleted", userData(user.uid)!!["accountStatus"])
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(myData.isFinishing)
    }

    @Test
    fun myDataRenamesChangesPasswordAndLogsOut() {
        account("fe.mydata@example.com", "secret1", "Fe", signedIn = true)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val (login, _) = openLogin(dashboard())
        assertTrue(shown(login, R.id.my_data_layout))
        assertEquals("Fe", text(login, R.id.data_user_name))

        // A rename must reach all three places: the screen label, the auth display name and the
        // database row.
        click(login, R.id.edit_name_button)
        type(login, R.id.change_user_name_edittext, "Fe Renamed")
        click(login, R.id.confirm_change_user_name)
        assertEquals("Fe Renamed", text(login, R.id.data_user_name))
        assertEquals("Fe Renamed", FirebaseAuth.getInstance().currentUser!!.displayName)
        assertEquals("Fe Renamed", userData(uid)!!["name"])

        // For a password account this sends the recovery mail, reports it in a dialog and leaves
        // the button label unchanged.
        click(login, R.id.change_password)
        assertEquals(login.getString(R.string.login_email_sent_to_recover_password), dialogMessage())
        assertEquals(login.getString(R.string.change_password), text(login, R.id.change_password))

        click(login, R.id.logout_button)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(login.isFinishing)
    }

    @Test
    fun deleteAccountAsksThePasswordMarksTheDataDeletedThenRemovesTheAccount() {
        account("gil.delete@example.com", "secret1", "Gil", signedIn = true)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val (login, _) = openLogin(dashboard())

        // Steps: open the confirm dialog, proceed with its negative button, then fill in the
        // password dialog and press its positive button. The password input is found by walking
        // the dialog's view tree.
        fun deleteWith(password: String) {
            click(login, R.id.delete_account)
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            Host.idle()
            val askPassword = dialog()
            val input = findEditText(askPassword.window!!.decorView)!!
            input.setText(password)
            askPassword.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            Host.idle()
        }

        // A wrong password shows the error dialog, leaves accountStatus as created and keeps the
        // delete button on screen.
        deleteWith("wrong12")
        assertEquals(login.getString(R.string.user_data_delete_account_dialog_password_error), dialogMessage())
        assertEquals("created", userData(uid)!!["accountStatus"])
        assertTrue(shown(login, R.id.delete_account))

        deleteWith("secret1")
        assertEquals("account_deleted", userData(uid)!!["accountStatus"])
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(login.isFinishing)
    }

    /**
     * This is a depth-first search that returns the first EditText found under v, or null if there
     * is none.
     */
    private fun findEditText(v: View): EditText? = when (v) {
        is EditText -> v
        is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findEditText(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
