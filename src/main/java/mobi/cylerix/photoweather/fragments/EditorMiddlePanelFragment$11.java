/*
 * Builds two lookup tables, once, when the class is first used. Each table turns an enum
 * constant's ordinal into a fixed case number starting at 1. For ScrollAxis, HORIZONTAL maps to 1
 * and VERTICAL to 2. For ToolType, nine constants map in order from RESET to 1 through PERSPECTIVE
 * to 9. Switch code reads table[constant.ordinal()], so the case numbers stay stable whatever
 * order the enum declares its constants in. A constant with no entry keeps the array default 0,
 * which matches none of these case numbers.
 */
package mobi.cylerix.photoweather.fragments;

import mobi.cylerix.photoweather.presentation.model.ToolType;
import mobi.cylerix.photoweather.tools.snapseed.ScrollAxisDetector;

// Maps enum ordinals to the case indices used by the fragment's switch statements.
class EditorMiddlePanelFragment$11 {
    /**
     * Sized from values().length at run time, so every ScrollAxis constant that exists then has a
     * slot, even one not listed below.
     */
    static final int[] $SwitchMap$mobi$byss$photoweather$tools$snapseed$ScrollAxisDetector$ScrollAxis = new int[ScrollAxisDetector.ScrollAxis.values().length];
    /**
     * Declared without an initializer and assigned inside the static block, after the ScrollAxis
     * entries are filled.
     */
    static final int[] $SwitchMap$mobi$byss$photoweather$presentation$model$ToolType;

    static {
        // Each store sits in its own try. A constant missing from the enum at run time raises
        // NoSuchFieldError, which skips only that entry and leaves the rest of the table filled.
        try {
            $SwitchMap$mobi$byss$photoweather$tools$snapseed$ScrollAxisDetector$ScrollAxis[ScrollAxisDetector.ScrollAxis.HORIZONTAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$mobi$byss$photoweather$tools$snapseed$ScrollAxisDetector$ScrollAxis[ScrollAxisDetector.ScrollAxis.VERTICAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Example: if TEXT had ordinal 4, slot 4 of this table would hold 2, and a switch on
        // ToolType.TEXT would go to case 2.
        $SwitchMap$mobi$byss$photoweather$presentation$model$ToolType = new int[ToolType.values().length];
        try {
            $SwitchMap$mobi$byss$photoweather$presentation$model$ToolType[ToolType.RESET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$mobi$byss$photoweather$presentation$model$ToolType[ToolType.TEXT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$mobi$byss$photoweather$presentation$model$ToolType[ToolType.CROP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$mobi$byss$photoweather$presentation$model$ToolType[ToolType.RATIO.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$mobi$byss$photoweather$presentation$model$ToolType[ToolType.BACKGROUND.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$mobi$byss$photoweather$presentation$model$ToolType[ToolType.COLOR.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$mobi$byss$photoweather$presentation$model$ToolType[ToolType.OPACITY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$mobi$byss$photoweather$presentation$model$ToolType[ToolType.FILTER.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$mobi$byss$photoweather$presentation$model$ToolType[ToolType.PERSPECTIVE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
    }
}
