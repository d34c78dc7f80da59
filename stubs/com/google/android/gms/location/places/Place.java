// Stand-in for the Places API's place (not served).
package com.google.android.gms.location.places;

import java.util.List;

public interface Place {
    CharSequence getName();

    CharSequence getAddress();

    List<Integer> getPlaceTypes();
}
