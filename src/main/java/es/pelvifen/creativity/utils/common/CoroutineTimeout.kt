/*
 * Runs timeEnd on the main thread once time milliseconds pass, with the sleep done on the IO
 * dispatcher so the main thread stays free.
 */
package es.pelvifen.creativity.utils.common

import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

fun Activity.startTimeout(time: Long, timeEnd: () -> Unit) {
    GlobalScope.launch(Dispatchers.Main) {
        val result = async(Dispatchers.IO) {
            Thread.sleep(time)
            return@async true
        }

        result.await()
        timeEnd()
    }
}
