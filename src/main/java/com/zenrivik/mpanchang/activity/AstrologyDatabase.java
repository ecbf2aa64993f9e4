/*
 * Stores the app's text data in a local SQLite file named astrology.db, spread over 24 tables that
 * each hold an autoincrement id and two TEXT columns. The generic writers take the table and
 * column names as arguments and insert, update or delete through parameter-bound values. The
 * readers copy column 1 and column 2 of each row into a new PanchangInfo through whichever pair of
 * setters that reader uses. Most methods open a writable handle, run one query or transaction and
 * close the handle before returning, so no connection stays open between calls. Three writers also
 * record the key they handled under the preference "key_kundali".
 */
package com.zenrivik.mpanchang.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrivik.mpanchang.model.PanchangInfo;
import com.zenrivik.mpanchang.util.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AstrologyDatabase extends SQLiteOpenHelper {
	/**
	 * Preference store obtained once in the constructor; insertIfNotExists, updateRow and
	 * insertTwoRows write "key_kundali" through it.
	 */
	Preferences preferences;
	/**
	 * Every table is created with IF NOT EXISTS, so onCreate can run against a file where some
	 * tables already exist. The English and Hindi calendar-style tables share the layout (id,
	 * caldata, types), so the same reader methods work on either language.
	 */
	String createCalendarTable = "CREATE TABLE IF NOT EXISTS calenderdata(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	String createCalendarHindiTable = "CREATE TABLE IF NOT EXISTS calenderdataHindi(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	/**
	 * The festival tables use festddata and festdtypes instead of caldata and types, so they are
	 * read through getFestEntriesByType rather than the methods that filter on types.
	 */
	String createFestTable = "CREATE TABLE IF NOT EXISTS  festdescription(id INTEGER PRIMARY KEY AUTOINCREMENT,festddata TEXT,festdtypes TEXT)";
	String createFestHindiTable = "CREATE TABLE IF NOT EXISTS  festdescriptionHindi(id INTEGER PRIMARY KEY AUTOINCREMENT,festddata TEXT,festdtypes TEXT)";
	String createAmvTable = "CREATE TABLE IF NOT EXISTS  amvtable(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	String createAmvHindiTable = "CREATE TABLE IF NOT EXISTS  amvtableHindi(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	String createPurTable = "CREATE TABLE IF NOT EXISTS  purtable(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	String createPurHindiTable = "CREATE TABLE IF NOT EXISTS  purtableHindi(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	String createPradoshTable = "CREATE TABLE IF NOT EXISTS  pradoshtable(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	String createPradoshHindiTable = "CREATE TABLE IF NOT EXISTS  pradoshtableHindi(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	String createEkadashiTable = "CREATE TABLE IF NOT EXISTS  ekadashitable(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	String createEkadashiHindiTable = "CREATE TABLE IF NOT EXISTS  ekadashitableHindi(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	String createSakrantiTable = "CREATE TABLE IF NOT EXISTS  sakrantitable(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	String createSakrantiHindiTable = "CREATE TABLE IF NOT EXISTS  sakrantitableHindi(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	String createSankashtiTable = "CREATE TABLE IF NOT EXISTS  sankashtitable(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	String createSankashtiHindiTable = "CREATE TABLE IF NOT EXISTS  sankashtitableHindi(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	String createVinayakTable = "CREATE TABLE IF NOT EXISTS  vinayaktable(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	String createVinayakHindiTable = "CREATE TABLE IF NOT EXISTS  vinayaktableHindi(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	String createSatnarayanTable = "CREATE TABLE IF NOT EXISTS  satnarayntable(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	String createSatnarayanHindiTable = "CREATE TABLE IF NOT EXISTS  satnarayntableHindi(id INTEGER PRIMARY KEY AUTOINCREMENT,caldata TEXT,types TEXT)";
	/**
	 * The kundali, kundalimatch and lyrics tables each have their own column names. Callers pass
	 * these names to the generic methods, while getKundaliData hardcodes kundali and kundalitype.
	 */
	String createKundaliTable = "CREATE TABLE IF NOT EXISTS  kundali(id INTEGER PRIMARY KEY AUTOINCREMENT,kundalidata TEXT,kundalitype TEXT)";
	String createKundaliMatchTable = "CREATE TABLE IF NOT EXISTS  kundalimatch(id INTEGER PRIMARY KEY AUTOINCREMENT,kundalimatchdata TEXT,kundamatchlitype TEXT)";
	String createHindiLyricsTable = "CREATE TABLE IF NOT EXISTS  hindilyrics(id INTEGER PRIMARY KEY AUTOINCREMENT,hinlyricsdata TEXT,hinlyricstype TEXT)";
	String createEnglishLyricsTable = "CREATE TABLE IF NOT EXISTS  englyrics(id INTEGER PRIMARY KEY AUTOINCREMENT,englyricsdata TEXT,englyricstype TEXT)";
	private Context context;
	
	
	public AstrologyDatabase(Context context) {
		// Schema version 10. Raising it makes SQLiteOpenHelper call onUpgrade, which drops and
		// recreates every table, so all stored rows are lost on a version bump.
		super(context, "astrology.db", null, 10);
		this.context = context;
		preferences = Preferences.getInstance(context);
	}
	/**
	 * Inserts one row (firstCol=man, secondCol=cen) inside a transaction. setTransactionSuccessful
	 * is reached only if insert returns normally, so an exception in the try rolls the row back.
	 * The finally block ends the transaction and closes the handle in either case.
	 */
	private void insertRow(String tblName, String firstCol, String secondCol, String man, String cen){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		db.beginTransaction();
		try {
		    values.put(firstCol, man);
		    values.put(secondCol, cen);
		    db.insert(tblName, null, values);
		    db.setTransactionSuccessful();
		}
		finally {
		    db.endTransaction();
		    db.close();
		}
	}
	
	
	/**
	 * Inserts (man, cen) only when no row already has firstCol equal to man. It returns the count
	 * of matching rows found beforehand: 0 means a row was just inserted, and anything above 0
	 * means nothing was written. The lookup binds man.trim() while the insert stores man as given,
	 * so " A1 " is looked up as "A1" but stored with its spaces. "key_kundali" is set only on the
	 * insert path. tblName and firstCol are concatenated into the SQL text; only the value is
	 * bound.
	 */
	public int insertIfNotExists(String tblName,String firstCol,String secondCol,String man,String cen){
		String kundaliRow = "SELECT * FROM "+tblName+" where "+firstCol+" = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor kCursor = db.rawQuery(kundaliRow, new String[] { man.trim() });		
		int counter = kCursor.getCount();
		if(counter==0){
			SQLiteDatabase sdb1 = db;
			ContentValues values = new ContentValues();
			sdb1.beginTransaction();
			try {
			    values.put(firstCol, man);
			    values.put(secondCol, cen);
			    sdb1.insert(tblName, null, values);
			    preferences.putString("key_kundali", man);
			    sdb1.setTransactionSuccessful();
			}
			finally {
			    sdb1.endTransaction();
			}
		}
		
		if (kCursor != null && !kCursor.isClosed()) {
		    kCursor.close();
		}
		db.close(); // Closing database connection
		
	    return counter;
	}

	/**
	 * Sets secondCol to cen on every row whose firstCol equals man. It returns the number of rows
	 * changed, so 0 means no row matched, and no row is inserted in that case. firstCol is trimmed
	 * before it goes into the WHERE clause, but man is bound untrimmed. "key_kundali" is set to
	 * man before the update runs, whether or not any row matches.
	 */
	public int updateRow(String tblName, String firstCol, String secondCol, String boolVlaue, String man, String cen){
		int id = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		db.beginTransaction();
		try {
		    values.put(secondCol, cen);
		    preferences.putString("key_kundali", man);
		    id = db.update(tblName,
	               values,
	               firstCol.trim()+" = ?",
	               new String[] { String.valueOf(man) });
		    db.setTransactionSuccessful();
		}
		finally {
		    db.endTransaction();
		    db.close();
		}
		
		return id;
	}
	
	/**
	 * Looks up kundali rows whose kundalitype equals the trimmed val and reads column index 2,
	 * which is the kundalitype column itself.
	 */
	public String getKundaliData(String val){
		String str = "";
		String searchQuery = "SELECT * FROM kundali where kundalitype = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor booksCursor = db.rawQuery(searchQuery, new String[] { val.trim() });
		// The loop visits every match and overwrites str each time, so with several matches the
		// last row in cursor order wins.
		if (booksCursor.moveToFirst()) {	
			do {
				str = booksCursor.getString(2);			
			}while (booksCursor.moveToNext());
		}
		
		if (booksCursor != null && !booksCursor.isClosed()) {
			booksCursor.close();
		}
		db.close();
		// no matching row yields null
		return booksCursor.getCount() == 0 ? null : str;
		
	}
	
	/**
	 * Ensures two rows exist in one table: (man, cen) and (meshnumber, venus), each inserted only
	 * if no row already has firstCol equal to its trimmed key. It returns both prior match counts
	 * joined by a space, e.g. "0 1" when the first pair was inserted and the second already
	 * existed. flag picks the "key_kundali" value before either insert: 0 saves man, and any other
	 * value saves meshnumber. Each insert runs in its own transaction, so the first can commit
	 * even if the second fails.
	 */
	public String insertTwoRows(String tblName, String firstCol, String secondCol, String man,	String cen, String meshnumber, String venus, int flag){
		SQLiteDatabase db = this.getWritableDatabase();
		String kundaliRow = "SELECT * FROM "+tblName+" where "+firstCol+" = ?";
		
		Cursor kCursor = db.rawQuery(kundaliRow, new String[] { man.trim() });		
		int counter = kCursor.getCount();

		if(flag==0)
			preferences.putString("key_kundali", man);
		else
			preferences.putString("key_kundali", meshnumber);
		
		if(counter==0){
			SQLiteDatabase sdb1 = db;
			ContentValues values = new ContentValues();
			sdb1.beginTransaction();
			try {
			    values.put(firstCol, man);
			    values.put(secondCol, cen);
			    sdb1.insert(tblName, null, values);

			    sdb1.setTransactionSuccessful();
			}
			finally {
			    sdb1.endTransaction();
			}
		}
		
		
		if (kCursor != null && !kCursor.isClosed()) {
		    kCursor.close();
		}
		
		
		// The second lookup runs after the first insert has committed. So if meshnumber equals man
		// and neither has surrounding spaces, the row just inserted is found and counter2 is 1.
		String kundaliRow2 = "SELECT * FROM "+tblName+" where "+firstCol+" = ?";
		Cursor sCursor = db.rawQuery(kundaliRow2, new String[] { meshnumber.trim() });		
		int counter2 = sCursor.getCount();
		if(counter2==0){
			SQLiteDatabase sdb1 = db;
			ContentValues values = new ContentValues();
			sdb1.beginTransaction();
			try {
			    values.put(firstCol, meshnumber);
			    values.put(secondCol, venus);
			    sdb1.insert(tblName, null, values);
			   
			    sdb1.setTransactionSuccessful();
			}
			finally {
			    sdb1.endTransaction();
			}
		}
		
		if (sCursor != null && !sCursor.isClosed()) {
		    sCursor.close();
		}

		
		
		db.close(); 
		return counter + " "+counter2;
		
	}


	//Calendar data
	public void addCalendarEntry(String cal,String type){
		insertRow("calenderdata","caldata","types",cal,type);

	}
	
	/**
	 * Deletes every row whose columnname equals searchcolumn. The value is bound as a parameter,
	 * while the table and column names go straight into the WHERE text.
	 */
	public void deleteRow(String tablename,String columnname,String searchcolumn){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(tablename, columnname + " = ?",
		        new String[] { String.valueOf(searchcolumn) });

		db.close();
	}
	
	/**
	 * Inserts firstname into columnname1 and secondname into columnname2 in a transaction. It
	 * returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	public long insertRowReturnId(String firstname, String secondname, String tablename, String columnname1, String columnname2){
		SQLiteDatabase db = this.getWritableDatabase();
		long id = 0;
		ContentValues values = new ContentValues();

		db.beginTransaction();
		try {
		    values.put(columnname2, secondname);
		    values.put(columnname1, firstname);
		    id = db.insert(tablename, null, values);
		    db.setTransactionSuccessful();
		}
		finally {
		    db.endTransaction();
		    db.close();
		}

		return id;
	}
	
	/**
	 * Reads every row of table with no filter or ORDER BY, copying column 1 into masa and column 2
	 * into vara of a new PanchangInfo per row. An empty table gives an empty list, not null.
	 */
	public List<PanchangInfo> getAllEntries(String table) {
		List<PanchangInfo> panchangList = new ArrayList<PanchangInfo>();	
		String selectQuery = "SELECT * FROM "+table; 
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {	
				do {
					PanchangInfo pda = new PanchangInfo();
					pda.setMasa(cursor.getString(1));
					pda.setVara(cursor.getString(2));
					panchangList.add(pda);			
				}while (cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) {
		    cursor.close();
		}
		db.close();
		return panchangList;
	}
	
	public void addCalendarHindiEntry(String cal,String type){
		insertRow("calenderdataHindi","caldata","types",cal,type);
	}
	
	
	/**
	 * Returns true when at least one row of table has col equal to val; unlike the other lookups,
	 * val is bound untrimmed.
	 */
	public boolean hasRow(String val,String table,String col){
		List<PanchangInfo> panlist = getAllEntries("kundali");
		Collections.reverse(panlist);
		
		String selectQuery = "SELECT * FROM "+table+" where "+col+" = ?"; 
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(val) });
		boolean checkdata = true;
		if (cursor.getCount() <= 0) {
			checkdata = false;
		}			
		cursor.close();		
		return checkdata;
	}	
	

	//Festival
	public void addFestEntry(String description,String types){
		insertRow("festdescription","festddata","festdtypes",description,types);
	}
	
	/**
	 * Writes entry into caldata and the columnName argument into types, so it fits only tables
	 * with the caldata/types layout.
	 */
	public void insertEntry(String tableName, String columnName, String entry) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		db.beginTransaction();
		try {
			values.put("types", columnName);
			values.put("caldata", entry);
			db.insert(tableName, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	
	/**
	 * Returns column 1 of the last row whose col equals the trimmed val, or null when none
	 * matches.
	 */
	public String findDataByColumn(String val,String table,String col) {
		String result = null;
		try{
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM "+table+" where "+col+" = ?"; 
		
		Cursor kCursor = db.rawQuery(selectQuery, new String[] { val.trim() });	
		
			if (kCursor.moveToFirst()) {
				do {
					result = kCursor.getString(1);
					kCursor.getString(2);
				} while (kCursor.moveToNext());	

		}
			if (kCursor != null && !kCursor.isClosed()) {
				kCursor.close();
			}
		db.close();
		}catch(Exception e){
			// on failure the value read so far is returned
		}
		return result;
	}	
	
	
	/**
	 * Filters on the types column, so table must have one: the calendar-style tables, not
	 * festdescription or kundali. Column 1 goes to karana and column 2 to tithi.
	 */
	public List<PanchangInfo> getEntriesByType(String table,String paramType) {
		List<PanchangInfo> panchangList = new ArrayList<PanchangInfo>();	
		String selectQuery = "SELECT * FROM "+table+" where types = ?"; 
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { paramType.trim() });
		if (cursor.moveToFirst()) {	
				do {
					PanchangInfo pda = new PanchangInfo();
					pda.setKarana(cursor.getString(1));
					pda.setTithi(cursor.getString(2));
					panchangList.add(pda);			
				}while (cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) {
		    cursor.close();
		}
		db.close();
		return panchangList;
	}
	
/**
 * Same pattern for the festival tables, filtering on festdtypes with the trimmed type. Column 1
 * (festddata) goes to nakshatra and column 2 (festdtypes) to yoga.
 */
public List<PanchangInfo> getFestEntriesByType(String type,String tableName) {
		
		List<PanchangInfo> panchangList = new ArrayList<PanchangInfo>();	
		String selectQuery = "SELECT * FROM "+tableName+"  where festdtypes = ?"; 
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { type.trim() });
		if (cursor.moveToFirst()) {	
				do {
					PanchangInfo pda = new PanchangInfo();
					pda.setNakshatra(cursor.getString(1));
					pda.setYoga(cursor.getString(2));
					panchangList.add(pda);			
				}while (cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) {
		    cursor.close();
		}
		db.close();
		return panchangList;
	}	


/**
 * Same types filter as getEntriesByType, but the arguments come in (type, tableName) order. Column
 * 1 is copied to sunSign and column 2 to moonSign.
 */
public List<PanchangInfo> getEntriesFromTable(String type,String tableName) {
	
	List<PanchangInfo> panchangList = new ArrayList<PanchangInfo>();	
	String selectQuery = "SELECT * FROM "+tableName+"  where types = ?"; 
	SQLiteDatabase db = this.getWritableDatabase();
	Cursor cursor = db.rawQuery(selectQuery, new String[] { type.trim() });
	if (cursor.moveToFirst()) {	
			do {
				PanchangInfo pda = new PanchangInfo();
				pda.setSunSign(cursor.getString(1));
				pda.setMoonSign(cursor.getString(2));
				panchangList.add(pda);			
			}while (cursor.moveToNext());
	}
	
	if (cursor != null && !cursor.isClosed()) {
	    cursor.close();
	}
	db.close();
	return panchangList;
}	



    /**
     * True when getFestEntriesByType finds at least one row; it runs the full query and builds the
     * list only to check its size.
     */
    public boolean hasFestEntries(String paramType,String tableName){
	    boolean canReturn = true;

	    List<PanchangInfo> panchangInfoList = getFestEntriesByType(paramType, tableName);
	    if(panchangInfoList.size()>0){
	        canReturn = true;
        }
        else{
            canReturn = false;
        }

        return  canReturn;
    }

	
	/**
	 * Runs when astrology.db is first created and again from onUpgrade after the drops. The 24
	 * tables come from one fixed list, so a new table needs its DDL added here and a matching DROP
	 * in onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createCalendarTable);
		db.execSQL(createCalendarHindiTable);
		db.execSQL(createFestTable);
		db.execSQL(createFestHindiTable);
		db.execSQL(createAmvTable);
		db.execSQL(createAmvHindiTable);
		db.execSQL(createPurTable);
		db.execSQL(createPurHindiTable);
		db.execSQL(createPradoshTable);
		db.execSQL(createPradoshHindiTable);
		db.execSQL(createEkadashiTable);
		db.execSQL(createEkadashiHindiTable);
		db.execSQL(createSakrantiTable);
		db.execSQL(createSakrantiHindiTable);
		db.execSQL(createSankashtiTable);
		db.execSQL(createSankashtiHindiTable);
		db.execSQL(createVinayakTable);
		db.execSQL(createVinayakHindiTable);
		db.execSQL(createSatnarayanTable);
		db.execSQL(createSatnarayanHindiTable);
		db.execSQL(createKundaliTable);
		db.execSQL(createKundaliMatchTable);
		db.execSQL(createHindiLyricsTable);
		db.execSQL(createEnglishLyricsTable);
		
	}

	/**
	 * Any version change drops all 24 tables regardless of oldVersion and newVersion, then
	 * rebuilds them empty through onCreate, so every stored row is discarded.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS calenderdata");
		db.execSQL("DROP TABLE IF EXISTS calenderdataHindi");
		db.execSQL("DROP TABLE IF EXISTS festdescription");
		db.execSQL("DROP TABLE IF EXISTS festdescriptionHindi");
		db.execSQL("DROP TABLE IF EXISTS amvtable");
		db.execSQL("DROP TABLE IF EXISTS amvtableHindi");
		db.execSQL("DROP TABLE IF EXISTS purtable");
		db.execSQL("DROP TABLE IF EXISTS purtableHindi");
		db.execSQL("DROP TABLE IF EXISTS pradoshtable");
		db.execSQL("DROP TABLE IF EXISTS pradoshtableHindi");
		db.execSQL("DROP TABLE IF EXISTS ekadashitable");
		db.execSQL("DROP TABLE IF EXISTS ekadashitableHindi");
		db.execSQL("DROP TABLE IF EXISTS sakrantitable");
		db.execSQL("DROP TABLE IF EXISTS sakrantitableHindi");
		db.execSQL("DROP TABLE IF EXISTS sankashtitable");
		db.execSQL("DROP TABLE IF EXISTS sankashtitableHindi");
		db.execSQL("DROP TABLE IF EXISTS vinayaktable");
		db.execSQL("DROP TABLE IF EXISTS vinayaktableHindi");
		db.execSQL("DROP TABLE IF EXISTS satnarayntable");
		db.execSQL("DROP TABLE IF EXISTS satnarayntableHindi");
		db.execSQL("DROP TABLE IF EXISTS kundali");
		db.execSQL("DROP TABLE IF EXISTS kundalimatch");
		db.execSQL("DROP TABLE IF EXISTS hindilyrics");
		db.execSQL("DROP TABLE IF EXISTS englyrics");
		
		onCreate(db);
	}

	
	
	
}
