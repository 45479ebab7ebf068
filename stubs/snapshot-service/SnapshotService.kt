// Working stand-in for the KPI snapshot web service and for the sign-in service's token refresh, on
// localhost:8080 (the plain-http address that RetrofitBuilder allows), started by the tests and by
// README's start example. It computes each value from its data file (stubs/snapshot-service/data.json).
package snapshotservice

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class SnapshotService(dataFile: String = "stubs/snapshot-service/data.json") : AutoCloseable {
    private class Fact(val items: Map<String, String>, val value: Long)

    private class Data(
        val accessTokens: List<String>,
        val refreshTokens: List<String>,
        val clientHosts: Map<String, String>,
        val items: Map<String, String>,
        val pages: Map<String, List<Fact>>
    )

    private class KpiRequest(val context: List<Map<String, String>>)

    private val gson = Gson()
    private val data = gson.fromJson(File(dataFile).readText(), Data::class.java)
    private val accessTokens: MutableSet<String> = ConcurrentHashMap.newKeySet<String>().apply { addAll(data.accessTokens) }

    /** Each answered call as "path status", in order. */
    val calls = CopyOnWriteArrayList<String>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0).apply {
        createContext(KPI_PATH) { answer(it, kpi(it)) }
        createContext("/oauth/token") { answer(it, refresh(it)) }
        start()
    }

    private fun kpi(exchange: HttpExchange): Pair<Int, Any> {
        val authorization = exchange.requestHeaders.getFirst("Authorization") ?: ""
        if (!authorization.startsWith("$TOKEN_SCHEME ") || authorization.substringAfter(' ') !in accessTokens) {
            return 401 to mapOf("error" to "unauthorized")
        }
        // pageType/pageGuid/widget/clientGuid
        val path = exchange.requestURI.path.removePrefix(KPI_PATH).split("/")
        val host = data.clientHosts[path[3]]
        if (host != null && host != exchange.requestHeaders.getFirst("Host")?.substringBefore(':')) {
            return 451 to answerOf("redirect", mapOf("message" to "Client data is on $host", "code" to 451, "redirectUrl" to host))
        }
        val facts = data.pages[path[1]]
            ?: return 200 to answerOf("error", mapOf("message" to "Unknown page ${path[1]}", "code" to 404))
        val requested = exchange.requestBody.reader().use { gson.fromJson(it, KpiRequest::class.java) }.context
        val value = facts.filter { fact -> requested.all { fact.items[it["dimensionId"]] == it["itemId"] } }.sumOf { it.value }
        val options = requested.map { data.items[it["itemId"]] ?: it["itemId"] }
        return 200 to answerOf("data", mapOf("displayValue" to value.toString(), "contextOptions" to options))
    }

    private fun refresh(exchange: HttpExchange): Pair<Int, Any> {
        val body = exchange.requestBody.reader().use { gson.fromJson(it, Map::class.java) }
        if (body["grant_type"] != "refresh_token" || body["refresh_token"] !in data.refreshTokens) {
            return 403 to mapOf("error" to "invalid_grant")
        }
        val accessToken = UUID.randomUUID().toString()
        accessTokens += accessToken
        return 200 to mapOf("access_token" to accessToken, "expires_in" to 86400)
    }

    private fun answerOf(responseType: String, payload: Any) = mapOf("responseType" to responseType, "payload" to payload)

    private fun answer(exchange: HttpExchange, answer: Pair<Int, Any>) {
        val bytes = gson.toJson(answer.second).toByteArray()
        calls += "${exchange.requestURI.path} ${answer.first}"
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(answer.first, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)

    companion object {
        const val KPI_PATH = "/a/snapshot-widget-snapshot/v1/kpi/"
        const val TOKEN_SCHEME = "RenrelioAuthToken"
    }
}
