/*
 * Shows a caption supplied by the caller: once the base class has stored the view, the "text"
 * entry of the argument map, if there is one, is written into the layout_text view. setArguments
 * must therefore run before setView, or the text is never set.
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

public class Autumn0 extends LayoutController {
	public Autumn0(AppSettings settings, WeatherIconRepository weatherIconRepository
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
