/*
 * Turns grouped database rows into JSON: toJson writes the version, then one nested object per map
 * entry whose members are the group keys, each holding an array of comma-separated row lines.
 * Because groups is a ConcurrentHashMap, iterating it does not throw if entries change meanwhile.
 */
package app.tasks;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import analytics.firebase.UuidList;
import app.shared.UserHolder;

public final class StreamSerializer {
    /**
     * Keyed by outer object name; each value must be an Iterable of KeyedRowGroup, since toJson
     * casts both.
     */
    public final ConcurrentHashMap groups;
    public final int version;
    public StreamSerializer(int version) {
        this.groups = new ConcurrentHashMap();
        this.version = version;
    }

    public final JsonData toJson() {
        JsonData out = new JsonData();
        JsonUtils.putInt(this.version, out, "version");
        Iterator entryIterator = this.groups.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIterator.next();
            JsonData groupJson = new JsonData();
            Iterator groupIterator = ((Iterable)entry.getValue()).iterator();

            // Runs once per map entry: it consumes every group, writes the nested object, then
            // breaks.
            while(true) {
                while(groupIterator.hasNext()) {
                    KeyedRowGroup group = (KeyedRowGroup)groupIterator.next();
                    UuidList table = new UuidList(3);
                    UserHolder holder = group.rows;
                    Character delimiter = ',';
                    ArrayList lines = new ArrayList();
                    // Each row becomes one line with columns in the holder's column order; id 5
                    // and name bob, where name has type 3, gives 5,"bob".
                    int row = 0;
                    while (true) {
                        ArrayList rowList = (ArrayList) holder.rows;
                        if (row >= rowList.size()) {
                            break;
                        }
                        String line;
                        if (row >= 0 && row < rowList.size()) {
                            ContentValues values = (ContentValues) rowList.get(row);
                            StringBuilder builder = new StringBuilder();
                            int column = 0;
                            while (true) {
                                ArrayList columns = (ArrayList) holder.columns;
                                if (column >= columns.size()) {
                                    break;
                                }
                                // columns of type 3 are written in quotes
                                if ((column >= 0 && column < columns.size() ? ((ColumnInfo) columns.get(column)).type : -1) == 3) {
                                    builder.append("\"");
                                    builder.append(values.get(holder.columnName(column)));
                                    builder.append("\"");
                                } else {
                                    builder.append(values.getAsString(holder.columnName(column)));
                                }
                                // The delimiter goes between columns only, never after the last
                                // one.
                                builder.append(column == columns.size() - 1 ? "" : (Object) delimiter);
                                column++;
                            }
                            line = builder.toString();
                        } else {
                            line = null;
                        }
                        lines.add(line);
                        row++;
                    }
                    for (String line : (ArrayList<String>) lines) {
                        table.add(line);
                    }
                    JsonUtils.putArray(groupJson, group.key, table);
                }
                JsonUtils.putObject(out, (String)entry.getKey(), groupJson);
                break;
            }
        }
        return out;
    }

}
