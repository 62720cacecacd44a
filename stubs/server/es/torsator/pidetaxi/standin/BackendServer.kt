// Stand-in for the app's backend (REST API at ApiManager.BASE_URL), together with the hosts the app is pointed
// at in the same way (the sign-in token endpoint, the maps web API of PlacesApi, the Cercalia suggest servlet):
// a small working server kept in memory, on localhost. Written from the app's callers. This file: the server
// itself, its routing, sign-in sessions, JSON helpers, the queue of push messages and the API of its own that a
// host or a test uses for what a real server hands out by other roads (e-mail, SMS, the dispatcher).
package es.torsator.pidetaxi.standin

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import java.net.InetAddress
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.logging.Level
import java.util.logging.Logger
import java.net.URLDecoder
import java.util.Locale
import java.util.UUID
import kotlin.concurrent.read
import kotlin.concurrent.write

/** A refusal: HTTP [status] with the body {"code": code, "extraData": extra}. */
class ApiError(val status: Int, val code: Int, val extra: Map<String, Any?>? = null) : RuntimeException("error $code")

/** A reply that is not the usual JSON 200 (HTML pages, redirects, the token endpoint's own errors). */
class Reply(val status: Int, val body: String, val type: String = JSON_TYPE, val location: String? = null)

const val JSON_TYPE = "application/json; charset=utf-8"

/** One request being answered: its path variables, query, body and (on secured routes) the signed-in user. */
class Call(val request: RecordedRequest, val vars: List<String>) {
    private val url = request.requestUrl!!
    val text: String = request.body.readUtf8()
    var user: User? = null
    val me: User get() = user!!

    fun q(name: String): String? = url.queryParameter(name)
    fun qDouble(name: String): Double = q(name)?.toDoubleOrNull() ?: throw ApiError(400, 0)
    fun qBool(name: String): Boolean = q(name)?.toBoolean() ?: false
    fun header(name: String): String? = request.getHeader(name)

    fun json(): JsonObject = try {
        JsonParser().parse(text).asJsonObject
    } catch (e: Exception) {
        throw ApiError(400, 0)
    }

    fun form(): Map<String, String> = text.split('&').filter { it.contains('=') }.associate {
        val (k, v) = it.split('=', limit = 2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }
}

private class Route(val method: String, val pattern: List<String>, val secured: Boolean, val handler: (Call) -> Any?) {
    /** The values of the {placeholders} when [segments] fit this route, else null. */
    fun match(method: String?, segments: List<String>): List<String>? {
        if (method != this.method || segments.size != pattern.size) return null
        val vars = mutableListOf<String>()
        for (i in pattern.indices) {
            if (pattern[i].startsWith("{")) vars += segments[i] else if (pattern[i] != segments[i]) return null
        }
        return vars
    }
}

class BackendServer {
    // --- settings a host or a test may change ---
    /** How new accounts are activated: "sms", "email" or "auto" (ActivationMethod's values). */
    var activationMethod = "sms"
    var accessTokenLifetimeSeconds = 300L
    var refreshTokenLifetimeSeconds = 1800L
    /** The payment methods the application offers (mobile/v1/application). */
    val appPaymentMethods = mutableListOf("cash", "creditCard", "payPal", "creditCardInTaxi", "subscriber")
    /** A newer version of the app: older ones are told to update (updateApp). */
    var latestAppVersion: String? = null
    /** Versions older than this are refused (4111). */
    var minAppVersion: String? = null
    /** Adding a card asks for a 3-D Secure step (challengeUrl). */
    var cardChallenge = false
    /** The payment gateway's configuration cannot be sent: adding a card fails (creditCardConfiguration, success false). */
    var cardConfigurationFails = false
    /** Paying a trip by card asks for a 3-D Secure step (challengeUrl). */
    var paymentChallenge = false
    /** Cancelling an agreed-price trip costs this much (in the company's currency). */
    var cancellationFee = 2.5
    /** Page size of every paged list. */
    var pageSize = 10

    internal val gson = Gson()
    internal val users = mutableListOf<User>()
    internal val sessions = mutableListOf<Session>()
    internal val trips = mutableListOf<Trip>()
    internal val seed = Seed()
    internal val challenges = mutableMapOf<String, Challenge>()
    internal val payPalTokens = mutableMapOf<String, String>()   // token -> user e-mail
    internal val quotes = mutableMapOf<Int, Double>()              // estimatedRouteId -> agreed price
    internal val facebookTokens = mutableMapOf<String, FacebookAccount>()
    private val pushes = mutableListOf<Map<String, String>>()
    private val routes = mutableListOf<Route>()
    private val lock = Any()
    private var server: MockWebServer? = null
    private var counter = 1000
    lateinit var url: String
        private set

    init {
        userRoutes()
        placeRoutes()
        tripRoutes()
        paymentRoutes()
        facebookRoutes()
    }

