/*
 * Drives a single dashboard screen for one creativity technique. It has a row of ten technique
 * buttons, an init panel, and a secondary panel that switches between a new-file form, a file or
 * exercise list, and a uses and theory text. onCreateView builds the list adapter and applies the
 * view type taken from the delegate, then wires all buttons. After that, every button press
 * funnels into setUpForViewType, the single state switch: it records mViewType, reports it to the
 * delegate, toggles panel visibility, and animates only when entering or leaving INIT. The
 * delegate supplies the technique, the file and exercise data and the permission state, and it
 * receives open and new-file requests.
 */
package es.pelvifen.creativity.views.dashboard.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.EditIdeaBaseFragment
import es.pelvifen.creativity.model.DashboardMessageType
import es.pelvifen.creativity.model.DashboardViewType
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.AdsLoad
import es.pelvifen.creativity.utils.common.Analytics
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.views.CustomAnimations
import es.pelvifen.creativity.views.dashboard.adapters.TechFilesAdapter
import es.pelvifen.creativity.views.dashboard.interfaces.DashboardFragmentDelegate
import kotlinx.android.synthetic.main.dashboard_techniques_fragment.view.*

class TechniquesFragment : EditIdeaBaseFragment() {
    // ----------------------------------------------------------------
    // Properties
    // ----------------------------------------------------------------
    internal lateinit var mView: View
    // Current technique, used by every filter, analytics event and colour lookup. It is first set
    // in onCreateView, so reading it before the view exists throws
    // UninitializedPropertyAccessException.
    internal lateinit var mSelectedTech: Techniques
    internal lateinit var mListAdapter: TechFilesAdapter
    // Set to true only by finishLoadingFiles. showFiles reads it to choose between the NO_FILES
    // and LOADING messages for an empty list.
    var mLoadingFinished = false
    // Last applied view type. setUpForViewType compares against it to decide whether the panel
    // change is animated; it starts as INIT.
    var mViewType: DashboardViewType = DashboardViewType.INIT
    // Files shown in the list. The FILES and EXERCISES branches replace it, and the adapter is
    // first built with the initial empty list.
    private var mFilesInList = listOf<FileData>()
    // Assigned in onAttach only when the host implements the interface. While it is null, every
    // delegate call is skipped and the filtered data lists fall back to empty.
    var mDelegate: DashboardFragmentDelegate? = null


    // ----------------------------------------------------------------
    // Fragment Lifecycle
    // ----------------------------------------------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.dashboard_techniques_fragment, container, false)

        // Falls back to BRAINSTORMING when there is no delegate or it returns null.
        mSelectedTech = mDelegate?.getTechnique() ?: Techniques.BRAINSTORMING

        setAdapter()
        // setupView, on the next line, calls setUpForViewType(mViewType) again. Because mViewType
        // already equals this type by then, the second pass computes viewTypeChanged as false and
        // runs without the INIT-crossing animation.
        setUpForViewType(mDelegate?.getViewType() ?: DashboardViewType.INIT)
        setupView(mSelectedTech)
        setActionsButtons()
        setupTechniquesButtons()
        // Runs after the view type is applied. A LOADING message also hides the new-file frame,
        // the uses frame and the recycler, overriding what setUpForViewType just showed.
        showSubtitleText(DashboardMessageType.LOADING)

