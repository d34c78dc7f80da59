/*
 * Single-action contract: apply() takes no arguments and returns nothing.
 */
package image.filter;

public interface Applicable {
    void apply();
}
