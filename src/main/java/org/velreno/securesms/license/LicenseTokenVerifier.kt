/*
 * Checks a compact JWS license token and turns its claims into a LicenseToken, or into an Invalid
 * result that carries a short reason string. verify splits the token, decodes header and payload
 * with decode and Jackson, and pins the algorithm. It then finds the key by kid, converts the raw
 * R||S signature to DER with joseToDer and toUnsignedDerInteger, and verifies it over the received
 * text. Only after that does it check the claims. Every rejection passes through verifyReject,
 * which logs the reason. The object holds no state, so each call depends only on the token and
 * registry passed in.
 */
package org.velreno.securesms.license

import android.util.Base64
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.security.Signature
import java.util.UUID
import org.velreno.securesms.logging.Log
import org.whispersystems.signalservice.internal.util.JsonUtil

/**
 * JWS / ES256 verifier using `java.security.Signature` and Jackson for JSON. [verify] takes the
 * [LicenseKeyRegistry] as an argument.
 *
 * Wire format is the JWS Compact Serialization:
 *   `<base64url(header)>.<base64url(payload)>.<base64url(signature)>`
 *
 * Hard rules:
 * - Any token whose header `alg` field is anything other than the literal string `"ES256"` is
 *   rejected, which rules out both `alg: none` and algorithm confusion.
 * - `kid` MUST match a key in the registry. Unknown `kid` is rejected.
 * - Signature MUST verify against the registry key for that `kid`.
 * - `inst` MUST equal the registry's institution code ([LicenseKeyRegistry.getInstitutionCode]).
 * - Unknown JSON fields are ignored.
 */
object LicenseTokenVerifier {
    /**
     * Invalid's reason is the same text that verifyReject logs.
     */
    sealed class Result {
        data class Valid(val token: LicenseToken) : Result()

        data class Invalid(val reason: String) : Result()
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Header {
        @JsonProperty
        var alg: String? = null
            private set

        @JsonProperty
        var kid: String? = null
            private set
    }

    /**
     * Numeric claims are boxed so that an absent claim can be told apart from 0. ver and iat get
     * defaults in verify, while wrn and exp are required.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Payload {
        @JsonProperty
        var inst: String? = null
            private set

        @JsonProperty
        var lid: String? = null
            private set

        @JsonProperty
        var seq: String? = null
            private set

        @JsonProperty
        var bid: String? = null
            private set

        @JsonProperty
        var ver: Int? = null
            private set

        @JsonProperty
        var iat: Long? = null
            private set

        @JsonProperty
        var wrn: Long? = null
            private set

        @JsonProperty
        var exp: Long? = null
            private set
    }

    fun verify(
        jws: String,
        keyRegistry: LicenseKeyRegistry,
    ): Result {
        if (!keyRegistry.isConfigured()) {
            return verifyReject("registry_not_configured")
        }

        // For example, "a.b.c" gives three parts, while "a.b" or "a.b.c.d" is rejected here; empty
        // segments still reach the decode and parse steps.
        val parts = jws.split(".")
        if (parts.size != 3) return verifyReject("malformed_jws")

        val header: Header?
        val payload: Payload?
        try {
            // A base64url or JSON error throws and is reported as malformed_json; both segments
            // are parsed before any field is checked.
            header = JsonUtil.fromJson(String(decode(parts[0]), Charsets.UTF_8), Header::class.java)
            payload = JsonUtil.fromJson(String(decode(parts[1]), Charsets.UTF_8), Payload::class.java)
        } catch (e: Exception) {
            return verifyReject("malformed_json")
        }
        // Covers fromJson returning null instead of throwing, for example for a JSON null literal.
        if (header == null || payload == null) return verifyReject("malformed_json")

        // Pin the algorithm: anything other than ES256 is rejected before the signature bytes
        // are touched.
        if (header.alg != "ES256") {
            return verifyReject("unexpected_alg (was '${header.alg}', pinned to 'ES256')")
        }

        // Without a kid there is no key to look up, so the token is rejected before any signature
        // work.
        val kid = header.kid ?: return verifyReject("missing_kid")
        val pub = keyRegistry.publicKeyFor(kid) ?: return verifyReject("unknown_kid ($kid not in registry)")

        val rs =
            try {
                // The signature segment is decoded separately so that bad encoding gets its own
                // reason.
                decode(parts[2])
            } catch (e: Exception) {
                return verifyReject("malformed_signature (base64url decode failed)")
            }
        val der =
            try {
                // The require in joseToDer throws when the signature is not 64 bytes, and its
                // message goes into the reason.
                joseToDer(rs)
            } catch (e: Exception) {
                return verifyReject("malformed_signature (R||S -> DER failed: ${e.message})")
            }

        // The signing input is the raw bytes of `<header>.<payload>` as they appear in the received
        // JWS, not a re-serialization of the parsed claims.
        val signingInput = "${parts[0]}.${parts[1]}".toByteArray(Charsets.US_ASCII)

        val ok =
            try {
                // Any provider exception, such as a key that does not fit the algorithm or DER
                // that will not parse, counts as a failed signature instead of propagating.
                val sig = Signature.getInstance("SHA256withECDSA")
                sig.initVerify(pub)
                sig.update(signingInput)
                sig.verify(der)
            } catch (e: Exception) {
                false
            }
        if (!ok) return verifyReject("bad_signature")

        // The signature is valid; the remaining checks are on the signed claims.
        val inst = payload.inst ?: return verifyReject("missing_inst")

        // The token must be issued for this build's institution.
        val expectedInst = keyRegistry.getInstitutionCode()
        // The comparison is exact and case-sensitive.
        if (inst != expectedInst) {
            return verifyReject("institution_mismatch (token=$inst, this build=$expectedInst)")
        }

        val lidValue = payload.lid ?: return verifyReject("missing_lid")

        // lid must be a UUID.
        try {
            // The UUID is parsed only to validate it; the original string is kept as given, not
            // normalized.
            UUID.fromString(lidValue)
        } catch (e: IllegalArgumentException) {
            return verifyReject("invalid_lid ($lidValue is not a UUID)")
        }

        // wrn and exp are mandatory, while seq and bid may be null.
        val wrnValue = payload.wrn ?: return verifyReject("missing_wrn")
        val expValue = payload.exp ?: return verifyReject("missing_exp")

        // ver defaults to 1 and iat to 0 when absent, and raw keeps the full received JWS.
        return Result.Valid(
            LicenseToken(
                inst = inst,
                lid = lidValue,
                seq = payload.seq,
                bid = payload.bid,
                ver = payload.ver ?: 1,
                iat = payload.iat ?: 0L,
                wrn = wrnValue,
                exp = expValue,
                raw = jws,
            ),
        )
    }

    /**
     * Every failure path in verify ends here, so each rejection is logged once with its reason.
     */
    private fun verifyReject(reason: String): Result {
        Log.w("LicenseTokenVerifier", "[verify] REJECTED reason=$reason")
        return Result.Invalid(reason)
    }

