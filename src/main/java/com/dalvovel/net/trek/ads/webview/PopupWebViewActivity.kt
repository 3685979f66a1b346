/*
 * Full-screen fallback used when the bridge's context is not a FragmentActivity. It loads the URL
 * passed in the intent extra into its WebView, and its close button finishes the activity.
 */
package com.dalvovel.net.trek.ads.webview

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalvovel.net.databinding.ActivityPopupWebViewBinding

class PopupWebViewActivity : AppCompatActivity() {
    companion object {
        /**
         * The bridge writes the URL under this key, so the two must stay in sync.
         */
        const val URL = "Url"
    }

    private lateinit var viewBinding: ActivityPopupWebViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityPopupWebViewBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        initView()

        val url = intent.getStringExtra(URL)
        // Without the extra the activity opens with nothing loaded.
        url?.let {
            viewBinding.webView.loadUrlAd(it)
        }
    }

    private fun initView() {
        viewBinding.closeBtn.setOnClickListener { finish() }
    }
}