        return mView
    }

    // The fragment lifecycle calls onAttach before onCreateView, so the delegate is already known
    // when onCreateView reads the technique and view type.
    override fun onAttach(context: Context?) {
        super.onAttach(context)

        if (context is DashboardFragmentDelegate)
            mDelegate = context
    }


    // ----------------------------------------------------------------
    // Setts
    // ----------------------------------------------------------------
    private fun setAdapter() {
        // Row click callback. Files whose app field marks them as an example or exercise are
        // logged with their list position, and all others as an OPEN_FILE event; the delegate then
        // opens the file either way.
        mListAdapter = TechFilesAdapter(mView.context, mSelectedTech, mFilesInList, { file, position ->
            if (file.app == "creativity_example" || file.app == "creativity_exercise") {
                Analytics.openExerciseEvent(mView.context, mSelectedTech, position)
            } else {
                Analytics.sendEvent(mView.context, Analytics.EventType.OPEN_FILE, tech = mSelectedTech)
            }
            mDelegate?.openFile(file, true)
        })

        mView.files_recycler.apply {
            layoutManager = LinearLayoutManager(mView.context)
        }

        mView.files_recycler.adapter = mListAdapter

        // The fall-down layout animation is attached once here. animateShowFiles later triggers
        // the list reveal through CustomAnimations.
        val controller = AnimationUtils.loadLayoutAnimation(mView.context, R.anim.layout_animation_fall_down)
        mView.files_recycler.layoutAnimation = controller
    }

    // Refreshes every technique-dependent label, icon and border colour, then re-applies the
    // current view type. This makes the secondary panel's content, such as the filtered file list,
    // follow the new technique.
    private fun setupView(tech: Techniques) {
        showSelectedTechCircle(tech)

        setButtonsColors(tech)

        mView.technique_title.text = Techniques.getTecName(mView.context, tech)
        mView.selected_technique_icon.setImageResource(Techniques.getTecIcon(tech))
        mView.begin_button.setBorderColor(Techniques.getTecPrimaryColor(tech))

        mView.technique_uses_text.text = Techniques.getTecShortUses(mView.context,tech)

        mView.files_technique_title.text = Techniques.getTecName(mView.context, tech)
        mView.files_list_technique_icon.setImageResource(Techniques.getTecIcon(tech))

        setUpForViewType(mViewType)
    }

    fun setupTechniquesButtons() {
        mView.bs_button_dot.setOnClickListener { techClick(Techniques.BRAINSTORMING) }
        mView.sh_button_dot.setOnClickListener { techClick(Techniques.SIX_THINKING_HATS) }
        mView.ec_button_dot.setOnClickListener { techClick(Techniques.EXQUISITE_CORPSE) }
        mView.tx_button_dot.setOnClickListener { techClick(Techniques.WRITE_TEXT) }
        mView.rw_button_dot.setOnClickListener { techClick(Techniques.RANDOM_WORDS) }
        mView.fr_button_dot.setOnClickListener { techClick(Techniques.FORCED_RELATIONSHIPS) }
        mView.at_button_dot.setOnClickListener { techClick(Techniques.ATTRIBUTES_IMPROVEMENTS) }
        mView.qa_button_dot.setOnClickListener { techClick(Techniques.QUESTIONS_ANSWERS) }
        mView.tr_button_dot.setOnClickListener { techClick(Techniques.TRANSFORMATION) }
        mView.sc_button_dot.setOnClickListener { techClick(Techniques.SCAMPER) }
    }

    // Selecting the already active technique does nothing. Otherwise the choice is stored and
    // pushed to the delegate, and each visible panel triggers its own refresh: through the icon
    // fade-out callback for the init panel, or immediately for the data panel.
    fun techClick(tech: Techniques) {
        if (mSelectedTech != tech) {
            mSelectedTech = tech
            mDelegate?.setTechnique(mSelectedTech)

            if (mView.init_layout.visibility == VISIBLE) {
                CustomAnimations.layoutFadeOut(mView.selected_technique_icon, tech, {setupView(tech)})
            }

            if (mView.tech_data_files_layout.visibility == VISIBLE) {
                setupView(tech)
            }

            // The selection circle updates at once rather than waiting for the fade-out callback.
            showSelectedTechCircle(tech)
        }
    }



    // Each circle is VISIBLE only for its own technique and INVISIBLE otherwise, so the row keeps
    // its layout space whichever one is selected.
    fun showSelectedTechCircle(tech: Techniques) {
        mView.bs_button_circle.visibility = if (tech == Techniques.BRAINSTORMING) VISIBLE else INVISIBLE
        mView.sh_button_circle.visibility = if (tech == Techniques.SIX_THINKING_HATS) VISIBLE else INVISIBLE
        mView.ec_button_circle.visibility = if (tech == Techniques.EXQUISITE_CORPSE) VISIBLE else INVISIBLE
        mView.tx_button_circle.visibility = if (tech == Techniques.WRITE_TEXT) VISIBLE else INVISIBLE
        mView.rw_button_circle.visibility = if (tech == Techniques.RANDOM_WORDS) VISIBLE else INVISIBLE
        mView.fr_button_circle.visibility = if (tech == Techniques.FORCED_RELATIONSHIPS) VISIBLE else INVISIBLE
        mView.at_button_circle.visibility = if (tech == Techniques.ATTRIBUTES_IMPROVEMENTS) VISIBLE else INVISIBLE
        mView.qa_button_circle.visibility = if (tech == Techniques.QUESTIONS_ANSWERS) VISIBLE else INVISIBLE
        mView.tr_button_circle.visibility = if (tech == Techniques.TRANSFORMATION) VISIBLE else INVISIBLE
        mView.sc_button_circle.visibility = if (tech == Techniques.SCAMPER) VISIBLE else INVISIBLE
    }

    // All five action buttons get the same border colour, the technique's primary colour.
    fun setButtonsColors(tech: Techniques) {
        mView.new_file_button.setBorderColor(Techniques.getTecPrimaryColor(tech))
        mView.open_file_button.setBorderColor(Techniques.getTecPrimaryColor(tech))
        mView.exercises_button.setBorderColor(Techniques.getTecPrimaryColor(tech))
        mView.technique_uses_button.setBorderColor(Techniques.getTecPrimaryColor(tech))
        mView.more_info_button.setBorderColor(Techniques.getTecPrimaryColor(tech))
    }

    // The four action buttons only change the view type. The back button returns to INIT and hides
    // the keyboard only when leaving the NEW form, the one view that shows it.
    fun setActionsButtons() {
        mView.new_file_button.setOnClickListener {
            setUpForViewType(DashboardViewType.NEW)
        }

        mView.open_file_button.setOnClickListener {
            setUpForViewType(DashboardViewType.FILES)
        }

        mView.exercises_button.setOnClickListener {
            setUpForViewType(DashboardViewType.EXERCISES)
        }

        mView.technique_uses_button.setOnClickListener {
            setUpForViewType(DashboardViewType.USES)
        }

        mView.files_list_back.setOnClickListener {
            if (mViewType == DashboardViewType.NEW) {
                hideKeyboard(mView)
            }

            setUpForViewType(DashboardViewType.INIT)
        }

        // Every edit re-runs checkFileExist, which replaces the begin button's click listener.
        // Clearing the field in the NEW branch passes through here too.
        mView.filename_edittext.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                checkFileExist(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // This is the initial begin handler. It stays in place until the first filename change
        // lets checkFileExist install its own.
        mView.begin_button.setOnClickListener {
            hideKeyboard(mView)
            mDelegate?.newFile(mView.filename_edittext.text.toString(), mView.topic_edittext.text.toString())

        }

        mView.google_play_image.setOnClickListener {
            AdsLoad.irTienda(mView.context)
        }
    }


    // ----------------------------------------------------------------
    // View Managers
    // ----------------------------------------------------------------
    fun finishLoadingFiles(viewType: DashboardViewType) {
        // The flag must be set before re-rendering so that an empty list shows NO_FILES instead of
        // LOADING.
        mLoadingFinished = true
        setUpForViewType(viewType)
    }

    fun setUpForViewType(viewType: DashboardViewType) {
        // True only when moving into or out of INIT. For example, INIT to FILES is true, while
        // FILES to EXERCISES or FILES to FILES is false. Only true transitions run the show or
        // hide panel animations.
        val viewTypeChanged = (viewType == DashboardViewType.INIT && mViewType != DashboardViewType.INIT) ||
                mViewType == DashboardViewType.INIT && viewType != DashboardViewType.INIT
        mDelegate?.setViewType(viewType)
        mViewType = viewType

        when (viewType) {
            DashboardViewType.INIT -> {
                mView.init_layout.visibility = VISIBLE
                if (viewTypeChanged) {
                    // Leaving for INIT hides the data panel after its hide animation finishes.
                    // Re-entering INIT from INIT hides it immediately.
                    CustomAnimations.hideDashboardView(mView.tech_data_files_layout, { mView.tech_data_files_layout.visibility = INVISIBLE })
                } else {
                    mView.tech_data_files_layout.visibility = INVISIBLE
                }
                mDelegate?.showMainToolbar(true)
            }

            DashboardViewType.NEW -> {
                // Counts this technique's files by matching the technique key, giving an empty
                // list when there is no delegate.
                val filesInTech =  mDelegate?.getFilesData()?.filter { it.technique == Techniques.getKeyByTechnique(mSelectedTech) } ?: listOf()
                val filesSize = filesInTech.size

                // Once the count reaches Limits.ARCHIVOS_PERMITIDOS, the form is replaced by the
                // max-files layout. For example, with a limit of 5 and 5 existing files, the form
                // is blocked.
                if (filesSize >= Limits.ARCHIVOS_PERMITIDOS) {
                    // In the pro build the store link is hidden and the limit message text is
                    // replaced.
                    if (Limits.PRO_VERSION) {
                        mView.google_play_layout.visibility = GONE
                        mView.max_files_textview.text = getString(R.string.archivos_permitidos)
                    }
                    mView.techniques_new_layout.visibility = GONE
                    mView.max_files_layout.visibility = VISIBLE
                } else {
                    // Clearing both fields resets the form for each entry. Clearing the filename
                    // also re-runs the duplicate-name check through the text watcher.
                    mView.filename_edittext.setText("")
                    mView.topic_edittext.setText("")
                    // Lets the topic wrap onto up to three lines instead of scrolling sideways.
                    mView.topic_edittext.setHorizontallyScrolling(false)
                    mView.topic_edittext.setMaxLines(3)
                    mView.techniques_new_layout.visibility = VISIBLE
                    mView.max_files_layout.visibility = GONE
                }

                mDelegate?.showMainToolbar(false)
                mView.technique_new_file_frame.visibility = VISIBLE
                mView.tech_data_files_layout.visibility = VISIBLE
                mView.technique_uses_frame.visibility = INVISIBLE
                mView.files_recycler.visibility = INVISIBLE
                showSubtitleText(DashboardMessageType.HIDE)

                // The keyboard opens only after the panel animation ends, and only when the form
                // is actually available under the file limit.
                if (viewTypeChanged) {
                    CustomAnimations.showDashboardView(mView.tech_data_files_layout, {
                        mView.init_layout.visibility = INVISIBLE
                        if (filesSize < Limits.ARCHIVOS_PERMITIDOS) {
                            showKeyboard(mView)
                        }
                    })
                } else {
                    mView.init_layout.visibility = INVISIBLE
                }
                // Runs after the HIDE message above, so a missing write permission still shows its
                // subtitle.
                verifyPermission()
                Analytics.sendEvent(mView.context, Analytics.EventType.DASHBOARD_NEW, tech = mSelectedTech)
            }

            DashboardViewType.FILES -> {
                val filesInTech =  mDelegate?.getFilesData()?.filter { it.technique == Techniques.getKeyByTechnique(mSelectedTech) } ?: listOf()
                // FILES and EXERCISES differ only in the data source and the analytics event. Both
                // filter by technique key and hand the list to showFiles.
                mFilesInList = filesInTech
                showFiles(viewTypeChanged)
                Analytics.sendEvent(mView.context, Analytics.EventType.DASHBOARD_OPEN, tech = mSelectedTech)
            }

            DashboardViewType.EXERCISES -> {
                val filesInTech =  mDelegate?.getExercisesData()?.filter { it.technique == Techniques.getKeyByTechnique(mSelectedTech) } ?: listOf()
                mFilesInList = filesInTech
                showFiles(viewTypeChanged)
                Analytics.sendEvent(mView.context, Analytics.EventType.DASHBOARD_EXERCISES, tech = mSelectedTech)
            }

            // THEORY and USES share one layout. The theory text starts collapsed on every entry
            // behind more_info_button, whose listener is reinstalled each time and expands it
            // once.
            DashboardViewType.THEORY, DashboardViewType.USES -> {
                mDelegate?.showMainToolbar(false)
                mView.technique_new_file_frame.visibility = INVISIBLE
                mView.tech_data_files_layout.visibility = VISIBLE
                mView.technique_uses_frame.visibility = VISIBLE
                mView.files_recycler.visibility = INVISIBLE
                mView.more_info_title_textview.visibility = GONE
                mView.more_info_text_textview.visibility = GONE
                mView.more_info_text_textview.text = Techniques.getTecTheory(mView.context,mSelectedTech)
                mView.more_info_button.visibility = VISIBLE
                mView.more_info_button.setOnClickListener {
                    mView.more_info_button.visibility = INVISIBLE
                    mView.more_info_title_textview.visibility = VISIBLE
                    mView.more_info_text_textview.visibility = VISIBLE
                    Analytics.sendEvent(mView.context, Analytics.EventType.DASHBOARD_EXTENDED_INFO,tech = mSelectedTech)
                }
                showSubtitleText(DashboardMessageType.HIDE)

                // Same INIT-crossing rule as NEW: the init panel is hidden after the show
                // animation, or immediately when no animation runs.
                if (viewTypeChanged) {
                    CustomAnimations.showDashboardView(mView.tech_data_files_layout, {
                        mView.init_layout.visibility = INVISIBLE
                    })
                } else {
                    mView.init_layout.visibility = INVISIBLE
                }
                Analytics.sendEvent(mView.context, Analytics.EventType.DASHBOARD_INFO,tech = mSelectedTech)
            }
            else -> {}
        }
    }

    // With no files, the new-file frame stays visible and the subtitle shows the loading or
    // no-files text. With files and animation, the adapter is emptied first so the panel slides in
    // blank, and the list fills after drawing. Without animation it fills immediately.
    fun showFiles(animate: Boolean) {
        if (mFilesInList.isEmpty()) {
            mView.technique_new_file_frame.visibility = VISIBLE
            mView.tech_data_files_layout.visibility = VISIBLE
            mView.technique_uses_frame.visibility = INVISIBLE
            mView.files_recycler.visibility = INVISIBLE
            if (mLoadingFinished) {
                showSubtitleText(DashboardMessageType.NO_FILES)
            } else {
                showSubtitleText(DashboardMessageType.LOADING)
            }

            if (animate) {
                CustomAnimations.showDashboardView(mView.tech_data_files_layout, {
                    showFilesAfterViewDrawing()
                })
            }
        } else {
            showSubtitleText(DashboardMessageType.HIDE)
            mView.technique_new_file_frame.visibility = INVISIBLE
            mView.tech_data_files_layout.visibility = VISIBLE
            mView.technique_uses_frame.visibility = INVISIBLE
            mView.files_recycler.visibility = VISIBLE

            if (animate) {
                mListAdapter.setTechAndFiles(mSelectedTech, listOf())
                mListAdapter.notifyDataSetChanged()
                CustomAnimations.showDashboardView(mView.tech_data_files_layout, {
                    showFilesAfterViewDrawing()
                })
            } else {
                animateShowFiles()
            }
        }
        mDelegate?.showMainToolbar(false)
        verifyPermission()
    }

    // Emptying and notifying first resets the list, and scrolling to position 0 makes the reveal
    // start from the top. Only then is the real list set and handed to recyclerFilesAnimation.
    fun animateShowFiles() {
        mListAdapter.setTechAndFiles(mSelectedTech, listOf())
        mListAdapter.notifyDataSetChanged()
        mView.files_recycler.scrollToPosition(0)
        mListAdapter.setTechAndFiles(mSelectedTech, mFilesInList)
        CustomAnimations.recyclerFilesAnimation(mView.files_recycler)
    }

    // Handler() with no argument binds to the calling thread's looper, here the main thread. The
    // 10 ms post lets the shown panel lay out before init is hidden and the list animates.
    private fun showFilesAfterViewDrawing() {
        val handler = Handler()
        handler.postDelayed(Runnable {
            mView.init_layout.visibility = INVISIBLE
            animateShowFiles()
        },10)
    }

    // Appends the CRTY extension and compares names ignoring case, so typing "Idea" collides with
    // an existing "idea" plus extension. With no delegate the name counts as unique. A duplicate
    // leaves the begin button with an empty listener, dims it to 0.2 alpha and shows the error; a
    // unique name restores it.
    private fun checkFileExist(filename: String) {
        val finalFile = filename+ Extensions.CRTY
        val result = mDelegate?.getFilesData()?.filter { it.filename.equals(finalFile, true) }?.isEmpty() ?: true

        if (result) {
            mView.begin_button.setOnClickListener {
                hideKeyboard(mView)
                mDelegate?.let {
                    it.newFile(mView.filename_edittext.text.toString(), mView.topic_edittext.text.toString())
                }
            }
            mView.begin_button.alpha = 1f
            mView.filename_exists_error.visibility = INVISIBLE
        } else {
            mView.begin_button.setOnClickListener { }
            mView.begin_button.alpha = 0.2f
            mView.filename_exists_error.visibility = VISIBLE
        }
    }

    // Only an explicit false triggers the message. With no delegate the call yields null, so
    // nothing is shown.
    fun verifyPermission() {
        if (mDelegate?.verifyPermission() == false)
            showSubtitleText(DashboardMessageType.NO_PERMISSION)
    }

    // Guarded by isAdded because Fragment.getString throws when the fragment is not attached. HIDE
    // sets the subtitle to GONE, and LOADING additionally hides the three content frames.
    fun showSubtitleText(messageType: DashboardMessageType) {
        if (isAdded) {
            val text = when(messageType) {
                DashboardMessageType.LOADING -> getString(R.string.dashboard_loading_files)
                DashboardMessageType.NO_PERMISSION -> getString(R.string.dashboard_write_permissions_needed)
                DashboardMessageType.NO_FILES -> getString(R.string.dashboard_not_files_in_tech)
                DashboardMessageType.HIDE -> {""}
            }

            if (messageType == DashboardMessageType.HIDE) {
                mView.files_subtitle_text.visibility = GONE
            } else {
                mView.files_subtitle_text.text = text
                mView.files_subtitle_text.visibility = VISIBLE
            }

            if (messageType == DashboardMessageType.LOADING) {
                mView.technique_new_file_frame.visibility = INVISIBLE
                mView.technique_uses_frame.visibility = INVISIBLE
                mView.files_recycler.visibility = INVISIBLE
            }
        }
    }
}
