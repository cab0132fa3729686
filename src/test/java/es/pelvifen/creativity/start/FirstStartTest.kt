/*
 * Tests the splash screen's start paths. On a first start with storage mounted, it asks for write
 * permission. Once that is granted, it turns old .txt files into .crty files, deletes the old ones
 * and starts the dashboard on the technique stored as last opened. A launch whose intent carries
 * only a notification's extra also goes to the dashboard. The first test prepares storage, files
 * and preferences before the splash screen is built.
 */
package es.pelvifen.creativity.start

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.widget.TextView
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.LocalFiles
import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.ideaslists.EcIdea
import es.pelvifen.creativity.model.ideaslists.ShIdea
import es.pelvifen.creativity.utils.datafiles.FileOperations
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.splashscreen.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** Start: on a first start the splash screen asks for storage, converts old *.txt files, then opens the last technique; a launch from a notification opens it too. */
@RunWith(RobolectricTestRunner::class)
class FirstStartTest {

    @Test
    fun firstStartAsksForStorageConvertsOldFilesAndOpensLastTechnique() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val creativity = File(Environment.getExternalStorageDirectory(), "Creativity").apply { mkdirs() }
        val old = File(creativity, "Meeting-6h.txt")
        // An old file: a title line with the topic, a dash line, ideas carrying markers, then a
        // modified date. It is expected to become Meeting.crty, with the name part after the dash
        // dropped and the markers stripped from the ideas.
        old.writeText("Six Thinking Hats: Office move\n-\nWe have 40 desksxxxWHITExxx\nIt feels riskyxxxREDxxx\n\nModificado: 03-02-2019 10:00:00\n")
        // An Exquisite Corpse chain with an empty turn between two separators.
        val oldChain = File(creativity, "Night-Ec.txt")
        oldChain.writeText("Exquisit corpse: Night\n-\nThe cat x2NEXTxsatxNEWxxNEWxon the x2NEXTxmat\n\nModificado: 04-02-2019 10:00:00\n")
        // lastTechOpen decides which technique the dashboard opens; it is not brainstorming, so
        // the title check at the end shows the stored value was used.
        AppData.prefs!!.lastTechOpen = Techniques.getKeyByTechnique(Techniques.SIX_THINKING_HATS)

        val app = Host.app()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java,
                app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        Host.idle()
        // Only write access to external storage is asked for.
        val asked = shadowOf(splash).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())

        // The user grants it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The permission is granted in the shadow and the granted result is delivered by hand, so
        // the permission check and the callback agree.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The permission request was an intent too; the next one is the dashboard.
        var next: Intent? = null
        // Polls because the conversion and the start follow the callback; the elvis keeps an
        // intent once found across rounds.
        LocalFiles.waitFor { next = shadowOf(splash).nextStartedActivity?.takeIf { it.component != null } ?: next; next != null }

        assertFalse(old.exists())
        // Each converted file is a single JSON line at index 0; its ideas come back as ShIdea with
        // the markers removed.
        val converted: FileData = LoadJsonData.loadData(FileOperations.getFileLines(app, "Meeting.crty", false, false)[0], "")!!
        assertEquals("Office move", converted.topic)
        assertEquals(listOf("We have 40 desks", "It feels risky"), (converted.ideas as Array<*>).map { (it as ShIdea)._idea })
        assertFalse(oldChain.exists())
        val chain = LoadJsonData.loadData(FileOperations.getFileLines(app, "Night.crty", false, false)[0], "")!!
        // Three turns: the empty middle turn keeps its own number, so turn numbers follow the
        // separators rather than the text.
        assertEquals(listOf(0 to "The cat sat", 1 to "", 2 to "on the mat"),
                ((chain.ideas as Array<*>)[0] as EcIdea).corpseTurns.map { it.turnNumber to it.firstPart + it.toNext })

        assertEquals(DashboardActivity::class.java.name, next!!.component!!.className)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, next).setup().get()
        Host.idle()
        assertEquals(app.getString(R.string.seis_sombreros), dashboard.findViewById<TextView>(R.id.technique_title).text.toString())
    }

    @Test
    fun aLaunchCarryingOnlyANotificationsExtrasOpensTheDashboardToo() {
        val app = Host.mountStorage()
        // Carries only the invitation extra, with no action or data, and still leads to the
        // dashboard.
        val tap = Intent(app, SplashScreenActivity::class.java).putExtra("invitation_to_collaborate", "k1")
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, tap).setup().get()
        Host.idle()
        assertEquals(DashboardActivity::class.java.name, shadowOf(splash).nextStartedActivity!!.component!!.className)
    }
}
