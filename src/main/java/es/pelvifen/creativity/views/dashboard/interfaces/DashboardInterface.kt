/*
 * Declares a permission request and check, view setup and a data refresh.
 */
package es.pelvifen.creativity.views.dashboard.interfaces

interface DashboardInterface {
    /**
     * Permission methods
     */
    fun requestPermissions()
    fun verifyPermission(): Boolean

    fun setupView()
    fun updateData()
}
