/*
 * Base for the layout controllers. It holds the dependencies that every subclass constructor
 * passes up, plus the inflated view and an argument map that subclasses read in their setView
 * overrides. Callers set the arguments, then the view, then call update with weather data. The
 * base update does nothing, so each subclass decides what to show. loadImage is a shared helper
 * for subclasses that display an image.
 */
package mobi.cylerix.photoweather.presentation.ui.controller;

import app.photo.filters.AppSettings;
import app.photo.filters.Session;
import app.photo.filters.WeatherIconRepository;
import analytics.api.Marker;
import app.location.LocationTracker;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.Map;

import mobi.cylerix.photowheater.data.weather.models.WeatherData;

public class LayoutController {
	public final AppSettings settings;
	public final WeatherIconRepository weatherIconRepository;
	public final Session session;
	public final Marker analyticsCenter;
	public final LocationTracker locationManager;

	public View view;
	/**
	 * Raw map read by subclasses. It stays null until setArguments runs, and subclasses treat null
	 * as having nothing to show.
	 */
	public Map arguments;

	public LayoutController(AppSettings settings, WeatherIconRepository weatherIconRepository,
									Session session, Marker analyticsCenter, LocationTracker myLocationManager) {
		this.settings = settings;
		this.weatherIconRepository = weatherIconRepository;
		this.session = session;
		this.analyticsCenter = analyticsCenter;
		locationManager = myLocationManager;
	}

	// Subclasses read the dependencies under these names too.
	public AppSettings getSettings() { return settings; }
	public Session getSession() { return session; }
	public Session getSessionStore() { return session; }
	public WeatherIconRepository getIconResolver() { return weatherIconRepository; }
	public WeatherIconRepository getWeatherIconRepository() { return weatherIconRepository; }
	public LocationTracker getLocationManager() { return locationManager; }

	public View getView() {
		return view;
	}
	public void setArguments(Map<String, Object> arguments) {
		this.arguments = arguments;
	}

	public void setView(View view) {
		this.view = view;
	}
	/**
	 * Empty hook; subclasses call it first and then read the weather data themselves.
	 */
	public void update(Context context, Bundle savedInstanceState, WeatherData weatherData) {}

	// Accepts either an "R.drawable.<name>" reference or an image path/URL that is loaded with Glide.
	public static void loadImage(View view, ImageView imageView, String uri) {
		if (uri == null) {
			return;
		}
		if (uri.contains("R.drawable.")) {
			Context context = view.getContext();
			// For "R.drawable.sun", the 11-character prefix is cut off, leaving "sun", which
			// getIdentifier looks up as a drawable in this app's package; an unknown name yields
			// resource id 0.
			String drawableName = uri.substring(11);
			Resources resources = context.getResources();
			int resourceId = resources.getIdentifier(drawableName, "drawable", context.getPackageName());
			imageView.setImageResource(resourceId);
		} else {
			// Glide ties the request to the view's lifecycle and loads the path or URL
			// asynchronously.
			Glide.with(view).load(uri).into(imageView);
		}
	}
}
