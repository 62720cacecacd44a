// Stand-in for the app's backend (REST API at ApiManager.BASE_URL), in memory, on localhost. This file: the
// application settings, push registration, accounts (sign-up, activation, sign-in, the token endpoint of the
// sign-in server, passwords, profile) and favourite places.
package es.torsator.pidetaxi.standin

import com.google.gson.JsonObject
import java.util.Locale
import kotlin.random.Random

class User(
    val id: String, val email: String, var password: String, var firstName: String, var lastName: String,
    var countryCode: String, var mobileNumber: String, var lang: String
) {
    var status = 0
    var previousStatus = 0
    var activationCode: String? = null
    var resetRequests = 0
    val favourites = mutableListOf<Favourite>()
    val cards = mutableListOf<Card>()
    val payPals = mutableListOf<PayPalAccount>()
    val taxProfiles = mutableListOf<TaxRecord>()
    val devices = mutableMapOf<String, JsonObject>()
    /** Corporate e-mail addresses this user proved to own, and the codes e-mailed to the ones pending. */
    val corporateEmails = mutableSetOf<String>()
    val corporateCodes = mutableMapOf<String, String>()
}

class Favourite(val id: String, var name: String, val address: JsonObject)

internal fun BackendServer.userRoutes() {
    route("GET", "mobile/v1/application", secured = false) { c ->
        data(mapOf(
            "name" to "PideTaxi", "logo" to "${url}static/logo.png",
            "paymentMethods" to appPaymentMethods.toList(), "updateApp" to appNeedsUpdate(c.header("x-app-version"))
        ))
    }

    route("POST", "mobile/v1/application/push") { c ->
        val body = c.json()
        if (body.str("deviceToken").isNullOrBlank()) throw ApiError(400, 0)
        c.me.devices[c.header("x-device-uuid") ?: "unknown"] = body
        ok()
    }
    route("DELETE", "mobile/v1/application/push") { c ->
        c.me.devices.remove(c.header("x-device-uuid") ?: "unknown")
        ok()
    }

    route("GET", "clients/v1/users/{email}/validate", secured = false) { c ->
        val email = c.vars[0]
        if (!isValidEmail(email)) throw ApiError(400, 0)
        val user = findUser(email)
        data(mapOf("valid" to (user == null), "applicationActivationMethod" to activationMethod, "userStatus" to (user?.status ?: 0)))
    }

    route("POST", "clients/v1/users", secured = false) { c ->
        val b = c.json()
        val email = b.str("email")
        if (!isValidEmail(email)) throw ApiError(400, 0)
        if (findUser(email) != null) throw ApiError(400, 4105)
        if (!isValidPassword(b.str("password"))) throw ApiError(400, 4108)
        val first = b.str("firstName")?.trim()
        val last = b.str("lastName")?.trim()
        if (first.isNullOrEmpty() || last.isNullOrEmpty()) throw ApiError(400, 0)
        val lang = c.header("lang")?.takeIf { it in listOf("es", "en") } ?: "es"
        val user = User(nextId("u"), email!!, b.str("password")!!, first, last, b.str("countryCode") ?: "",
            b.str("mobileNumber") ?: "", lang)
        if (activationMethod == "auto") user.status = 1 else user.activationCode = newActivationCode()
        users += user
        data(mapOf("id" to user.id, "firstName" to first, "lastName" to last, "activationMethod" to activationMethod))
    }

    route("POST", "clients/v1/users/activate", secured = false) { c ->
        val b = c.json()
        val user = inactiveUser(b.str("email"), "sms")
        if (b.str("smsCode")?.trim() != user.activationCode) throw ApiError(400, 4106)
        activate(user)
        data(loginResponse(user, newSession(user)))
    }
    route("GET", "clients/v1/users/{email}/activate/sms", secured = false) { c ->
        inactiveUser(c.vars[0], "sms").activationCode = newActivationCode()
        data(ok())
    }
    route("GET", "clients/v1/users/{email}/activate/email", secured = false) { c ->
        inactiveUser(c.vars[0], "email").activationCode = newActivationCode()
        ok()
    }
    // The link the activation e-mail carries.
    route("GET", "activate", secured = false) { c ->
        val user = findUser(c.q("email"))
        val done = user != null && user.status == 0 && user.activationCode != null && c.q("code") == user.activationCode
        if (done) activate(user!!)
        Reply(if (done) 200 else 400, page(if (done) "Cuenta activada" else "Enlace no válido"), "text/html; charset=utf-8")
    }

    route("POST", "clients/v1/users/login", secured = false) { c ->
        val b = c.json()
        val user = findUser(b.str("email"))
        if (user == null || user.password != b.str("password")) throw ApiError(400, 4103)
        if (user.status != 1) throw ApiError(400, 4104, mapOf("applicationActivationMethod" to activationMethod))
        data(loginResponse(user, newSession(user)))
    }

    // The sign-in server's token endpoint (alt_base_acc_url points here too); any realm.
    route("POST", "auth/realms/{realm}/protocol/openid-connect/token", secured = false) { c ->
        val form = c.form()
        val old = sessions.find { it.refresh == form["refresh_token"] }
        val now = System.currentTimeMillis()
        val user = findUser(old?.email)
        // Any grant_type other than refresh_token gets invalid_grant in this stub, whereas the
        // OAuth 2.0 token endpoint answers a grant type it does not support with
        // unsupported_grant_type.
        if (form["grant_type"] != "refresh_token" || form["client_id"].isNullOrEmpty() || old == null || old.ended ||
            now >= old.refreshExpires || user == null
        ) {
            Reply(400, json(mapOf("error" to "invalid_grant", "error_description" to "Token is not active")))
        } else {
            // The old tokens stay good until they expire, so two refreshes at once both succeed.
            val s = newSession(user, old.state)
            mapOf(
                "access_token" to s.access, "expires_in" to accessTokenLifetimeSeconds,
                "refresh_expires_in" to refreshTokenLifetimeSeconds, "refresh_token" to s.refresh,
                "token_type" to "bearer", "not-before-policy" to 0, "session_state" to s.state, "scope" to "profile email"
            )
        }
    }

    route("GET", "clients/v1/users/{email}/reset-password", secured = false) { c ->
        val user = findUser(c.vars[0]) ?: throw ApiError(400, 4007)
        if (user.status != 1) throw ApiError(400, 4104, mapOf("applicationActivationMethod" to activationMethod))
        user.resetRequests++
        data(ok())
    }

    route("PUT", "clients/v1/users/change-password") { c ->
        val b = c.json()
        if (b.str("currentPassword") != c.me.password) throw ApiError(400, 4103)
        val new = b.str("newPassword")
        if (!isValidPassword(new) || new != b.str("confirmPassword")) throw ApiError(400, 4108)
        c.me.password = new!!
        data(ok())
    }

    route("GET", "mobile/v1/client") { c -> data(mapOf("user" to userJson(c.me))) }

    route("PUT", "clients/v1/users") { c ->
        val b = c.json()
        val u = c.me
        b.str("firstName")?.let { if (it.isBlank()) throw ApiError(400, 0) else u.firstName = it.trim() }
        b.str("lastName")?.let { if (it.isBlank()) throw ApiError(400, 0) else u.lastName = it.trim() }
        b.str("lang")?.let { if (it !in listOf("es", "en")) throw ApiError(400, 0) else u.lang = it }
        b.str("countryCode")?.let { u.countryCode = it }
        b.str("mobileNumber")?.let { u.mobileNumber = it }
        ok()
    }

    route("POST", "trips/v1/favouritePlaces") { c ->
        val b = c.json()
        val name = b.str("name")?.trim()
        val address = b.obj("address")
        if (name.isNullOrEmpty() || address?.obj("location") == null) throw ApiError(400, 0)
        if (c.me.favourites.any { it.name.equals(name, true) }) throw ApiError(400, 4304)
        if (c.me.favourites.size >= 5) throw ApiError(400, 0)
        val fav = Favourite(nextId("fav"), name, address)
        c.me.favourites += fav
        data(favouriteJson(fav))
    }
    route("PUT", "trips/v1/favouritePlaces/{id}") { c ->
        val fav = c.me.favourites.find { it.id == c.vars[0] } ?: throw ApiError(404, 0)
        val name = c.json().str("name")?.trim()
        if (name.isNullOrEmpty()) throw ApiError(400, 0)
        if (c.me.favourites.any { it !== fav && it.name.equals(name, true) }) throw ApiError(400, 4304)
        fav.name = name
        ok()
    }
    route("DELETE", "trips/v1/favouritePlaces/{id}") { c ->
        if (!c.me.favourites.removeIf { it.id == c.vars[0] }) throw ApiError(404, 0)
        ok()
    }
}

