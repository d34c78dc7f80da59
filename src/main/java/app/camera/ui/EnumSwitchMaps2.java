package app.camera.ui;

import tooltypes.ToolType;

/**
 * Abstract, so it cannot be instantiated; it holds the switch tables of the camera screens.
 */
public abstract class EnumSwitchMaps2 {

    /** Case labels by ToolType ordinal: 1 the default tool (TRANSFORM), 2 to 5 the other tools, 0 none. */
    public static final int[] SWITCH_MAP_TOOL_TYPE = new int[ToolType.values().length];

    static {
        SWITCH_MAP_TOOL_TYPE[ToolType.TRANSFORM.ordinal()] = 1;
        SWITCH_MAP_TOOL_TYPE[ToolType.ORDER.ordinal()] = 2;
        SWITCH_MAP_TOOL_TYPE[ToolType.EDIT.ordinal()] = 3;
        SWITCH_MAP_TOOL_TYPE[ToolType.STYLE.ordinal()] = 4;
        SWITCH_MAP_TOOL_TYPE[ToolType.TWEAK.ordinal()] = 5;
    }
}
