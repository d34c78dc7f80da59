/*
 * Formats the stored temperature as whole Celsius degrees in the default locale: as a bare number,
 * with a degree sign, or with a degree sign and C. For example, 21.6 becomes 22°C.
 */
package mobi.cylerix.photoweather.text;

import java.util.Locale;

public class CelsiusFormat extends BaseTemperatureFormat {

    public CelsiusFormat(double value) {
        super(value);
    }

    @Override
    public String getValue() {
        return String.format(Locale.getDefault(), "%.0f", value);
    }

    @Override
    public String getValueDegree() {
        return String.format(Locale.getDefault(), "%.0f°", value);
    }

    @Override
    public String getValueDegreeUnit() {
        return String.format(Locale.getDefault(), "%.0f°C", value);
    }
}
