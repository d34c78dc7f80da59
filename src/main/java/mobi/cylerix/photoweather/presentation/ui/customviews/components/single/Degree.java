/*
 * A self-resizing text view that pulls a data source and app settings from the view's dependency
 * component. During init it shows the Celsius or Fahrenheit sign that matches the stored
 * temperature unit. Injection runs from the constructor, and init leaves the text alone while the
 * settings are still absent.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import app.di.AppComponent;
import di.ViewComponent;

import app.photo.filters.AppSettings;
import app.photo.filters.SettingsStore;

import android.content.Context;
import android.util.AttributeSet;

import views.JsonUtil;

import data.DataSource;

import mobi.cylerix.commonandroid.widget.AutoResizeTextView;

import util.StringFormatter;

public class Degree extends AutoResizeTextView
{
    public Degree(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ensureInjected();
    }
    
    // Takes the dependencies from the view's component, only the first time
    @Override
    public final void ensureInjected()
    {
        if(!injected) {
            injected = true;
            // The generated component is cast through the helper type to reach the app-level
            // component and its providers.
            AppComponent component = ((ViewComponent) (JsonUtil) generatedComponent()).appComponent;
            dataSource = (DataSource) component.dataSourceProvider.get();
            units = (AppSettings) component.appSettingsProvider.get();
        }
    }
    
    /**
     * Guards ensureInjected so the providers are queried at most once per view.
     */
    public boolean injected;
    
    public AppSettings units;
    
    // Shows the degree sign of the selected temperature unit
    @Override
    public final void init(Context context, AttributeSet attrs, int style, int storage)
    {
        super.init(context, attrs, style, 0);
        // Without injected settings no sign is written.
        if(units != null) {
            // The stored unit is mapped to an index: 0 gives the Celsius sign, 1 the Fahrenheit
            // sign.
            switch(StringFormatter.toIndex(((SettingsStore) units).getTemperatureUnit())) {
                case 0:
                    setText(String.valueOf('\u2103'));
                    break;
                
                case 1:
                    setText(String.valueOf('\u2109'));
                    break;
                
                // Any other index keeps whatever text the view already had.
                default:
                    break;
            }
        }
    }
}
