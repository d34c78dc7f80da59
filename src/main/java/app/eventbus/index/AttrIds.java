/*
 * Holds fixed int arrays of attribute ids as public static constants and has no methods, so other
 * code reads them only by field name and by position within an array. The letter-named arrays hold
 * literal ids, while the named arrays after them are built from the app's R.attr constants, so
 * each picks up whatever value those constants have at build time.
 */
package app.eventbus.index;

/**
 * Attribute id arrays.
 */
public abstract class AttrIds {
    /**
     * Each id's position in its array is its index. Reordering an array or inserting into it
     * shifts the index of every later entry, so keep each value and its order as they are.
     */
    public static final int[] attrsA = {2130969434};
    public static final int[] attrsB = {2130968642, 2130968643};
    public static final int[] attrsC = {2130969724};
    public static final int[] attrsD = {2130970225, 2130970226};
    public static final int[] attrsE = {2130968644, 2130970140};
    public static final int[] attrsF = {2130968645};
    public static final int[] attrsG = {2130968646};
    public static final int[] attrsH = {2130968647, 2130968648};
    public static final int[] attrsI = {2130968649, 2130968650};
    public static final int[] attrsJ = {2130968668};
    public static final int[] attrsK = {2130968669, 2130968670};
    /**
     * Five ids, indices 0 to 4. The first two come from a different numeric range than the last
     * three, so keep them first.
     */
    public static final int[] attrsL = {16843062, 16843063, 2130968679, 2130968680, 2130968681};
    /**
     * Twenty-one ids spread over three lines, indices 0 to 20, in a single ascending run of
     * consecutive values.
     */
    public static final int[] attrsM = {2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689,
            2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697,
            2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704};
    public static final int[] attrsN = {2130970601};
    // The overlay weather views' attributes (res/values/editor_attrs.xml), each array in id order.
    public static final int[] temperatureAttrs = {mobi.cylerix.photoweather.R.attr.overlayDegreeStyle};
    public static final int[] weatherIconAttrs = {mobi.cylerix.photoweather.R.attr.overlayIconSet};
    public static final int[] forecastHighLowTemperature = {mobi.cylerix.photoweather.R.attr.overlayForecastMode};
    /**
     * Two entries: index 0 is the forecast mode and index 1 the forecast scale.
     */
    public static final int[] forecastTemperature = {mobi.cylerix.photoweather.R.attr.overlayForecastMode,
            mobi.cylerix.photoweather.R.attr.overlayForecastScale};
    /**
     * Index 0 is the icon name and index 1 the icon type.
     */
    public static final int[] forecastWeatherIcon = {mobi.cylerix.photoweather.R.attr.overlayIconName,
            mobi.cylerix.photoweather.R.attr.overlayIconType};
    public static final int[] cityAndCountryCodeAttrs = {mobi.cylerix.photoweather.R.attr.overlayCountryCase};
    // GridGuideline's attributes (res/values/rest_attrs.xml): index 0 columns, 1 rows.
    public static final int[] GRID_GUIDELINE = {mobi.cylerix.photoweather.R.attr.gridColumns,
            mobi.cylerix.photoweather.R.attr.gridRows};
    // GradientTemperature's attribute (res/values/controllers_attrs.xml): index 0 the starting level.
    public static final int[] GRADIENT_TEMPERATURE = {mobi.cylerix.photoweather.R.attr.temperatureLevel};
}
