/*
 * The limits media must keep to before it is sent: the largest image pushed as it is (a larger one
 * is compressed first).
 */
package org.velreno.securesms.mms;

import androidx.annotation.NonNull;

public class MediaConstraints {

  private static final int MAX_PUSH_IMAGE_SIZE = 6 * 1024 * 1024;

  public static @NonNull MediaConstraints getPushMediaConstraints() {
    return new MediaConstraints();
  }

  public int getImageMaxSize() {
    return MAX_PUSH_IMAGE_SIZE;
  }
}
