package com.dt11.minecraft.ipuseraccess.database;

import com.dt11.minecraft.ipuseraccess.IPUserAccess;

/**
 * Column names in the CREATE statement come from the enum's name(), so renaming a constant renames
 * the column. The table name is read from IPUserAccess.statglobal when the object is built.
 */
public class BlacklistUserData {
	
	// DATABASE FIELDS
	public enum BLUserDataFields implements DatabaseEnums {
		NAME,UUID // UPPERCASE, SAME AS THE COLUMN NAMES
	}
	
	
	// DATABASE GETS
	private final String blacklistUserTblName = IPUserAccess.statglobal.blacklistUserTblName;
	// table NAME for lists
	// ID | NAME | UUID
	private final String blacklistUserTblSql = "CREATE TABLE IF NOT EXISTS "+blacklistUserTblName+"(ID INT PRIMARY KEY     NOT NULL,"
			+ " "+BLUserDataFields.NAME.name()+"	         TEXT    NOT NULL,"
			+ " "+BLUserDataFields.UUID.name()+"          TEXT    NOT NULL)";
	/**
	 * With INSERT IGNORE, a row whose ID already exists is skipped silently. Name and uuid are
	 * escaped separately, each inside its own quotes.
	 */
	public final String blacklistUserTblInsert(int id, String name, String uuid) {
		return "INSERT IGNORE INTO "+blacklistUserTblName+" (ID, NAME, UUID) "
	            + "VALUES ("+id+", '"+escapeSql(name)+"', '"+escapeSql(uuid)+"')";
	}
	public final String getBlacklistUserTblSql() {
		return blacklistUserTblSql;
	}
	// escapes a value for use inside a quoted SQL string literal
	private static String escapeSql(String value) {
		// Doubles backslashes and single quotes, e.g. O'Br\n becomes O''Br\\n.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}
}
