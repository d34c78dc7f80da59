/*
 * Looks up the layout_title text view once the base class has stored the view. It then posts a
 * ClickHandler built with this controller and 12 to that view's message queue, so the handler runs
 * after the current UI work rather than inside setView.
 */
package mobi.cylerix.photoweather.presentation.ui.controller;

import work.ClickHandler;

import app.photo.filters.AppSettings;
import app.photo.filters.Session;
import app.photo.filters.WeatherIconRepository;
import analytics.api.Marker;
import app.location.LocationTracker;

import android.view.View;
import android.widget.TextView;

import mobi.cylerix.photoweather.R;

public class Spring_4 extends LayoutController {
	public TextView titleView;

	public Spring_4(AppSettings settings, WeatherIconRepository weatherIconRepository
									 , Session session, Marker analyticsCenter, LocationTracker myLocationManager) {
		super(settings, weatherIconRepository, session, analyticsCenter, myLocationManager);
	}

	@Override
	public void setView(View view) {
		super.setView(view);

		titleView = view.findViewById(R.id.layout_title);
		titleView.post(new ClickHandler(this, 12));
	}
}
