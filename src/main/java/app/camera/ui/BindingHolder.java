/*
 * Holds one AdContainerBinding in a final field so it travels as one object.
 */
package app.camera.ui;

import app.tasks2.AdContainerBinding;

public final class BindingHolder {
    public final AdContainerBinding binding;

    public BindingHolder(AdContainerBinding binding) {
        this.binding = binding;
    }
}
