/*
 * Wraps Firebase Analytics so that every tracked action is logged as a "select_content" event. Its
 * content_type and item_id parameters carry the kind of action and its detail. The enums hold the
 * strings sent for screens, for field choices when a file is created and for file actions. Each
 * method fetches the FirebaseAnalytics instance for the given context, builds the bundle and logs
 * once. Only sendEvent filters its calls: it skips one whose event and technique both match the
 * previous logged pair.
 */
package es.pelvifen.creativity.utils.common

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import es.pelvifen.creativity.utils.datafiles.Techniques

object Analytics {

    /**
     * Holds the most recently fetched instance, and every method reassigns it before logging, so
     * no separate init call is needed.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var mTestEvents = false

    /**
     * Values sent as content_type; sendEvent uses any of them, while ACCOUNT, CREATE_FILE and
     * OPEN_EXERCISE are also fixed content types of their own methods.
     */
    enum class EventType(val value : String){
        DASHBOARD_INIT("dashboard_init"),
        DASHBOARD_NEW("dashboard_new"),
        CREATE_FILE("create_file"),
        DASHBOARD_OPEN("dashboard_open"),
        OPEN_FILE("open_file"),
        NOT_SAVED_FILE_OPEN("not_saved_file_open"),
        NOT_SAVED_FILE_DISCARD("not_saved_file_discard"),
        DASHBOARD_EXERCISES("dashboard_exercises"),
        OPEN_EXERCISE("open_exercise"),
        DASHBOARD_INFO("dashboard_info"),
        DASHBOARD_EXTENDED_INFO("dashboard_extended_info"),
        OPEN_EXTERNAL_FILE("open_external_file"),
        ACCOUNT("account"),
        SEARCH("search_open"),
        BACKUP("backup_open"),
        COLLABORATIVE("collaborative_open"),
        RECYCLER("recycler_open"),
        ABOUT_CREATIVITY("dashboard_about_creativity"),
        CREATIVITY_PRO("dashboard_creativity_pro")
    }

    /**
     * Sent as item_id of create_file events by sendNewFileEvent.
     */
    enum class FieldsType(val value: String){
        ALL_FIELDS("all_fields"),
        ONLY_FILENAME("only_filename"),
        ONLY_TOPIC("only_topic"),
        NO_FIELDS("no_fields")
    }

    /**
     * Sent as item_id by sendFileEvent and sendEvaluationEvent.
     */
    enum class FileEvents(val value : String){
        CHANGE_TOPIC("change_topic"),
        EVALUATE_IDEAS("evaluate_ideas"),
        EXPORT_TO_PDF("export_to_pdf"),
        EXPORT_TO_PDF_SUCCESS("export_to_pdf_success"),
        EXPORT_TO_PDF_ERROR_ENCODING("export_to_pdf_error_encoding"),
        EXPORT_TO_PDF_ERROR_SAVE("export_to_pdf_error_save"),
        SHARE("share"),
        CHANGE_NAME("change_name"),
        DELETE_FILE("delete_file"),
        RESTART_EXERCISE("restart_exercise"),
        USING_TECH("using_tech"),
        TECH_INFO("tech_info"),
        EVALUATION_INFO("evaluation_info"),
        PRIVACY_POLICY("privacy_policy"),
        ABOUT_CREATIVITY ("about_creativity"),
        CREATIVITY_PRO_DRAWER ("creativity_pro_drawer"),
        CREATIVITY_PRO_PDF ("creativity_pro_pdf")
    }

    /**
     * Last pair for the duplicate check. No event is set before the first sendEvent, so the first
     * one is always logged.
     */
    var lastEventType:EventType? = null
    /**
     * Paired with the null lastEventType, so BRAINSTORMING here never blocks the first event.
     */
    var lastTech: Techniques = Techniques.BRAINSTORMING

