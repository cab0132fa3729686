/*
 * Declares what a dashboard fragment can ask of its host: read and change the technique and view
 * type, get file and exercise lists, create or open files, check permission and show the toolbar.
 */
package es.pelvifen.creativity.views.dashboard.interfaces

import es.pelvifen.creativity.model.DashboardViewType
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.datafiles.Techniques

interface DashboardFragmentDelegate {

    fun getTechnique(): Techniques
    fun setTechnique(technique: Techniques)
    fun getViewType(): DashboardViewType
    fun setViewType(viewType: DashboardViewType)
    fun getFilesData(): List<FileData>
    fun getExercisesData(): List<FileData>

    fun newFile(filename: String, topic: String)
    fun openFile(fileData: FileData, savedData: Boolean)
    fun verifyPermission(): Boolean
    fun showMainToolbar(show: Boolean)
}
