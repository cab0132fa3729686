/*
 * Drives two-account collaboration end to end through the real activities under Robolectric. One
 * account signs up and creates a collaborative file from the list screen, then invites another
 * account by email, and both add, edit, reload, close, download or leave the file. Every step goes
 * through the helpers at the bottom, and each helper calls Host.idle() after acting, before the
 * test reads what happened. Database state is checked with read(), which takes one snapshot of a
 * path under users_table. FirebaseAuth holds one current user, so the last signUp decides who is
 * signed in and signIn switches sides before each account acts. A technique screen's result
 * reaches its list only when the test passes it on with receiveResult.
 */
package es.pelvifen.creativity.collaboration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.NavigationView
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.RemoteMessage
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.model.ideaslists.FrIdea
import es.pelvifen.creativity.model.ideaslists.RwIdea
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Endpoints
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.constants.SnackText
import es.pelvifen.creativity.utils.constants.getSnackString
import es.pelvifen.creativity.utils.datafiles.CloudOperations
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.notifications.GlobalMessagingService
import es.pelvifen.creativity.views.collaborativefiles.adapter.InvitedUsersAdapter
import es.pelvifen.creativity.views.collaborativefiles.view.CollaborativeActivity
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.splashscreen.SplashScreenActivity
import es.pelvifen.creativity.views.techniques.brainstorming.view.BsActivity
import es.pelvifen.creativity.views.techniques.forcedrelationship.view.FrActivity
import es.pelvifen.creativity.views.techniques.randomwords.view.RwActivity
import es.pelvifen.creativity.views.techniques.scamper.view.ScActivity
import es.pelvifen.creativity.views.techniques.sixhats.view.ShActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Collaboration between two accounts on the Auth and Realtime Database stand-ins, from the
 * collaborative list the dashboard's drawer opens to the technique screens and back.
 */
@RunWith(RobolectricTestRunner::class)
class CollaborationTest {

