/*
 * Runs the client side of an OAuth authorization-code login with PKCE. A code verifier, its S256
 * challenge and a state value are made once and put into the authorization URL. The verifier is
 * later sent with the returned code to the token endpoint. The expected order is initialize,
 * buildAuthorizationUrl, isStateValid on the callback, then requestTokenWithAuthorizationCode. The
 * exchange runs in an IO coroutine and reports each accepted request's outcome as a
 * TokenExchangeResult on tokenEvents, while an atomic flag stops a second exchange from starting
 * before the first ends.
 */
package org.velreno.securesms.edevlet.auth

import android.net.Uri
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.SingleLiveEvent

class EDevletAuthViewModel : ViewModel() {

    companion object {
        private const val TAG = "EDevletAuthViewModel"
        private const val TOKEN_REQUEST_TIMEOUT_MS = 30000L
        private const val CODE_VERIFIER_BYTE_SIZE = 64
        private const val STATE_BYTE_SIZE = 16
    }

    /**
     * Success carries a non-blank access token and a refresh token that is null when the response
     * had none. Error carries no detail; the cause is only logged.
     */
    sealed class TokenExchangeResult {
        data class Success(val accessToken: String, val refreshToken: String?) : TokenExchangeResult()
        data object Error : TokenExchangeResult()
    }

    private val _tokenEvents = SingleLiveEvent<TokenExchangeResult>()
    val tokenEvents: LiveData<TokenExchangeResult> = _tokenEvents

    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .writeTimeout(30L, TimeUnit.SECONDS)
        .build()
    /**
     * Set by a successful compareAndSet in requestTokenWithAuthorizationCode and reset in that
     * coroutine's finally block or in onCleared.
     */
    private val tokenExchangeInProgress = AtomicBoolean(false)
    /**
     * These values stay for the ViewModel's lifetime, so the values sent in the authorization URL
     * match those checked and sent later. Only ensurePkceTokens sets them, and onCleared clears
     * them.
     */
    private var codeVerifier: String? = null
    private var codeChallenge: String? = null
    private var oauthState: String? = null
    private var redirectUri: Uri? = null

    /**
     * Returns false only when parsing the redirect URI throws. The URI is parsed just once, so
     * later calls with another configuration keep the first value.
     */
    fun initialize(configuration: EDevletAuthConfiguration): Boolean {
        ensurePkceTokens()
        if (redirectUri == null) {
            val parsedUri = runCatching { Uri.parse(configuration.redirectUri) }.getOrElse { error ->
                Log.w(TAG, "Failed to parse redirect URI", error)
                return false
            }
            redirectUri = parsedUri
            Log.d(TAG, "Redirect URI initialized")
        }
        return true
    }

    fun buildAuthorizationUrl(configuration: EDevletAuthConfiguration, keycloakIdpHint: String): String {
        ensurePkceTokens()
        // ensurePkceTokens has just set both values, so orEmpty only satisfies the nullable type.
        val state = oauthState.orEmpty()
        val challenge = codeChallenge.orEmpty()

        return runCatching {
            val base = Uri.parse(configuration.authUrl)
            val builder = Uri.Builder().scheme(base.scheme).encodedAuthority(base.encodedAuthority)
            base.encodedPath?.let { builder.encodedPath(it) }
            for (name in base.queryParameterNames) {
                val values = base.getQueryParameters(name)
                for (value in values) {
                    builder.appendQueryParameter(name, value)
                }
            }

            builder.appendQueryParameter("client_id", configuration.clientId)
            builder.appendQueryParameter("response_type", "code")
            builder.appendQueryParameter("scope", "openid")
            builder.appendQueryParameter("redirect_uri", configuration.redirectUri)
            builder.appendQueryParameter("state", state)
            builder.appendQueryParameter("code_challenge", challenge)
            builder.appendQueryParameter("code_challenge_method", "S256")

            // The hint parameter is added only when the caller passes non-blank text.
            if (keycloakIdpHint.isNotBlank()) {
                builder.appendQueryParameter("kc_idp_hint", keycloakIdpHint)
            }

            builder.build().toString().also {
                Log.d(TAG, "Authorization URL built for ${configuration.clientId}")
            }
        }.getOrElse { error ->
            Log.w(TAG, "Failed to build authorization URL, falling back to base", error)
            configuration.authUrl
        }
    }

    fun getExpectedRedirectUri(): Uri? = redirectUri

    /**
     * Rejects a null or blank callback state, or the case where no state has been generated yet.
     * Otherwise the two strings must be exactly equal.
     */
    fun isStateValid(state: String?): Boolean {
        if (state.isNullOrBlank() || oauthState == null) return false
        return state == oauthState
    }

