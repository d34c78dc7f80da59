package mobi.cylerix.photoweather.tools.share.tools;

/**
 * Told by AnimatedViewsChecker once a skin's SVG views are reloaded: whether any is animated, and how long
 * their animations run together (ms).
 */
public interface IAnimatedViewsChecker {

    void afterSVGsCheck(boolean hasAnimation, int animationPresenterId);
}
