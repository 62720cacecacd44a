// Stand-in for the app's backend (REST API at ApiManager.BASE_URL), in memory, on localhost. This file: adding a
// card (the payment gateway's configuration, encrypted with the key the app sends, goes out as a push) or a PayPal
// account (an approval page served here), the user's payment methods, the 3-D Secure pages, corporate
// (subscriber) accounts and tax profiles.
package es.torsator.pidetaxi.standin

import com.google.gson.JsonObject
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

class Card(val id: String, val name: String, val data: JsonObject, var verified: Boolean)
class PayPalAccount(val id: String, val billingAgreementId: String, val email: String)

/** A 3-D Secure page: for adding a card (kind "card") or paying a trip (kind "pay"). */
class Challenge(val id: String, val kind: String, val ref: String, val email: String)

/** The URLs the app's SecurePaymentActivity waits for. */
const val SECURE_OK_URL = "https://www.paycomet.com/url-ok"
const val SECURE_KO_URL = "https://www.paycomet.com/url-ko"

/** The payment gateway's terminal configuration the app receives encrypted (CreditCardConfig). */
private val GATEWAY_CONFIG = mapOf("environment" to "sandbox", "clientCode" to "PT-CLIENT-1001",
    "terminalNumber" to "4321", "password" to "terminal-secret")

internal fun BackendServer.paymentRoutes() {
    route("POST", "mobile/v1/client/payments") { c ->
        when (c.form()["paymentMethod"]) {
            "creditCard" -> {
                val message = if (cardConfigurationFails) null else try {
                    encryptConfig(c.header("x-public-key"), c.header("x-authorization"), c.header("x-key-type"))
                } catch (e: Exception) {
                    null
                }
                push("topic" to "creditCardConfiguration", "success" to (message != null).toString(), "message" to message)
                ok()
            }
            "payPal" -> {
                val token = "EC-" + UUID.randomUUID().toString().replace("-", "").take(17).uppercase(Locale.ROOT)
                payPalTokens[token] = c.me.email
                data(mapOf("token_id" to token, "links" to listOf(
                    mapOf("href" to "${url}paypal/approve?token=$token", "rel" to "approval_url", "method" to "REDIRECT"))))
            }
            else -> throw ApiError(400, 0)
        }
    }
    // PayPal's own approval page makes the payer log in before agreeing. This page only shows an
    // agree link, and opening paypal/confirm links the PayPal account to the user without any
    // login.
    route("GET", "paypal/approve", secured = false) { c ->
        val token = c.q("token")
        if (token == null || token !in payPalTokens) html(404, "<h1>Enlace caducado</h1>")
        else html(200, "<h1>PayPal</h1><p>Autoriza los pagos de PideTaxi con tu cuenta PayPal.</p>" +
            "<p><a id=\"agree\" href=\"${url}paypal/confirm?token=$token\">Aceptar y continuar</a></p>")
    }
    route("GET", "paypal/confirm", secured = false) { c ->
        val token = c.q("token")
        if (token == null || token !in payPalTokens) html(404, "<h1>Enlace caducado</h1>")
        else {
            confirmPayPal(token)
            html(200, "<h1>Cuenta PayPal vinculada</h1>")
        }
    }

    route("POST", "payment/v1/payments") { c ->
        val b = c.json()
        val d = b.obj("data")
        if (b.str("type") != "creditCard" || b.str("name").isNullOrBlank() || d == null ||
            d.str("userId").isNullOrEmpty() || d.str("userToken").isNullOrEmpty()) throw ApiError(400, 0)
        if (expired(d.str("expirationDate"))) throw ApiError(400, 4217)
        val card = c.me.cards.find { it.data.str("userToken") == d.str("userToken") }
            ?: Card(nextId("cc"), b.str("name")!!.trim(), d, verified = !cardChallenge).also { c.me.cards += it }
        val challenge = if (!card.verified) newChallenge("card", card.id, c.me.email) else null
        data(cardJson(card) + ("challengeUrl" to challenge))
    }
    route("GET", "payment/v1/payments") { c ->
        data(page(c.me.cards.filter { it.verified }, c.q("pageNumber")?.toIntOrNull() ?: 1, pageSize) { cardJson(it) })
    }
    route("DELETE", "payment/v1/payments/{id}") { c ->
        val id = c.vars[0]
        if (c.me.cards.none { it.id == id } && c.me.payPals.none { it.id == id }) throw ApiError(404, 0)
        if (trips.any { it.email == c.me.email && it.request.str("paymentId") == id && inUse(it) }) throw ApiError(400, 11001)
        c.me.cards.removeIf { it.id == id }
        c.me.payPals.removeIf { it.id == id }
        ok()
    }

    // 3-D Secure pages: the card holder approves or refuses; the result also goes out as a push.
    route("GET", "challenge/{id}", secured = false) { c ->
        val ch = challenges[c.vars[0]] ?: return@route html(404, "<h1>Operación caducada</h1>")
        html(200, "<h1>Verificación 3-D Secure</h1><p>${if (ch.kind == "card") "Alta de tarjeta" else "Pago del viaje"}</p>" +
            "<p><a id=\"approve\" href=\"${url}challenge/${ch.id}/ok\">Confirmar</a></p>" +
            "<p><a id=\"refuse\" href=\"${url}challenge/${ch.id}/ko\">Cancelar</a></p>")
    }
    // The answer comes from the link alone: "ok" approves and any other value refuses. No code or
    // password is asked, unlike a card issuer's 3-D Secure check, and the redirect then goes to
    // SECURE_OK_URL or SECURE_KO_URL.
    route("GET", "challenge/{id}/{answer}", secured = false) { c ->
        if (c.vars[0] !in challenges) return@route html(404, "<h1>Operación caducada</h1>")
        val approve = c.vars[1] == "ok"
        finishChallenge(c.vars[0], approve)
        Reply(302, "", "text/html; charset=utf-8", if (approve) SECURE_OK_URL else SECURE_KO_URL)
    }

    subscriberRoutes()
    taxProfileRoutes()
}

