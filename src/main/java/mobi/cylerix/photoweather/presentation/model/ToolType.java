package mobi.cylerix.photoweather.presentation.model;

import mobi.cylerix.photoweather.R;

/**
 * The older editor's tools, in the order of its tool list (ToolsAdapterData) and of the editor's switch cases;
 * getId() is the tool's name as a string resource (the tool list's label).
 */
public enum ToolType {
    RESET(R.string.tool_reset), TEXT(R.string.tool_text), CROP(R.string.tool_crop), RATIO(R.string.tool_ratio),
    BACKGROUND(R.string.tool_background), COLOR(R.string.tool_color), OPACITY(R.string.tool_opacity),
    FILTER(R.string.tool_filter), PERSPECTIVE(R.string.tool_perspective);

    private final int id;

    ToolType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
