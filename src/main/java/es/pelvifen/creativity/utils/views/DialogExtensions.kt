/*
 * Builds the app's AlertDialogs as Activity extension functions: plain OK and action/cancel
 * prompts, a technique help dialog, a dialog for listing, adding and removing collaborator emails,
 * and a prompt that hands a registration email to a share chooser. The OK, action/cancel and email
 * prompts pass their finished builder to showDialogWithFont, which shows the dialog and only then
 * restyles its title and message views. The guests dialog is shown first and its inflated layout
 * is configured afterwards. Every add or remove in it dismisses the dialog before the caller's
 * listener is told the email and whether it was an addition.
 */
package es.pelvifen.creativity.utils.views

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.TechBaseActivity
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.utils.common.Analytics
import es.pelvifen.creativity.utils.common.WordOperations
import es.pelvifen.creativity.utils.constants.BasicProText
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.collaborativefiles.adapter.InvitedUsersAdapter

fun Activity.simpleOkDialog(title: String, message: String) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
    builder.setTitle(title)
    builder.setMessage(message)
    // The single button sits in the negative slot and only cancels, so nothing is reported back to
    // the caller.
    builder.setNegativeButton(getString(R.string.dialog_ok), { di, _ -> di.cancel() })
    showDialogWithFont(builder)
}

fun Activity.actionCancelDialog(title: String, message: String, actionButton: String , actionPressed: () -> Unit) {
    val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
    builder.setTitle(title)
    builder.setMessage(message)
    // actionPressed runs before cancel, so the callback executes while the dialog is still
    // showing.
    builder.setPositiveButton(actionButton, { di, _ ->
        actionPressed()
        di.cancel()
    })
    builder.setNegativeButton(getString(R.string.dialog_cancel), { di, _ -> di.cancel() })
    showDialogWithFont(builder)
}


/**
 * Inflates help_tech_dialog and titles it with the technique name, then picks content by helpType.
 * HOW_USE and EVALUATION_USE inflate a layout into using_stub. TECH_INFO and ABOUT_CREATIVITY fill
 * and reveal the scrolling text area. The last two also overwrite the title. Any other helpType
 * leaves only the title.
 */
fun Activity.openTechHelpDialog(technique: Techniques, helpType: TechBaseActivity.HelpType, useFor: TecUses){

    val inflater = LayoutInflater.from(this)
    val view = inflater.inflate(R.layout.help_tech_dialog, null)
    val titleView = view.findViewById(R.id.technique_title) as CustomFontBold

    var title = Techniques.getTecName(this, technique)
    titleView.text = title

    if(helpType == TechBaseActivity.HelpType.HOW_USE){

        val stub = view.findViewById(R.id.using_stub) as ViewStub
        // Every use other than COLLABORATE_FILE gets the standard usage layout; only collaborative
        // files get the collaborative variant.
        if(useFor != TecUses.COLLABORATE_FILE) {
            stub.setLayoutResource(Techniques.getUsingTechLayout(technique))
        }
        else{
            stub.setLayoutResource(Techniques.getUsingCollaborativeTechLayout(technique))
        }
        // A ViewStub inflates only once, which holds because each call inflates a fresh dialog
        // view.
        stub.inflate()
    }
    else if(helpType == TechBaseActivity.HelpType.TECH_INFO){
        val theoryText = view.findViewById(R.id.theory_text_textview) as CustomFontRegular
        theoryText.text = Techniques.getTecTheory(this, technique)
        val layoutTheory = view.findViewById(R.id.help_long_text_scrollview) as ScrollView
        layoutTheory.visibility = View.VISIBLE
    }
    else if(helpType == TechBaseActivity.HelpType.EVALUATION_USE){
        titleView.text = getString(R.string.evaluacion)
        val stub = view.findViewById(R.id.using_stub) as ViewStub
        stub.setLayoutResource(R.layout.using_tech_evaluation)
        stub.inflate()
    }else if(helpType == TechBaseActivity.HelpType.ABOUT_CREATIVITY){
        titleView.text = getString(R.string.sobre_app)
        val theoryText = view.findViewById(R.id.theory_text_textview) as CustomFontRegular
        theoryText.text = getString(R.string.about_creativity_text)
        val layoutTheory = view.findViewById(R.id.help_long_text_scrollview) as ScrollView
        layoutTheory.visibility = View.VISIBLE
    }

    // This builder uses neither the app dialog style nor showDialogWithFont, so this dialog keeps
    // the default theme and fonts.
    val alert = AlertDialog.Builder(this).setView(view)
    alert.setPositiveButton(getString(R.string.dialog_ok), { di, _ -> di.cancel() })
    // Shown after a short delay
    Handler().postDelayed({alert.show()}, 175)
}


