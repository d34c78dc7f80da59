package app.social.feed

// Moved aside from PostDetailFragment.kt: a result launcher that nothing launches (app.results.ResultCallbacks
// and its kind 8 are not in the first commit). This file stays out of the build (build/left-out.txt).

        registerForActivityResult(
            androidx.fragment.app.e0(5),
            ResultCallbacks(8)
        )
