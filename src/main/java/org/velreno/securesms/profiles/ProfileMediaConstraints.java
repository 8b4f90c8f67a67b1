/*
 * The size and quality a profile avatar is compressed to before it is stored and uploaded.
 */
package org.velreno.securesms.profiles;

public class ProfileMediaConstraints {

  public int getImageMaxWidth() {
    return 640;
  }

  /** JPEG quality, 0 to 100. */
  public int getImageCompressionQualitySetting() {
    return 80;
  }
}
