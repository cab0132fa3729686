package es.pelvifen.creativity.utils.common

import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.widget.EditText

object WordOperations {

    /**
     * Formats a comma separated string by removing the spaces before/after each item
     * and removing any combination of spaces/commas at the end of the string.
     */
    fun formatYourWords(yourWords: String): String {
        // Example: " a , b ,, c , " becomes "a, b, , c". Empty items between commas are kept, and
        // only spaces, not tabs, are trimmed.
        var newText = yourWords

        //Let's remove the latest space-comma of the text (we don't need it there).
        newText = removeEndSpaceComma(newText)

        //Now let's take out the leading and trailing spaces of each 'topic' between the commas
        val heap = separarPorComas(newText)

        for (i in heap.indices) {
            var tema = heap[i]
            while (tema.startsWith(" ")) {
                tema = tema.substring(1)
            }
            while (tema.endsWith(" ")) {
                tema = tema.substring(0, tema.length - 1)
            }
            heap[i] = tema
        }

        //And now we join all individual 'topics' back, separated by ", ".
        newText = heap.indices.fold("") { acc, position ->
            val separador = if (position != 0) ", " else ""
            acc + separador + heap[position]
        }

        return newText
    }

    fun removeEndSpaceComma(yourWords: String): String {
        var newText = yourWords
        // Strips any mix of trailing commas and spaces, so "a, ,," gives "a". An empty or
        // all-comma input yields "".
        while (newText.endsWith(",") || newText.endsWith(" ")) {
            newText = newText.substring(0, newText.length - 1)
        }
        return newText
    }

    private fun separarPorComas(yourWords: String): MutableList<String> =
        yourWords.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toMutableList()

    /**
     * Null, empty or whitespace-only text counts 0, and "  hi   there " counts 2.
     */
    fun wordsCount(text: String?): Int =
        if (text == null || text.isEmpty())
            0
        else
            text
                .trim()
                .split("\\s+".toRegex())
                .dropLastWhile { it.isEmpty() }
                .size

    fun afterTextChanged(editText: EditText, afterTextChanged: (String) -> Unit) {
        editText.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    afterTextChanged.invoke(editable.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            },
        )
    }

    /**
     * Plain substring match, so "cat" is found in "Concatenate". An empty word always matches.
     */
    fun hasWord(text: String, word: String): Boolean = text.contains(word, ignoreCase = true)

    fun isValidEmail(email: String): Boolean = email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
