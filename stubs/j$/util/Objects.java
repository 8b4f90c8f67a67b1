// Stand-in for the Android desugaring library's j$.util.Objects (added by D8's library
// desugaring, not served on Maven Central): hands on to java.util.Objects.
package j$.util;

public final class Objects {

  private Objects() {
  }

  public static boolean equals(Object a, Object b) {
    return java.util.Objects.equals(a, b);
  }

  public static int hash(Object... values) {
    return java.util.Objects.hash(values);
  }

  public static <T> T requireNonNull(T object) {
    return java.util.Objects.requireNonNull(object);
  }
}
