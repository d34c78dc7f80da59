// Stand-in for the Google Places API for Android (play-services-places, not served): its place
// detection client can't be had, so each request for the current place fails.
package com.google.android.gms.location.places;

import android.content.Context;

public class Places {

    public static PlaceDetectionClient getPlaceDetectionClient(Context context, Object options) {
        return new PlaceDetectionClient();
    }
}
