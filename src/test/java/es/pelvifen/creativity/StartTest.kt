package es.pelvifen.creativity

import android.widget.TextView
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity
import es.pelvifen.creativity.views.splashscreen.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: the host's part (storage mounted, permission granted, the main looper run),
 * then the launcher intent opens the splash screen, which opens the dashboard.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherOpensDashboard() {
        val app = Host.mountStorage()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup().get()
        Host.idle()

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, next).setup().get()
        Host.idle()
        val title = dashboard.findViewById<TextView>(R.id.technique_title).text
        assertEquals(app.getString(R.string.brainstorming), title.toString())
        println("Dashboard: " + title + ": " + dashboard.findViewById<TextView>(R.id.technique_uses_text).text)
    }
}
