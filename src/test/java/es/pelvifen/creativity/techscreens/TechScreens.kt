package es.pelvifen.creativity.techscreens

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.view.menu.MenuBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** What the user does on a technique screen, through the app's own classes. */
object TechScreens {

    /** The dashboard on a technique, as DashboardActivity.openDashboard starts it. */
    fun dashboard(tech: Techniques): DashboardActivity {
        val app = Host.mountStorage()
        val intent = Intent(app, DashboardActivity::class.java)
                .putExtra(Bundles.TECHNIQUE_NAME, Techniques.getKeyByTechnique(tech))
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        Host.idle()
        return dashboard
    }

    /** The screen an activity started last. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> started(from: Activity): T {
        val next = shadowOf(from).nextStartedActivity
        val cls = Class.forName(next.component!!.className) as Class<T>
        val screen = Robolectric.buildActivity(cls, next).setup().get()
        Host.idle()
        return screen
    }

    /** The dashboard's New file (name and topic). */
    fun <T : Activity> newFile(tech: Techniques, name: String, topic: String): T {
        val dashboard = dashboard(tech)
        dashboard.newFile(name, topic)
        return started(dashboard)
    }

    fun userFile(name: String) = File(Environment.getExternalStorageDirectory(), "Creativity/Creativity files/$name")

    /** A file saved earlier as the app writes it, then picked from the dashboard's list. */
    fun <T : Activity> savedFile(tech: Techniques, name: String, ideas: Any, yourWords: String = ""): T {
        Host.mountStorage()
        val data = FileData(JsonKeys.APP_NAME, Techniques.getKeyByTechnique(tech), "$name.crty", "Saved topic",
                yourWords, ideas, "01-02-2020 10:00:00", "", "01-02-2020 09:00:00", "")
        userFile("$name.crty").apply { parentFile!!.mkdirs() }.writeText(Gson().toJson(data))
        val dashboard = dashboard(tech)
        dashboard.openFile(waitFor { dashboard.getFilesData().firstOrNull { it.filename == "$name.crty" } }, true)
        return started(dashboard)
    }

    /** An example or exercise from the dashboard's exercises. */
    fun <T : Activity> exercise(tech: Techniques, app: String): T {
        val dashboard = dashboard(tech)
        val file = waitFor { dashboard.getExercisesData().firstOrNull { it.app == app && it.technique == Techniques.getKeyByTechnique(tech) } }
        dashboard.openFile(file, true)
        return started(dashboard)
    }

    /** Runs the main looper until the work of other threads shows. */
    fun <T> waitFor(get: () -> T?): T {
        repeat(200) {
            get()?.let { return it }
            Thread.sleep(20)
            Host.idle(50)
        }
        error("timed out")
    }

    fun fab(a: Activity) {
        a.findViewById<FloatingActionButton>(R.id.fab).performClick()
        Host.idle()
    }

    /** Types into the editor and confirms with the toolbar's OK. */
    fun write(a: Activity, text: String) {
        a.findViewById<EditText>(R.id.editText).setText(text)
        menu(a, R.id.ok)
    }

    fun menu(a: Activity, id: Int) {
        shadowOf(a).clickMenuItem(id)
        Host.idle()
    }

    /** Opens the file drawer from the menu and taps one of its items. */
    fun drawer(a: Activity, title: Int) {
        menu(a, R.id.open_drawer)
        val menu = a.findViewById<NavigationView>(R.id.nav_view).menu
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == a.getString(title) }
        (menu as MenuBuilder).performItemAction(item, 0)
        Host.idle()
    }

    /** Taps the first shown text that holds [text] (the row or label that carries it). */
    fun tap(a: Activity, text: String) {
        var v: View? = find(a.findViewById(R.id.content)) { it is TextView && it.text.contains(text) }
                ?: error("no \"$text\" in ${texts(a)}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        Host.idle()
    }

    fun find(v: View, match: (View) -> Boolean): View? {
        if (v.isShown && match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    /** The texts shown in the technique's content area, one a line. */
    fun texts(a: Activity): String = texts(a.findViewById<View>(R.id.content))

    fun texts(v: View): String = when {
        !v.isShown -> ""
        v is TextView -> v.text.toString() + "\n"
        v is ViewGroup -> (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) }
        else -> ""
    }

    fun topic(a: Activity): String = a.findViewById<TextView>(R.id.topic_text).text.toString()

    /** The snackbar messages on the screen. */
    fun snacks(a: Activity): String {
        Host.idle()
        val out = StringBuilder()
        fun walk(v: View) {
            if (v.id == R.id.snackbar_text && v is TextView) out.append(v.text).append("\n")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(a.window.decorView)
        return out.toString()
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun dialogText(): String = texts(dialog().window!!.decorView)

    fun press(which: Int) {
        (dialog() as AlertDialog).getButton(which).performClick()
        Host.idle()
    }
}
