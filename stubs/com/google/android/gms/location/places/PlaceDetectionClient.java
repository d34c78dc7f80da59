// Stand-in for the Places API's place detection client (not served): the service can't be
// reached, so the task fails and the caller's failure path runs.
package com.google.android.gms.location.places;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlaceDetectionClient {

    public Task<PlaceLikelihoodBufferResponse> getCurrentPlace(Object filter) {
        return Tasks.forException(new IllegalStateException("The Places service is not available"));
    }
}
