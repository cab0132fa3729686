package es.pelvifen.creativity.model.ideaslists

import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties

/**
 * The text of one stored collaborative idea. Brainstorming, six hats, SCAMPER and forced
 * relationship ideas all keep it under "_idea"; their other keys are ignored.
 */
@IgnoreExtraProperties
class Idea {
    var _idea: String? = null

    val idea: String
        @Exclude get() = _idea ?: ""
}
