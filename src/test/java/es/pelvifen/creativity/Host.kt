package es.pelvifen.creativity

import android.Manifest
import android.app.Application
import android.os.Environment
import android.os.Looper
import android.support.v4.content.FileProvider
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.util.concurrent.TimeUnit

/** The host's part that a device does for the app: storage mounted and granted, the main looper run. */
object Host {
    fun app(): Application = RuntimeEnvironment.getApplication()

    fun mountStorage(): Application {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A device keeps one storage for the process; each test has its own, so the roots that
        // FileProvider keeps in a static cache are dropped.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        return app()
    }

    /** Runs what is posted on the main looper, delayed work included, for the given time. */
    fun idle(millis: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS)
}
