/*
 * Checks which URLs MaliciousLinkChecker flags once entries are stored in MaliciousLinkDatabase
 * through applyDelta.
 */
package org.velreno.securesms.maliciouslink

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MaliciousLinkCheckerTest {

  @Test
  fun aListedLinkIsFlaggedUnderItsHostAndPathAndACleanOneIsNot() {
    val db = MaliciousLinkDatabase.getInstance(RuntimeEnvironment.getApplication())
    // One delta adds a host with a path and a bare host written with a scheme.
    db.applyDelta(1, listOf("evil.example.com/bad", "https://phish.test"), emptyList())

    // A www subdomain, a deeper path and a query still match the listed host and path.
    assertTrue(MaliciousLinkChecker.isDangerous(db, "https://www.evil.example.com/bad/page?x=1"))
    assertTrue(MaliciousLinkChecker.isDangerous(db, "http://login.phish.test/anything"))
    // A link without a scheme still matches, and the URL in its query does not hide the host.
    assertTrue(MaliciousLinkChecker.isDangerous(db, "phish.test/login?next=https://example.org"))
    // /badge does not match the listed /bad, so a path must match whole segments.
    assertFalse(MaliciousLinkChecker.isDangerous(db, "https://evil.example.com/badge"))
    // example.com is the parent of the listed host, not a subdomain of it, so it is not flagged.
    assertFalse(MaliciousLinkChecker.isDangerous(db, "https://example.com/bad"))
    assertFalse(MaliciousLinkChecker.isDangerous(db, "not a link"))
  }
}
