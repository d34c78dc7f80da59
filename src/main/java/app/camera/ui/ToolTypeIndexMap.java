/*
 * Builds, once at class load, a table indexed by EditingTool ordinal whose values are the case
 * numbers of a switch over that enum. The array length follows the enum's size.
 */
package app.camera.ui;

import tools.EditingTool;

// Switch table mapping ToolType ordinals to case labels
public abstract class ToolTypeIndexMap {
    /**
     * Indexed by ordinal, and the value is the case label: ordinal 0 gives 1 and ordinal 16 gives
     * 16.
     */
    public static final int[] $SwitchMap$tools$ToolType;

    static {
        // Sized from values(), so every ordinal of the enum has a slot.
        int[] indices = new int[EditingTool.values().length];
        // Each store has its own try, so a failure on one entry does not stop the rest.
        try {
            indices[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            indices[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            indices[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            indices[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            indices[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            indices[6] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            indices[7] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            indices[8] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            indices[9] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            indices[10] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            indices[11] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            indices[12] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            indices[13] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            indices[14] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            indices[15] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            indices[16] = 16;
        } catch (NoSuchFieldError e) {}
        // The field is assigned only after every store has run.
        $SwitchMap$tools$ToolType = indices;
    }
}
