package es.pelvifen.creativity.model

/**
 * Each value names one dashboard screen; the trailing comments describe its content.
 */
enum class DashboardViewType {
    INIT,       //Main dashboard menu
    NEW,        //New exercise or file
    FILES,      //Online files list
    EXERCISES,  //List of exercises
    USES,       //What to do with this app (how you can use it)
    THEORY,     //Theory about creativity
    SEARCH      //Search view
}