private fun BackendServer.subscriberRoutes() {
    // The corporate accounts under an address the user owns that nobody has activated yet.
    route("GET", "mobile/v1/client/subscribers") { c ->
        val email = c.q("subscriberEmail")?.lowercase(Locale.ROOT) ?: throw ApiError(400, 0)
        if (!ownsCorporateEmail(c.me, email)) throw ApiError(400, 10010)
        data(seed.corporateAccounts.filter { it.email == email && it.activatedBy == null }.map { accountJson(it, false) })
    }
    route("POST", "mobile/v1/client/subscribers/link") { c ->
        val email = c.json().str("mailToLink")?.trim()?.lowercase(Locale.ROOT) ?: throw ApiError(400, 0)
        val accounts = seed.corporateAccounts.filter { it.email == email }
        if (accounts.isEmpty()) throw ApiError(400, 10010)
        if (ownsCorporateEmail(c.me, email)) throw ApiError(400, 10001)
        if (users.any { it !== c.me && email in it.corporateEmails }) throw ApiError(400, 6004)
        c.me.corporateCodes[email] = UUID.randomUUID().toString().replace("-", "").take(8).uppercase(Locale.ROOT)
        data(ok())
    }
    route("POST", "mobile/v1/client/subscribers/verifyLink") { c ->
        val b = c.json()
        val email = b.str("mailToLink")?.trim()?.lowercase(Locale.ROOT) ?: throw ApiError(400, 0)
        val code = c.me.corporateCodes[email]
        if (code == null || !code.equals(b.str("linkToken")?.trim(), true)) throw ApiError(400, 10040)
        c.me.corporateCodes.remove(email)
        c.me.corporateEmails += email
        data(ok())
    }
    route("POST", "mobile/v1/client/subscribers/activate") { c ->
        val b = c.json()
        val account = seed.corporateAccounts.find {
            it.subscriberId == b.str("subscriberId") &&
                (it.subscriberUserId == b.str("subscriberUserId") || it.email == b.str("email")?.lowercase(Locale.ROOT))
        } ?: throw ApiError(400, 10010)
        if (!ownsCorporateEmail(c.me, account.email)) throw ApiError(400, 10010)
        if (account.activatedBy == c.me.email) throw ApiError(400, 10020)
        if (account.activatedBy != null) throw ApiError(400, 6004)
        if (account.pin != b.str("password")) throw ApiError(400, 4103)
        account.activatedBy = c.me.email
        data(accountJson(account, false))
    }
    route("DELETE", "mobile/v1/client/subscribers/{id}") { c ->
        val account = seed.corporateAccounts.find {
            it.activatedBy == c.me.email && (it.subscriberId == c.vars[0] || it.subscriberUserId == c.vars[0])
        } ?: throw ApiError(404, 0)
        if (trips.any { it.email == c.me.email && it.request.str("subscriberId") == account.subscriberId && inUse(it) })
            throw ApiError(400, 11001)
        account.activatedBy = null
        ok()
    }
}

