package app.room.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * A statement of DaoHolder, picked by its number. Statement 1 moves a media row to its new
 * location (path) and description (mime type).
 */
public final class SharedSqlStatement extends SharedSQLiteStatement {
    private final int kind;

    public SharedSqlStatement(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    protected String createQuery() {
        if (kind == 1) {
            return "UPDATE `media_details` SET `path` = ?, `mime_type` = ? WHERE `path` = ?";
        }
        throw new IllegalStateException("No statement " + kind);
    }
}
