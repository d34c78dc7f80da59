/*
 * Loads the image named by the caller's "image_source" argument into layout_image. The value is
 * converted with toString and passed to loadImage, which resolves a drawable reference or lets
 * Glide fetch a path or URL. setArguments has to precede setView, and a missing map or key leaves
 * the image view untouched.
 */
package mobi.cylerix.photoweather.presentation.ui.controller;

import app.photo.filters.AppSettings;
import app.photo.filters.Session;
import app.photo.filters.WeatherIconRepository;
import analytics.api.Marker;
import app.location.LocationTracker;

import android.view.View;
import android.widget.ImageView;

import mobi.cylerix.photoweather.R;

public class Watermark15 extends LayoutController {
	public Watermark15(AppSettings settings, WeatherIconRepository weatherIconRepository
			, Session session, Marker analyticsCenter, LocationTracker myLocationManager) {
		super(settings, weatherIconRepository, session, analyticsCenter, myLocationManager);
	}

	@Override
	public void setView(View view) {
		super.setView(view);
		if (arguments == null) {
			return;
		}
		ImageView imageView = view.findViewById(R.id.layout_image);
		if (arguments.containsKey("image_source")) {
			String uri = arguments.get("image_source").toString();
			loadImage(view, imageView, uri);
		}
	}
}
