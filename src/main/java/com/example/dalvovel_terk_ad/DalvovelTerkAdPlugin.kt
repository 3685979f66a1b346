/*
 * Connects a Flutter method channel to native ad views from the Trek and Vpon SDKs. Attaching to
 * the engine creates the channel, one AdManager over it and four platform view factories sharing
 * that manager, then starts Trek. Each "load..." call builds an ad view for the Dart-supplied
 * adId, registers it with the manager and loads it. Each "dispose..." call disposes that id's view
 * and removes it. onAttachedToEngine must run before onMethodCall or factory registration, since
 * it sets the lateinit fields.
 */
package com.example.dalvovel_terk_ad

import android.os.Build
import android.util.Log
import android.view.View
import com.dalvovel.net.trek.TrekAds
import com.vpon.ads.VponNativeAd
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec

/** DalvovelTerkAdPlugin */
class DalvovelTerkAdPlugin: FlutterPlugin, MethodCallHandler {
  /**
   * Kept from attach so onMethodCall can take the application context for each ad view it builds.
   */
  private lateinit var pluginBinding: FlutterPlugin.FlutterPluginBinding
  /**
   * One instance, created on attach, is shared by the method handler and every platform view
   * factory, so ads registered here by adId and views built by the factories go through the same
   * manager.
   */
  private lateinit var adManager: AdManager

  /**
   * Filled only by addNativeAdFactory; registering twice under one factoryId replaces the first
   * factory.
   */
  private val nativeAdFactories: MutableMap<String, NativeAdFactory> = HashMap()

  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel



  override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
    Log.i("DalvovelTerkAdPlugin", "onAttachedToEngine")
    pluginBinding = flutterPluginBinding
    // The channel name must match the one the Dart side opens, or calls never reach this handler.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "dalvovel_terk_ad", StandardMethodCodec(StandardMessageCodec()))
    channel.setMethodCallHandler(this)
    adManager = AdManager(channel)
    // Each view type name must match the one the Dart side uses when creating a platform view; all
    // four get a factory over the same AdManager.
    flutterPluginBinding.platformViewRegistry.registerViewFactory("flutter_super", FlutterPlatformViewFactory(adManager))

    flutterPluginBinding.platformViewRegistry.registerViewFactory("flutter_native", FlutterPlatformViewFactory(adManager))
    flutterPluginBinding.platformViewRegistry.registerViewFactory("flutter_vpon_native", FlutterPlatformViewFactory(adManager))
    flutterPluginBinding.platformViewRegistry.registerViewFactory("flutter_vpon_banner", FlutterPlatformViewFactory(adManager))
    // The completion listener only logs, and nothing in onMethodCall waits for it before loading
    // ads.
    TrekAds.initialize(flutterPluginBinding.applicationContext, "YOUR_TREK_APP_ID", object: TrekAds.OnInitializationCompleteListener {
      override fun onInitializationComplete() {
        Log.e("vvv", "onInitializationComplete")
      }
    })
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    Log.i("aaa", call.method)

    val context = pluginBinding.applicationContext
      if (call.method == "getPlatformVersion") {
        result.success("Android ${Build.VERSION.RELEASE}")
      } else if (call.method == "loadNativeAd") {
        // A missing adId makes !! throw before any view is built; Dart ints arrive as Integer or
        // Long, and toInt() narrows either to the Int key the AdManager uses.
        val adId = call.argument<Number>("adId")!!.toInt()
        val factoryId:String? = call.argument<String>("factoryId")
        val trekNativeAdView = TrekNativeAdView(adId, factoryId, context, adManager)
        adManager.addAd(trekNativeAdView, adId)
        trekNativeAdView.load()
        result.success("Android loadNativeAd")
      } else if (call.method == "loadVponNativeAd") {
        val adId = call.argument<Number>("adId")!!.toInt()
        val factoryId:String? = call.argument<String>("factoryId")
        val vponNativeAdView = VponNativeAdView(adId, factoryId, context, adManager)
        adManager.addAd(vponNativeAdView, adId)
        vponNativeAdView.load()
        result.success("Android loadVponNativeAd")
      } else if (call.method == "loadVponBannerAd") {
        val adId = call.argument<Number>("adId")!!.toInt()
        val vponBannerAdView = VponBannerAdView(adId, context, adManager)
        vponBannerAdView.load()
        adManager.addAd(vponBannerAdView, adId)
        result.success("Android loadVponBannerAd")
    } else if (call.method == "disposeBannerAd") {
      // All four dispose branches act alike: for an unknown adId, adForId gives null so dispose is
      // skipped, disposeAd is still called with the id, and Dart gets a null success.
      val adId = call.argument<Number>("adId")!!.toInt()
      val flutterAd = adManager.adForId(adId)
      flutterAd?.dispose()
      adManager.disposeAd(adId)
      result.success(null)
    } else if (call.method == "disposeNativeAd") {
      val adId = call.argument<Number>("adId")!!.toInt()
      val flutterAd = adManager.adForId(adId)
      flutterAd?.dispose()
      adManager.disposeAd(adId)
      result.success(null)
    } else if (call.method == "disposeVponNativeAd") {
      val adId = call.argument<Number>("adId")!!.toInt()
      val flutterAd = adManager.adForId(adId)
      flutterAd?.dispose()
      adManager.disposeAd(adId)
      result.success(null)
    } else if (call.method == "disposeSuperAd") {
      val adId = call.argument<Number>("adId")!!.toInt()
      val flutterAd = adManager.adForId(adId)
      flutterAd?.dispose()
      adManager.disposeAd(adId)
      result.success(null)
    } else {
        // Any other method name answers notImplemented, which Dart sees as a
        // MissingPluginException.
        result.notImplemented()
      }
  }

  /**
   * Only the call handler is cleared; the view factories and the AdManager are left as they are.
   */
  override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  companion object {
    fun registerNativeAdFactory(engine: FlutterEngine, factoryId: String, nativeAdFactory: NativeAdFactory): Boolean {
      // Looks the plugin up among the engine's plugins; if it is not registered the lookup yields
      // null and the non-null cast throws instead of returning false.
      val plugin = engine.plugins[DalvovelTerkAdPlugin::class.java] as DalvovelTerkAdPlugin
      return registerNativeAdFactory(plugin, factoryId, nativeAdFactory)
    }

    private fun registerNativeAdFactory(plugin: DalvovelTerkAdPlugin, factoryId: String,
                                        nativeAdFactory: NativeAdFactory): Boolean {
      return plugin.addNativeAdFactory(factoryId, nativeAdFactory)
    }
  }

  private fun addNativeAdFactory(factoryId: String, nativeAdFactory: NativeAdFactory): Boolean {
    // Always reports true, whether the id was new or replaced an earlier factory.
    nativeAdFactories[factoryId] = nativeAdFactory
    return true
  }

  /**
   * NativeAdFactory interface to create native ad views from Java/Kotlin.
   */
  interface NativeAdFactory {
     fun createTrekNativeAd(): View
     /**
      * Receives the Vpon ad and its data, from which the implementation builds the view it
      * returns.
      */
     fun createVponNativeAd(vponNativeAd: VponNativeAd, nativeAdData: VponNativeAd.NativeAdData): View
  }
}
