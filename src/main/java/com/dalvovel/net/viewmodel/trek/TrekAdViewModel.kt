/*
 * Runs TrekRepository requests in coroutines and passes their results to registered listeners.
 * Each call launches a coroutine that collects a repository flow: ad results go to
 * OnTrekAdListener, OM JS to OnOmJsListener, and tracking-event results are dropped. Results that
 * arrive while a listener is null are lost. destroy cancels the shared scope, which stops every
 * collection in progress.
 */
package com.dalvovel.net.viewmodel.trek

import android.content.Context
import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.model.repository.trek.TrekRepository
import com.dalvovel.net.network.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * The default scope uses SupervisorJob, so one failed request does not cancel the others.
 */
class TrekAdViewModel(
    context: Context,
    private val scope: CoroutineScope =
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()),
    private val trekRepository: TrekRepository = TrekRepository(context)
) {

    private val TAG = TrekAdViewModel::class.java.simpleName

    private var onTrekAdListener : OnTrekAdListener? = null
    private var onOmJsListener : OnOmJsListener? = null

    fun setOnTrekAdListener(onTrekAdListener: OnTrekAdListener) {
        this.onTrekAdListener = onTrekAdListener
    }

    fun setOnOmJsListener(onOmJsListener: OnOmJsListener) {
        this.onOmJsListener = onOmJsListener
    }

    fun postAd(adBo: AdBo) = scope.launch {
        trekRepository.postAd(adBo)
        .onEach {
            onTrekAdListener?.onTrekAd(it)
        }
        .launchIn(this)
    }

    // Requests maxNumberOfAds ads and reports their latest results together.
    fun postAds(adBo: AdBo,maxNumberOfAds: Int) = scope.launch {
        val listSources = ArrayList<Flow<Resource<TrekNativeAd>>>()
        for (i in 0 until maxNumberOfAds) {
            listSources.add(trekRepository.postAd(adBo))
        }

        // combine emits only after every ad flow has emitted once. After that it emits again
        // whenever any flow emits, listing the latest value of each in request order. With three
        // requests, each callback gets a list of three.
        combine(
            *listSources.toTypedArray(),
            transform = Array<Resource<TrekNativeAd>>::toList
        )
            .onEach {
                onTrekAdListener?.onTrekAds(it)
            }
            .launchIn(this)
    }

    /**
     * Emissions are collected but ignored, and the same is true of the three tracking-event
     * methods below.
     */
    fun getClickEvent(url:String) = scope.launch {
        trekRepository.getClickEvent( url)
        .onEach {
        }
        .launchIn(this)
    }

    fun getThirdPartyClickEvent(url:String) = scope.launch {
        trekRepository.getThirdPartyClickEvent( url)
        .onEach {
        }
        .launchIn(this)
    }

    fun getImpressionEvent(url:String) = scope.launch {
        trekRepository.getImpressionEvent(url)
        .onEach {
        }
        .launchIn(this)
    }

    fun getThirdPartyImpressionEvent(url:String) = scope.launch {
        trekRepository.getThirdPartyImpressionEvent(url)
        .onEach {
        }
        .launchIn(this)
    }

    fun getOmJS() = scope.launch {
        trekRepository.getOmJs()
        .onEach {
            onOmJsListener?.onOmJs(it)
        }
        .launchIn(this)
    }

    /**
     * Once the scope is cancelled, later calls start coroutines that are already cancelled, so
     * nothing runs.
     */
    fun destroy(){
        scope.cancel()
    }


interface OnTrekAdListener{
    /**
     * Both methods have empty default bodies, so an implementer overrides only the one it needs.
     */
    fun  onTrekAd(resource: Resource<TrekNativeAd>){}
    fun  onTrekAds(resources: List<Resource<TrekNativeAd>>){}
}

interface OnOmJsListener{
    /**
     * This method has no default body, so every implementer must supply it.
     */
    fun  onOmJs(js: String)
}

}
