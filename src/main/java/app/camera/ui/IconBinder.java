/*
 * Kotlin function object that pushes one observed value into a CameraFragmentBinding view, with
 * kind choosing the view and how the value is read. Exposure and flash modes pass through
 * ordinal-indexed tables in CameraModeMapping to a resource id. Camera mode and two Boolean
 * toggles each pick between two resource ids, and an IndexedValue sets text. invoke always returns
 * Unit.INSTANCE, as a Unit-returning Kotlin function expects.
 */
package app.camera.ui;

import android.widget.ImageView;
import android.widget.TextView;

import binding.CameraFragmentBinding;
import camera.CameraMode;
import camera.ExposureMode;
import camera.FlashMode;
import kotlin.Unit;
import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function1;

public final class IconBinder implements Function1<Object, Object> {
    public final CameraFragmentBinding binding;
    /**
     * Fixed at construction: 0 is exposure, 1 flash, 2 camera mode, 3 toggle and 4 value text.
     * Every other number, negatives included, reaches the secondary toggle branch.
     */
    public final int kind;

    public IconBinder(CameraFragmentBinding binding, int kind) {
        this.binding = binding;
        this.kind = kind;

    }

   @Override
    public final Object invoke(Object value) {
        switch(this.kind) {
            case 0:
                ExposureMode exposureMode = (ExposureMode)value;
                Integer exposureIcon;
                // A null mode leaves the exposure icon unchanged instead of failing on ordinal().
                if (exposureMode == null) {
                    exposureIcon = null;
                } else {
                    // Example: a mode whose table entry is 3 sets 2131231568. An entry of 0, for a
                    // constant the table never filled, hits default and leaves the icon as it was.
                    switch(CameraModeMapping.$SwitchMap$camera$ExposureMode[exposureMode.ordinal()]) {
                        case 1:
                            exposureIcon = 2131231564;
                            break;
                        case 2:
                            exposureIcon = 2131231565;
                            break;
                        case 3:
                            exposureIcon = 2131231568;
                            break;
                        case 4:
                            exposureIcon = 2131231566;
                            break;
                        case 5:
                            exposureIcon = 2131231567;
                            break;
                        default:
                            exposureIcon = null;
                    }
                }

                if (exposureIcon != null) {
                    int exposureIconRes = exposureIcon;
                    ((ImageView) this.binding.exposureModeIcon).setImageResource(exposureIconRes);
                }

                return Unit.INSTANCE;
            case 1:
                FlashMode mode = (FlashMode)value;
                Integer flashIcon;
                if (mode == null) {
                    flashIcon = null;
                } else {
                    // Same scheme with four entries; for example an entry of 2 selects 2131231368,
                    // while 0 or anything above 4 leaves the flash icon untouched.
                    switch(CameraModeMapping.$SwitchMap$camera$FlashMode[mode.ordinal()]) {
                        case 1:
                            flashIcon = 2131231369;
                            break;
                        case 2:
                            flashIcon = 2131231368;
                            break;
                        case 3:
                            flashIcon = 2131231370;
                            break;
                        case 4:
                            flashIcon = 2131231379;
                            break;
                        default:
                            flashIcon = null;
                    }
                }

                if (flashIcon != null) {
                    int flashIconRes = flashIcon;
                    ((ImageView) this.binding.flashModeIcon).setImageResource(flashIconRes);
                }

                return Unit.INSTANCE;
            case 2:
                // Only CameraMode.Video gets the first id; any other mode, null included, gets the
                // second.
                CameraMode cameraMode = (CameraMode)value;

                ((ImageView) this.binding.cameraModeIcon).setImageResource(cameraMode == CameraMode.Video ? 2131231389 : 2131231388);
                return Unit.INSTANCE;
            case 3:
                // Unboxing in the ternary throws NullPointerException when value is null, and the
                // default branch behaves the same way.
                Boolean toggled = (Boolean)value;
                ((ImageView) this.binding.toggleIcon).setImageResource(toggled ? 2131231494 : 2131231495);
                return Unit.INSTANCE;
            case 4:
                // Only the element is shown and its index is ignored; an element that is not a
                // CharSequence throws ClassCastException.
                IndexedValue indexedValue = (IndexedValue)value;
                ((TextView) this.binding.valueText).setText((CharSequence)indexedValue.getValue());
                return Unit.INSTANCE;
            default:
                Boolean checked = (Boolean)value;
                ((ImageView) this.binding.secondaryToggleIcon).setImageResource(checked ? 2131231471 : 2131231470);
                return Unit.INSTANCE;
        }
    }



}
