/*
 * Converts date strings between the app's stored "dd-MM-yyyy HH:mm:ss" form and shorter display
 * forms. Every method parses through stringToDate, so any input that won't parse is shown and
 * compared as the current moment.
 */
package es.pelvifen.creativity.utils.common

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateOperations {

    val normalFormatter = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")

    fun getNowDMYhms(): String = normalFormatter.format(Calendar.getInstance().time)

    fun modifiedDateShort(dateString: String): String {
        // A stored "24-07-2023 18:05:42" becomes "24/07/2023 18:05".
        val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm")
        return formatter.format(stringToDate(dateString)).toString()
    }

    fun modifiedDateMonthText(dateString: String): String { // 24 Jul
        // LLL gives the standalone abbreviated month name in the default locale.
        val formatter = SimpleDateFormat("d LLL")
        return formatter.format(stringToDate(dateString)).toString()
    }

    fun modifiedDateMonthYearText(dateString: String): String {
        val formatter = SimpleDateFormat("d LLL yyyy")
        return formatter.format(stringToDate(dateString)).toString()
    }

    // Falls back to the current date when the string can't be parsed
    fun stringToDate(dateString: String): Date {
        return try {
            normalFormatter.parse(dateString)
        } catch (e: ParseException) {
            // Formats now and parses it back, so the fallback keeps whole seconds only.
            normalFormatter.parse(getNowDMYhms())
        } catch (e: ArrayIndexOutOfBoundsException ) {
            normalFormatter.parse(getNowDMYhms())
        }
    }

    fun normalizeStringData(s: String): String {
        return normalFormatter.format(stringToDate(s))
    }

    /**
     * Strictly later: equal dates give false, and two unparsable strings both become now.
     */
    fun firstDateIsLast(firstDate: String, secondDate: String) = stringToDate(firstDate) > (stringToDate(secondDate))
}
