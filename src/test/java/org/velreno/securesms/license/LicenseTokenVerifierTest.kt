package org.velreno.securesms.license

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LicenseTokenVerifierTest {

  private val keys = LicenseTestKeys()

  private fun reason(jws: String, registry: LicenseKeyRegistry = keys.registry) =
    (LicenseTokenVerifier.verify(jws, registry) as LicenseTokenVerifier.Result.Invalid).reason

  @Test
  fun aTokenSignedWithARegisteredKeyVerifiesAndAnyChangeOrOtherKeyIsRefused() {
    val jws = keys.token(keys.claims(wrn = 1000, exp = 2000))
    val token = (LicenseTokenVerifier.verify(jws, keys.registry) as LicenseTokenVerifier.Result.Valid).token
    assertEquals("TEST-INST", token.inst)
    assertEquals("S-42", token.seq)
    assertEquals(1, token.ver)
    assertEquals(2000L, token.exp)

    val parts = jws.split(".")
    val longer = keys.token(keys.claims(wrn = 1000, exp = 9000)).split(".")[1]
    assertEquals("bad_signature", reason(parts[0] + "." + longer + "." + parts[2]))
    assertEquals("bad_signature", reason(keys.token(keys.claims(wrn = 1000, exp = 2000), signer = LicenseTestKeys().keyPair)))
    assertTrue(reason(keys.token(keys.claims(wrn = 1000, exp = 2000), header = """{"alg":"ES256","kid":"other"}""")).startsWith("unknown_kid"))
    assertTrue(reason(keys.token(keys.claims(wrn = 1000, exp = 2000), header = """{"alg":"none","kid":"test-kid"}""")).startsWith("unexpected_alg"))
  }

  @Test
  fun claimsAndShapeAreChecked() {
    assertTrue(reason(keys.token(keys.claims(inst = "OTHER", wrn = 1, exp = 2))).startsWith("institution_mismatch"))
    assertTrue(reason(keys.token(keys.claims(lid = "not-a-uuid", wrn = 1, exp = 2))).startsWith("invalid_lid"))
    assertEquals("missing_exp", reason(keys.token("""{"inst":"TEST-INST","lid":"0f8fad5b-d9cb-469f-a165-70867728950e","wrn":1}""")))
    assertEquals("malformed_jws", reason("a.b"))
    assertEquals("malformed_json", reason("e30.bm90IGpzb24.AA"))
    val parts = keys.token(keys.claims(wrn = 1, exp = 2)).split(".")
    assertTrue(reason(parts[0] + "." + parts[1] + "." + LicenseTestKeys.b64(ByteArray(10))).startsWith("malformed_signature"))
  }

  @Test
  fun theAppsOwnRegistryHoldsNoKeySoEveryTokenIsRefused() {
    val registry = LicenseKeyRegistry.getInstance(RuntimeEnvironment.getApplication())
    assertFalse(registry.isConfigured)
    assertEquals("registry_not_configured", reason(keys.token(keys.claims(wrn = 1, exp = 2)), registry))
  }
}
