/*
 * Filters the dashboard's files by a typed word and shows the matches in a list. When the view is
 * created, the fragment takes a snapshot of the files from the host delegate and installs an
 * adapter. Each text change in the search field runs searchText. searchText checks each file's
 * name, topic, own words and ideas, and hands the word and the matching files to the adapter.
 * Picking a result asks the delegate to open that file.
 */
package es.pelvifen.creativity.views.dashboard.fragments

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.EditIdeaBaseFragment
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
import es.pelvifen.creativity.views.dashboard.adapters.SearchAdapter
import es.pelvifen.creativity.views.dashboard.interfaces.DashboardFragmentDelegate
import kotlinx.android.synthetic.main.search_fragment.view.*

class SearchFragment : EditIdeaBaseFragment() {

    // Set in onAttach only when the host context implements DashboardFragmentDelegate. Otherwise
    // it stays null, the file list starts empty and opening a result does nothing.
    var mDelegate : DashboardFragmentDelegate? = null

    internal lateinit var mView: View

    // Read once in onCreateView, so files changed later are not searched until the view is created
    // again.
    private lateinit var mFilesList: List<FileData>
    // Set in setAdapter, so searchText must not run before onCreateView.
    internal lateinit var mResultAdater: SearchAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.search_fragment, container, false)

        // onAttach runs before onCreateView in the fragment lifecycle, so the delegate is already
        // known here when the host provides one.
        mFilesList = mDelegate?.getFilesData() ?: emptyList()

        setAdapter()

        // Keeps the search field to one scrolling line.
        mView.search_edittext.setHorizontallyScrolling(true)
        mView.search_edittext.setMaxLines(1)

        mView.search_edittext.requestFocus()
        showKeyboard(mView)

        // Passes searchText as the callback for the field's text, so the results follow the typed
        // word.
        WordOperations.afterTextChanged(mView.search_edittext) { w -> searchText(w) }

        mView.search_back.setOnClickListener {
            hideKeyboard(mView)
            activity?.onBackPressed()
        }

        return mView
    }

    private fun setAdapter() {
        // Placeholder entry shown while there are no results
        val lst : List<FileData?> = listOf(null)
        // Choosing a result hides the keyboard before handing the file to the delegate.
        mResultAdater = SearchAdapter(mView.context, "", lst, { fileData: FileData ->
            hideKeyboard(mView)
            mDelegate?.openFile(fileData, true)
        })

        mView.search_result_recycler.layoutManager = LinearLayoutManager(mView.context)
        mView.search_result_recycler.adapter = mResultAdater
    }

    fun searchText(word: String) {
        val lst : MutableList<FileData?> = mutableListOf()

        // An empty word skips the scan, so clearing the field leaves only the placeholder. For
        // example, "" gives [null].
        if (word.isNotEmpty())
            for (fil: FileData in mFilesList) {
                // The extension is removed from the name, so its text does not count as a match.
                val filname: Boolean = WordOperations.hasWord(fil.filename.replace(Extensions.CRTY, ""), word)
                val topic: Boolean = WordOperations.hasWord(fil.topic, word)
                val yourWords: Boolean = WordOperations.hasWord(fil.yourWords, word)
                val ideas: Boolean = searchInIdeas(fil.ideas, word)
                // A file is added once, even if several of its fields match.
                if (filname || topic || yourWords || ideas) {
                    lst.add(fil)
                }
            }

        // The adapter never receives an empty list, only a single null entry.
        if (lst.isEmpty()) {
            lst.add(null)
        }

        mResultAdater.setWordAndFiles(word, lst)
        mResultAdater.notifyDataSetChanged()
    }

    fun searchInIdeas(ideas: Any?, word: String): Boolean {
        // Only an Array is scanned. A null value or any other type returns false, and elements
        // that are not one of these idea types are skipped.
        if (ideas is Array<*>) {
            for (i in ideas)
                if (i is BsIdea) {
                    if (WordOperations.hasWord(i.idea, word)) return true
                } else if (i is ShIdea) {
                    if (WordOperations.hasWord(i.idea, word)) return true
                } else if (i is EcIdea) {
                    // EcIdea turns are checked one by one, with each turn's two parts joined with
                    // no separator between them.
                    val turns = i.corpseTurns
                    for (turn in turns) {
                        if (WordOperations.hasWord(turn.firstPart + turn.toNext, word)) return true
                    }
                } else if (i is TxIdea) {
                    if (WordOperations.hasWord(i.writtenText, word)) return true
                } else if (i is RwIdea) {
                    if (WordOperations.hasWord(i.idea, word)) return true
                } else if (i is FrIdea) {
                    if (WordOperations.hasWord(i.idea, word)) return true
                } else if (i is AtIdea) {
                        if (WordOperations.hasWord(i.attribute, word)) return true
                        val impros = i.improvementsList
                        for (impro in impros) {
                            if (WordOperations.hasWord(impro.improvement, word)) return true
                        }
                } else if (i is QaIdea) {
                    if (WordOperations.hasWord(i.qaText, word)) return true
                } else if (i is TrIdea) {
                    if (WordOperations.hasWord(i.stepText, word)) return true
                } else if (i is ScIdea) {
                    if (WordOperations.hasWord(i.idea, word)) return true
                }
        }
        return false
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Other contexts are ignored, which leaves mDelegate as it was.
        if (context is DashboardFragmentDelegate) {
            mDelegate = context
        }
    }
}