private fun BackendServer.taxProfileRoutes() {
    route("GET", "mobile/v1/client/taxProfiles") { c -> data(c.me.taxProfiles.map { taxJson(it) }) }
    route("POST", "mobile/v1/client/taxProfiles") { c ->
        val b = c.json()
        val a = b.obj("taxAddress")
        val fields = listOf(b.str("taxId"), b.str("country"), b.str("businessName"), a?.str("streetName"),
            a?.str("buildingNumber"), a?.str("postalCode"), a?.str("city"), a?.str("province")).map { it?.trim() }
        if (fields.any { it.isNullOrEmpty() }) throw ApiError(400, 4002)
        val (taxId, country) = fields[0]!!.uppercase(Locale.ROOT) to countryCode(fields[1]!!)
        if (c.me.taxProfiles.any { it.taxId == taxId && it.country == country }) throw ApiError(400, 4214)
        val record = TaxRecord(taxId, country, fields[2]!!, fields[3]!!, fields[4]!!, fields[5]!!, fields[6]!!, fields[7]!!)
        c.me.taxProfiles += record
        data(taxJson(record))
    }
    route("GET", "mobile/v1/client/taxProfiles/{taxId}/searchTaxData") { c ->
        val taxId = c.vars[0].trim().uppercase(Locale.ROOT)
        val country = countryCode(c.q("country") ?: "")   // an ISO code, as profiles store it
        data(seed.taxDirectory.find { it.taxId == taxId && it.country == country }?.let { taxJson(it) })
    }
    route("DELETE", "mobile/v1/client/taxProfiles/{taxId}") { c ->
        val country = countryCode(c.q("country") ?: "")
        if (!c.me.taxProfiles.removeIf { it.taxId == c.vars[0].uppercase(Locale.ROOT) && it.country == country })
            throw ApiError(404, 0)
        ok()
    }
}

/** Encrypts GATEWAY_CONFIG with the app's RSA key after checking its signature (the app's package name). */
private fun BackendServer.encryptConfig(publicKey: String?, authorization: String?, keyType: String?): String {
    require(keyType == "x509" && publicKey != null && authorization != null)
    val key: PublicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)))
    val (pkg, sig) = authorization.split(':', limit = 2)
    val verifier = Signature.getInstance("SHA256withRSA")
    verifier.initVerify(key)
    verifier.update(pkg.toByteArray())
    require(verifier.verify(Base64.getMimeDecoder().decode(sig)))
    val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding")
    cipher.init(Cipher.ENCRYPT_MODE, key, OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT))
    return Base64.getEncoder().encodeToString(cipher.doFinal(json(GATEWAY_CONFIG).toByteArray(Charsets.UTF_8)))
}

