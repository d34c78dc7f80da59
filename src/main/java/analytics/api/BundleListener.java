package analytics.api;

import android.os.Bundle;

/**
 * Callback that receives an Android Bundle together with a name.
 */
public interface BundleListener {

  void accept(Bundle bundle, String name);
}
