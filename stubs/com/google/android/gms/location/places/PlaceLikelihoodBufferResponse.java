// Stand-in for the Places API's answer type (not served): the places around the device.
package com.google.android.gms.location.places;

public interface PlaceLikelihoodBufferResponse extends Iterable<PlaceLikelihood> {
    /** Frees the buffer; this stand-in holds only a list, so there is nothing to free. */
    default void release() {
    }
}
