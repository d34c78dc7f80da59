/*
 * Starts an activity-result request for one registered key and can later unregister that key, by
 * working on maps held in a shared registry. launch looks up the key's request code in
 * registry.keyToRequestCode, records the key in registry.launchedKeys, then passes the code,
 * contract and input to registry.onLaunch. unregister hands the key to registry.unregister. The
 * registry owns both collections, so the key must be registered there before launch is called.
 */
package app.activity.result;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import contracts.ResultContract;

public final class ActivityResultLauncherHolder extends ActivityLauncher {

    /**
     * Lookup key into registry.keyToRequestCode, and the entry added to and removed from
     * registry.launchedKeys around each launch.
     */
    public final String key;
    public final ResultContract contract;
    public final ApplicationComponent registry;

    /**
     * Picks a switch branch in launch and unregister; both branches run identical steps, so every
     * value behaves the same.
     */
    public final int selector;

    public ActivityResultLauncherHolder(@NonNull ApplicationComponent activityResultRegistry, @NonNull String key, @NonNull ResultContract contract, int selector) {
        this.selector = selector;
        super();

        this.key = key;
        this.contract = contract;
        this.registry = activityResultRegistry;
    }

    @Override
    public final void launch(Object input) {
        switch (this.selector) {
            case 0: {
                ApplicationComponent registry = this.registry;
                LinkedHashMap keyToIndices = registry.keyToRequestCode;
                String key = this.key;
                Object obj = keyToIndices.get(key);
                ResultContract contract = this.contract;
                // A missing key means the launcher is not registered, so launch throws
                // IllegalStateException before launchedKeys is touched.
                if (obj == null) {
                    String message = "Attempting to launch an unregistered ActivityResultLauncher with contract " + contract + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch().";
                    throw new IllegalStateException(message.toString());
                } else {
                    // The stored value is read as a Number and narrowed to int; for example, a
                    // stored Integer 65536 gives request code 65536.
                    int requestCode = ((Number) obj).intValue();
                    ArrayList launchedKeys = registry.launchedKeys;
                    // The key is added before onLaunch; if onLaunch throws, the catch removes one
                    // occurrence of it and rethrows, so a launch that failed leaves no extra entry
                    // behind.
                    launchedKeys.add(key);

                    try {
                        registry.onLaunch(requestCode, contract, input);
                        return;
                    } catch (Exception e) {
                        launchedKeys.remove(key);
                        throw e;
                    }
                }
            }
            // Runs the same lookup, record and launch sequence as case 0.
            default: {
                ApplicationComponent registry = this.registry;
                LinkedHashMap keyToIndices = registry.keyToRequestCode;
                String key = this.key;
                Object obj = keyToIndices.get(key);
                ResultContract contract = this.contract;

                if (obj == null) {
                    String message = "Attempting to launch an unregistered ActivityResultLauncher with contract " + contract + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch().";
                    throw new IllegalStateException(message.toString());
                } else {
                    int requestCode = ((Number) obj).intValue();
                    ArrayList launchedKeys = registry.launchedKeys;
                    launchedKeys.add(key);

                    try {
                        registry.onLaunch(requestCode, contract, input);
                        return;
                    } catch (Exception e) {
                        launchedKeys.remove(key);
                        throw e;
                    }
                }
            }
        }
    }

    @Override
    public final void unregister() {
        // Both branches pass this launcher's key to the registry's unregister.
        switch (this.selector) {
            case 0:
                this.registry.unregister(this.key);
                return;
            default:
                this.registry.unregister(this.key);
                return;
        }
    }
}