fun Activity.guestsDialog(guestsList: List<String>, onlineStatus: OnlineFileStatus, listener: (String, Boolean) -> Unit) {
    val layoutView = View.inflate(this, R.layout.collaborators_layout, null)

    val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
    builder.setNegativeButton(getString(R.string.dialog_cancel), { di, _ -> di.cancel() })
    builder.setOnCancelListener { dialogInterface -> dialogInterface.cancel() }
    builder.setView(layoutView)
    // The shown AlertDialog is kept so the add and remove handlers below can dismiss it before
    // calling the listener.
    val alertDialog = builder.show()

    // The add controls are hidden when the guest count is strictly greater than
    // COLLABORATE_MAX_GUESTS or the status is anything but COLLABORATIVE_CREATED, so a list whose
    // size equals the limit still offers adding.
    if(guestsList.size > Limits.COLLABORATE_MAX_GUESTS  || onlineStatus != OnlineFileStatus.COLLABORATIVE_CREATED){
        (layoutView.findViewById(R.id.add_user_button_circle) as ImageView).visibility = View.GONE
        (layoutView.findViewById(R.id.add_user_image) as ImageView).visibility = View.GONE
        (layoutView.findViewById(R.id.guest_email_edittext) as EditText).visibility = View.GONE

        // Within the hidden branch, COLLABORATIVE_CREATED can only mean the list is over the
        // limit, so it gets the max subtitle and the version-dependent error text. Every other
        // status gets the plain subtitle.
        if(onlineStatus == OnlineFileStatus.COLLABORATIVE_CREATED){
            (layoutView.findViewById(R.id.invited_users_text) as CustomFontRegular).text = getString(R.string.guests_dialog_subtitle_max)
            (layoutView.findViewById(R.id.guest_email_error) as CustomFontRegular).text = BasicProText.getDiffVersionText(
                    this,
                    BasicProText.collaborate_max_guests
            )
            (layoutView.findViewById(R.id.guest_email_error) as CustomFontRegular).visibility =  View.VISIBLE
        }
        else{
            (layoutView.findViewById(R.id.invited_users_text) as CustomFontRegular).text = getString(R.string.guests_dialog_subtitle)
        }
    }
    else{
        (layoutView.findViewById(R.id.add_user_button_circle) as ImageView).setOnClickListener {

            val guestsEmailEditText = layoutView.findViewById(R.id.guest_email_edittext) as EditText
            val email = guestsEmailEditText.text.toString()

            // An empty or invalid address shows the error label and keeps the dialog open. A valid
            // one dismisses it, then calls listener(email, true).
            if(email.isNotEmpty() && WordOperations.isValidEmail(email)) {
                alertDialog.dismiss()
                listener(email, true)
                Analytics.sendColaborativeActions(this, "add_guest")
            }
            else{
                (layoutView.findViewById(R.id.guest_email_error) as CustomFontRegular).visibility = View.VISIBLE
            }
        }

        val guestsEditText = layoutView.findViewById(R.id.guest_email_edittext) as EditText
        guestsEditText.addTextChangedListener(object: TextWatcher{
            // Any edit hides the error label again; INVISIBLE keeps its space so the layout does
            // not jump.
            override fun afterTextChanged(s: Editable) {
                (layoutView.findViewById(R.id.guest_email_error) as CustomFontRegular).visibility = View.INVISIBLE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }

        })
    }

    // An empty list shows the number_invited_text placeholder instead of the recycler.
    if(guestsList.isEmpty()){
        (layoutView.findViewById(R.id.number_invited_text) as CustomFontRegular).visibility = View.VISIBLE
        (layoutView.findViewById(R.id.invited_users_recycler) as RecyclerView).visibility = View.GONE
    }
    else {
        // A row's remove action dismisses the dialog and calls the listener with false. The
        // adapter also receives onlineStatus.
        val adapter = InvitedUsersAdapter(this, onlineStatus){ email ->
            alertDialog.dismiss()
            listener(email, false)
            Analytics.sendColaborativeActions(this, "remove_guest")
        }
        (layoutView.findViewById(R.id.invited_users_recycler) as RecyclerView).layoutManager = LinearLayoutManager(this)
        (layoutView.findViewById(R.id.invited_users_recycler) as RecyclerView).adapter = adapter
        // The emails are set only after the layout manager and adapter are attached. The scroll
        // calls that follow start the view at the top.
        adapter.setEmails(guestsList)
        (layoutView.findViewById(R.id.invited_users_recycler) as RecyclerView).visibility = View.VISIBLE

        (layoutView.findViewById(R.id.content_scrollview) as ScrollView).fullScroll(ScrollView.FOCUS_UP)
        (layoutView.findViewById(R.id.content_scrollview) as ScrollView).smoothScrollTo(0, 0)
    }

    // Invited users never see number_invited_text, even for an empty list, overriding the earlier
    // step.
    if(onlineStatus == OnlineFileStatus.COLLABORATIVE_INVITED){
        (layoutView.findViewById(R.id.number_invited_text) as CustomFontRegular).visibility = View.GONE
    }


    // This runs last so the closed subtitle wins over the ones set above. Closed statuses are not
    // COLLABORATIVE_CREATED, so their add controls were already hidden.
    if(onlineStatus == OnlineFileStatus.COLLABORATIVE_CREATED_CLOSED
            || onlineStatus == OnlineFileStatus.COLLABORATIVE_INVITED_CLOSED){
        (layoutView.findViewById(R.id.invited_users_text) as CustomFontRegular).text = getString(R.string.guests_dialog_subtitle_closed)
        (layoutView.findViewById(R.id.number_invited_text) as CustomFontRegular).visibility = View.GONE
    }

    // Logged once per opening, after the layout is fully configured.
    Analytics.sendColaborativeActions(this, "open_guests_dialog")

}

