/*
 * BaseFilter variant whose apply() returns without doing anything.
 */
package image.filter;

public final class NoOpFilter extends BaseFilter {
    @Override
    public final void apply() {
    }
}