    // --- the server's own API ---

    /** Starts on 127.0.0.1 (a free port) and answers the base URL, e.g. "http://127.0.0.1:40123/". */
    fun start(): String {
        val s = MockWebServer()
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        s.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (!reachable) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
                else network.read { synchronized(lock) { answer(request) } }
        }
        s.start(InetAddress.getByName("127.0.0.1"), 0)
        server = s
        url = "http://127.0.0.1:${s.port}/"
        return url
    }

    /**
     * The network between the phone and this server: answers wait while [block] runs, as a real answer
     * takes longer than the phone needs to show a new screen.
     */
    fun <T> holdAnswers(block: () -> T): T = network.write(block)

    private val network = ReentrantReadWriteLock()

    /** False while the server is out of reach: each connection is dropped unanswered. */
    @Volatile var reachable = true

    fun shutdown() {
        server?.shutdown()
        server = null
    }

    /** The push messages "sent" since the last call (their data maps, oldest first). */
    fun takePushes(): List<Map<String, String>> = synchronized(lock) { pushes.toList().also { pushes.clear() } }

    /** The SMS / e-mail activation code of an account not yet activated. */
    fun activationCode(email: String): String? = synchronized(lock) { findUser(email)?.activationCode }

    /** The address of the activation link the activation e-mail carries (GET it to activate). */
    fun activationLink(email: String): String? = synchronized(lock) {
        findUser(email)?.activationCode?.let { "${url}activate?email=${enc(email)}&code=$it" }
    }

    /** How many password-reset e-mails were sent to this address. */
    fun passwordResets(email: String): Int = synchronized(lock) { findUser(email)?.resetRequests ?: 0 }

    /** The 8-character code e-mailed to a corporate address being linked (mobile/v1/client/subscribers/link). */
    fun subscriberEmailCode(email: String): String? = synchronized(lock) {
        users.asSequence().mapNotNull { it.corporateCodes[email.lowercase(Locale.ROOT)] }.lastOrNull()
    }

    /** An active user, ready to sign in. */
    fun addActiveUser(email: String, password: String, firstName: String, lastName: String): Unit = synchronized(lock) {
        if (findUser(email) != null) throw IllegalArgumentException("user exists: $email")
        users += User(nextId("u"), email, password, firstName, lastName, "34", "600000000", "es").apply { status = 1 }
    }

    /** Ends every session of the user: their tokens are refused from now on (403). */
    fun endSession(email: String): Unit = synchronized(lock) {
        sessions.filter { it.email.equals(email, true) }.forEach { it.ended = true }
    }

    /** The dispatcher moves a trip to its next status (see Trips.kt); answers the new status. */
    fun advanceTrip(tripId: String): Int = synchronized(lock) { advance(tripId) }

    /** The dispatcher cancels a trip (status 960) with a reason. */
    fun dispatcherCancel(tripId: String, reason: String): Unit = synchronized(lock) { cancelByDispatcher(tripId, reason) }

    /** Completes a 3-D Secure page as the card holder would: [approve] or refuse it. Null = the latest page. */
    @JvmOverloads
    fun completeChallenge(challengeUrl: String? = null, approve: Boolean = true): Unit = synchronized(lock) {
        val id = challengeUrl?.trimEnd('/')?.substringAfterLast('/') ?: challenges.keys.lastOrNull()
        finishChallenge(id ?: throw IllegalStateException("no 3-D Secure page"), approve)
    }

    /** A card the user registered and verified earlier (what the add-card job leaves behind); answers its id. */
    fun addVerifiedCard(email: String, lastDigits: String): String = synchronized(lock) {
        val data = JsonObject().apply {
            addProperty("userId", nextNumber().toString()); addProperty("userToken", UUID.randomUUID().toString())
            addProperty("cardBrand", "VISA"); addProperty("cardNumberLastThreeDigits", lastDigits); addProperty("expirationDate", "1230")
        }
        Card(nextId("cc"), "Visa", data, verified = true).also { findUser(email)!!.cards += it }.id
    }

    /** Approves the PayPal page last opened by this user (as the PayPal page's "agree" does). */
    fun approvePayPal(email: String): Unit = synchronized(lock) {
        val token = payPalTokens.entries.lastOrNull { it.value.equals(email, true) }?.key
            ?: throw IllegalStateException("no PayPal page for $email")
        confirmPayPal(token)
    }

    /** The user approves the app on Facebook's login page (its address) as this account: answers where the page goes next. */
    fun approveFacebook(pageUrl: String, email: String, name: String): String =
        synchronized(lock) { facebookRedirect(pageUrl, email, name) }

    /** A trip as the server holds it (status, price, payment), for checks. */
    fun trip(tripId: String): Trip? = synchronized(lock) { trips.find { it.id == tripId } }

    // --- routing ---

