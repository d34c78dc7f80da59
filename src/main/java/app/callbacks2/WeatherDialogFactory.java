/*
 * Factory that creates a LocationPickerFragment with its request code and optional start point in
 * the fragment's argument bundle.
 */
package app.callbacks2;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

public final class WeatherDialogFactory {
	public static LocationPickerFragment newInstance(int requestCode, LatLng startingLocation) {
		final LocationPickerFragment instance = new LocationPickerFragment();
		final Bundle args = new Bundle();
		args.putInt("request_code", requestCode);
		// A null location leaves the key absent, so the fragment finds no startingLocation
		// argument.
		if (startingLocation != null) {
			args.putParcelable("startingLocation", startingLocation);
		}
		instance.setArguments(args);
		return instance;
	}

}
