/*
 * Converts strings to and from single-line Base64 text, with decodePdfString passing through any
 * input that fails to decode, plus encodeString and decodeString that return their input
 * unchanged.
 */
package es.pelvifen.creativity.utils.datafiles

import android.graphics.BitmapFactory
import android.util.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

object EncodingString {
    /**
     * Returns false only when an exception is thrown; the decoded bitmap, null or not, is ignored.
     */
    private fun isBase64Encoded(value: String): Boolean = try {
        val b: ByteArray = Base64.decode(value, Base64.DEFAULT)
        BitmapFactory.decodeByteArray(b, 0, b.size)
        true
    } catch (e: Exception) {
        false
    }

    /**
     * Encodes the string's bytes without line breaks, so "hi" becomes "aGk=".
     */
    fun encodePdfString(stringJson: String): String {
        val data = stringJson.toByteArray()
        val base64 = Base64.encode(data, Base64.NO_WRAP)
        var message = "Can not encode"
        try {
            message = String(base64, Charset.forName("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return message
    }

    /**
     * Returns the input unchanged when it is not valid Base64.
     */
    fun decodePdfString(string: String): String {
        var stringLoaded = string
        if (isBase64Encoded(string)) {
            val data: ByteArray = Base64.decode(string, Base64.NO_WRAP)
            try {
                stringLoaded = String(data, Charset.forName("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                stringLoaded = "Can not decode"
            }
        }
        return stringLoaded
    }

    fun encodeString(stringJson: String): String {
        return stringJson
    }

    fun decodeString(string: String): String {
        return string
    }
}
