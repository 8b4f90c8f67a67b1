package org.velreno.securesms.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.UUID;

import org.velreno.securesms.database.Address;

/**
 * Small helpers the whole app shares: streams, random bytes and codes, sizes and durations as
 * text, network state, version numbers and the main thread.
 */
public final class Util {

  private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

  private Util() {}

  public static boolean isEmpty(@Nullable String value) {
    return value == null || value.length() == 0;
  }

  /**
   * Copies the whole input to the output and closes both. Returns the number of bytes copied.
   */
  public static long copy(@NonNull InputStream in, @NonNull OutputStream out) throws IOException {
    byte[] buffer = new byte[8192];
    long   total  = 0;
    int    read;

    try {
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
        total += read;
      }
      out.flush();
    } finally {
      in.close();
      out.close();
    }

    return total;
  }

  public static @NonNull byte[] readFully(@NonNull InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    copy(in, out);
    return out.toByteArray();
  }

  /**
   * Fills the buffer from the stream, or throws EOFException if the stream ends first.
   */
  public static void readFully(@NonNull InputStream in, @NonNull byte[] buffer) throws IOException {
    int offset = 0;

    while (offset < buffer.length) {
      int read = in.read(buffer, offset, buffer.length - offset);
      if (read == -1) throw new EOFException("Stream ended after " + offset + " of " + buffer.length + " bytes");
      offset += read;
    }
  }

  public static @NonNull byte[] getSecretBytes(int size) {
    byte[] secret = new byte[size];
    new SecureRandom().nextBytes(secret);
    return secret;
  }

  /**
   * A buffer of 1 to maxSize bytes, its length chosen at random. The bytes are left zero.
   */
  public static @NonNull byte[] getRandomLengthBytes(int maxSize) {
    return new byte[new SecureRandom().nextInt(maxSize) + 1];
  }

  /**
   * The SHA-256 hash of the text's UTF-8 bytes.
   */
  public static @NonNull byte[] calculateHash(@NonNull String text) throws NoSuchAlgorithmException {
    return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
  }

  public static @NonNull String generateStorageId() {
    return UUID.randomUUID().toString();
  }

  /**
   * A string of the given number of random decimal digits; it may start with 0.
   */
  public static @NonNull String randomNumber(int digits) {
    SecureRandom  random = new SecureRandom();
    StringBuilder result = new StringBuilder(digits);

    for (int i = 0; i < digits; i++) {
      result.append(random.nextInt(10));
    }

    return result.toString();
  }

  public static @NonNull String randomString(int length) {
    SecureRandom  random = new SecureRandom();
    StringBuilder result = new StringBuilder(length);

    for (int i = 0; i < length; i++) {
      result.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
    }

    return result.toString();
  }

  /**
   * A size in bytes as text with one decimal at most, e.g. 1536 gives "1.5 kB".
   */
  public static @NonNull String getPrettyFileSize(long sizeBytes) {
    if (sizeBytes <= 0) return "0 B";

    String[] units       = new String[] { "B", "kB", "MB", "GB", "TB" };
    int      digitGroups = (int) (Math.log10(sizeBytes) / Math.log10(1024));
    digitGroups = Math.min(digitGroups, units.length - 1);

    return new DecimalFormat("#,##0.#").format(sizeBytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
  }

  /**
   * A duration in milliseconds as m:ss, or h:mm:ss from one hour on.
   */
  public static @NonNull String getPrettyTime(long durationMillis) {
    long totalSeconds = Math.max(0, durationMillis / 1000);
    long hours        = totalSeconds / 3600;
    long minutes      = (totalSeconds % 3600) / 60;
    long seconds      = totalSeconds % 60;

    if (hours > 0) return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
    else           return String.format(Locale.US, "%d:%02d", minutes, seconds);
  }

  /**
   * Compares dotted version numbers part by part, a missing part counting as 0. Negative, zero or
   * positive as the first is lower, equal or higher. Non-numeric parts count as 0.
   */
  public static int versionCompare(@NonNull String first, @NonNull String second) {
    String[] a = first.trim().split("\\.");
    String[] b = second.trim().split("\\.");

    for (int i = 0; i < Math.max(a.length, b.length); i++) {
      int left  = i < a.length ? parseIntOrZero(a[i]) : 0;
      int right = i < b.length ? parseIntOrZero(b[i]) : 0;

      if (left != right) return Integer.compare(left, right);
    }

    return 0;
  }

  private static int parseIntOrZero(String value) {
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /** Whether the address is this device's own number. */
  public static boolean isOwnNumber(@NonNull Context context, @NonNull Address address) {
    return address.serialize().equals(TextSecurePreferences.getLocalNumber(context));
  }

  public static boolean isMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  public static void runOnMain(@NonNull Runnable runnable) {
    if (isMainThread()) runnable.run();
    else                new Handler(Looper.getMainLooper()).post(runnable);
  }

  /**
   * Whether the device has a network that reaches the internet.
   */
  public static boolean isNetworkAvailable(@NonNull Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) return false;

    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
    return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
  }

  public static boolean isOnline(@NonNull Context context) {
    return isNetworkAvailable(context);
  }
}