    fun isTokenExchangeInProgress(): Boolean = tokenExchangeInProgress.get()

    fun requestTokenWithAuthorizationCode(configuration: EDevletAuthConfiguration, code: String) {
        // A call made while another exchange runs returns without posting any event, so the caller
        // sees only the first request's result.
        if (!tokenExchangeInProgress.compareAndSet(false, true)) {
            Log.i(TAG, "Token exchange already in progress, ignoring new request")
            return
        }

        // Read on the calling thread before the coroutine starts. It is empty only when
        // ensurePkceTokens has not run, for example before initialize or buildAuthorizationUrl.
        val verifier = codeVerifier.orEmpty()

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The 30,000 ms limit covers building, sending and reading the request. On expiry,
                // the timeout exception is caught below and reported as Error.
                withTimeout(TOKEN_REQUEST_TIMEOUT_MS) {
                    val body = FormBody.Builder()
                        .add("grant_type", "authorization_code")
                        .add("client_id", configuration.clientId)
                        .add("code", code)
                        .add("redirect_uri", configuration.redirectUri)
                        .add("code_verifier", verifier)
                        .build()

                    val request = Request.Builder()
                        .url(configuration.tokenUrl)
                        .header("Accept", "application/json")
                        .post(body)
                        .build()

                    Log.d(TAG, "Token request prepared for ${configuration.clientId}")

                    // use closes the response on every path. return@use leaves only this block,
                    // and the finally block still clears the flag.
                    httpClient.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            // Any non-2xx status, such as 400 or 401, ends the exchange as Error
                            // without reading the body.
                            Log.w(TAG, "Token request failed with HTTP ${response.code}")
                            _tokenEvents.postValue(TokenExchangeResult.Error)
                            return@use
                        }

                        // A missing body and text that JSONObject can't parse both give null here.
                        val json = response.body?.string()?.let { body ->
                            runCatching { JSONObject(body) }.getOrNull()
                        }
                        if (json == null) {
                            Log.w(TAG, "Token response is not valid JSON")
                            _tokenEvents.postValue(TokenExchangeResult.Error)
                            return@use
                        }

                        // optString yields an empty string for a missing key, which the blank
                        // check turns into Error.
                        val accessToken = json.optString("access_token")
                        if (accessToken.isNullOrBlank()) {
                            Log.w(TAG, "Token response missing access token")
                            _tokenEvents.postValue(TokenExchangeResult.Error)
                            return@use
                        }

                        // A missing or empty refresh_token becomes null rather than an empty
                        // string.
                        val refreshToken = json.optString("refresh_token").takeIf { it.isNotEmpty() }
                        Log.i(TAG, "Token exchange successful")
                        _tokenEvents.postValue(
                            TokenExchangeResult.Success(
                                accessToken = accessToken,
                                refreshToken = refreshToken
                            )
                        )
                    }
                }
            } catch (error: Exception) {
                // Network errors, the timeout and any other exception from the block arrive here
                // and post Error.
                Log.e(TAG, "Token exchange failed", error)
                _tokenEvents.postValue(TokenExchangeResult.Error)
            } finally {
                // Runs after every outcome, so a later request can start.
                tokenExchangeInProgress.set(false)
            }
        }
    }

    /**
     * Fills only missing values, so repeated calls keep the same set. The verifier is made first
     * because the challenge is its hash.
     */
    private fun ensurePkceTokens() {
        if (codeVerifier == null) {
            codeVerifier = generateCodeVerifier()
        }
        if (codeChallenge == null) {
            codeVerifier?.let { codeChallenge = generateCodeChallenge(it) }
        }
        if (oauthState == null) {
            oauthState = generateState()
        }
    }

    /**
     * 64 random bytes encode to an 86-character URL-safe string with no padding or line breaks.
     */
    private fun generateCodeVerifier(): String {
        val random = SecureRandom()
        val bytes = ByteArray(CODE_VERIFIER_BYTE_SIZE)
        random.nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    /**
     * The SHA-256 digest of the verifier's ASCII bytes is 32 bytes and encodes to 43 characters.
     * This is the S256 value sent as code_challenge.
     */
    private fun generateCodeChallenge(codeVerifier: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(codeVerifier.toByteArray(Charsets.US_ASCII))
        return Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    /**
     * 16 random bytes encode to a 22-character URL-safe string.
     */
    private fun generateState(): String {
        val random = SecureRandom()
        val bytes = ByteArray(STATE_BYTE_SIZE)
        random.nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    /**
     * Clears every flow value so none outlives this ViewModel, and resets the in-progress flag.
     */
    override fun onCleared() {
        super.onCleared()
        codeVerifier = null
        codeChallenge = null
        oauthState = null
        redirectUri = null
        tokenExchangeInProgress.set(false)
    }
}
