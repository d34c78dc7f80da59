/*
 * Drives a thermometer graphic in one layout, clipping the thermometer fill and moving an arrow
 * marker to match the current temperature in Celsius. setView looks up the views and registers two
 * layout listeners: each layout of the temperature view reads the latest weather model, converts
 * it to Celsius with the app settings and calls updateUI, while each layout of the thermometer
 * wrapper shifts the arrow beside it.
 */
package mobi.cylerix.photoweather.presentation.ui.controller;

import app.photo.filters.AppSettings;
import app.photo.filters.Session;
import app.photo.filters.WeatherIconRepository;
import analytics.api.Marker;
import app.location.LocationTracker;

import android.support.percent.PercentLayoutHelper;
import android.view.View;

import mobi.cylerix.appdal.model.wunderground.WundergroundResult;
import mobi.cylerix.appdal.providers.DataProvider;
import mobi.cylerix.commonandroid.widget.ClipImageView;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.storage.adapter.WundergroundResultAdapter;

public class Colorful_6 extends LayoutController {

    /**
     * Fraction of the thermometer height per degree: the 45 degrees between the clamps span 0.675
     * of the height.
     */
    private static final float MULTIPLIER = 0.015f;

    private View arrowSlider;
    private View arrowSliderWrapper;

    private View currentTemperatureInCelsius;

    private ClipImageView thermometerFill;

    private View thermometer_wrapper;

    public Colorful_6(AppSettings settings, WeatherIconRepository weatherIconRepository
            , Session session, Marker analyticsCenter, LocationTracker myLocationManager) {
        super(settings, weatherIconRepository, session, analyticsCenter, myLocationManager);
    }

    /**
     * Clamps to -20..25 and maps linearly: the fill is clipped from the top by 0.5 - t*0.015 (0.8
     * at -20, 0.5 at 0, 0.125 at 25) and the arrow's top margin is 0.4 - t*0.015 (0.7 down to
     * 0.025), keeping the arrow 0.1 above the fill edge.
     */
    private void updateUI(int temperature) {
        if (temperature < -20) temperature = -20;
        if (temperature > 25) temperature = 25;

        thermometerFill.clipTop(0.5f - temperature * MULTIPLIER);
        // The margin can only be changed through percent layout params; with any other params the
        // arrow stays where it is.
        if (arrowSlider.getLayoutParams() instanceof PercentLayoutHelper.PercentLayoutParams) {
            ((PercentLayoutHelper.PercentLayoutParams) arrowSlider.getLayoutParams())
                    .getPercentLayoutInfo().topMarginPercent = (0.4f - temperature * MULTIPLIER);
            arrowSlider.requestLayout();
        }
    }

    @Override
    public void setView(View view) {
        super.setView(view);

        thermometer_wrapper = view.findViewById(R.id.thermometer_wrapper);
        thermometerFill = view.findViewById(R.id.thermometer_fill);

        // The listener reads arrowSliderWrapper, which is assigned just below; this works because
        // it runs only on a later layout pass. It moves the arrow left by a third of the wrapper
        // width, e.g. -100 px for a 300 px wrapper.
        thermometer_wrapper.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                arrowSliderWrapper.setTranslationX(-thermometer_wrapper.getWidth() / 3f);
            }
        });

        arrowSliderWrapper = view.findViewById(R.id.arrow_slider_wrapper);
        arrowSlider = view.findViewById(R.id.arrow_slider);

        currentTemperatureInCelsius = view.findViewById(R.id.current_temperature_celsius);
        currentTemperatureInCelsius.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View view,
                    int left,
                    int top,
                    int right,
                    int bottom,
                    int oldLeft,
                    int oldTop,
                    int oldRight,
                    int oldBottom) {

                WundergroundResult model = DataProvider.getInstance()
                        .getWundergroundProvider()
                        .getModel();

                double temperature = new WundergroundResultAdapter(model,
                        ((WeatherShotApplication) view.getContext().getApplicationContext()).getSettings())
                        .getCurrentTemperatureInCelsius();

                // The cast truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
                updateUI((int) temperature);
            }
        });
    }
}
