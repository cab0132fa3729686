/*
 * Shows the first idea's text as a header and offers save and open-drawer menu actions, which are
 * forwarded to the host activity through TxFragmentDelegate. onAttach stores the activity as
 * mDelegate when it implements the interface. onCreateView then reads the TECH_USE argument into
 * mTecUses, which onCreateOptionsMenu checks to decide whether saving is offered.
 */
package es.pelvifen.creativity.views.techniques.writetext.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.TxIdea
import es.pelvifen.creativity.utils.common.FileActions
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.views.CustomFontRegular
import es.pelvifen.creativity.views.techniques.writetext.interfaces.TxFragmentDelegate

class TxWrittenTextFragment: Fragment() {

    var mDelegate: TxFragmentDelegate? = null
    /**
     * Defaults to NORMAL until onCreateView parses the argument.
     */
    internal var mTecUses: TecUses = TecUses.NORMAL

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.tx_texto_escrito, container, false)
        setHasOptionsMenu(true)

        /* Datos del uso de la técnica */
        val use = arguments?.getString(Bundles.TECH_USE) ?: "NORMAL"
        // A missing argument falls back to "NORMAL", but a string that matches no TecUses constant
        // makes valueOf throw IllegalArgumentException.
        mTecUses = TecUses.valueOf(use)

        /* Cabecera */
        var ideasListEmpty = mDelegate?.ideasList?.isEmpty() ?: true
        val firstIdea = if (ideasListEmpty) null else mDelegate?.ideasList?.get(0)?.writtenText
        // The header counts as empty when there is no delegate or list, the list has no items, or
        // the first idea's text is the empty string.
        ideasListEmpty = (ideasListEmpty || firstIdea == "")
        view?.findViewById<CustomFontRegular>(R.id.header)?.let {
            if (ideasListEmpty){
                it.text = getString(R.string.pulsa_lapiz_escribir)
            }else {
                val nText = mDelegate?.ideasList?.get(0)?.writtenText
                // Four line breaks are added after the text.
                it.text = "$nText\n\n\n\n"
            }
        }

        return view
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.clear()
        inflater?.inflate(R.menu.save_and_drawer, menu)
        // Only EXAMPLE and ONLINE_FILE hide the save item; every other use keeps it.
        if (mTecUses==TecUses.EXAMPLE || mTecUses==TecUses.ONLINE_FILE)
            menu?.findItem(R.id.guardar)?.isVisible = false
    }
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Both handled items return true to consume the click, and any other item goes to super.
        when (item!!.itemId) {
            R.id.guardar -> {
                mDelegate?.fileAction(FileActions.SAVE)
                return true
            }
            R.id.open_drawer -> {
                mDelegate?.fileAction(FileActions.OPEN_DRAWER)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is TxFragmentDelegate)
            mDelegate = context
    }


}
