/*
 * Shows a full-screen feedback form as a dialog whose two-level category spinners, detail text,
 * email and model name are bound to FeedbackHubViewModel through data binding. onCreateView wires
 * the spinner listeners, fills the sub-category lists, seeds the model name, then subscribes to
 * view-model events and keyboard-hiding touches. Close and send events update FeedbackManager and
 * dismiss the dialog, and a successful send also navigates to the thank-you destination. Both send
 * and the data-collection checkbox need a validated network and otherwise show an error dialog,
 * while the privacy-policy dialog is kept in alertDialog so its button event can close it.
 */
package com.teltario.rog.librogcore.ui.feedback

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.DialogFeedbackHubPpBinding
import com.teltario.rog.librogcore.databinding.FragmentFeedbackHubBinding
import com.teltario.rog.librogcore.feedback.FeedbackManager
import com.teltario.rog.librogcore.util.EventObserver
import androidx.fragment.app.DialogFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(DialogFragment::class)
class FeedbackHubFragment : Hilt_FeedbackHubFragment() {
    /**
     * Shared with the privacy-policy dialog's binding, so both layouts drive the same state and
     * events.
     */
    private val viewModel: FeedbackHubViewModel by viewModels()

    private lateinit var binding: FragmentFeedbackHubBinding
    /**
     * Holds only the privacy-policy dialog so onPPDialogBtnClickedEvent can dismiss it; the
     * network error dialog is kept in a local instead.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Sub-category option lists indexed by main-category position, where index 0 is a single hint
     * entry; filled by initSubMenuList.
     */
    private val menuListArray = ArrayList<Array<String>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_feedback_hub, container, false)
        binding.vm = viewModel
        binding.lifecycleOwner = viewLifecycleOwner

        // Hide item of the subcategory first
        binding.itemCategorySub.spinnerFeedback.visibility = View.GONE
        binding.itemCategoryMain.spinnerCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the hint entry, so it stays gray and any real choice turns white.
                updateSpinnerTextStyle(parent, position != 0)
                viewModel.setMainCategoryIdx(position)
                // position % 5 keeps the index inside the five lists, e.g. position 2 picks the
                // remote-control list and a position of 5 would wrap to the hint list. Spinner
                // selection callbacks arrive after layout, by which time initSubMenuList has
                // filled the array.
                viewModel.setSubMenuList(menuListArray[position % 5])

                // Reset sub category selection while main category selection changed.
                binding.itemCategorySub.spinnerCategory.setSelection(0)
                // The sub spinner is shown only for real main categories 1..4, and the hint at 0
                // hides it again.
                binding.itemCategorySub.spinnerFeedback.visibility = if (position in 1..4) View.VISIBLE else View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = TODO("Not yet implemented")
        }
        binding.itemCategorySub.spinnerCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                viewModel.setSubCategoryIdx(position)
                // Text turns white only for a real option on an enabled spinner, so a disabled sub
                // spinner stays gray.
                updateSpinnerTextStyle(parent, position != 0 && binding.itemCategorySub.spinnerCategory.isEnabled)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = TODO("Not yet implemented")
        }
        initSubMenuList()
        initModelName()
        subscribeObserver()
        subscribeKeyboardEvent()
        return binding.root
    }

    /**
     * Stretches the dialog window to the full display size; the window exists by onStart.
     */
    override fun onStart() {
        super.onStart()
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        dialog?.window?.setBackgroundDrawableResource(R.mipmap.asus_ac_android_bg)
        dialog?.window?.setLayout(width, height)
    }

    private fun subscribeObserver() {
        // A close counts as a cancellation in FeedbackManager before the dialog is dismissed and
        // the container closed.
        viewModel.onCloseClickedEvent.observe(viewLifecycleOwner, EventObserver {
            FeedbackManager.addCancelTimes()
            this.dismiss()
            FeedbackManager.closeContainer()
        })

        viewModel.onSendClickedEvent.observe(viewLifecycleOwner, EventObserver {
            // The network is checked before the payload, so any offline tap shows the error
            // dialog.
            if (!isNetworkEnabled()) {
                showNetworkErrorDialog()
                return@EventObserver
            }

            // Only a true payload completes the send, records satisfaction, dismisses and
            // navigates.
            if (it) {
                FeedbackManager.setSatisfied()
                this.dismiss()
                findNavController().navigate(R.id.nav_thankFragment)
            }
        })

        // Every input change rechecks whether the form is complete; detail changes also refresh
        // the character count.
        viewModel.email.observe(viewLifecycleOwner) { viewModel.checkCommentFinished() }
        viewModel.modelName.observe(viewLifecycleOwner) { viewModel.checkCommentFinished() }
        viewModel.detailContent.observe(viewLifecycleOwner) {
            viewModel.checkCommentFinished()
            viewModel.updateDetailCharCount()
        }

        viewModel.onDataClaimClickedEvent.observe(viewLifecycleOwner, EventObserver {
            if (!isNetworkEnabled()) {
                showNetworkErrorDialog()
                // The privacy-policy dialog is not shown offline, so the checkbox is reverted to
                // unchecked.
                binding.cbDataCollection.isChecked = false
                return@EventObserver
            }

            if (it) showPPDialog()
        })

        viewModel.onPPDialogBtnClickedEvent.observe(viewLifecycleOwner, EventObserver {
            alertDialog?.dismiss()
            // The dialog button's payload becomes the checkbox state, so accepting checks it and
            // declining unchecks it.
            binding.cbDataCollection.isChecked = it
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun subscribeKeyboardEvent() {
        // Returning true consumes the touch, so tapping empty space only hides the keyboard.
        binding.fragmentContainer.setOnTouchListener { view, _ ->
            hideSoftKeyboard(view)
            true
        }

        // Runs on both gaining and losing focus, since the focus flag is ignored.
        binding.itemDetail.etContent.setOnFocusChangeListener { v, _ -> hideSoftKeyboard(v) }
        // Returning false still lets the spinner open its dropdown after the keyboard is hidden.
        binding.itemCategoryMain.spinnerCategory.setOnTouchListener { v, _ ->
            hideSoftKeyboard(v)
            false
        }
        binding.itemCategorySub.spinnerCategory.setOnTouchListener { v, _ ->
            hideSoftKeyboard(v)
            false
        }
        binding.tvDescribe.setOnClickListener { v -> hideSoftKeyboard(v) }
    }

    private fun initSubMenuList() {
        // A one-entry hint list for position 0, so the sub spinner has a value when no main
        // category is chosen.
        val emptyList = arrayOf(resources.getString(R.string.option_hint_second))
        menuListArray.add(emptyList)
        // The order of these adds must match main-category spinner positions 1..4.
        menuListArray.add(resources.getStringArray(R.array.list_category_ear_pods))
        menuListArray.add(resources.getStringArray(R.array.list_category_remote_control))
        menuListArray.add(resources.getStringArray(R.array.list_category_account))
        menuListArray.add(resources.getStringArray(R.array.list_category_news))
    }

    private fun initModelName() {
        // A manufacturer "Acme" and model "X1" give "Acme X1".
        val modelName = Build.MANUFACTURER + " " + Build.MODEL
        viewModel.setModelName(modelName)
    }

    private fun updateSpinnerTextStyle(parent: AdapterView<*>?, isEnable: Boolean) {
        val color = if (isEnable) Color.WHITE else Color.GRAY
        // Colors the spinner's first child, the displayed selected item, which the cast requires
        // to be a TextView.
        parent?.let { (it.getChildAt(0) as TextView).setTextColor(color) }
    }

    private fun isNetworkEnabled(): Boolean {
        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var networkCapabilities: NetworkCapabilities? = null

        // A null active network yields null capabilities and so false; otherwise the network must
        // be validated by the system.
        networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    private fun showNetworkErrorDialog() {
        val alertDialog = AlertDialog.Builder(ContextThemeWrapper(requireContext(), R.style.Theme_RogACTheme_AlertDialogCustom))
            .setView(R.layout.dialog_feedback_network_error)
            .show()
        // The custom layout has no builder buttons, so its OK button is found through the window
        // after show() and dismisses the dialog.
        alertDialog.window?.findViewById<Button>(R.id.btn_ok)?.setOnClickListener { alertDialog.dismiss() }
    }

    private fun showPPDialog() {
        val ppDialogView: DialogFeedbackHubPpBinding =
            DataBindingUtil.inflate(LayoutInflater.from(requireContext()), R.layout.dialog_feedback_hub_pp, null, false)
        ppDialogView.vm = viewModel
        ppDialogView.lifecycleOwner = viewLifecycleOwner
        // A press in the bottom 15% of the content text opens the privacy policy in a browser,
        // e.g. for a 400 px tall view any touch with y at or above 340.
        ppDialogView.tvTitlePpContent.findViewById<TextView>(R.id.tv_pp_content).setOnTouchListener { view, motionEvent ->
            if (motionEvent != null && motionEvent.action == MotionEvent.ACTION_DOWN && view != null) {
                if (motionEvent.y >= view.height * 0.85) {
                    val viewIntent = Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://www.vendor.example/terms_of_use_notice_privacy_policy/privacy_policy/")
                    )
                    startActivity(viewIntent)
                }
            }
            // Returning false keeps the text view's normal touch handling, such as scrolling.
            return@setOnTouchListener false
        }

        // Stored so the button event can dismiss it, and touches outside do not close it, so the
        // user answers through its buttons.
        alertDialog = AlertDialog.Builder(ContextThemeWrapper(requireContext(), R.style.Theme_RogACTheme_AlertDialogCustom))
            .setView(ppDialogView.root)
            .show()
            .apply { setCanceledOnTouchOutside(false) }
    }

    private fun hideSoftKeyboard(view: View) {
        val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the given view's window token with no flags.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
