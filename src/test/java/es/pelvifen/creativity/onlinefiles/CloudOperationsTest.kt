/*
 * Checks how CloudOperations answers for a signed-in user's files. getFilesFromFirebase answers
 * through a callback with a list, a size and an error, while uploads and removals answer with a
 * Boolean. FilesListener and ReloadDataListener turn a cancelled read into DATABASE_ERROR. signIn
 * creates a new user for each run, so files left by other tests don't show. files collects every
 * callback answer, so a second answer shows up as a second element.
 */
package es.pelvifen.creativity.onlinefiles

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseError
import es.pelvifen.creativity.Host
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.utils.constants.ErrorTypes
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.datafiles.CloudOperations
import es.pelvifen.creativity.utils.datafiles.FilesListener
import es.pelvifen.creativity.utils.datafiles.LoadCrtyFiles
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.utils.datafiles.ReloadDataListener
import es.pelvifen.creativity.utils.datafiles.Techniques
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of CloudOperations the online files rest on: what a read answers, and its errors. */
@RunWith(RobolectricTestRunner::class)
class CloudOperationsTest {

    private val app = Host.mountStorage()

    /**
     * The nanoTime suffix gives each call a new address; the returned uid is the one the files are
     * read back for.
     */
    private fun signIn(): String {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cloud${System.nanoTime()}@test.es", "secret1")
        Host.idle()
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    /**
     * Collects every answer rather than only the first, so a test can assert that the callback
     * fired exactly once.
     */
    private fun files(uid: String): List<Triple<List<FileData>, Float, ErrorTypes?>> {
        val answers = mutableListOf<Triple<List<FileData>, Float, ErrorTypes?>>()
        CloudOperations.getFilesFromFirebase(uid) { list, size, error -> answers.add(Triple(list, size, error)) }
        Host.idle()
        return answers
    }

    @Test
    fun filesReadBackAsIdeasOnceWithTheirSizeAndNoError() {
        val uid = signIn()
        // A new user has nothing stored: one answer with an empty list, size 0 and no error.
        assertEquals(listOf(Triple(listOf<FileData>(), 0f, null)), files(uid))

        val data = FileData(JsonKeys.APP_NAME, Techniques.getKeyByTechnique(Techniques.BRAINSTORMING), "kept.crty", "topic", "",
            arrayOf(BsIdea(0, "first", "4"), BsIdea(1, "second", "")), "02-01-2020 10:00:00", "", "01-01-2020 10:00:00", "")
        val uploaded = mutableListOf<Boolean>()
        CloudOperations.uploadFileToDatabase(app, data) { uploaded.add(it) }
        // copy gives the second upload its own name and a key set in advance, so it can be found
        // and removed by that key.
        CloudOperations.uploadFileToDatabase(app, data.copy(filename = "gone.crty", _databaseKey = "gonekey")) { uploaded.add(it) }
        Host.idle()
        // The file to remove is looked up from a fresh read, which also checks that both uploads
        // landed; all three callbacks must report true.
        CloudOperations.removeFileFromDatabase(files(uid)[0].first.first { it.databaseKey == "gonekey" }) { uploaded.add(it) }
        Host.idle()
        assertEquals(listOf(true, true, true), uploaded)

        // A file uploaded without a key is given one, and its local copy keeps it.
        val local = LoadCrtyFiles.getFilesJson(app, Techniques.BRAINSTORMING, false)
        // getFilesJson returns two parallel lists, names first and contents second, so the index
        // of the name picks out that file's JSON.
        val key = LoadJsonData.loadData(local.second[local.first.indexOf("kept.crty")], "kept.crty")!!.databaseKey
        assertTrue(key.isNotEmpty())

        // After the removal only the kept file remains. It is read back in one answer with a
        // positive size and its ideas and rates intact, the empty rate included.
        val answers = files(uid)
        assertEquals(1, answers.size)
        val (list, size, error) = answers[0]
        assertNull(error)
        assertTrue(size > 0)
        assertEquals(listOf(key), list.map { it.databaseKey })
        assertEquals(listOf("first" to "4", "second" to ""), (list[0].ideas as List<*>).map { (it as BsIdea).idea to it.rates })
    }

    @Test
    fun failuresAnswerWithAnError() {
        // Once signed out, a removal fails at once: the false is there without any idling.
        FirebaseAuth.getInstance().signOut()
        val removed = mutableListOf<Boolean>()
        CloudOperations.removeFileFromDatabase(FileData()) { removed.add(it) }
        assertEquals(listOf(false), removed)

        // DatabaseError's constructor is not public, so reflection builds one with a message, and
        // the test hands it to onCancelled directly.
        val error = DatabaseError::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance("Permission denied")
        var filesError: ErrorTypes? = null
        FilesListener(mutableListOf()) { _, _, e -> filesError = e }.onCancelled(error)
        assertEquals(ErrorTypes.DATABASE_ERROR, filesError)
        var reloaded: Pair<FileData?, ErrorTypes?>? = null
        // A cancelled reload answers with no data together with the error.
        ReloadDataListener { data, e -> reloaded = data to e }.onCancelled(error)
        assertEquals(null to ErrorTypes.DATABASE_ERROR, reloaded)
    }
}