    /**
     * Only consecutive repeats are dropped: (DASHBOARD_OPEN, t), then (DASHBOARD_OPEN, t) logs
     * once, but A, B, A logs three times. The last pair is updated only when an event is actually
     * logged.
     */
    fun sendEvent(context: Context, event: EventType, tech: Techniques) {
        if (lastEventType != event || lastTech != tech) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)

            val params = Bundle()
            params.putString("content_type", event.value)
            params.putString("item_id", Techniques.getAnalyticsPrefix(tech))
            mFirebaseAnalytics?.logEvent("select_content", params)
            lastEventType = event
            lastTech = tech
        }
    }

    /**
     * Logs under the account content type with a free-form item_id and no duplicate filtering.
     */
    fun sendAccountEvent(context: Context, value: String) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)

        val params = Bundle()
        params.putString("content_type", EventType.ACCOUNT.value)
        params.putString("item_id", value)
        mFirebaseAnalytics?.logEvent("select_content", params)
    }

    /**
     * Logs under the fixed content type "recycler_action" with the caller's string as item_id.
     */
    fun sendRecyclerEvent(context: Context, value: String) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)

        val params = Bundle()
        params.putString("content_type", "recycler_action")
        params.putString("item_id", value)
        mFirebaseAnalytics?.logEvent("select_content", params)
    }

    fun sendNewFileEvent(context: Context, fields: FieldsType) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)

        val params = Bundle()
        params.putString("content_type", EventType.CREATE_FILE.value)
        params.putString("item_id", fields.value)
        mFirebaseAnalytics?.logEvent("select_content", params)
    }

    fun openExerciseEvent(context: Context, tech: Techniques, exercise: Int) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        // Builds the item_id from the technique prefix and the exercise number, for example
        // "<prefix>_3" for exercise 3.
        val item = "${Techniques.getAnalyticsPrefix(tech)}_$exercise"

        val params = Bundle()
        params.putString("content_type", EventType.OPEN_EXERCISE.value)
        params.putString("item_id", item)
        mFirebaseAnalytics?.logEvent("select_content", params)
    }

    fun sendFileEvent(context: Context, tech: Techniques, fileEvents: FileEvents){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        // Here the technique goes into content_type as "<prefix>_file", and the action goes into
        // item_id.
        val content_type = "${Techniques.getAnalyticsPrefix(tech)}_file"

        val params = Bundle()
        params.putString("content_type", content_type)
        params.putString("item_id", fileEvents.value)
        mFirebaseAnalytics?.logEvent("select_content", params)
    }

    fun sendEvaluationEvent(context: Context, fileEvents: FileEvents){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)

        val params = Bundle()
        // Evaluation actions share the FileEvents values but use the fixed "ev_file" content type
        // with no technique.
        params.putString("content_type", "ev_file")
        params.putString("item_id", fileEvents.value)
        mFirebaseAnalytics?.logEvent("select_content", params)
    }

    /**
     * Logs under the fixed content type "online_file_action" with the given action as item_id.
     */
    fun sendOnlineFileAction(context: Context, action: String){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)

        val params = Bundle()
        params.putString("content_type", "online_file_action")
        params.putString("item_id", action)
        mFirebaseAnalytics?.logEvent("select_content", params)
    }

    /**
     * Logs under the fixed content type "collaborative_action" with the given action as item_id.
     */
    fun sendColaborativeActions(context: Context, action: String){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)

        val params = Bundle()
        params.putString("content_type", "collaborative_action")
        params.putString("item_id", action)
        mFirebaseAnalytics?.logEvent("select_content", params)
    }

    fun txtToCrtyEvent(context: Context, txtFiles:Int, crtyFiles:Int, error : String?){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)

        // A null or empty error yields the counts, for example 3 and 5 give "3_of_5"; any other
        // error text is sent as the item_id instead.
        val param = if (error.isNullOrEmpty())  "${txtFiles}_of_$crtyFiles" else error

        val params = Bundle()
        params.putString("content_type", "txt_to_crty")
        params.putString("item_id", param)
        mFirebaseAnalytics?.logEvent("select_content", params)
    }

}
