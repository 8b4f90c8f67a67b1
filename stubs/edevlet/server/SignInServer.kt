// Stand-in for the e-Devlet sign-in service (an OpenID Connect provider with PKCE), which can't be
// had here: a small HTTP listener on this machine at the port the app's settings name
// (R.string.edevlet_auth_url / edevlet_token_url). GET on the authorisation address signs the user
// in at once and redirects to redirect_uri with a code and the state; POST on the token address
// exchanges the code for an access token once the code_verifier matches the code's challenge.
// The code carries its client, redirect and challenge, so any instance can redeem it.
package edevlet.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID

object SignInServer {

  private var server: HttpServer? = null

  /** Starts listening on [port] of this machine; a listener already there (another run's) is used as is. */
  @Synchronized
  fun start(port: Int) {
    if (server != null) return
    server = try {
      HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
        createContext("/auth") { authorize(it) }
        createContext("/token") { token(it) }
        start()
      }
    } catch (e: java.net.BindException) {
      null
    }
  }

  private fun authorize(exchange: HttpExchange) {
    val query = params(exchange.requestURI.rawQuery)
    val redirect = query["redirect_uri"]
    val challenge = query["code_challenge"]
    if (redirect == null || challenge == null || query["code_challenge_method"] != "S256" || query["response_type"] != "code") {
      return reply(exchange, 400, """{"error":"invalid_request"}""")
    }
    val code = b64("${query["client_id"]}\n$redirect\n$challenge".toByteArray())
    val location = redirect + (if ('?' in redirect) "&" else "?") + "code=" + enc(code) + "&state=" + enc(query["state"] ?: "")
    exchange.responseHeaders.add("Location", location)
    reply(exchange, 302, "")
  }

  private fun token(exchange: HttpExchange) {
    val form = params(String(exchange.requestBody.readBytes()))
    val parts = runCatching { String(Base64.getUrlDecoder().decode(form["code"] ?: "")).split("\n") }.getOrNull()
    val verifier = form["code_verifier"] ?: ""
    val valid = form["grant_type"] == "authorization_code" && parts != null && parts.size == 3 &&
      parts[0] == form["client_id"] && parts[1] == form["redirect_uri"] &&
      b64(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII))) == parts[2]
    if (!valid) return reply(exchange, 400, """{"error":"invalid_grant"}""")
    reply(exchange, 200, """{"access_token":"${UUID.randomUUID()}","refresh_token":"${UUID.randomUUID()}","token_type":"Bearer"}""")
  }

  private fun reply(exchange: HttpExchange, status: Int, body: String) {
    val bytes = body.toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    exchange.close()
  }

  private fun params(raw: String?): Map<String, String> =
    raw.orEmpty().split("&").filter { '=' in it }.associate {
      URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

  private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

  private fun enc(value: String) = URLEncoder.encode(value, "UTF-8")
}
