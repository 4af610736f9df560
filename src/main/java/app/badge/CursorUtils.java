package app.badge;

import android.database.Cursor;

public class CursorUtils {
    /**
     * Closes a cursor quietly. If the cursor is null or already closed, no exception will be thrown.
     *
     * @param cursor The cursor to close. Can be null.
     */
    public static void closeQuietly(Cursor cursor) {
        // The isClosed check keeps an already closed cursor from being closed again.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
