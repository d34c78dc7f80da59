// Stand-in for the Places API's place likelihood (not served).
package com.google.android.gms.location.places;

public interface PlaceLikelihood {
    Place getPlace();

    float getLikelihood();
}
