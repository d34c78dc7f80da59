/*
 * Drives a layout with a header, footer, triangle shape and temperature gradient bar. setView
 * looks up these child views and attaches a JsonUtil layout-change listener to the gradient.
 * update then moves the gradient to the current temperature, so setView must run before update, or
 * temperatureGradient is still null.
 */
package mobi.cylerix.photoweather.presentation.ui.controller;

import util.JsonUtil;

import app.photo.filters.AppSettings;
import app.photo.filters.Session;
import app.photo.filters.WeatherIconRepository;
import analytics.api.Marker;
import app.location.LocationTracker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.GradientTemperature;
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.TriangleShape;
import mobi.cylerix.photowheater.data.weather.models.WeatherData;

public class Morning2 extends LayoutController {
	public View headerView;
	public View footerView;

	public TriangleShape triangleShape;
	public GradientTemperature temperatureGradient;

	public Morning2(AppSettings settings, WeatherIconRepository weatherIconRepository
			, Session session, Marker analyticsCenter, LocationTracker myLocationManager) {
		super(settings, weatherIconRepository, session, analyticsCenter, myLocationManager);
	}

	@Override
	public void setView(View view) {
		super.setView(view);

		headerView = view.findViewById(R.id.layout_header);
		footerView = view.findViewById(R.id.layout_footer);
		triangleShape = view.findViewById(R.id.triangle_shape_view);
		temperatureGradient = view.findViewById(R.id.gradient_temperature);
		// Each setView call registers one more listener on the gradient view it finds.
		temperatureGradient.addOnLayoutChangeListener(new JsonUtil(this, 2));
	}

	@Override
	public void update(Context context, Bundle savedInstanceState, WeatherData weatherData) {
		super.update(context, savedInstanceState, weatherData);
		// Any missing link in this chain, including a null temperature that would fail when
		// unboxed to int, resets the gradient to the position for 0.
		if (weatherData == null || weatherData.current == null || weatherData.current.getTemperature() == null) {
			temperatureGradient.setTemperature(0);
			return;
		}
		temperatureGradient.setTemperature(weatherData.current.getTemperature());
	}
}