    /** base64url-decode without padding or line wrapping. */
    fun decode(s: String): ByteArray = Base64.decode(s, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    /**
     * Converts a raw R||S signature (64 bytes), as JOSE emits for ES256, to the ASN.1 DER
     * SEQUENCE that the `SHA256withECDSA` verifier expects. R and S are each encoded as an
     * unsigned DER INTEGER (leading 0x00 when the high bit is set).
     */
    fun joseToDer(rs: ByteArray): ByteArray {
        // An ES256 signature is a 32-byte R followed by a 32-byte S.
        require(rs.size == 64) { "Expected 64-byte P-256 signature, got ${rs.size}" }
        val r = toUnsignedDerInteger(rs.copyOfRange(0, 32))
        val s = toUnsignedDerInteger(rs.copyOfRange(32, 64))
        // Each part becomes a DER INTEGER (tag 0x02) with a one-byte length, inside a SEQUENCE
        // (tag 0x30). A part is at most 33 bytes, so the body is at most 2+33+2+33 = 70, below
        // 128, and short-form lengths are enough.
        val seqBody = byteArrayOf(0x02, r.size.toByte()) + r + byteArrayOf(0x02, s.size.toByte()) + s
        return byteArrayOf(0x30, seqBody.size.toByte()) + seqBody
    }

    /**
     * For example, a 32-byte input starting with 0x9A becomes 33 bytes, 00 9A …, and one starting
     * 00 00 7F becomes 30 bytes starting 7F.
     */
    fun toUnsignedDerInteger(raw: ByteArray): ByteArray {
        // Strip leading zeros but keep at least one byte.
        var i = 0
        // The loop stops before the last byte, so an all-zero input keeps a single zero byte. An
        // input starting 00 80 is stripped to 80 and then gets its 00 back from the prepend below.
        while (i < raw.size - 1 && raw[i] == 0.toByte()) i++
        val stripped = raw.copyOfRange(i, raw.size)
        // If the high bit is set, prepend a 0x00 so DER treats it as non-negative.
        return if ((stripped[0].toInt() and 0x80) != 0) byteArrayOf(0x00) + stripped else stripped
    }
}
