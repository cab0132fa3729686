/*
 * Lists search results as RecyclerView rows. Each row is inflated from file_list_element and
 * filled by ViewHolder.bindItems with the current search word, one FileData entry and the click
 * callback. A row with a non-empty word and non-null data shows the file name without its
 * extensions, the technique's name and colour, and a short excerpt where the word was found. Any
 * other row shows a prompt or a no-matches message. setWordAndFiles swaps the word and the list
 * that later binds read.
 */
package es.pelvifen.creativity.views.dashboard.adapters

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import es.pelvifen.creativity.R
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
import es.pelvifen.creativity.utils.common.WordOperations
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.views.CustomFontBold
import es.pelvifen.creativity.utils.views.CustomFontRegular

/**
 * mSearchWord and mSearchResult are read on every bind, so rows show whatever setWordAndFiles last
 * stored. A null list entry binds as a message row, not a result.
 */
class SearchAdapter(
    private val mContext: Context,
    private var mSearchWord: String,
    private var mSearchResult: List<FileData?>,
    private val mListener: (FileData) -> Unit
) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        val v = LayoutInflater.from(mContext)
            .inflate(
                R.layout.file_list_element,
                parent,
                false
            )

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return mSearchResult.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // A null holder is skipped. The position indexes straight into mSearchResult, so it must
        // be below getItemCount.
        holder?.bindItems(
            mSearchWord,
            mSearchResult[position],
            mListener
        )
    }

    fun setWordAndFiles(searchWord: String, fileList: List<FileData?>) {
        mSearchWord = searchWord
        mSearchResult = fileList
    }


    class ViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(
            searchWord: String,
            data: FileData?,
            listener: (FileData) -> Unit
        ) {

            // These two views are hidden on every bind, in both branches, because search rows
            // never use them.
            itemView.findViewById<ConstraintLayout>(R.id.number_ideas_layout).visibility = View.GONE
            itemView.findViewById<RelativeLayout>(R.id.vertical_tech_grey).visibility = View.GONE

            if (searchWord.isNotEmpty() && data != null) {
                val technique = Techniques.getTecByKey(data.technique)
                // Rows are recycled, so each branch sets the visibility of every view it uses.
                // Views left INVISIBLE or GONE by an earlier message row are turned back to
                // VISIBLE here.
                itemView.findViewById<RelativeLayout>(R.id.vertical_tech_line).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.vertical_tech_line).setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context, Techniques.getTecPrimaryColor(technique)
                    )
                )
                itemView.findViewById<CustomFontBold>(R.id.filename_textview).visibility = View.VISIBLE
                // Both extension strings are removed wherever they occur, giving the bare name
                // that is shown and searched.
                val fileName = data.filename
                    .replace(Extensions.CRTY, "")
                    .replace(Extensions.ECRTY, "")
                itemView.findViewById<CustomFontBold>(R.id.filename_textview).text = fileName

                itemView.findViewById<CustomFontRegular>(R.id.modified_textview).visibility = View.VISIBLE
                itemView.findViewById<CustomFontRegular>(R.id.modified_textview).text =
                    Techniques.getTecName(itemView.context, technique)

                // resultText is only the fallback text. paragr holds the passage the excerpt is
                // cut from.
                var resultText = "..." + searchWord
                var paragr = ""

                // Sources are checked in the order file name, topic, yourWords, then ideas, and
                // the first hit wins. A file-name hit leaves paragr empty, so the excerpt comes
                // back as just "..." and the row shows the plain file name instead.
                when {
                    WordOperations.hasWord(
                        fileName,
                        searchWord
                    ) -> resultText = fileName
                    WordOperations.hasWord(
                        data.topic,
                        searchWord
                    ) -> paragr = data.topic
                    WordOperations.hasWord(
                        data.yourWords,
                        searchWord
                    ) -> paragr = data.yourWords
                    else -> paragr = getIdeaWithWord(data.ideas,
                        searchWord
                    )
                }

                val splicedText = "..." + spliceStringWithWord(paragr, searchWord)

                // Set on every bind, so the topic view of a result row is limited to two lines.
                itemView.findViewById<CustomFontRegular>(R.id.topic_textview).maxLines = 2
                // An empty excerpt, as after a file-name match, leaves splicedText equal to "...".
                // That case falls back to resultText.
                if (splicedText != "...") {
                    itemView.findViewById<CustomFontRegular>(R.id.topic_textview).text = splicedText
                } else {
                    itemView.findViewById<CustomFontRegular>(R.id.topic_textview).text = resultText
                }



                // A click passes the non-null data captured for this bind to the adapter's
                // listener.
                itemView.findViewById<ConstraintLayout>(R.id.element_layout).setOnClickListener {
                    listener(data)
                }
            } else {
                itemView.findViewById<RelativeLayout>(R.id.vertical_tech_line).visibility = View.INVISIBLE
                itemView.findViewById<CustomFontBold>(R.id.filename_textview).visibility = View.INVISIBLE
                itemView.findViewById<CustomFontRegular>(R.id.modified_textview).visibility = View.GONE

                val msg: CharSequence
                // An empty word means nothing has been searched yet. A non-empty word reaching
                // this branch means the entry was null, and it is shown as no matches.
                msg = if (searchWord.isEmpty()) {
                    itemView.context.getText(R.string.search_result_insert_text)
                } else {
                    itemView.context.getText(R.string.search_result_no_matches)
                }
                itemView.findViewById<CustomFontRegular>(R.id.topic_textview).text = msg
            }
        }

        /**
         * Scans only when ideas is an array, testing each element by its idea type and returning
         * the first text that contains the word. Elements of other types, and non-array values,
         * are passed over. For EcIdea, each turn is tested as firstPart joined directly to toNext.
         * For AtIdea, the attribute is tested before each improvement. If nothing matches, the
         * search word itself is returned.
         */
        private fun getIdeaWithWord(ideas: Any?, word: String): String {
            if (ideas is Array<*>) {
                for (item in ideas) {
                    when (item) {
                        is BsIdea -> if (WordOperations.hasWord(item.idea, word)) {
                            return item.idea
                        }
                        is ShIdea -> if (WordOperations.hasWord(item.idea, word)) {
                            return item.idea
                        }
                        is EcIdea -> for (corpse in item.corpseTurns) {
                            val paragr = corpse.firstPart + corpse.toNext
                            if (WordOperations.hasWord(paragr, word)) {
                                return paragr
                            }
                        }
                        is TxIdea -> if (WordOperations.hasWord(item.writtenText, word)) {
                            return item.writtenText
                        }
                        is RwIdea -> if (WordOperations.hasWord(item.idea, word)) {
                            return item.idea
                        }
                        is FrIdea -> if (WordOperations.hasWord(item.idea, word)) {
                            return item.idea
                        }
                        is AtIdea -> {
                            if (WordOperations.hasWord(item.attribute, word)) {
                                return item.attribute
                            }
                            for (improvement in item.improvementsList) {
                                if (WordOperations.hasWord(improvement.improvement, word)) {
                                    return improvement.improvement
                                }
                            }
                        }
                        is QaIdea -> if (WordOperations.hasWord(item.qaText, word)) {
                            return item.qaText
                        }
                        is TrIdea -> if (WordOperations.hasWord(item.stepText, word)) {
                            return item.stepText
                        }
                        is ScIdea -> if (WordOperations.hasWord(item.idea, word)) {
                            return item.idea
                        }
                    }
                }
            }
            return word
        }

        // Cuts the text so it starts up to two words before the first match of the word
        private fun spliceStringWithWord(paragr: String, word: String): String {
            // The match is case-insensitive. For example, with "the quick brown fox" and "fox",
            // idx is 16, the last space before it is at 15 and the one before that is at 9. The
            // result is " brown fox", which keeps one word plus a leading space. If the word is at
            // index 0 or absent (idx -1), or no space precedes it, an offset becomes 0 or -1 and
            // the whole paragraph is returned.
            var idx = paragr.indexOf(word, ignoreCase = true)
            val offs1 = if (idx > 0) paragr.substring(
                0,
                idx
            ).lastIndexOf(" ") else 0
            idx = offs1
            val offs2 = if (idx > 0) paragr.substring(
                0,
                idx
            ).lastIndexOf(" ") else 0
            idx = offs2
            val resultText =
                if (idx > 0) paragr.substring(idx) else paragr
            return resultText
        }
    }
}
