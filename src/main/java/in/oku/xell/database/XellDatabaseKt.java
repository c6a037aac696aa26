/*
 * Keeps the database file name, the same one XellDatabase passes to Room.
 */
package in.oku.xell.database;

public final class XellDatabaseKt {
    private static final String DB_NAME = "xell.db";
}
