/*
 * Turns a BlurHash back into an opaque bitmap. decode checks the string, then reads its base-83
 * fields in order with decode83: the size flag, the AC scale, the DC colour and then one AC colour
 * for each remaining component. It then sums the cosine components for every pixel. Colours are
 * stored as sRGB and converted to linear light for the sums, then back to sRGB for the pixels.
 */
package org.velreno.securesms.blurhash;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Decodes a BlurHash string (base 83: the component counts, the largest AC value, the DC colour,
 * then the AC colours) into a bitmap of the given size.
 */
public final class BlurHashDecoder {

  /**
   * The 83-character alphabet; a character's index in it is its digit value.
   */
  private static final String CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz#$%*+,-.:;=?@[]^_{|}~";

  private BlurHashDecoder() {}

  /** The picture the hash stands for at width x height; null for a hash that is not one. */
  public static @Nullable Bitmap decode(@Nullable String blurHash, int width, int height) {
    // Six characters is the shortest valid hash: one for the size flag, one for the AC scale and
    // four for the DC colour.
    if (blurHash == null || blurHash.length() < 6 || width <= 0 || height <= 0) return null;
    for (int c = 0; c < blurHash.length(); c++) if (CHARACTERS.indexOf(blurHash.charAt(c)) < 0) return null;

    int sizeFlag   = decode83(blurHash, 0, 1);
    // For example, flag 21 gives numX 4 and numY 3, so the length must be 4 + 2 * 12 = 28.
    int numX       = (sizeFlag % 9) + 1;
    int numY       = (sizeFlag / 9) + 1;
    if (blurHash.length() != 4 + 2 * numX * numY) return null;

    float maxAc    = (decode83(blurHash, 1, 2) + 1) / 166f;
    float[][] colors = new float[numX * numY][];
    // The DC colour takes characters 2 to 5; each AC colour then takes two characters.
    colors[0] = decodeDc(decode83(blurHash, 2, 6));
    for (int i = 1; i < colors.length; i++) {
      colors[i] = decodeAc(decode83(blurHash, 4 + i * 2, 6 + i * 2), maxAc);
    }

    int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        float r = 0, g = 0, b = 0;
        for (int j = 0; j < numY; j++) {
          for (int i = 0; i < numX; i++) {
            // The same cosine basis the encoder used, here evaluated at this pixel.
            float   basis = (float) (Math.cos(Math.PI * x * i / width) * Math.cos(Math.PI * y * j / height));
            float[] color = colors[i + j * numX];
            r += color[0] * basis;
            g += color[1] * basis;
            b += color[2] * basis;
          }
        }
        // Alpha is always fully opaque.
        pixels[x + y * width] = 0xFF000000 | (linearToSrgb(r) << 16) | (linearToSrgb(g) << 8) | linearToSrgb(b);
      }
    }
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
  }

  private static int decode83(@NonNull String text, int from, int to) {
    int value = 0;
    for (int i = from; i < to; i++) {
      int digit = CHARACTERS.indexOf(text.charAt(i));
      if (digit < 0) throw new IllegalArgumentException("Not a BlurHash character: " + text.charAt(i));
      value = value * 83 + digit;
    }
    return value;
  }

  private static float[] decodeDc(int value) {
    return new float[] { srgbToLinear(value >> 16), srgbToLinear((value >> 8) & 255), srgbToLinear(value & 255) };
  }

  private static float[] decodeAc(int value, float maxAc) {
    // Splits the value into three base-19 digits, maps each from 0..18 onto -1..1 and squares it
    // with its sign kept. For example, 3429 = 9*361 + 9*19 + 9 gives zero in all three channels.
    return new float[] { signedPow2((value / (19 * 19) - 9) / 9f) * maxAc,
                         signedPow2(((value / 19) % 19 - 9) / 9f) * maxAc,
                         signedPow2((value % 19 - 9) / 9f) * maxAc };
  }

  private static float signedPow2(float value) {
    return Math.copySign(value * value, value);
  }

  private static float srgbToLinear(int value) {
    float v = value / 255f;
    return v <= 0.04045f ? v / 12.92f : (float) Math.pow((v + 0.055f) / 1.055f, 2.4f);
  }

  private static int linearToSrgb(float value) {
    float v = Math.max(0f, Math.min(1f, value));
    // Clamps to 0..1 first, so sums that overshoot come out as 0 or 255.
    return v <= 0.0031308f ? (int) (v * 12.92f * 255f + 0.5f) : (int) ((1.055f * (float) Math.pow(v, 1 / 2.4f) - 0.055f) * 255f + 0.5f);
  }
}
