/*
 * Turns a bitmap into a BlurHash string. encode first projects every pixel, in linear light, onto
 * 4 x 3 cosine components; each component is the average of the pixels weighted by its basis. It
 * then writes the fields base 83 in the order BlurHashDecoder reads them: size flag, AC scale, DC
 * colour and the quantised AC colours.
 */
package org.velreno.securesms.blurhash;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * Encodes a bitmap as a BlurHash string of 4 x 3 components, the form BlurHashDecoder reads back.
 */
public final class BlurHashEncoder {

  private static final String CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz#$%*+,-.:;=?@[]^_{|}~";
  private static final int    NUM_X      = 4;
  private static final int    NUM_Y      = 3;

  private BlurHashEncoder() {}

  /** Null for a missing bitmap. */
  public static @Nullable String encode(@Nullable Bitmap bitmap) {
    if (bitmap == null) return null;

    int   width  = bitmap.getWidth();
    int   height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

    float[][] factors = new float[NUM_X * NUM_Y][];
    for (int j = 0; j < NUM_Y; j++) {
      for (int i = 0; i < NUM_X; i++) {
        // The AC components are weighted twice as heavily as the DC, to match the decoder, which
        // sums the basis without a factor.
        float normalisation = (i == 0 && j == 0) ? 1f : 2f;
        float r = 0, g = 0, b = 0;
        for (int y = 0; y < height; y++) {
          for (int x = 0; x < width; x++) {
            float basis = normalisation * (float) (Math.cos(Math.PI * i * x / width) * Math.cos(Math.PI * j * y / height));
            int   pixel = pixels[x + y * width];
            r += basis * srgbToLinear((pixel >> 16) & 255);
            g += basis * srgbToLinear((pixel >> 8) & 255);
            b += basis * srgbToLinear(pixel & 255);
          }
        }
        float scale = 1f / (width * height);
        factors[i + j * NUM_X] = new float[] { r * scale, g * scale, b * scale };
      }
    }

    StringBuilder hash = new StringBuilder();
    // (4-1) + (3-1)*9 = 21, the flag the decoder splits back into 4 and 3.
    encode83(hash, (NUM_X - 1) + (NUM_Y - 1) * 9, 1);

    float maximumValue = 1f;
    if (factors.length > 1) {
      float actualMaximum = 0f;
      for (int k = 1; k < factors.length; k++) {
        for (float value : factors[k]) actualMaximum = Math.max(actualMaximum, Math.abs(value));
      }
      // For example, a largest AC magnitude of 0.25 gives floor(41.5 - 0.5) = 41, so every AC
      // value is divided by 42/166.
      int quantisedMaximum = Math.max(0, Math.min(82, (int) Math.floor(actualMaximum * 166 - 0.5)));
      maximumValue = (quantisedMaximum + 1) / 166f;
      encode83(hash, quantisedMaximum, 1);
    } else {
      encode83(hash, 0, 1);
    }

    float[] dc = factors[0];
    // The DC is packed as 24-bit RGB into four digits.
    encode83(hash, (linearToSrgb(dc[0]) << 16) + (linearToSrgb(dc[1]) << 8) + linearToSrgb(dc[2]), 4);

    for (int k = 1; k < factors.length; k++) {
      float[] ac = factors[k];
      int quantR = quantise(ac[0] / maximumValue);
      int quantG = quantise(ac[1] / maximumValue);
      int quantB = quantise(ac[2] / maximumValue);
      // Three digits from 0 to 18 combine into at most 6858, which fits in two base-83 digits
      // (83*83 = 6889).
      encode83(hash, quantR * 19 * 19 + quantG * 19 + quantB, 2);
    }
    // The result has 1 + 1 + 4 + 11*2 = 28 characters.
    return hash.toString();
  }

  private static int quantise(float value) {
    // Takes the signed square root, so that squaring it in the decoder restores the value. The
    // result is mapped onto 0..18, with zero at 9.
    return Math.max(0, Math.min(18, (int) Math.floor(Math.copySign(Math.sqrt(Math.abs(value)), value) * 9 + 9.5)));
  }

  private static void encode83(StringBuilder out, int value, int length) {
    for (int i = 1; i <= length; i++) {
      // Writes the most significant digit first. For example, the value 21 with length 1 gives the
      // alphabet's character at index 21.
      int digit = (value / (int) Math.pow(83, length - i)) % 83;
      out.append(CHARACTERS.charAt(digit));
    }
  }

  private static float srgbToLinear(int value) {
    float v = value / 255f;
    return v <= 0.04045f ? v / 12.92f : (float) Math.pow((v + 0.055f) / 1.055f, 2.4f);
  }

  private static int linearToSrgb(float value) {
    float v = Math.max(0f, Math.min(1f, value));
    return v <= 0.0031308f ? (int) (v * 12.92f * 255f + 0.5f) : (int) ((1.055f * (float) Math.pow(v, 1 / 2.4f) - 0.055f) * 255f + 0.5f);
  }
}
