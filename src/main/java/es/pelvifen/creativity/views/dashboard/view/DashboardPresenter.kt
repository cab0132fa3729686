/*
 * Loads the dashboard's creativity files and its exercise list in the background and hands both to
 * the view. loadFiles reads on the IO dispatcher, stores the results in mFilesData and
 * mExercisesData on the main dispatcher, and then calls mView.updateData. checkTxtFiles converts
 * older text files first and passes this presenter as the callback, whose fileChanged reloads the
 * data afterwards. createNewFileData checks automatic names against mFilesData, so it sees only
 * the files from the last finished load.
 */
package es.pelvifen.creativity.views.dashboard.view

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.BasePresenter
import es.pelvifen.creativity.model.DashboardViewType
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.ideaslists.AtIdea
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.model.ideaslists.EcIdea
import es.pelvifen.creativity.model.ideaslists.FrIdea
import es.pelvifen.creativity.model.ideaslists.QaIdea
import es.pelvifen.creativity.model.ideaslists.RwIdea
import es.pelvifen.creativity.model.ideaslists.ScIdea
import es.pelvifen.creativity.model.ideaslists.ShIdea
import es.pelvifen.creativity.model.ideaslists.TrIdea
import es.pelvifen.creativity.model.ideaslists.TxIdea
import es.pelvifen.creativity.utils.common.DateOperations
import es.pelvifen.creativity.utils.common.ExercisesOperations
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.datafiles.LoadCrtyFiles
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.txtToCrty.ChangeFileFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@Suppress("EXPERIMENTAL_API_USAGE")
class DashboardPresenter : BasePresenter<DashboardActivity>(), ChangeFileFormat.ChangeFileFormatCallback {

    var mFilesSynchronized = false

    /**
     * Replaced by each completed loadFiles run that gets past the permission check; fileNameExists
     * searches this list.
     */
    internal var mFilesData: MutableList<FileData> = mutableListOf()
    internal var mExercisesData: List<FileData> = mutableListOf()

    internal var mViewType = DashboardViewType.INIT

    /**
     * When true, loadFiles does not ask the view to verify the permission and reads the technique
     * files as well as the exercises.
     */
    var mPermissionCheched = false
    /**
     * Chooses which technique's files loadFiles reads and which empty idea array a new FileData
     * gets.
     */
    internal var mTechType = Techniques.BRAINSTORMING

    /**
     * loadFiles only launches coroutines, so setupView and checkShowInitSession run before any
     * data arrives; the view is refreshed later through updateData.
     */
    fun initPresenter() {
        loadFiles()
        mView?.setupView()
        mView?.checkShowInitSession()
    }

    fun loadFiles() {
        // Without a verified permission only the exercises are loaded
        if (!mPermissionCheched && mView?.verifyPermission() != true) {
            GlobalScope.launch(Dispatchers.Main) {
                val exercises = async(Dispatchers.IO) { ExercisesOperations.getExercisesList(context) }
                mExercisesData = exercises.await()
                mView?.updateData()
            }
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            val filesData = async(Dispatchers.IO) {
                val filesData = mutableListOf<FileData>()
                // The two lists in pair are matched by index, so pair.first needs an entry for
                // every element of pair.second; entries for which loadData returns null are
                // dropped.
                val pair = LoadCrtyFiles.getFilesJson(mView?.context, mTechType, false)

                for ((i, jsonData) in pair.second.withIndex()) {
                    val fileData = LoadJsonData.loadData(jsonData, pair.first[i])
                    if (fileData != null) {
                        filesData.add(fileData)
                    }
                }
                filesData
            }
            // Both reads are started before either is awaited, so the file list and the exercise
            // list load at the same time.
            val exercises = async(Dispatchers.IO) { ExercisesOperations.getExercisesList(context) }
            mFilesData = filesData.await()
            mExercisesData = exercises.await()
            mView?.updateData()
        }
    }

    fun createNewFileData(filename: String, topic: String): FileData? {
        // A given name is used unchanged and is not checked for duplicates; only an empty name
        // gets a generated one.
        val newFilename = if (filename.isNotEmpty()) {
            filename
        } else {
            val prevName = context?.getString(R.string.auto_archivo)
            var i = 1
            // Counts up from 1 until the name is unused; if suffixes 1 and 2 already exist, in any
            // letter case, i stops at 3.
            while (fileNameExists("$prevName$i${Extensions.CRTY}")) {
                i++
            }
            "$prevName$i"
        }
        return FileData(JsonKeys.APP_NAME, Techniques.getKeyByTechnique(mTechType),
                "$newFilename${Extensions.CRTY}", topic, "", createEmptyListOf(mTechType),
                "", "", DateOperations.getNowDMYhms(), "")
    }

    /**
     * The match ignores letter case and compares the whole name, extension included.
     */
    fun fileNameExists(filename: String): Boolean {
        val existingNamesList = mutableListOf<FileData>()
        for (file in mFilesData) {
            if (file.filename.equals(filename, true)) {
                existingNamesList.add(file)
            }
        }
        return existingNamesList.isNotEmpty()
    }

    /**
     * Returns an empty array whose element type matches the technique, used as the idea list of a
     * new file.
     */
    private fun createEmptyListOf(technique: Techniques): Any = when (technique) {
        Techniques.BRAINSTORMING -> arrayOf<BsIdea>()
        Techniques.SIX_THINKING_HATS -> arrayOf<ShIdea>()
        Techniques.EXQUISITE_CORPSE -> arrayOf<EcIdea>()
        Techniques.WRITE_TEXT -> arrayOf<TxIdea>()
        Techniques.RANDOM_WORDS -> arrayOf<RwIdea>()
        Techniques.FORCED_RELATIONSHIPS -> arrayOf<FrIdea>()
        Techniques.ATTRIBUTES_IMPROVEMENTS -> arrayOf<AtIdea>()
        Techniques.QUESTIONS_ANSWERS -> arrayOf<QaIdea>()
        Techniques.TRANSFORMATION -> arrayOf<TrIdea>()
        Techniques.SCAMPER -> arrayOf<ScIdea>()
    }

    fun checkTxtFiles() {
        if (mView?.context == null) {
            return
        }
        // Reads older files that still need converting.
        val mFiles = ChangeFileFormat.loadOlderFiles(mView!!.context)
        if (mFiles.size > 0) {
            val mFilesOrdered = mFiles.asReversed()
            // Conversion runs in the background; the data is reloaded when it reports back through
            // fileChanged.
            GlobalScope.async {
                ChangeFileFormat.changeFiles(mView!!.context, mFilesOrdered, this@DashboardPresenter)
            }
        } else {
            // With nothing to convert, the data is loaded right away.
            loadFiles()
        }
    }

    /**
     * Reloads whatever the values of changed and changes are.
     */
    override fun fileChanged(changed: Boolean, changes: Int) {
        loadFiles()
    }
}
