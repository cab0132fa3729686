/*
 * Gathers string names in one object, grouped by the comments into global, example, exercise,
 * online-file, account and file-status areas, so other code can use a single definition instead of
 * repeating literals. Most entries are const val and are inlined at compile time. The rest are var
 * with a private setter and are read through a getter at run time. Nothing in the object writes
 * those vars, so they keep their initial values.
 */
package es.pelvifen.creativity.utils.constants

object JsonKeys {
    // Global
    const val APP = "app"
    /**
     * APP_NAME holds a dotted, package-style name, unlike the short lower-case key APP above it.
     */
    var APP_NAME = "es.pelvifen.creativitybasic"
        private set
    /**
     * Because TYPE and the other private-set entries are not const, they cannot appear where a
     * compile-time constant is required, such as an annotation argument.
     */
    var TYPE = "type"
        private set
    var NUMBER_OF_IDEA = "number"
        private set
    const val IMPROVEMENT_NUMBER = "improvement_number"

    // Creation date
    const val CREATION_DATE = "creation_date"

    const val TO_NEXT = "to_next"

    // Creativity Example
    const val CREATIVITY_EXAMPLE = "creativity_example"
    const val IDEAS_LIST = "ideas_list"
    const val IDEA = "idea"
    var RATES = "rates"
        private set
    var QUESTION = "question"
        private set
    var ANSWER = "answer"
        private set

    // Creativity Exercise
    const val CREATIVITY_EXERCISE = "creativity_exercise"
    const val TECHNIQUE = "technique"
    /**
     * The TEC_ names are mixed-case words joined by underscores, unlike the lower-case keys placed
     * between them; each such key sits right after the TEC_ entry it is grouped under.
     */
    var TEC_BS = "Brainstorming"
        private set
    var TEC_SH = "Six_Thinking_Hats"
        private set
    const val TOPIC = "topic"
    var TEC_EC = "Exquisite_Corpse"
        private set
    const val CORPSE_TURN_NUMBER = "corpse_turns_number"
    const val CORPSE_TURNS = "corpse_turns"
    var TEC_TX = "Write_Text"
        private set
    const val FIRST_PART = "first_part"
    const val WRITTEN_TEXT = "written_text"
    var TEC_RW = "Random_Words"
        private set
    const val WORD_1 = "word_1"
    const val WORD_2 = "word_2"
    const val WORD_3 = "word_3"
    const val YOUR_WORDS = "your_words"
    var TEC_FR = "Forced_Relationships"
        private set
    var TEC_AT = "Attributes_Improvements"
        private set
    const val ATTRIBUTE = "attribute"
    const val IMPROVEMENTS_LIST = "improvement_list"
    const val IMPROVEMENT_TEXT = "improvement_text"
    var TEC_QA = "Questions_Answers"
        private set
    const val QA_TEXT = "qa_text"
    var TEC_TR = "Transformation"
        private set
    var TEC_SC = "SCAMPER"
        private set
    /**
     * Each of these markers wraps a letter or colour word in "xxx" on both sides, a form no other
     * name in the object uses.
     */
    const val SCAMPER_CHAR_S = "xxxSxxx"
    const val SCAMPER_CHAR_C = "xxxCxxx"
    const val SCAMPER_CHAR_A = "xxxAxxx"
    const val SCAMPER_CHAR_M = "xxxMxxx"
    const val SCAMPER_CHAR_P = "xxxPxxx"
    const val SCAMPER_CHAR_E = "xxxExxx"
    const val SCAMPER_CHAR_R = "xxxRxxx"
    const val HAT_WHITE = "xxxWHITExxx"
    const val HAT_YELLOW = "xxxYELLOWxxx"
    const val HAT_BLACK = "xxxBLACKxxx"
    const val HAT_RED = "xxxREDxxx"
    const val HAT_GREEN = "xxxGREENxxx"
    const val HAT_BLUE = "xxxBLUExxx"

    // Online user file
    const val LAST_MODIFIED = "last_modified"
    const val DATABASE_KEY = "database_key"
    const val FILENAME = "filename"
    const val ONLINE_MODIFIED = "online_modified"
    const val NAME = "name"

    // Account Data
    const val ACCOUNT_STATUS = "account_status"
    /**
     * The three account status values are not built the same way: DELETED is "account_deleted",
     * while the other two are bare words.
     */
    const val ACCOUNT_STATUS_CREATED = "created"
    const val ACCOUNT_STATUS_LOGGED = "logged"
    const val ACCOUNT_STATUS_DELETED = "account_deleted"
    const val EMAIL = "email"

    // Files status
    const val ONLINE_DATE_STATUS_ACTIVE = "online_date_status_active"
    const val ONLINE_DATE_STATUS_DELETED = "online_date_status_deleted"
    const val COLLABORATING_DATE_STATUS_DELETED = "collaboration_date_status_deleted"
    const val COLLABORATING_FILE_CLOSED = "collaboration_closed"
    const val NOTIFICATION_TOKENS = "notification_tokens"
}