fun Activity.emailToRegisterDialog(email: String) {
    val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
    builder.setTitle(getString(R.string.no_resgistered_email_title))
    builder.setMessage(getString(R.string.no_resgistered_email_message))
    builder.setPositiveButton(getString(R.string.send_email_to_register_button), { di, _ ->
        di.cancel()
        // Builds an ACTION_SEND with the address as a one-element recipient array and an HTML body
        // joined from three strings by line breaks.
        val i = Intent(Intent.ACTION_SEND)
        i.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        i.type = "text/html"
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ask_for_register_subject))
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
                getString(R.string.ask_for_register_body_1)
                        + "<br><br>" + getString(R.string.ask_for_register_body_2)
                        + "<br>" + getString(R.string.ask_for_register_body_3)
        ))
        // The chooser lets the user pick the sending app on each send.
        startActivity(Intent.createChooser(i, getString(R.string.enviar)))

        Analytics.sendColaborativeActions(this, "open_email")
    })
    builder.setNegativeButton(getString(R.string.dialog_cancel), { di, _ ->
        di.cancel()
        Analytics.sendColaborativeActions(this, "dismiss_open_email") })
    showDialogWithFont(builder)

}

/**
 * findViewById only finds the title and message after show() has created the dialog, so styling
 * has to follow it. Both casts are non-null, and a dialog lacking either view would throw. All
 * callers here set both title and message.
 */
private fun Activity.showDialogWithFont(builder: AlertDialog.Builder) {

        val alert = builder.show()
        val alertTitle = alert.findViewById<View>(R.id.alertTitle) as TextView
        // Each call loads both typefaces from assets again; nothing is cached.
        val alertTitleFont = Typeface.createFromAsset(this.assets, "fonts/Lato-Bold.ttf")
        alertTitle.typeface = alertTitleFont


        val alertMessage = alert.findViewById<View>(android.R.id.message) as TextView
        val alertMessageFont = Typeface.createFromAsset(this.assets, "fonts/Lato-Regular.ttf")
        alertMessage.typeface = alertMessageFont
}
