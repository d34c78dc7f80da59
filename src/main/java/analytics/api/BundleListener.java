package analytics.api;

import android.os.Bundle;

/**
 * Callback that receives an Android Bundle together with a name.
 */
public interface BundleListener {

  void accept(Bundle bundle, String name);

  /** The same as accept, under the name some callers use. */
  default void logEvent(Bundle bundle, String name) {
    accept(bundle, name);
  }
}
