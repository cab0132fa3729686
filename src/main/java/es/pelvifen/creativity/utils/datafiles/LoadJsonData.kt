/*
 * Turns a saved JSON string into a FileData whose ideas are typed by the file's technique, and
 * turns a FileData back into JSON. loadData parses the string twice: once into FileData, and once
 * as a raw JsonObject to read "ideas_list", which it deserializes with the array class getClass
 * picks for the technique.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import es.pelvifen.creativity.model.FileData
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

object LoadJsonData {

    fun loadData(jsonString: String, fileName: String): FileData?{
        try {
            val gson = Gson()
            // Gson returns null for an empty string, so the next line then throws and loadData
            // returns null.
            val data = gson.fromJson(jsonString, FileData::class.java)
            // An empty fileName keeps the filename stored in the JSON.
            data.filename = if (fileName.isNullOrEmpty()) data.filename else fileName

            val jsonObjects = gson.fromJson(jsonString, JsonObject::class.java)
            val ideasList = jsonObjects.get("ideas_list")
            val technique = Techniques.getTecByKey(data.technique)
            val clazz = getClass(technique)
            // A missing "ideas_list" becomes an empty JsonArray, which gives an empty array of the
            // technique's idea class.
            data.ideas = gson.fromJson(ideasList?:JsonArray(), clazz)
            return data
        } catch (e: Exception) {
            // Any parse or lookup failure is logged with the whole input and the method returns
            // null.
            Log.d("LoadJson", e.message + " with: " + jsonString)
        }
        return null
    }

    fun createJson(fileData: FileData):String {
        val gson = Gson()
        return gson.toJson(fileData)
    }

    /**
     * The when has no else branch, so it must cover every Techniques value; the cast gives the ten
     * array classes one return type for Gson.
     */
    fun getClass(tech: Techniques):Class<out Array<Any>> {
        return when(tech) {
            Techniques.BRAINSTORMING -> Array<BsIdea>::class.java
            Techniques.SIX_THINKING_HATS -> Array<ShIdea>::class.java
            Techniques.EXQUISITE_CORPSE -> Array<EcIdea>::class.java
            Techniques.WRITE_TEXT -> Array<TxIdea>::class.java
            Techniques.RANDOM_WORDS -> Array<RwIdea>::class.java
            Techniques.FORCED_RELATIONSHIPS -> Array<FrIdea>::class.java
            Techniques.ATTRIBUTES_IMPROVEMENTS -> Array<AtIdea>::class.java
            Techniques.QUESTIONS_ANSWERS -> Array<QaIdea>::class.java
            Techniques.TRANSFORMATION -> Array<TrIdea>::class.java
            Techniques.SCAMPER -> Array<ScIdea>::class.java
        } as Class<out Array<Any>>
    }
}
