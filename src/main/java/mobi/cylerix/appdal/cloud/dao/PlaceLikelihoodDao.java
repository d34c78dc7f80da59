/*
 * Asks the Google Play services Places API which places are likely at the device's current
 * position. The results become a JSON array of MyPlaceLikelihood objects for one registered
 * callback. getCurrentPlace starts an asynchronous Task. When it completes, each candidate's name,
 * address, types and likelihood are copied out of the result buffer, the buffer is released, and
 * the copy is serialised and delivered. Failures are only logged. The shared instance keeps the
 * Context from the first getInstance call.
 */
package mobi.cylerix.appdal.cloud.dao;

import android.content.Context;
import androidx.annotation.NonNull;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.appdal.common.util.Defaults;
import mobi.cylerix.appdal.model.places.MyPlace;
import mobi.cylerix.appdal.model.places.MyPlaceLikelihood;
import mobi.cylerix.commonandroid.logger.Logcat;

public class PlaceLikelihoodDao {
    private final PlaceDetectionClient placeDetectionClient;
    private Callback callback;
    private static PlaceLikelihoodDao instance;

    public PlaceLikelihoodDao(Context context) {
        // No PlacesOptions are supplied.
        placeDetectionClient = Places.getPlaceDetectionClient(context, null);
    }

    public static PlaceLikelihoodDao getInstance(Context context) {
        if (instance == null) {
            instance = new PlaceLikelihoodDao(context);
        }
        return instance;
    }

    public void getCurrentPlace() {
        Logcat.INFO.log(this, "getCurrentPlace()");
        try {
            // A null filter asks for candidates of every kind. This call needs location
            // permission, and without it the API throws SecurityException, which is caught below.
            placeDetectionClient.getCurrentPlace(null)
                    .addOnCompleteListener(new OnCompleteListener<PlaceLikelihoodBufferResponse>() {
                        @Override
                        public void onComplete(@NonNull Task<PlaceLikelihoodBufferResponse> task) {
                            if (task.isSuccessful()) {
                                PlaceLikelihoodBufferResponse likelyPlaces = task.getResult();
                                List<MyPlaceLikelihood> placeLikelihoodList = new ArrayList<MyPlaceLikelihood>();
                                // The buffer is iterable, yielding one PlaceLikelihood per
                                // candidate place.
                                for (PlaceLikelihood placeLikelihood : likelyPlaces) {
                                    Place place = placeLikelihood.getPlace();
                                    float likelihood = placeLikelihood.getLikelihood();
                                    CharSequence address = place.getAddress();
                                    // The address becomes MyPlace's second argument and is null
                                    // when the place has none.
                                    MyPlace myPlace = new MyPlace(place.getName().toString(), address != null ? address.toString() : null);
                                    myPlace.setTypes(place.getPlaceTypes());
                                    placeLikelihoodList.add(new MyPlaceLikelihood(myPlace, likelihood));
                                }
                                // Released only after every entry is copied into plain objects,
                                // because buffer data must not be used after release.
                                likelyPlaces.release();
                                MyPlaceLikelihood[] placeLikelihoods = placeLikelihoodList.toArray(new MyPlaceLikelihood[placeLikelihoodList.size()]);

                                // Same Gson and array shape as GeocoderDao, so receivers parse
                                // both sources alike.
                                String response = Defaults.getGson().toJson(placeLikelihoods);
                                if(callback != null)
                                    callback.onReceive(new ResponseInfo(response));
                            } else {
                                // An unsuccessful task reaches the log only if it carries an
                                // exception, and the callback is not called either way.
                                Exception exception = task.getException();
                                if(exception != null)
                                    Logcat.ERROR.log(PlaceLikelihoodDao.this, null, exception);
                            }
                        }
                    });
        } catch (SecurityException e)  {
            // Missing location permission: printed and logged, with nothing delivered.
            e.printStackTrace();
            Logcat.ERROR.log(this, null, e);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onReceive(ResponseInfo responseInfo);
    }

    /**
     * Carries only the JSON text. There is no request record because getCurrentPlace takes no
     * arguments.
     */
    public class ResponseInfo {
        private final String response;

        public ResponseInfo(String response) {
            this.response = response;
        }

        public String getResponse() {
            return response;
        }
    }
}
