/*
 * Pairs the key under which StreamSerializer writes a table with that table's rows.
 */
package app.tasks;

import app.shared.UserHolder;

public final class KeyedRowGroup {
    public final String key;
    public final UserHolder rows;
    public KeyedRowGroup(String key, UserHolder rows) {
        this.key = key;
        this.rows = rows;
    }
}
