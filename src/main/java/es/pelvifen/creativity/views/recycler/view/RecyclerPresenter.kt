/*
 * Drives a recycler screen for one technique type. On start it either loads stored files or asks
 * the view for permissions. Files are read and parsed on an IO thread and handed back on the main
 * thread. Recover and permanent-delete actions reload the list on success or show a toast on
 * failure.
 */
package es.pelvifen.creativity.views.recycler.view

import android.widget.Toast
import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.BasePresenter
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.datafiles.FileOperations
import es.pelvifen.creativity.utils.datafiles.LoadCrtyFiles
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.utils.datafiles.Techniques
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class RecyclerPresenter : BasePresenter<RecyclerActivity>() {

    var mTechType = Techniques.BRAINSTORMING
    var mRecyclerFilesList: List<FileData> = mutableListOf<FileData>()

    fun initPresenter() {
        mView?.setupView()

        // With no view attached the elvis yields true, so loading goes ahead without a permission
        // check.
        if(mView?.verifyPermission() ?: true) {
            loadLocalFiles()
        } else {
            mView?.requestPermissions()
        }
    }


    fun loadLocalFiles() {

        // The list is cleared before the background read, so anything that reads it before the
        // load finishes gets an empty list.
        mRecyclerFilesList = mutableListOf()

        GlobalScope.launch(Dispatchers.Main) {

            val list = async(Dispatchers.IO) {

                val recyclerFilesList = mutableListOf<FileData>()

                val files = LoadCrtyFiles.getFilesJson(mView?.context, mTechType, true)
                val filesNames = files.first
                // Names and contents are paired by position, so filesNames must hold at least as
                // many entries as files.second, and entries whose parse returns null are dropped.
                for ((index, cryFile) in files.second.withIndex()) {
                    val newFile = LoadJsonData.loadData(cryFile, filesNames[index])
                    if (newFile != null) {
                        recyclerFilesList.add(newFile)
                    }
                }

                return@async recyclerFilesList

            }

            // The result is awaited on the main dispatcher, so the list is replaced and updateData
            // runs on the UI thread.
            mRecyclerFilesList = list.await()

            mView?.updateData()

        }
    }


    fun recoverFile(fileData: FileData) {
        if (mView==null) return

        val isRecovered = FileOperations.recoverFileFromRecycler(mView!!.context, fileData.filename)
        if(isRecovered){
            loadLocalFiles()
        } else {
            Toast.makeText(mView?.context, R.string.recycler_recover_error, Toast.LENGTH_LONG).show()
        }

    }


    fun removeFilePermanently(fileData: FileData) {
        if (mView==null) return

        val isPermanentlyDeleted = FileOperations.deleteFileInMemory(fileData.filename, mView!!.context, false)
        if(isPermanentlyDeleted) {
            loadLocalFiles()
        } else {
            Toast.makeText(mView?.context, R.string.recycler_delete_error, Toast.LENGTH_LONG).show()
        }

    }

}
