package com.fenrinor.faxpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local fax table. Every column is TEXT, so values put as numbers are read back as strings
 * ("1", "0") and compared as such by the callers.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "faxpro.db";
	private static final int DATABASE_VERSION = 1;

	public static final String mTableFax_Master = "fax_master";
	public static final String mFieldFax_Id = "fax_id";
	public static final String mFieldFile_Name = "file_name";
	public static final String mFieldSender_Name = "sender_name";
	public static final String mFieldSender_FaxNo = "sender_faxno";
	public static final String mFieldReceiver_Name = "receiver_name";
	public static final String mFieldReceiver_FaxNo = "receiver_faxno";
	public static final String mFieldDate = "date";
	public static final String mFieldFlag = "flag";
	public static final String mFieldStatus = "status";
	public static final String mFieldSubject = "subject";
	public static final String mFieldTotal_Pages = "total_pages";
	public static final String mFieldqueue = "queue";
	public static final String mFieldfaxid = "faxid";

	public static final String[] mColumnsAnswer_Master = {mFieldFax_Id, mFieldFile_Name, mFieldSender_Name,
			mFieldSender_FaxNo, mFieldReceiver_Name, mFieldReceiver_FaxNo, mFieldDate, mFieldFlag, mFieldStatus,
			mFieldSubject, mFieldTotal_Pages, mFieldqueue, mFieldfaxid};

	private SQLiteDatabase mDatabase;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder mCreate = new StringBuilder("CREATE TABLE " + mTableFax_Master + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String mColumn : mColumnsAnswer_Master) {
			mCreate.append(", ").append(mColumn).append(" TEXT");
		}
		db.execSQL(mCreate.append(")").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Creates the database file and the fax table on first use.
	 */
	public void createDataBase() {
		getWritableDatabase();
	}

	public void openDatabase() {
		mDatabase = getWritableDatabase();
	}

	public Cursor onQueryGetCursor(String table, String[] columns, String selection, String[] selectionArgs,
								   String groupBy, String having, String orderBy) {
		return mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * Copies every row of the cursor into a DataHolder, each column as a string keyed by its name.
	 * A null cursor gives an empty holder. The cursor is left open for the caller.
	 */
	public DataHolder read(Cursor cursor) {
		DataHolder mDataHolder = new DataHolder();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				mDataHolder.CreateRow();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					mDataHolder.set_Lmap(cursor.getColumnName(i), cursor.getString(i));
				}
				mDataHolder.AddRow();
			} while (cursor.moveToNext());
		}
		return mDataHolder;
	}

	public long insertRecord(String table, ContentValues values) {
		return mDatabase.insert(table, null, values);
	}

	public int updateRecord(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mDatabase.update(table, values, whereClause, whereArgs);
	}

	public int onDelete(String table, String whereClause, String[] whereArgs) {
		return mDatabase.delete(table, whereClause, whereArgs);
	}
}
