/*
 * FileData holds one saved creativity-technique session, with Gson mapping each property to a JSON
 * key and Firebase annotations controlling what the Realtime Database reads and writes. Raw fields
 * that may be absent are nullable and prefixed with an underscore, while the matching getters turn
 * null into "" and are hidden from Firebase. The companion object serves a dashboard:
 * getNumberOfIdeas turns the untyped ideas value into a count string, and getUnits supplies the
 * label that goes with it. getIdeasFromHashMap builds the technique's own idea object from a raw
 * map.
 */
package es.pelvifen.creativity.model

import android.content.Context
import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties
import com.google.gson.annotations.SerializedName
import es.pelvifen.creativity.R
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
import es.pelvifen.creativity.utils.common.WordOperations
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.datafiles.Techniques
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * IgnoreExtraProperties lets Firebase skip database children that have no matching property. The
 * secondary no-argument constructor gives Firebase a way to build the object before it fills in
 * the fields.
 */
@IgnoreExtraProperties
data class FileData(
    @SerializedName("app") val app: String,
    @SerializedName("technique") val _technique: String?,
    @SerializedName("filename") var filename: String,
    @SerializedName("topic") val _topic: String?,
    @SerializedName("your_words") var _yourWords: String?,
    @SerializedName("ideas_list") var ideas: Any?,
    @SerializedName("last_modified") val _lastmodified: String?,
    @SerializedName("online_modified") val _onlinemodified: String?,
    @SerializedName("creation_date") val creationdate: String?,
    @SerializedName("database_key") val _databaseKey: String?
): Serializable {

    /**
     * Exclude on the getter keeps Firebase from treating technique as a second property beside
     * _technique, so only the raw field is stored. This getter and the five below all return ""
     * when the raw value is null.
     */
    @get:Exclude
    val technique: String
        get() = _technique ?: ""
    @get:Exclude
    val topic: String
        get() = _topic ?: ""
    @get:Exclude
    val yourWords: String
        get() = _yourWords ?: ""
    @get:Exclude
    val lastmodified: String
        get() = _lastmodified ?: ""
    @get:Exclude
    val onlinemodified: String
        get() = _onlinemodified ?: ""
    @get:Exclude
    val databaseKey: String
        get() = _databaseKey ?: ""

    // No-argument constructor
    constructor(): this(
        app = "",
        _technique = "",
        filename = "",
        _topic = "",
        _yourWords = "",
        ideas = null,
        creationdate = "",
        _lastmodified = "",
        _onlinemodified = "",
        _databaseKey = "")

    /**
     * These helpers take the technique as a separate argument and never read _technique, so the
     * caller decides how the stored string maps to a Techniques value.
     */
    companion object {

        /**
         * Get the correct number of ideas depending on the technique
         */
        fun getNumberOfIdeas(technique: Techniques, fileData: FileData): String {
            // When no ideas were ever stored, the count is "0" for every technique.
            if (fileData.ideas != null) {
                try {
                    // Ideas may be stored either as an array or as a list
                    if (fileData.ideas is Array<*>) {
                        // Most techniques report the number of stored elements. WRITE_TEXT counts
                        // the words in the first TxIdea's writtenText. ATTRIBUTES_IMPROVEMENTS
                        // adds up the improvements across all ideas, so three AtIdea entries
                        // holding 2, 0 and 1 improvements give "3". QUESTIONS_ANSWERS counts only
                        // the question entries.
                        return when(technique){
                            Techniques.BRAINSTORMING -> (fileData.ideas as Array<*>).size.toString()
                            Techniques.SIX_THINKING_HATS -> (fileData.ideas as Array<*>).size.toString()
                            Techniques.EXQUISITE_CORPSE -> (fileData.ideas as Array<*>).size.toString()
                            Techniques.WRITE_TEXT -> {
                                // The size check avoids indexing element 0 of an empty array,
                                // which would throw an out-of-bounds exception that the catch
                                // below does not handle.
                                if((fileData.ideas as Array<*>).size > 0) {
                                    WordOperations.wordsCount((fileData.ideas as Array<TxIdea>)[0].writtenText).toString()
                                } else {
                                    "0"
                                }
                            }
                            Techniques.RANDOM_WORDS -> (fileData.ideas as Array<*>).size.toString()
                            Techniques.FORCED_RELATIONSHIPS -> (fileData.ideas as Array<*>).size.toString()
                            Techniques.ATTRIBUTES_IMPROVEMENTS -> numberOfImprovements(fileData.ideas as Array<AtIdea>).toString()
                            Techniques.QUESTIONS_ANSWERS -> numberOfQuestions(fileData.ideas as Array<QaIdea>).toString()
                            Techniques.TRANSFORMATION -> (fileData.ideas as Array<*>).size.toString()
                            Techniques.SCAMPER -> (fileData.ideas as Array<*>).size.toString()
                        }
                    }
                    // This branch mirrors the array branch for values held as an ArrayList. A
                    // value of any other type, such as a map or a string, reaches the fallback "0"
                    // below.
                    if (fileData.ideas is ArrayList<*>) {
                        return when(technique){
                            Techniques.BRAINSTORMING -> (fileData.ideas as ArrayList<*>).size.toString()
                            Techniques.SIX_THINKING_HATS -> (fileData.ideas as ArrayList<*>).size.toString()
                            Techniques.EXQUISITE_CORPSE -> (fileData.ideas as ArrayList<*>).size.toString()
                            Techniques.WRITE_TEXT -> {
                                if((fileData.ideas as ArrayList<*>).size > 0) {
                                    WordOperations.wordsCount((fileData.ideas as ArrayList<TxIdea>)[0].writtenText).toString()
                                } else {
                                    "0"
                                }
                            }
                            Techniques.RANDOM_WORDS -> (fileData.ideas as ArrayList<*>).size.toString()
                            Techniques.FORCED_RELATIONSHIPS -> (fileData.ideas as ArrayList<*>).size.toString()
                            Techniques.ATTRIBUTES_IMPROVEMENTS -> numberOfImprovementsInList(fileData.ideas as ArrayList<AtIdea>).toString()
                            Techniques.QUESTIONS_ANSWERS -> numberOfQuestionsInList(fileData.ideas as ArrayList<QaIdea>).toString()
                            Techniques.TRANSFORMATION -> (fileData.ideas as ArrayList<*>).size.toString()
                            Techniques.SCAMPER -> (fileData.ideas as ArrayList<*>).size.toString()
                        }
                    }
                    return "0"
                } catch (e:java.lang.ClassCastException) {
                    return "0"
                }
            } else {
                return "0"
            }
        }

        /**
         * Get the correct units depending on the technique
         */
        fun getUnits(context: Context, technique: Techniques): String {
            // Each label is a localized string resource that names the unit counted by
            // getNumberOfIdeas for the same technique. WRITE_TEXT and RANDOM_WORDS share the words
            // label, and BRAINSTORMING, SIX_THINKING_HATS and SCAMPER share the ideas label.
            return when(technique){
                Techniques.BRAINSTORMING -> context.getString(R.string.dashboard_file_number_ideas)
                Techniques.SIX_THINKING_HATS -> context.getString(R.string.dashboard_file_number_ideas)
                Techniques.EXQUISITE_CORPSE -> context.getString(R.string.dashboard_file_number_chains)
                Techniques.WRITE_TEXT -> context.getString(R.string.dashboard_file_number_words)
                Techniques.RANDOM_WORDS -> context.getString(R.string.dashboard_file_number_words)
                Techniques.FORCED_RELATIONSHIPS -> context.getString(R.string.dashboard_file_number_relations)
                Techniques.ATTRIBUTES_IMPROVEMENTS -> context.getString(R.string.dashboard_file_number_improvements)
                Techniques.QUESTIONS_ANSWERS -> context.getString(R.string.dashboard_file_number_questions)
                Techniques.TRANSFORMATION -> context.getString(R.string.dashboard_file_number_steps)
                Techniques.SCAMPER -> context.getString(R.string.dashboard_file_number_ideas)
            }
        }

        // Adds the size of every idea's improvementsList, so an empty array gives 0.
        private fun numberOfImprovements(ideas:Array<AtIdea>): Int {
            var total = 0
            for (idea in ideas) {
                total += idea.improvementsList.size
            }
            return total
        }

        // Only entries whose type equals JsonKeys.QUESTION are counted. With entries of types
        // question, answer and question, the result is 2.
        private fun numberOfQuestions(ideas:Array<QaIdea>): Int {
            var total = 0
            for (idea in ideas) {
                if (idea.type == JsonKeys.QUESTION) {
                    total += 1
                }
            }
            return total
        }

        // This is the ArrayList version of numberOfImprovements and uses the same summing rule.
        private fun numberOfImprovementsInList(ideas:ArrayList<AtIdea>): Int {
            var total = 0
            for (idea in ideas) {
                total += idea.improvementsList.size
            }
            return total
        }

        // This is the ArrayList version of numberOfQuestions and uses the same type filter.
        private fun numberOfQuestionsInList(ideas:ArrayList<QaIdea>): Int {
            var total = 0
            for (idea in ideas) {
                if (idea.type == JsonKeys.QUESTION) {
                    total += 1
                }
            }
            return total
        }

        // Passes the raw map to the hasMapToClass of the idea class that matches the technique.
        // The return type is Any, so the caller has to cast the result to the expected idea type.
        fun getIdeasFromHashMap(technique: Techniques, hashMap: HashMap<String,Any>): Any {
            return when(technique){
                Techniques.BRAINSTORMING -> BsIdea.hasMapToClass(hashMap)
                Techniques.SIX_THINKING_HATS -> ShIdea.hasMapToClass(hashMap)
                Techniques.EXQUISITE_CORPSE -> EcIdea.hasMapToClass(hashMap)
                Techniques.WRITE_TEXT -> TxIdea.hasMapToClass(hashMap)
                Techniques.RANDOM_WORDS -> RwIdea.hasMapToClass(hashMap)
                Techniques.FORCED_RELATIONSHIPS -> FrIdea.hasMapToClass(hashMap)
                Techniques.ATTRIBUTES_IMPROVEMENTS -> AtIdea.hasMapToClass(hashMap)
                Techniques.QUESTIONS_ANSWERS -> QaIdea.hasMapToClass(hashMap)
                Techniques.TRANSFORMATION -> TrIdea.hasMapToClass(hashMap)
                Techniques.SCAMPER -> ScIdea.hasMapToClass(hashMap)
            }
        }
    }
}
