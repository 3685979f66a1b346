/*
 * Manages one Open Measurement ad session at a time, for native views or HTML WebViews.
 * Initialising either kind first finishes any existing session, turns each verification resource
 * into an SDK resource, and builds a context from the launcher's partner plus the stored content
 * URL and reference data. Native sessions are only created, so registering the view, starting and
 * signalling load are separate calls; HTML sessions do all three at once. Impressions fire only
 * when a session and its events object exist, and most SDK calls are wrapped so that failures are
 * only logged.
 */
package com.dalvovel.net.trek.om

import android.util.Log
import android.view.View
import android.webkit.WebView
import com.dalvovel.net.dto.OmVerificationScriptResource
import com.iab.omid.library.aotternet.adsession.AdEvents
import com.iab.omid.library.aotternet.adsession.AdSession
import com.iab.omid.library.aotternet.adsession.AdSessionConfiguration
import com.iab.omid.library.aotternet.adsession.AdSessionContext
import com.iab.omid.library.aotternet.adsession.CreativeType
import com.iab.omid.library.aotternet.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.aotternet.adsession.ImpressionType
import com.iab.omid.library.aotternet.adsession.Owner
import com.iab.omid.library.aotternet.adsession.VerificationScriptResource
import java.net.URL

internal class TrekOmFactory {

    private val TAG = "TrekOmFactory"

    /**
     * Null when no session is live; the view and event methods do nothing while it is null.
     */
    private var adSession: AdSession? = null
    /**
     * Created from the current session when load is signalled; fireImpression needs it.
     */
    private var adEvents: AdEvents? = null
    /**
     * Both default to empty and are read only when a session is initialised, so set them
     * beforehand.
     */
    private var contentUrl = ""
    private var customReferenceData = ""


    fun addFriendlyObstruction(view: View) {
        adSession?.addFriendlyObstruction(view, FriendlyObstructionPurpose.NOT_VISIBLE, null)
    }

    fun removeAllFriendlyObstructions() {
        adSession?.removeAllFriendlyObstructions()
    }

    fun setContentUrl(contentUrl: String) {
        this.contentUrl = contentUrl
    }

    fun setCustomReferenceData(customReferenceData: String) {
        this.customReferenceData = customReferenceData
    }

    fun initNativeAdSession(omRes: List<OmVerificationScriptResource>?) {
        try {
            // The previous session ends even when the new resource list is empty, leaving no
            // session afterwards.
            if(adSession != null){
                stopAdSession()
            }

            if(omRes.isNullOrEmpty()) {
                return
            }

            val trekOmVerificationScriptResources = mutableListOf<VerificationScriptResource>()
            // A malformed resource URL throws here and is caught below, so no session is created
            // at all.
            omRes.forEach {
                val trekOmVerificationScriptResource = VerificationScriptResource
                    .createVerificationScriptResourceWithParameters(
                        it.vendorKey,
                        URL(it.javascriptResourceUrl),
                        it.verificationParameters
                    )
                trekOmVerificationScriptResources.add(trekOmVerificationScriptResource)
            }

            // Partner and service script come from TrekOmLauncher, so they are filled only once OM
            // activation has run.
            val context = AdSessionContext.createNativeAdSessionContext(
                TrekOmLauncher.getTrekPartner(),
                TrekOmLauncher.getOmServiceContent(),
                trekOmVerificationScriptResources,
                contentUrl,
                customReferenceData
            )

            // Native code owns impressions, which are counted on viewability, and no one owns
            // media events.
            val config = AdSessionConfiguration
                .createAdSessionConfiguration(
                    CreativeType.NATIVE_DISPLAY,
                    ImpressionType.VIEWABLE,
                    Owner.NATIVE,
                    Owner.NONE,
                    false
                )

            // The session is stored unstarted; registerAdView, startAdSession and loadedAdEvents
            // follow as separate calls.
            adSession = AdSession.createAdSession(config, context)

        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    fun registerAdView(adView: View) {
        try {
            adSession?.registerAdView(adView)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    fun startAdSession() {
        try {
            adSession?.start()
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    fun loadedAdEvents() {
        try {
            adSession?.let {
                // Each call makes a fresh events object that replaces the earlier one.
                adEvents = AdEvents.createAdEvents(it).also { adEvent ->
                    adEvent.loaded()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Registers the WebView as the ad view and starts the session itself, unlike the native path.
     */
    fun initHtmlAdSession(webView: WebView, omRes: List<OmVerificationScriptResource>?) {
        try {
            if(adSession != null){
                stopAdSession()
            }

            if(omRes.isNullOrEmpty()) {
                return
            }

            val trekOmVerificationScriptResources = mutableListOf<VerificationScriptResource>()
            omRes.forEach {
                val trekOmVerificationScriptResource = VerificationScriptResource
                    .createVerificationScriptResourceWithParameters(
                        it.vendorKey,
                        URL(it.javascriptResourceUrl),
                        it.verificationParameters
                    )
                trekOmVerificationScriptResources.add(trekOmVerificationScriptResource)
            }

            val context = AdSessionContext.createHtmlAdSessionContext(
                TrekOmLauncher.getTrekPartner(),
                webView,
                contentUrl,
                customReferenceData
            )

            val config = AdSessionConfiguration
                .createAdSessionConfiguration(
                    CreativeType.HTML_DISPLAY,
                    ImpressionType.VIEWABLE,
                    Owner.NATIVE,
                    Owner.NONE,
                    false
                )

            // Kept local until registration, start and load succeed, so an exception leaves
            // adSession null.
            val adSessionForInit = AdSession.createAdSession(config, context)

            adSessionForInit.registerAdView(webView)

            adSessionForInit.start()

            adEvents = AdEvents.createAdEvents(adSessionForInit).also { adEvent ->
                adEvent.loaded()
            }

            adSession = adSessionForInit

        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    fun fireImpression() {
        // Without a live session nothing is sent, even if an events object remains.
        if (adSession == null) {
            return
        }
        try {
            adEvents?.let {
                it.impressionOccurred()
                Log.i(TAG, "OM impression Occurred.")
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    fun stopAdSession() {
        // Not wrapped in try, so an SDK error here reaches the caller, and adSession is cleared
        // only if finish returns.
        adSession?.finish()
        adSession = null
    }

    companion object {
        private const val IAB_TECH_LAB_COM_OMID = "iabtechlab.com-omid"
        private const val IAB_TECH_LAB_DALVOVEL_NET = "iabtechlab-Aotternet"
    }
}
