/*
 * Lists 22 filter kinds with NONE first at ordinal 0; reordering the constants changes every later
 * ordinal.
 */
package image.filter;

public enum ImageFilter {
    NONE,
    AUTO_FIX,
    BLACK_AND_WHITE,
    BRIGHTNESS,
    CONTRAST,
    CROSS_PROCESS,
    DOCUMENTARY,
    DUOTONE,
    FILL_LIGHT,
    GAMMA,
    GRAIN,
    GRAYSCALE,
    HUE,
    INVERT_COLORS,
    LOMOISH,
    POSTERIZE,
    SATURATION,
    SEPIA,
    SHARPNESS,
    TEMPERATURE,
    TINT,
    VIGNETTE
}
