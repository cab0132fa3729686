package es.pelvifen.creativity.techniques

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Opens technique screens the way the dashboard does, and reads what the user sees on them. */
object Screens {
    fun dashboard(tech: Techniques): DashboardActivity {
        Host.mountStorage()
        val intent = Intent(Host.app(), DashboardActivity::class.java)
                .putExtra(Bundles.TECHNIQUE_NAME, Techniques.getKeyByTechnique(tech))
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        Host.idle()
        return dashboard
    }

    /** The dashboard's New file (name and topic), then the technique screen it starts. */
    fun <A : Activity> newFile(tech: Techniques, cls: Class<A>, name: String, topic: String): A {
        val dashboard = dashboard(tech)
        dashboard.newFile(name, topic)
        return next(dashboard, cls)
    }

    /** A saved file picked from the dashboard's list: the file's JSON read as the list reads it. */
    fun <A : Activity> savedFile(tech: Techniques, cls: Class<A>, ideas: Any, yourWords: String = ""): A {
        val data = FileData(JsonKeys.APP_NAME, Techniques.getKeyByTechnique(tech), "saved_${System.nanoTime()}.crty",
                "Saved topic", yourWords, ideas, "01-02-2020 10:00:00", "", "01-02-2020 09:00:00", "")
        val dashboard = dashboard(tech)
        dashboard.openFile(LoadJsonData.loadData(Gson().toJson(data), "")!!, true)
        return next(dashboard, cls)
    }

    /** An example or exercise from the dashboard's exercises list. */
    fun <A : Activity> exercise(tech: Techniques, cls: Class<A>, app: String): A {
        val dashboard = dashboard(tech)
        val file = dashboard.getExercisesData().first { it.app == app && it.technique == Techniques.getKeyByTechnique(tech) }
        dashboard.openFile(file, true)
        return next(dashboard, cls)
    }

    fun <A : Activity> next(from: Activity, cls: Class<A>): A {
        val intent = shadowOf(from).nextStartedActivity
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        Host.idle()
        return activity
    }

    /** Every text shown under a view. */
    fun texts(view: View?): List<String> {
        val out = mutableListOf<String>()
        if (view is TextView && view.visibility == View.VISIBLE) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) out.addAll(texts(view.getChildAt(i)))
        return out
    }

    fun dialogTexts(dialog: Dialog? = ShadowDialog.getLatestDialog()): List<String> = texts(dialog!!.window!!.decorView)

    fun press(which: Int, dialog: Dialog? = ShadowDialog.getLatestDialog()) {
        (dialog as AlertDialog).getButton(which).performClick()
        Host.idle()
    }

    /** The snackbar messages shown on the screen. */
    fun snacks(activity: Activity): List<String> {
        Host.idle()
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.id == R.id.snackbar_text && v is TextView) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Lays the list out and taps the row at [position]. */
    fun tapRow(list: RecyclerView, position: Int, target: (View) -> View = { it }) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        target(list.findViewHolderForAdapterPosition(position)!!.itemView).performClick()
        Host.idle()
    }

    fun rowTexts(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return texts(list)
    }

    /** Back with unsaved changes: the save prompt, then "exit without saving" goes to the dashboard. */
    fun leaveWithoutSaving(activity: Activity, prompt: String): Intent {
        activity.onBackPressed()
        Host.idle()
        val dialog = ShadowDialog.getLatestDialog()
        check(dialogTexts(dialog).contains(prompt)) { "no save prompt: " + dialogTexts(dialog) }
        press(DialogInterface.BUTTON_NEGATIVE, dialog)
        return shadowOf(activity).nextStartedActivity
    }
}
