/*
 * Activates the Open Measurement SDK once per process. It creates the partner identity and loads
 * the service script that TrekOmFactory reads through the getters.
 */
package com.dalvovel.net.trek.om

import android.content.Context
import android.util.Log
import com.dalvovel.net.trek.TrekAds
import com.dalvovel.net.viewmodel.trek.TrekAdViewModel
import com.iab.omid.library.aotternet.Omid
import com.iab.omid.library.aotternet.adsession.Partner
import java.io.IOException

internal object TrekOmLauncher {

    internal const val TAG = "TrekOmLauncher"
    private const val OMID_PARTNER_NAME = "Aotternet"

    private var trekAdViewModel: TrekAdViewModel? = null

    private var trekPartner: Partner? = null
    private var omServiceContent: String = ""

    fun activateOm(context: Context) {
        try {
            // A new view model is made on every call, even when OM is already active.
            trekAdViewModel = TrekAdViewModel(context)
            if (Omid.isActive()) {
                // Partner creation and script loading therefore happen only on the call that turns
                // OM on.
                return
            }
            Omid.activate(context)
            createPartner()
            loadOmJS()
            Log.i(TAG, "Activate OM finished.")
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, e.toString())
        }
    }

    fun getTrekPartner(): Partner? {
        return trekPartner
    }

    fun getOmServiceContent(): String {
        return omServiceContent
    }

    private fun createPartner() {
        trekPartner = Partner.createPartner(OMID_PARTNER_NAME, TrekAds.sdkVersion)
        Log.i(TAG, "OM partner created.")
    }

    private fun loadOmJS() {
        try {
            trekAdViewModel?.let {
                it.setOnOmJsListener(object: TrekAdViewModel.OnOmJsListener {
                    override fun onOmJs(js: String) {
                        // Until this listener fires, getOmServiceContent returns the empty
                        // default.
                        omServiceContent = js
                        Log.i(TAG, "OM service content loaded.")
                    }
                })
                it.getOmJS()
            }
        } catch (e: IOException) {
            Log.e(TAG, e.toString())
        }
    }
}
