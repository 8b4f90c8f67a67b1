// Stand-in for the Android desugaring library's j$.util.DesugarCollections (added by D8's library
// desugaring, not served on Maven Central): hands on to java.util.Collections.
package j$.util;

import java.util.Collections;
import java.util.Set;

public final class DesugarCollections {

  private DesugarCollections() {
  }

  public static <T> Set<T> synchronizedSet(Set<T> set) {
    return Collections.synchronizedSet(set);
  }

  public static <T> Set<T> unmodifiableSet(Set<? extends T> set) {
    return Collections.unmodifiableSet(set);
  }
}
