// Stand-in for Firebase Remote Config's settings (not served): kept, and not used, as no fetch runs.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        private var interval = 43200L
        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder = apply { interval = seconds }
        fun build() = FirebaseRemoteConfigSettings(interval)
    }
}
