/*
 * Builds a table name by joining the prefix, an underscore and the JSON "name" value, and copies
 * the JSON "columns" array into a string array.
 */
package app.tasks;

import org.json.JSONException;

import json.JsonUtils;
import weather.parse.StringUtils;

public final class TableSchema {
    public final String tableName;
    public final String[] columns;

    public TableSchema(JsonData jsonData, String prefix) throws JSONException {
        tableName = StringUtils.builderOf(prefix, "_").append(jsonData.getRequiredString("name")).toString();
        columns = JsonUtils.toStringArray(jsonData.getRequiredArray("columns"));
    }
}
