// Stand-in for Facebook's sign-in service, which is not rebuilt: what its login page answers when the user
// approves the app (the redirect to the app, carrying an access token and a signed request that names the
// account) and the Graph API's "me" for such a token (the fields asked of id, name and e-mail). The accounts
// are the ones a host or a test approves the app with (BackendServer.approveFacebook).
package es.torsator.pidetaxi.standin

import okhttp3.HttpUrl
import java.util.Base64
import java.util.UUID

internal class FacebookAccount(val id: String, val email: String, val name: String)

internal fun BackendServer.facebookRoutes() {
    // Graph API, GET /v9.0/me?fields=name,email&access_token=...
    route("GET", "{version}/me", secured = false) { c ->
        val account = facebookTokens[c.q("access_token")] ?: return@route Reply(400, json(mapOf("error" to
            mapOf("message" to "Invalid OAuth access token.", "type" to "OAuthException", "code" to 190))))
        val fields = c.q("fields")?.split(',') ?: listOf("name")
        mapOf("id" to account.id, "name" to account.name, "email" to account.email).filterKeys { it == "id" || it in fields }
    }
}

/** Where Facebook's login page [pageUrl] goes once the user approves as this account: its redirect_uri with the token. */
internal fun BackendServer.facebookRedirect(pageUrl: String, email: String, name: String): String {
    val page = HttpUrl.get(pageUrl)
    val account = facebookTokens.values.find { it.email.equals(email, true) } ?: FacebookAccount(nextNumber().toString(), email, name)
    val token = "EAA" + UUID.randomUUID().toString().replace("-", "")
    facebookTokens[token] = account
    // Unlike Facebook's signed_request, this one carries no HMAC signature: a fixed prefix and a
    // standard-Base64 payload holding only user_id.
    val signed = "standin." + Base64.getEncoder().encodeToString("{\"user_id\":\"${account.id}\"}".toByteArray())
    val values = mapOf(
        "access_token" to token, "expires_in" to "5184000", "signed_request" to signed,
        "granted_scopes" to page.queryParameter("scope"), "denied_scopes" to "",
        "state" to page.queryParameter("state"), "e2e" to page.queryParameter("e2e")
    )
    return page.queryParameter("redirect_uri") + "#" +
        values.filterValues { it != null }.map { "${it.key}=${enc(it.value!!)}" }.joinToString("&")
}
