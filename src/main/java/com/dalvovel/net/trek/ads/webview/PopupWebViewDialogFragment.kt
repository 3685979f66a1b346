/*
 * Shows a URL in a centred, dimmed dialog that has a close button. newInstance stores the URL in
 * the arguments, onViewCreated loads it once the binding exists, and onStart styles the window
 * after the dialog exists. The overridden show and the close button commit and dismiss while
 * tolerating state loss, so they can be called after the host has saved its state.
 */
package com.dalvovel.net.trek.ads.webview

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dalvovel.net.databinding.FragmentDialogPopupWebviewBinding

class PopupWebViewDialogFragment : DialogFragment() {
    companion object {
        /**
         * The key is private, so newInstance is the only way a URL reaches onViewCreated.
         */
        private const val URL = "Url"

        fun newInstance(urlString: String) : PopupWebViewDialogFragment {
            return PopupWebViewDialogFragment().also {
                val bundle = Bundle()
                bundle.putString(URL, urlString)
                it.arguments = bundle
            }
        }
    }

    private lateinit var viewBinding: FragmentDialogPopupWebviewBinding

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog has started. The transparent background lets the
        // layout's own edges show, behind it the screen is dimmed to 30 percent, and the dialog
        // wraps its content and is centred.
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = it.attributes.apply {
                dimAmount = 0.3f
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            it.attributes = params
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The feature has to be requested before the dialog's content is set, which happens after
        // onCreateView returns.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        viewBinding = FragmentDialogPopupWebviewBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        initView()
        
        // Without the argument the popup opens blank.
        arguments?.getString(URL)?.let {
            viewBinding.popupWebView.loadUrlAd(it)
        }
    }
    
    private fun initView() {
        with (viewBinding) {
            closePopupWebViewBtn.setOnClickListener { dismissAllowingStateLoss() }
        }
    }

    // Re-adds this fragment in a single transaction that tolerates state loss
    override fun show(manager: FragmentManager, tag: String?) {
        with (manager.beginTransaction()) {
            // Removing before adding in the same transaction keeps an instance that is already
            // added from being added twice.
            remove(this@PopupWebViewDialogFragment)
            add(this@PopupWebViewDialogFragment, tag)
            commitAllowingStateLoss()
        }
    }
}
