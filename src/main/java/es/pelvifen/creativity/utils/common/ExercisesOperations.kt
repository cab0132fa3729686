/*
 * Loads the exercise definitions bundled as JSON string arrays, one array per technique, through
 * LoadJsonData. getExercisesList goes over every technique and swaps in a saved copy from the
 * app's files dir when one exists. The other methods search one technique's bundled entries only,
 * so they never see saved edits. A null context yields no strings, so every method then finds
 * nothing.
 */
package es.pelvifen.creativity.utils.common

import android.content.Context
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.ItemExercise
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.utils.datafiles.Techniques
import java.io.File

object ExercisesOperations {
    /**
     * Keeps technique order, then the array order within each technique.
     */
    fun getExercisesList(context: Context?): List<FileData> {
        val exercisesFileDataList = arrayListOf<FileData>()
        Techniques.values().forEach { tech ->
            val listExercisesString =
                context?.resources?.getStringArray(Techniques.getExercisesJsonList(tech))?.toList() ?: arrayListOf()
            listExercisesString.forEach {
                val exercise = LoadJsonData.loadData(it, "")
                if(exercise != null) {
                    // A saved copy in the files dir takes precedence over the bundled exercise
                    var fileToLoad = File("${context?.filesDir}/${exercise.filename}")
                    if (fileToLoad.exists()) {
                        val lines = fileToLoad.readLines()
                        // Only the first line of the saved file is parsed; if that fails, the
                        // exercise is dropped rather than falling back to the bundled copy.
                        val loadedFile = LoadJsonData.loadData(lines[0], "")

                        if(loadedFile != null) {
                            exercisesFileDataList.add(loadedFile)
                        }
                    } else {
                        exercisesFileDataList.add(exercise)
                    }
                }
            }
        }

        return exercisesFileDataList
    }

    fun getExercisesItems(context: Context?, tech: Techniques): List<ItemExercise> {
        val listExercisesString =
            context?.resources?.getStringArray(Techniques.getExercisesJsonList(tech))?.toList() ?: arrayListOf()
        val listItemExercise = mutableListOf<ItemExercise>()

        listExercisesString.forEach {
            val exercise = LoadJsonData.loadData(it, "")
            if(exercise != null) {
                listItemExercise.add(
                    ItemExercise(
                        tech, exercise.filename, exercise.app == "creativity_exercise",
                        exercise.topic, exercise.ideas
                    )
                )
            }
        }

        return listItemExercise
    }

    /**
     * Returns the first bundled entry whose filename matches, or null if none does or the context
     * is null.
     */
    fun getExerciseFileDataByFilename(context: Context?, techType: Techniques, filename: String): FileData? {
        val listExercisesString =
            context?.resources?.getStringArray(Techniques.getExercisesJsonList(techType))?.toList() ?: arrayListOf()
        listExercisesString.forEach {
            val exercise = LoadJsonData.loadData(it, "")
            if(exercise != null && exercise.filename == filename) {
                return exercise
            }
        }

        return null
    }

    fun getExerciseItemByFilename(context: Context?, techType: Techniques, filename: String): ItemExercise {
        val listItems = getExercisesItems(context, techType)
        // With no exercise of that filename for the technique, returns a BRAINSTORMING placeholder
        // with an empty filename and no ideas.
        return if(listItems.any { filename == it.fileName }) {
            // If several items share the filename, the first in array order wins.
            listItems.filter { filename == it.fileName }[0]
        } else {
            ItemExercise(Techniques.BRAINSTORMING, "", true, "", null)
        }
    }
}
