package app.scores;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

/**
 * One table, PlayersEuro, with a single name column in its own database file. Nothing stops the
 * same name being stored twice.
 */
public class EuroPlayersDb extends SQLiteOpenHelper {

	// CONSTRUCTOR
	public EuroPlayersDb(Context context) {
		// Version 1. Raising it runs onUpgrade, which discards every stored name.
		super(context, "PlayersDBEuro", null, 1);
	}

	// Column headers
	private static final String columns[] = { "name"};

	/**
	 * Not closed here, so the helper's open connection stays open. String.valueOf turns a null
	 * name into the text "null".
	 */
	public boolean hasPlayer(String name) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Select selected players
		String SELECT_QUERY = "Select * from PlayersEuro where name = ?";

		// Run the query (rawQuery)
		Cursor cursor = db.rawQuery(SELECT_QUERY, new String[] { String.valueOf(name) });


		int count = cursor.getCount();  // Cursor.getCount()
		cursor.close();

		if (count > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The name is bound as a parameter, so quotes in it cannot alter the SQL.
	 */
	public boolean deletePlayer(String name) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Delete the selected player
		String DELETE_QUERY = "Delete from PlayersEuro where name = ?";

		// Run the statement, which gives the number of rows deleted
		SQLiteStatement statement = db.compileStatement(DELETE_QUERY);
		statement.bindString(1, String.valueOf(name));
		int count = statement.executeUpdateDelete();
		statement.close();



		if (count > 0) {
			return true;
		}
		return false;
	}

	public void addPlayer(String name) {
		// Open the database as WRITABLE     (Database.getWritableDatabase() )
		SQLiteDatabase db = this.getWritableDatabase();

		// ContentValues Class
		ContentValues values = new ContentValues();

		// Populate ContentValues with the player name
		values.put("name", name);


		// insert returns -1 on failure, and that is ignored. Duplicate names are accepted.
		db.insert("PlayersEuro", null, values);

		// Close the database           (Database.close())
		db.close();

		Log.d("Database UPDATED with", " " + name);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQL statement to CREATE a table
		String createTable = "CREATE TABLE PlayersEuro ( "
				+ "name TEXT)";

		// Execute the SQL
		db.execSQL(createTable);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop old table
		db.execSQL("DROP TABLE IF EXISTS PlayersEuro");

		// Recreate
		onCreate(db);
	}

	public void deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();

		// Empties the table but keeps its schema.
		String DELETEALL_QUERY = "delete from PlayersEuro";

		db.execSQL(DELETEALL_QUERY);
		db.close();

		Log.d("DELETE ALL METHOD CALLED", " ");
	}

	public long countPlayers() {
		SQLiteDatabase db = this.getReadableDatabase();

		// Counts every row, duplicates included.
		long count = DatabaseUtils.queryNumEntries(db, "PlayersEuro");

		db.close();

		Log.d("Total number of favs selected in the database ", count + "");

		return count;
	}

}
