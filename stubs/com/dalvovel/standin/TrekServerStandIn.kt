// Stand-in for the Trek ad server and the Trek tracker server (ad services, not reachable here):
// a small local HTTP server on MockWebServer's dispatcher, for the example and runs.
package com.dalvovel.standin

import com.dalvovel.net.utils.TrekSdkSettingsUtils
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Serves the ads of a JSON file, `{"<placeUid>": [ad, ...]}`, in turn for each place, each with a
 * fresh unitInstanceId and its event URLs pointed at this server; answers every other GET with 200
 * and tracker reports with success, and records every hit. It listens on the loopback address only.
 */
class TrekServerStandIn(adsJson: String) : Dispatcher() {
    data class Hit(val method: String, val path: String, val body: String)

    private val adsByPlace: JsonObject = Json.parseToJsonElement(adsJson).jsonObject
    private val servedByPlace = HashMap<String, Int>()
    private val server = MockWebServer()

    val hits: MutableList<Hit> = CopyOnWriteArrayList()

    /**
     * Starts listening and points the SDK's server settings at this server.
     */
    fun start() {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        TrekSdkSettingsUtils.adServerUrl = server.url("/").toString()
        TrekSdkSettingsUtils.trackerServerUrl = server.url("/").toString()
        TrekSdkSettingsUtils.omServiceScriptUrl = server.url("/trek/om/omsdk-v1.js").toString()
    }

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val method = request.method ?: ""
        val path = request.path ?: ""
        val body = request.body.readUtf8()
        hits.add(Hit(method, path, body))
        return when {
            method == "POST" && path == "/api/v2/fetch" -> fetch(body)
            method == "POST" && path == "/v2/report/read" -> MockResponse().setBody("""{"success":"recorded"}""")
            method == "GET" -> MockResponse()
            else -> MockResponse().setResponseCode(405)
        }
    }

    private fun fetch(body: String): MockResponse {
        val placeUid = (Json.parseToJsonElement(body).jsonObject["placeUid"] as? JsonPrimitive)?.content ?: ""
        val ads = adsByPlace[placeUid] as? JsonArray
        if (ads.isNullOrEmpty()) {
            val error = """{"code":404,"key":"AD_NOT_FOUND","message":"No ad for place $placeUid"}"""
            return MockResponse().setResponseCode(404).setBody("""{"errors":[$error]}""")
        }
        val turn = synchronized(servedByPlace) { servedByPlace.merge(placeUid, 1, Int::plus)!! - 1 }
        val ad = ads[turn % ads.size].jsonObject.toMutableMap()
        ad["unitInstanceId"] = JsonPrimitive(UUID.randomUUID().toString())
        for (key in listOf("url_clc", "url_imp", "third_party_clc", "third_party_imp")) {
            ad[key]?.let { ad[key] = pointedHere(it) }
        }
        return MockResponse().setBody(JsonObject(mapOf("success" to JsonObject(ad))).toString())
    }

    private fun pointedHere(element: JsonElement): JsonElement = when (element) {
        is JsonArray -> JsonArray(element.map { pointedHere(it) })
        else -> element.jsonPrimitive.content.toHttpUrlOrNull()?.let { url ->
            JsonPrimitive(url.newBuilder().scheme("http").host(server.hostName).port(server.port).build().toString())
        } ?: element
    }
}
