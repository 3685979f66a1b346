/*
 * Runs the plug-in end to end without a Flutter app. main passes three JSON file paths to a
 * Robolectric test, which starts an ad server from the ads file, queues Vpon fills and attaches
 * DalvovelTerkAdPlugin to a real FlutterEngine. Each recorded call is encoded and sent as if from
 * Dart, while a Dart-side handler logs what the plug-in sends back and notes which ads loaded. The
 * loaded ads' platform views are then laid out in an Activity, and the server's hits are printed.
 */
package com.example.dalvovel_terk_ad.example

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvovel.standin.TrekServerStandIn
import com.example.dalvovel_terk_ad.DalvovelTerkAdPlugin
import com.vpon.ads.VponAdNetwork
import com.vpon.ads.VponNativeAd
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays the Flutter engine's part for the plug-in, under Robolectric: args are the method calls,
 * the Trek ads the ad-server stand-in serves, and the Vpon fills (JSON files).
 */
fun main(args: Array<String>) {
    require(args.size == 3) { "usage: Example <calls.json> <ads.json> <vpon_fills.json>" }
    // Robolectric needs the JUnit runner, so the paths reach the test through a system property,
    // and run splits them again on the same separator.
    System.setProperty("example.files", args.joinToString(File.pathSeparator))
    val result = JUnitCore.runClasses(EngineRun::class.java)
    result.failures.forEach { println(it.trace) }
    // The exit code is 0 only when the test passed.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class EngineRun {
    private val channel = "dalvovel_terk_ad"
    private val codec = StandardMethodCodec.INSTANCE
    private val viewTypes = mapOf(
        "loadNativeAd" to "flutter_native",
        "loadVponNativeAd" to "flutter_vpon_native",
        "loadVponBannerAd" to "flutter_vpon_banner",
    )

    /**
     * Each step advances the main looper by 10 ms and also sleeps 10 ms of real time, so work on
     * other threads can finish and post back. pump(1500) makes 150 steps, and a value under 10
     * makes none.
     */
    private fun pump(ms: Long) = repeat((ms / 10).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }

    /**
     * Turns parsed JSON into values the codec can encode: objects become maps, arrays become
     * lists, strings stay strings, whole numbers in Int range become Int, and true/false become
     * Boolean. Anything else, such as 1.5 or JSON null, becomes null.
     */
    private fun plain(value: Any?): Any? = when (value) {
        is JsonObject -> value.mapValues { plain(it.value) }
        is JsonArray -> value.map { plain(it) }
        is JsonPrimitive -> if (value.isString) value.content else value.intOrNull ?: value.content.toBooleanStrictOrNull()
        else -> null
    }

    /**
     * Collects the text of every TextView below view, depth first; buttons are included because
     * they are TextViews.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun run() {
        val (callsFile, adsFile, fillsFile) = System.getProperty("example.files")!!.split(File.pathSeparator)
        val server = TrekServerStandIn(File(adsFile).readText()).apply { start() }
        val fills = Json.parseToJsonElement(File(fillsFile).readText()).jsonObject
        fills["native"]?.jsonArray?.forEach { fill ->
            val ad = fill.jsonObject.mapValues { it.value.jsonPrimitive.content }
            VponAdNetwork.queueNativeAd(VponNativeAd.NativeAdData(ad["title"], ad["body"], ad["callToAction"]))
        }
        fills["banner"]?.jsonArray?.forEach { VponAdNetwork.queueBannerAd(it.jsonPrimitive.content) }

        val context = RuntimeEnvironment.getApplication()
        val engine = FlutterEngine(context)
        // Keeps load order, so views are created in the order their ads loaded.
        val loaded = linkedMapOf<Int, String>()
        val viewTypeById = mutableMapOf<Int, String>()
        engine.dartExecutor.setDartMessageHandler(channel) { message, _ ->
            val call = codec.decodeMethodCall(message)
            println("  <- ${call.method} ${call.arguments}")
            // Every message the plug-in sends must carry an int adId, or this line throws.
            val adId = call.argument<Int>("adId")!!
            // An id is marked loaded only if its load call named a view type; onAdError leaves it
            // out.
            if (call.method == "onAdLoaded") viewTypeById[adId]?.let { loaded[adId] = it }
        }
        engine.plugins.add(DalvovelTerkAdPlugin())
        println("attached: ${engine.plugins.get(DalvovelTerkAdPlugin::class.java)?.javaClass?.simpleName}")

        for (element in Json.parseToJsonElement(File(callsFile).readText()).jsonArray) {
            val method = element.jsonObject["method"]!!.jsonPrimitive.content
            val arguments = plain(element.jsonObject["arguments"])
            println("-> $method $arguments")
            val adId = (arguments as? Map<*, *>)?.get("adId") as? Int
            if (adId != null) viewTypes[method]?.let { viewTypeById[adId] = it }
            // A disposed ad is dropped before the call is sent, so no view is built for it later.
            if (method.startsWith("dispose") && adId != null) loaded.remove(adId)
            // A null reply means no handler answered the method; otherwise the envelope holds the
            // result or the error.
            engine.dartExecutor.sendFromDart(channel, codec.encodeMethodCall(MethodCall(method, arguments))) { reply ->
                println("   reply: ${if (reply == null) "not implemented" else codec.decodeEnvelope(reply)}")
            }
            // Gives each call 1.5 s for its load callbacks to arrive before the next call.
            pump(1500)
        }

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val screen = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        activity.setContentView(screen)
        for ((adId, viewType) in loaded) {
            // adId is passed both as the view id and as the creation args, and the factory reads
            // the args.
            val view = engine.platformViewRegistry.createView(activity, viewType, adId, adId).view
            (view.parent as? ViewGroup)?.removeView(view)
            // The line above detaches the view first, because addView rejects a child that still
            // has a parent; each view is full width and 300 px tall.
            screen.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300))
            println("view $viewType #$adId: ${view.javaClass.simpleName} ${texts(view)}")
        }
        // A last pump lets requests started by showing the views reach the server before its hits
        // are listed.
        pump(1500)
        server.hits.forEach { println("server hit: ${it.method} ${it.path}") }
        server.stop()
    }
}
