/*
 * Checks that Util.versionCompare compares dotted versions numerically part by part, treating
 * missing trailing parts as zero.
 */
package org.velreno.securesms.util

import org.junit.Assert.assertTrue
import org.junit.Test

class UtilTest {

  @Test
  fun versionsCompareByNumberPerPart() {
    assertTrue(Util.versionCompare("2.1.0.100", "2.1.0.50") > 0)
    assertTrue(Util.versionCompare("2.1", "2.1.0.0") == 0)
    assertTrue(Util.versionCompare("2.0.9", "2.1.0.38") < 0)
  }
}