    @Test
    fun creatorMakesAFileWhichOpensAndTheFreeLimitShowsItsDialog() {
        // signUp leaves this account signed in, so the file created below belongs to uid.
        val uid = signUp(email("creator"))
        val list = openList()
        list.click(R.id.new_collaboration_button)
        // Begin is pressed before any technique, name or topic is chosen, so the list shows its
        // error message instead of starting a screen.
        list.click(R.id.begin_collaboration_button)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.begin_error_message).visibility)

        val started = createFile(list, R.id.sc_coll_icon, "Meeting", "How to meet")
        assertEquals(ScActivity::class.java.name, started.intent.component!!.className)
        // The new file is the only child under the creator's collaboration node, and its key is
        // chosen by the database, which is why tests look it up with single() rather than building
        // it.
        val files = read("users_table/$uid/collaboration")!!.children.toList()
        assertEquals("Meeting", files.single().child("filedata/filename").value)
        val sc = open<ScActivity>(started.intent)
        assertEquals("Meeting", sc.title.toString())

        // Back to the list through the activity result: one open file is the free limit.
        sc.onBackPressed()
        // Robolectric does not pass the finished screen's result to the list by itself, so the
        // list's result handling runs only through this call.
        shadowOf(list).receiveResult(started.intent, shadowOf(sc).resultCode, shadowOf(sc).resultIntent)
        Host.idle()
        list.click(R.id.new_collaboration_button)
        // With one open file already made, pressing new keeps the creation form hidden and shows
        // the free-limit dialog instead.
        assertEquals(View.GONE, list.findViewById<View>(R.id.new_shared_file_layout).visibility)
        assertTrue(dialogShows(list.getString(R.string.new_collaboration_max_number_basic)))
    }

    @Test
    fun creatorInvitesARegisteredEmailAndRemovesIt() {
        val guest = email("guest")
        // The guest signs up first, so the creator, signed up last, is the account left signed in
        // for the rest of the test.
        val guestUid = signUp(guest)
        val uid = signUp(email("creator"))
        val bs = open<BsActivity>(createFile(openList(), R.id.bs_coll_icon, "Party", "Where").intent)
        val key = read("users_table/$uid/collaboration")!!.children.single().key

        // The nanoTime suffix makes this address unknown to Auth, so the invite is refused with
        // the not-registered dialog.
        inviteInDialog(bs, "nobody-${System.nanoTime()}@example.com")
        assertTrue(dialogShows(bs.getString(R.string.no_resgistered_email_message)))

        inviteInDialog(bs, guest)
        // Inviting a registered address adds it to the file's collaborators and writes an
        // invitation under the guest, keyed by the same file key and naming the creator's uid.
        assertTrue(collaborators(uid, key).contains(guest))
        assertEquals(uid, read("users_table/$guestUid/collaboration/invitations/$key/creatorUID")!!.value)

        shadowOf(bs).clickMenuItem(R.id.guests)
        Host.idle()
        // The guests dialog opened by the menu item is the latest dialog, and the row is found by
        // its email text, since the list may hold other emails.
        val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.invited_users_recycler)
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.user_email_text).text == guest }
        row.findViewById<View>(R.id.delete_user_icon).performClick()
        Host.idle()
        // Deleting the guest takes the email out of collaborators but leaves the invitation node
        // in place, with its message rewritten to the removed value.
        assertFalse(collaborators(uid, key).contains(guest))
        assertEquals(Endpoints.INVITATION_REMOVED_TO_COLLABORATE,
                read("users_table/$guestUid/collaboration/invitations/$key/message")!!.value)
    }

    @Test
    fun aRegisteredGuestWithNoTokensStoredIsInvitedAsNotLoggedIn() {
        val guest = email("guest")
        val guestUid = signUp(guest)
        // Clearing the guest's notificationTokens leaves no device to notify, which the invitation
        // records as INVITATION_NOT_LOGGED.
        FirebaseDatabase.getInstance().getReference("users_table/$guestUid/user_data/notificationTokens").setValue(null)
        Host.idle()
        val uid = signUp(email("creator"))
        val bs = open<BsActivity>(createFile(openList(), R.id.bs_coll_icon, "Tokens", "None").intent)
        val key = read("users_table/$uid/collaboration")!!.children.single().key

        inviteInDialog(bs, guest)
        assertTrue(collaborators(uid, key).contains(guest))
        assertEquals(Endpoints.INVITATION_NOT_LOGGED, read("users_table/$guestUid/collaboration/invitations/$key/message")!!.value)
    }

    @Test
    fun ideasStoredUnderSequentialNumbersStillListTheFileAndLetTheGuestAddOne() {
        val guest = email("guest")
        signUp(guest)
        val uid = signUp(email("creator"))
        val mine = open<BsActivity>(createFile(openList(), R.id.bs_coll_icon, "Numbered", "Keys").intent)
        // The guest is invited before the ideas are overwritten, so the guest can later open the
        // file from their own list.
        inviteInDialog(mine, guest)
        val key = read("users_table/$uid/collaboration")!!.children.single().key
        // Ideas kept under the keys 0, 1 (not pushed ones) read back as a list, not a map.
        FirebaseDatabase.getInstance().getReference("users_table/$uid/collaboration/$key/filedata/ideas")
                .setValue(listOf(BsIdea(0, "One", ""), BsIdea(1, "Two", "")))
        Host.idle()
        // A fresh list reads the file again, and a count of 1 shows the list-shaped ideas did not
        // keep the file from being listed.
        assertEquals(1, openList().findViewById<RecyclerView>(R.id.collaborate_files_recycler).adapter!!.itemCount)

        signIn(guest)
        // The invitation is the guest's only file, so it is row 0.
        val theirs = open<BsActivity>(clickRow(openList(), 0).intent)
        addBsIdea(theirs, "Three")
        // Compared as a set because the order of the three ideas is not checked here.
        assertEquals(setOf("One", "Two", "Three"), theirs.getIdeasList().map { it.idea }.toSet())
    }

    @Test
    fun guestOpensTheInvitationAndEachSeesTheOthersIdeasAfterAReload() {
        val guest = email("guest")
        signUp(guest)
        val creator = email("creator")
        val uid = signUp(creator)
        val mine = open<BsActivity>(createFile(openList(), R.id.bs_coll_icon, "Trip", "Where to").intent)
        inviteInDialog(mine, guest)
        addBsIdea(mine, "By the sea")

        signIn(guest)
        val list = openList()
        val invited = clickRow(list, 0)
        // A row the signed-in account was invited to opens its screen with COLLABORATIVE_INVITED
        // as the status extra.
        assertEquals(OnlineFileStatus.COLLABORATIVE_INVITED, invited.intent.getSerializableExtra(Bundles.ONLINE_FILE_STATUS))
        val theirs = open<BsActivity>(invited.intent)
        // The guest sees the creator's idea on opening, without a reload.
        assertEquals(listOf("By the sea"), theirs.getIdeasList().map { it.idea })
        addBsIdea(theirs, "In the hills")
        assertEquals(listOf("By the sea", "In the hills"), theirs.getIdeasList().map { it.idea })

        // The creator's screen was open while the guest added an idea; after the drawer's reload
        // it holds both ideas in the order they were added.
        drawerItem(mine, R.string.tech_drawer_reload)
        assertEquals(listOf("By the sea", "In the hills"), mine.getIdeasList().map { it.idea })

        // The guest leaves: the invitation and the guest's email are gone, and the list is empty.
        val key = read("users_table/$uid/collaboration")!!.children.single().key
        // Stopping collaboration ends the guest's screen with a result, which is then passed on to
        // the guest's list.
        drawerItem(theirs, R.string.tech_drawer_stop_collaborating)
        shadowOf(list).receiveResult(invited.intent, shadowOf(theirs).resultCode, shadowOf(theirs).resultIntent)
        Host.idle()
        // The guest is still signed in, so currentUser is the guest; read returns a snapshot whose
        // value is null once the invitation is gone.
        assertNull(read("users_table/${FirebaseAuth.getInstance().currentUser!!.uid}/collaboration/invitations/$key")!!.value)
        assertFalse(collaborators(uid, key).contains(guest))
        assertEquals(list.getString(R.string.collaborate_subtitle_no_files),
                list.findViewById<TextView>(R.id.files_subtitle_text).text.toString())
    }

    @Test
    fun randomWordsEditsAWordAndBothChangeYourWordsWithinTheirLimits() {
        val rwUid = signUp(email("rw"))
        val rw = open<RwActivity>(createFile(openList(), R.id.rw_coll_icon, "Words", "Game").intent)
        val rwKey = read("users_table/$rwUid/collaboration")!!.children.single().key!!
        // The fab opens the word editor that editIdeaOfList then saves.
        rw.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        rw.editIdeaOfList(RwIdea(0, "sun"))
        Host.idle()
        rw.launchEditIdeaFragment(rw.getIdeasList().single())
        // Saving under the stored idea's own number replaces its word, so "moon" takes the place
        // of "sun" on screen and under filedata/ideas as _idea.
        rw.editIdeaOfList(RwIdea(rw.getIdeasList().single().number, "moon"))
        Host.idle()
        assertEquals(listOf("moon"), rw.getIdeasList().map { it.idea })
        assertEquals(listOf("moon"), read("users_table/$rwUid/collaboration/$rwKey/filedata/ideas")!!.children.map { it.child("_idea").value })
        rw.launchEditIdeaFragment(RwIdea(-2, ""))
        // The assertions below show this edit lands in the file's _yourWords field, not among the
        // ideas.
        rw.editIdeaOfList(RwIdea(-2, "moon river"))
        Host.idle()
        assertEquals("moon river", rw.getYourWords())
        assertEquals("moon river", read("users_table/$rwUid/collaboration/$rwKey/filedata/_yourWords")!!.value)

        // Others fill the file up to its collaborative limit: the next word opens no editor.
        for (n in 1 until Limits.COLLABORATIVE_MAX_IDEAS_RW) CloudOperations.addIdeaToCollaborateFile(rwUid, rwKey, RwIdea(n, "w$n")) {}
        Host.idle()
        // The open screen counts other collaborators' additions only after the drawer's reload.
        drawerItem(rw, R.string.tech_drawer_reload)
        assertEquals(Limits.COLLABORATIVE_MAX_IDEAS_RW, rw.getIdeasList().size)
        rw.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        // At the limit the fab shows the max-ideas snack rather than opening an editor.
        assertTrue(shows(rw, getSnackString(rw, SnackText.COLLABORATIVE_MAX_IDEAS)))

        val frUid = signUp(email("fr"))
        // A second account and file check that forced relationship writes its your-words text to
        // the same _yourWords path.
        val fr = open<FrActivity>(createFile(openList(), R.id.fr_coll_icon, "Links", "Chairs").intent)
        val frKey = read("users_table/$frUid/collaboration")!!.children.single().key
        fr.launchEditIdeaFragment(FrIdea(-2, "", "", "", ""))
        fr.editIdeaOfList(FrIdea(-2, "", "", "", "table lamp"))
        Host.idle()
        assertEquals("table lamp", read("users_table/$frUid/collaboration/$frKey/filedata/_yourWords")!!.value)
    }

    @Test
    fun anIdeaAnotherEditedShowsAfterAReloadInScamperAndSixHats() {
        val scUid = signUp(email("sc"))
        // Each technique gets its own new account, so the helper's single() calls find exactly one
        // file and one idea.
        assertTrue(editedByAnotherShows(open<ScActivity>(createFile(openList(), R.id.sc_coll_icon, "Bikes", "Frames").intent), scUid))
        val shUid = signUp(email("sh"))
        assertTrue(editedByAnotherShows(open<ShActivity>(createFile(openList(), R.id.sh_coll_icon, "Hats", "Frames").intent), shUid))
    }

    @Test
    fun creatorClosesSoNobodyAddsThenDownloadsAndRemovesWhileTheGuestStopsViewing() {
        // Storage is mounted first because the download further down writes a file under external
        // storage.
        Host.mountStorage()
        val guest = email("guest")
        val guestUid = signUp(guest)
        val creator = email("creator")
        val uid = signUp(creator)
        val creatorList = openList()
        // The nanoTime in the name keeps the downloaded .crty file apart from any other file of
        // that name.
        val created = createFile(creatorList, R.id.bs_coll_icon, "Closing${System.nanoTime()}", "Last one")
        val mine = open<BsActivity>(created.intent)
        inviteInDialog(mine, guest)
        addBsIdea(mine, "First")
        val key = read("users_table/$uid/collaboration")!!.children.single().key

        signIn(guest)
        val guestList = openList()
        val invited = clickRow(guestList, 0)
        val theirs = open<BsActivity>(invited.intent)

        // Each on their own device: the stand-in keeps one signed-in account, so it is switched.
        signIn(creator)
        // Closing marks the file by writing "collaboration_closed" into _onlinemodified.
        drawerItem(mine, R.string.tech_drawer_close_collaboration)
        assertEquals("collaboration_closed", read("users_table/$uid/collaboration/$key/filedata/_onlinemodified")!!.value)
        signIn(guest)
        // The guest's screen learns of the closing only after a reload; the fab then shows the
        // closed snack and the idea count stays at the creator's one.
        drawerItem(theirs, R.string.tech_drawer_reload)
        theirs.findViewById<View>(R.id.fab).performClick()
        Host.idle()
        assertTrue(shows(theirs, getSnackString(theirs, SnackText.COLLABORATIVE_FILE_CLOSED)))
        assertEquals(1, read("users_table/$uid/collaboration/$key/filedata/ideas")!!.children.count())

        // The guest stops viewing the closed file: the invitation is removed.
        drawerItem(theirs, R.string.tech_drawer_stop_view)
        // Stopping viewing ends the guest's screen, and forwarding its result to the guest's list
        // goes with the invitation being gone.
        shadowOf(guestList).receiveResult(invited.intent, shadowOf(theirs).resultCode, shadowOf(theirs).resultIntent)
        Host.idle()
        assertNull(read("users_table/$guestUid/collaboration/invitations/$key")!!.value)

        // The creator downloads it as a local file, then removes it.
        signIn(creator)
        drawerItem(mine, R.string.tech_drawer_download_collaboration)
        shadowOf(creatorList).receiveResult(created.intent, shadowOf(mine).resultCode, shadowOf(mine).resultIntent)
        Host.idle()
        // The expected file name is the one in the FILE_DATA_OBJECT extra of the intent that first
        // opened the screen.
        val name = (created.intent.getSerializableExtra(Bundles.FILE_DATA_OBJECT) as FileData).filename
        assertTrue(File(Environment.getExternalStorageDirectory(), "Creativity/Creativity files/$name.crty").exists())

        // After the download the file is still the creator's row 0 and reopens as a closed
        // collaboration.
        val again = clickRow(creatorList, 0)
        val closed = open<BsActivity>(again.intent)
        drawerItem(closed, R.string.tech_drawer_remove_collaboration)
        shadowOf(creatorList).receiveResult(again.intent, shadowOf(closed).resultCode, shadowOf(closed).resultIntent)
        Host.idle()
        // Removing keeps the file's node but rewrites _onlinemodified with the deleted prefix, and
        // the list then shows its no-files subtitle.
        assertTrue((read("users_table/$uid/collaboration/$key/filedata/_onlinemodified")!!.value as String)
                .startsWith("collaboration_date_status_deleted_"))
        assertEquals(creatorList.getString(R.string.collaborate_subtitle_no_files),
                creatorList.findViewById<TextView>(R.id.files_subtitle_text).text.toString())
    }

    @Test
    fun anInvitationMessageIsKeptAndMarksTheDrawerItemAndTheListRow() {
        val guest = email("guest")
        signUp(guest)
        signUp(email("creator"))
        val mine = open<BsActivity>(createFile(openList(), R.id.bs_coll_icon, "News", "Papers").intent)
        inviteInDialog(mine, guest)
        // The creator is signed in at this point, so the key is read from the creator's
        // collaboration node.
        val key = read("users_table/${FirebaseAuth.getInstance().currentUser!!.uid}/collaboration")!!.children.single().key

        signIn(guest)
        val launch = Host.mountStorage().packageManager.getLaunchIntentForPackage(Host.app().packageName)!!
        // Starting the splash screen from the app's launch intent with the invitation key stores
        // that key in openedFromNotif.
        Robolectric.buildActivity(SplashScreenActivity::class.java, launch.putExtra("invitation_to_collaborate", key)).setup()
        assertEquals(key, AppData.prefs?.openedFromNotif)
        // The stored key is cleared so the next assertion shows the messaging service writes it on
        // its own.
        AppData.prefs?.openedFromNotif = ""
        val service = Robolectric.setupService(GlobalMessagingService::class.java)
        // The message is built from a bundle carrying a sender and the same invitation key as its
        // data.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", "sender")
            putString("invitation_to_collaborate", key)
        }))
        assertEquals(key, AppData.prefs?.openedFromNotif)

        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, Intent(Host.app(), DashboardActivity::class.java)
                .putExtra(Bundles.TECHNIQUE_NAME, Techniques.getKeyByTechnique(Techniques.BRAINSTORMING))).setup().get()
        Host.idle()
        // With the key pending, the drawer's collaborate item shows the notification title instead
        // of its usual one.
        assertEquals(dashboard.getString(R.string.collaborate_drawer_notification),
                dashboard.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.collaborate).title.toString())

        val list = openList()
        val row = list.findViewById<RecyclerView>(R.id.collaborate_files_recycler).findViewHolderForAdapterPosition(0)!!.itemView
        // The list marks the invited file's row with the new-file label.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.c_new_file_textview).visibility)
    }

    @Test
    fun aFileScreenEndingWithoutAResultLeavesTheListAndTheNewButton() {
        signUp(email("creator"))
        val list = openList()
        val started = createFile(list, R.id.bs_coll_icon, "Quiet", "Nothing said")
        // A cancelled result with no data must leave the list as it was: the new button still
        // visible and the created file still counted.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        Host.idle()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.new_collaboration_button).visibility)
        assertEquals(1, list.findViewById<RecyclerView>(R.id.collaborate_files_recycler).adapter!!.itemCount)
    }

    @Test
    fun aGuestsRowReusedFromTheCreatorsOwnRowOffersRemoval() {
        val me = email("creator")
        signUp(me)
        // COLLABORATIVE_CREATED is the creator's view of the guest list; the click handler does
        // nothing here.
        val adapter = InvitedUsersAdapter(Host.app(), OnlineFileStatus.COLLABORATIVE_CREATED) {}
        adapter.setEmails(listOf(me, email("guest")))
        // One holder is bound twice, first to the signed-in account's own email and then to the
        // guest's, so the delete icon must be set on every bind rather than kept from the last
        // one.
        val row = adapter.onCreateViewHolder(FrameLayout(Host.app()), 0)
        adapter.onBindViewHolder(row, 0)
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.delete_user_icon).visibility)
        adapter.onBindViewHolder(row, 1)
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.delete_user_icon).visibility)
    }

    // ----------------------------------------------------------------------------------------

    private val password = "secret1"

    private fun email(who: String) = "$who-${System.nanoTime()}@example.com"

    /** Signs up as the login screen does: the account, then its user data in the database. */
    private fun signUp(email: String): String {
        // Creating the account also signs it in, which is what makes currentUser!! below this
        // account.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
        Host.idle()
        val user = FirebaseAuth.getInstance().currentUser!!
        CloudOperations.createUserInDatabase(user.email, email.substringBefore('@'))
        Host.idle()
        return user.uid
    }

    private fun signIn(email: String) {
        // Every account made here shares the same password, so any of them can be signed back in
        // by email alone.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
        Host.idle()
    }

    /** The collaborative list as the dashboard's drawer opens it. */
    private fun openList(): CollaborativeActivity {
        // The technique extra is what the dashboard passes when its drawer opens the list.
        val intent = Intent(Host.app(), CollaborativeActivity::class.java)
                .putExtra(Bundles.TECHNIQUE_NAME, Techniques.getKeyByTechnique(Techniques.BRAINSTORMING))
        return open(intent)
    }

    private inline fun <reified T : Activity> open(intent: Intent): T {
        // setup() takes the activity through create, start and resume before the test touches it.
        val activity = Robolectric.buildActivity(T::class.java, intent).setup().get()
        Host.idle()
        return activity
    }

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        Host.idle()
    }

    /**
     * The fields are filled in the order the form needs: new button, technique icon, name, topic,
     * then begin. The returned launch lets a test open the technique screen and later pass its
     * result back to this list.
     */
    private fun createFile(list: CollaborativeActivity, techIcon: Int, name: String, topic: String): IntentForResult {
        list.click(R.id.new_collaboration_button)
        list.click(techIcon)
        list.findViewById<EditText>(R.id.filename_edittext).setText(name)
        list.findViewById<EditText>(R.id.topic_edittext).setText(topic)
        list.click(R.id.begin_collaboration_button)
        return shadowOf(list).nextStartedActivityForResult
    }

    private fun clickRow(list: CollaborativeActivity, position: Int): IntentForResult {
        // A row that is not laid out has no holder, so !! throws instead of clicking nothing.
        list.findViewById<RecyclerView>(R.id.collaborate_files_recycler).findViewHolderForAdapterPosition(position)!!
                .itemView.findViewById<View>(R.id.c_element_layout).performClick()
        Host.idle()
        // Taking the next started activity consumes it, so each call sees only the launch its own
        // click caused.
        return shadowOf(list).nextStartedActivityForResult
    }

    private fun inviteInDialog(tech: Activity, email: String) {
        shadowOf(tech).clickMenuItem(R.id.guests)
        Host.idle()
        // The guests menu item has just opened a dialog, so the latest dialog is that one.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.guest_email_edittext).setText(email)
        dialog.findViewById<View>(R.id.add_user_button_circle).performClick()
        Host.idle()
    }

    private fun addBsIdea(bs: BsActivity, text: String) {
        // The fab opens the idea editor, and the ok menu item saves what is typed.
        bs.click(R.id.fab)
        bs.findViewById<EditText>(R.id.new_bs_idea_edittext).setText(text)
        shadowOf(bs).clickMenuItem(R.id.ok)
        Host.idle()
    }

    /** Adds an idea, another collaborator changes its text, and a reload shows the change. */
    private fun editedByAnotherShows(tech: Activity, uid: String): Boolean {
        tech.click(R.id.fab)
        tech.findViewById<EditText>(R.id.editText).setText("Bamboo")
        tech.click(R.id.radio0)
        assertTrue(shows(tech, "Bamboo"))
        // The change is written straight into _idea of the file's single idea, as another
        // collaborator's edit would be; single() throws if the account has more than one file or
        // idea.
        read("users_table/$uid/collaboration")!!.children.single().child("filedata/ideas").children.single().ref.child("_idea").setValue("Steel")
        Host.idle()
        drawerItem(tech, R.string.tech_drawer_reload)
        return shows(tech, "Steel")
    }

    private fun drawerItem(tech: Activity, title: Int) {
        val menu = tech.findViewById<NavigationView>(R.id.nav_view).menu
        // Items are matched by their shown title, so first() throws when none has it;
        // performItemAction then runs the same handler as a tap.
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == tech.getString(title) }
        (menu as MenuBuilder).performItemAction(item, 0)
        Host.idle()
    }

    private fun collaborators(uid: String, key: String?) =
            read("users_table/$uid/collaboration/$key/collaborators")!!.children.map { it.value }

    private fun read(path: String): DataSnapshot? {
        // result stays null if the listener never receives data, for example when the read is
        // cancelled, and callers' !! then fail.
        var result: DataSnapshot? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { result = snapshot }
            override fun onCancelled(error: DatabaseError) {}
        })
        Host.idle()
        // A path with no data still gives a snapshot whose value is null, which is why tests can
        // assertNull on value.
        return result
    }

    private fun dialogShows(text: String): Boolean =
            ShadowDialog.getLatestDialog()?.window?.decorView?.let { shows(it, text) } ?: false

    private fun shows(activity: Activity, text: String) = shows(activity.window.decorView, text)

    /**
     * Depth-first over the view tree; only a shown TextView whose whole text equals text counts,
     * so partial matches are not found.
     */
    private fun shows(view: View, text: String): Boolean = when {
        view is TextView && view.text.toString() == text && view.isShown -> true
        view is ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it), text) }
        else -> false
    }
}
