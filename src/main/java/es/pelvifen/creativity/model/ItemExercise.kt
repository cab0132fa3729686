package es.pelvifen.creativity.model

import es.pelvifen.creativity.utils.datafiles.Techniques

/**
 * ideas is nullable and untyped; callers must check and cast it before use.
 */
class ItemExercise (
    val tecType: Techniques,    //Type of technique
    val fileName: String,       //Name of creativity file
    val isExercise: Boolean,    //Is it an exercise file?
    val topic: String,          //Topic of file content: exercise or brainstorming
    val ideas: Any?             //Ideas array
)