internal fun BackendServer.newChallenge(kind: String, ref: String, email: String): String {
    val ch = Challenge(nextId("ch"), kind, ref, email)
    challenges[ch.id] = ch
    return "${url}challenge/${ch.id}"
}

internal fun BackendServer.finishChallenge(id: String, approve: Boolean) {
    val ch = challenges.remove(id) ?: throw IllegalArgumentException("no 3-D Secure page $id")
    val user = findUser(ch.email) ?: return
    if (ch.kind == "card") {
        if (approve) user.cards.find { it.id == ch.ref }?.verified = true else user.cards.removeIf { it.id == ch.ref }
        push("topic" to "paycometPaymentSuccess", "success" to approve.toString())
    } else {
        if (approve) trips.find { it.id == ch.ref }?.paid = true
        push("topic" to "paycometPaymentSuccess", "success" to approve.toString(), "tripId" to ch.ref)
    }
}

internal fun BackendServer.confirmPayPal(token: String) {
    val user = findUser(payPalTokens.remove(token)) ?: return
    user.payPals += PayPalAccount(nextId("pp"), "B-" + token.removePrefix("EC-"), user.email)
}

/** A trip that still needs its payment method: booked, under way, or finished and unpaid. */
private fun inUse(t: Trip) = t.status == BOOKED || t.status in 0..ON_BOARD || (t.status == FINALIZED && !t.paid)

private fun ownsCorporateEmail(user: User, email: String) =
    email.equals(user.email, true) || email.lowercase(Locale.ROOT) in user.corporateEmails

private fun countryCode(s: String) = s.trim().uppercase(Locale.ROOT)

/** "MM/YY" (or "MMYY") before the current month. */
private fun expired(date: String?): Boolean {
    val digits = date?.filter { it.isDigit() } ?: return false
    if (digits.length != 4) return false
    val now = Calendar.getInstance()
    val year = 2000 + digits.substring(2).toInt()
    val month = digits.substring(0, 2).toInt()
    return year < now.get(Calendar.YEAR) || year == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1
}

private fun html(status: Int, body: String) = Reply(status,
    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>PideTaxi</title></head><body>$body</body></html>",
    "text/html; charset=utf-8")

internal fun cardJson(card: Card) = mapOf("id" to card.id, "name" to card.name, "type" to "creditCard", "data" to card.data)

internal fun payPalJson(p: PayPalAccount) = mapOf("id" to p.id, "type" to "payPal",
    "data" to mapOf("billingAgreementId" to p.billingAgreementId, "payer" to mapOf("payer_info" to mapOf("email" to p.email))))

internal fun BackendServer.accountJson(a: CorporateAccount, withPin: Boolean) = mapOf(
    "id" to a.subscriberUserId, "companyId" to a.companyId, "companyName" to seed.company(a.companyId)?.name,
    "email" to a.email, "subscriberId" to a.subscriberId, "subscriberName" to a.subscriberName,
    "subscriberUserId" to a.subscriberUserId, "subscriberUserName" to a.subscriberUserName,
    "password" to if (withPin) a.pin else null,
    "rules" to mapOf("isToAddressRequired" to a.toAddressRequired, "isAuthorizationCodeRequired" to a.authorizationCodeRequired,
        "isPhoneNumberRequired" to a.phoneNumberRequired),
    "customParams" to a.customParams?.map { p ->
        mapOf("code" to p.code, "description" to p.description, "type" to p.type, "requiered" to p.required.toString(),
            "listItems" to p.items.mapIndexed { i, it -> mapOf("code" to it.first, "description" to it.second, "order" to i + 1) })
    }
)

private fun taxJson(r: TaxRecord) = mapOf("taxId" to r.taxId, "country" to r.country, "businessName" to r.businessName,
    "taxAddress" to mapOf("streetName" to r.street, "buildingNumber" to r.number, "postalCode" to r.postcode,
        "city" to r.city, "province" to r.province))
