/*
 * Static lookup tables, one per enum, that turn a constant's ordinal into a small case number for
 * a switch. Each array is sized to its enum's values() and filled in the static initializer. Slots
 * that are never written stay 0, which a switch reaches only through default. NoSuchFieldError is
 * swallowed entry by entry, so a failure leaves just that slot at 0.
 */
package app.camera.ui;

import camera.ExposureMode;
import camera.FlashMode;
import compat.CompatMode;
import options.OptionType;

public abstract class ModeSwitchMaps {
    public static final int[] $SwitchMap$compat$CompatMode;
    public static final int[] $SwitchMap$camera$FlashMode;
    public static final int[] $SwitchMap$camera$ExposureMode;
    public static final int[] $SwitchMap$options$OptionType;

    static {
        // For CompatMode only index 1 is written, with 1, so every other ordinal maps to 0. The
        // enum needs at least two constants, or the write throws ArrayIndexOutOfBoundsException.
        int[] compatModes = new int[CompatMode.values().length];
        try {
            CompatMode mode = CompatMode.ANDROIDX;
            compatModes[1] = 1;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$compat$CompatMode = compatModes;
        // FlashMode indexes 0, 1 and 2 receive 1, 2 and 3; any later ordinal stays 0.
        int[] flashModes = new int[FlashMode.values().length];
        try {
            FlashMode mode = FlashMode.Off;
            flashModes[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            FlashMode mode = FlashMode.Off;
            flashModes[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            FlashMode mode = FlashMode.Off;
            flashModes[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$camera$FlashMode = flashModes;
        // ExposureMode indexes 0 through 4 receive 1 through 5, so for example index 3 maps to 4.
        int[] exposureModes = new int[ExposureMode.values().length];
        try {
            ExposureMode mode = ExposureMode.Auto;
            exposureModes[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ExposureMode mode = ExposureMode.Auto;
            exposureModes[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ExposureMode mode = ExposureMode.Auto;
            exposureModes[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            ExposureMode mode = ExposureMode.Auto;
            exposureModes[3] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            ExposureMode mode = ExposureMode.Auto;
            exposureModes[4] = 5;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$camera$ExposureMode = exposureModes;
        // OptionType indexes 12 to 16 map to 1 to 5 (index 14 gives 3), and indexes 0 to 11 stay
        // 0. An enum with fewer than 17 constants would throw ArrayIndexOutOfBoundsException,
        // which the catch blocks do not cover.
        int[] optionTypes = new int[OptionType.values().length];
        try {
            optionTypes[12] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            optionTypes[13] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            optionTypes[14] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            optionTypes[15] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            optionTypes[16] = 5;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$options$OptionType = optionTypes;
    }
}
