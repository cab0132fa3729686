package es.pelvifen.creativity

import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.constants.JsonKeys
import es.pelvifen.creativity.utils.datafiles.FileOperations
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.utils.datafiles.Techniques

/** User files written the way the app writes them (FileOperations.saveFile of the file's JSON). */
object LocalFiles {
    fun brainstorming(name: String, topic: String = "", yourWords: String = "", idea: String = "",
                      modified: String = "01-01-2020 10:00:00") =
        FileData(JsonKeys.APP_NAME, Techniques.getKeyByTechnique(Techniques.BRAINSTORMING), name + Extensions.CRTY,
                topic, yourWords, if (idea.isEmpty()) arrayOf<BsIdea>() else arrayOf(BsIdea(0, idea, "")),
                modified, "", "01-01-2020 09:00:00", "")

    fun save(fileData: FileData, exercise: Boolean = false): FileData {
        FileOperations.saveFile(Host.app(), fileData.filename, exercise, false, LoadJsonData.createJson(fileData)) { _, _ -> }
        return fileData
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 200) {
            if (condition()) return
            Thread.sleep(20)
            Host.idle(50)
        }
        throw AssertionError("condition not reached")
    }
}
