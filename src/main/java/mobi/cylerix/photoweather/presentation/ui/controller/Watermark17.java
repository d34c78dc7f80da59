/*
 * Writes the caller's "text" argument into the layout_text view once the base class has stored the
 * view. The arguments must be set before setView. With no map, or no "text" key, the view keeps
 * its layout text.
 */
package mobi.cylerix.photoweather.presentation.ui.controller;

import app.photo.filters.AppSettings;
import app.photo.filters.Session;
import app.photo.filters.WeatherIconRepository;
import analytics.api.Marker;
import app.location.LocationTracker;

import android.view.View;
import android.widget.TextView;

import mobi.cylerix.photoweather.R;

public class Watermark17 extends LayoutController {
	public Watermark17(AppSettings settings, WeatherIconRepository weatherIconRepository
			, Session session, Marker analyticsCenter, LocationTracker myLocationManager) {
		super(settings, weatherIconRepository, session, analyticsCenter, myLocationManager);
	}

	@Override
	public void setView(View view) {
		super.setView(view);
		if (arguments == null) {
			return;
		}
		TextView textView = view.findViewById(R.id.layout_text);
		if (arguments.containsKey("text")) {
			textView.setText((String)arguments.get("text"));
		}
	}
}