    internal fun route(method: String, path: String, secured: Boolean = true, handler: (Call) -> Any?) {
        routes += Route(method, path.trim('/').split('/'), secured, handler)
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val segments = request.requestUrl?.pathSegments()?.filter { it.isNotEmpty() } ?: emptyList()
        var vars: List<String>? = null
        val route = routes.firstOrNull { r -> r.match(request.method, segments)?.also { vars = it } != null }
            ?: return jsonResponse(404, mapOf("code" to 404))
        val call = Call(request, vars!!)
        return try {
            checkVersion(call)
            if (route.secured) {
                if (call.header("Authorization") == null) throw ApiError(401, 401)
                call.user = signedInUser(call) ?: throw ApiError(403, 403)
            }
            when (val result = route.handler(call)) {
                is Reply -> MockResponse().setResponseCode(result.status).setHeader("Content-Type", result.type)
                    .setBody(result.body).also { r -> result.location?.let { r.setHeader("Location", it) } }
                else -> jsonResponse(200, result ?: emptyMap<String, Any>())
            }
        } catch (e: ApiError) {
            jsonResponse(e.status, mapOf("code" to e.code, "extraData" to e.extra))
        } catch (e: Exception) {
            jsonResponse(500, mapOf("code" to 0))
        }
    }

    private fun jsonResponse(status: Int, body: Any) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", JSON_TYPE).setBody(gson.toJson(body))

    /** The app sends x-app-version on every backend call: versions below minAppVersion are refused. */
    private fun checkVersion(call: Call) {
        val version = call.header("x-app-version") ?: return
        val min = minAppVersion ?: return
        if (compareVersions(version, min) < 0) throw ApiError(400, 4111)
    }

    internal fun appNeedsUpdate(version: String?): Boolean =
        version != null && latestAppVersion != null && compareVersions(version, latestAppVersion!!) < 0

    // --- sign-in sessions ---

    internal fun signedInUser(call: Call): User? {
        val token = call.header("Authorization")?.removePrefix("Bearer ")?.trim() ?: return null
        val session = sessions.find { it.access == token } ?: return null
        if (session.ended || System.currentTimeMillis() >= session.accessExpires) return null
        return findUser(session.email)
    }

    internal fun newSession(user: User, state: String = UUID.randomUUID().toString()): Session {
        val now = System.currentTimeMillis()
        return Session(user.email, token(), token(), now + accessTokenLifetimeSeconds * 1000,
            now + refreshTokenLifetimeSeconds * 1000, state).also { sessions += it }
    }

    // --- helpers for the other files ---

    internal fun push(vararg data: Pair<String, String?>) {
        pushes += data.filter { it.second != null }.associate { it.first to it.second!! }
    }

    internal fun findUser(email: String?): User? = users.find { it.email.equals(email, true) }
    internal fun nextId(prefix: String) = "$prefix${++counter}"
    internal fun nextNumber() = ++counter
    internal fun json(any: Any?): String = gson.toJson(any)
    internal fun tree(any: Any?): JsonElement = gson.toJsonTree(any)
    private fun token() = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "")
}

class Session(val email: String, val access: String, val refresh: String, val accessExpires: Long,
              val refreshExpires: Long, val state: String, var ended: Boolean = false)

/** {"data": x}: the app's ResponseEntity. */
internal fun data(x: Any?): Map<String, Any?> = mapOf("data" to x)

/** A plain BaseResponse. */
internal fun ok(): Map<String, Any?> = emptyMap()

/** ListBaseResponse of one page (1-based) of [all]. */
internal fun <T> page(all: List<T>, pageNumber: Int, size: Int, map: (T) -> Any?): Map<String, Any?> {
    val number = if (pageNumber < 1) 1 else pageNumber
    val items = all.drop((number - 1) * size).take(size).map(map)
    return mapOf("totalCount" to all.size, "pageSize" to size, "pageNumber" to number, "result" to items)
}

internal fun JsonObject.str(name: String): String? =
    get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else null }

internal fun JsonObject.num(name: String): Double? = str(name)?.toDoubleOrNull()
internal fun JsonObject.int(name: String): Int? = num(name)?.toInt()
internal fun JsonObject.bool(name: String): Boolean? = str(name)?.toBoolean()
internal fun JsonObject.obj(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject

internal fun enc(s: String): String = java.net.URLEncoder.encode(s, "UTF-8")
internal fun money(x: Double): String = String.format(Locale.US, "%.2f", x)
internal fun round2(x: Double): Double = Math.round(x * 100) / 100.0

internal fun compareVersions(a: String, b: String): Int {
    val x = a.split('.', '-').map { it.toIntOrNull() ?: 0 }
    val y = b.split('.', '-').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val d = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
        if (d != 0) return d
    }
    return 0
}

internal fun isValidEmail(s: String?) = s != null && Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(s)
internal fun isValidPassword(s: String?) = s != null && s.length >= 8 && s.any { it.isLetter() } && s.any { it.isDigit() }