/** The account to activate or send a code to: unknown 4007, active 4105, other method in force 4104. */
private fun BackendServer.inactiveUser(email: String?, method: String): User {
    val user = findUser(email) ?: throw ApiError(400, 4007)
    if (user.status == 1) throw ApiError(400, 4105)
    if (activationMethod != method) throw ApiError(400, 4104, mapOf("applicationActivationMethod" to activationMethod))
    return user
}

private fun activate(user: User) {
    user.previousStatus = user.status
    user.status = 1
    user.activationCode = null
}

private fun newActivationCode() = String.format(Locale.ROOT, "%04d", Random.nextInt(10000))

private fun page(title: String) = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head>" +
    "<body><h1>$title</h1></body></html>"

internal fun BackendServer.loginResponse(user: User, s: Session) = mapOf(
    "userId" to user.id, "access_token" to s.access, "expires_in" to accessTokenLifetimeSeconds,
    "refresh_expires_in" to refreshTokenLifetimeSeconds, "refresh_token" to s.refresh, "token_type" to "bearer",
    "not-before-policy" to 0, "session_state" to s.state, "scope" to "profile email", "userStatus" to user.status,
    "lang" to user.lang
)

internal fun favouriteJson(f: Favourite) = mapOf("id" to f.id, "name" to f.name, "address" to f.address)

internal fun BackendServer.userJson(u: User): Map<String, Any?> {
    val methods = mutableListOf("cash", "creditCardInTaxi")
    if (u.cards.any { it.verified }) methods += "creditCard"
    if (u.payPals.isNotEmpty()) methods += "payPal"
    val accounts = seed.corporateAccounts.filter { it.activatedBy == u.email }
    if (accounts.isNotEmpty()) methods += "subscriber"
    return mapOf(
        "firstName" to u.firstName, "lastName" to u.lastName, "email" to u.email, "countryCode" to u.countryCode,
        "mobileNumber" to u.mobileNumber, "status" to u.status, "previousStatus" to u.previousStatus, "lang" to u.lang,
        "paymentMethods" to methods, "creditCardsInfo" to u.cards.filter { it.verified }.map { cardJson(it) },
        "subscriberData" to accounts.map { accountJson(it, withPin = false) },
        "payPalInfo" to u.payPals.map { payPalJson(it) }, "favoritePlaces" to u.favourites.map { favouriteJson(it) }
    )
}
