/*
 * Rotates a content view to show how far the day has moved between sunrise and sunset. setView
 * finds the anchor, rotating and sun views and attaches a JsonUtil layout-change listener to the
 * anchor. update reads the sunrise and sunset times from the current weather and animates the
 * rotation over one second.
 */
package mobi.cylerix.photoweather.presentation.ui.controller;

import util.JsonUtil;

import app.photo.filters.AppSettings;
import app.photo.filters.Session;
import app.photo.filters.WeatherIconRepository;
import analytics.api.Marker;
import app.location.LocationTracker;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.Date;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photowheater.data.weather.models.WeatherData;

public class Spring_8 extends LayoutController {
	public View anchorView;
	public View rotatingView;
	public View sunView;

	public Spring_8(AppSettings settings, WeatherIconRepository weatherIconRepository
			, Session session, Marker analyticsCenter, LocationTracker myLocationManager) {
		super(settings, weatherIconRepository, session, analyticsCenter, myLocationManager);
	}

	@Override
	public void setView(View view) {
		super.setView(view);

		anchorView = view.findViewById(R.id.layout_anchor);
		rotatingView = view.findViewById(R.id.layout_content);
		sunView = view.findViewById(R.id.layout_title);

		anchorView.addOnLayoutChangeListener(new JsonUtil(this, 3));
	}

	@Override
	public void update(Context context, Bundle savedInstanceState, WeatherData weatherData) {
		super.update(context, savedInstanceState, weatherData);
		// Without current weather, or without either sun time, nothing is animated and the view
		// keeps its last rotation.
		if (weatherData == null || weatherData.current == null) {
			return;
		}

		Long sunriseTimestamp = weatherData.current.getSunriseTime();
		Long sunsetTimestamp = weatherData.current.getSunsetTime();

		if (sunriseTimestamp == null || sunsetTimestamp == null) {
			return;
		}

		// The timestamps are taken as milliseconds since the epoch, the unit Date expects.
		Date sunriseTime = new Date(sunriseTimestamp);
		Date sunsetTime = new Date(sunsetTimestamp);
		Date currentTime = new Date();

		// Rotates up to 148 degrees as the day moves from sunrise to sunset.
		long currentDuration = (currentTime.getTime() - sunriseTime.getTime());
		long totalDuration = (sunsetTime.getTime() - sunriseTime.getTime());
		float rotation = 0;
		if (totalDuration != 0) {
			// This is long division, so the result is truncated before it becomes a float. Sunrise
			// at 0, sunset at 36,000,000 and now at 18,000,000 give 18,000,000 × 148 / 36,000,000
			// = 74 degrees. Equal sunrise and sunset times leave the rotation at 0.
			rotation = (currentDuration * 148) / (totalDuration);
		}
		// Each update animates from 0 rather than from the current angle.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rotatingView, "rotation", 0, rotation);
		objectAnimator.setDuration(1000);
		objectAnimator.start();
	}
}
