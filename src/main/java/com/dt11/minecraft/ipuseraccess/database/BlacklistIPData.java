package com.dt11.minecraft.ipuseraccess.database;

import com.dt11.minecraft.ipuseraccess.IPUserAccess;

/**
 * Column names in the CREATE statement come from the enum's name(), so renaming a constant renames
 * the column. The table name is read from IPUserAccess.statglobal when the object is built.
 */
public class BlacklistIPData {
	
	// DATABASE FIELDS
	public enum BLIPDataFields implements DatabaseEnums {
		IP // UPPERCASE, SAME AS THE COLUMN NAME
	}
	
	// DATABASE GETS
	private final String blacklistIPTblName = IPUserAccess.statglobal.blacklistIPTblName;
	// table IP for lists
	// ID | IP
	private final String blacklistIPTblSql = "CREATE TABLE IF NOT EXISTS "+blacklistIPTblName+"(ID INT PRIMARY KEY     NOT NULL,"
			+ " "+BLIPDataFields.IP.name()+"	         TEXT    NOT NULL)";
	/**
	 * With INSERT IGNORE, a row whose ID already exists is skipped silently rather than raising an
	 * error.
	 */
	public final String blacklistIPTblInsert(int id, String ip) {
		return "INSERT IGNORE INTO "+blacklistIPTblName+" (ID, IP) "
	            + "VALUES ("+id+", '"+escapeSql(ip)+"')";
	}
	public final String getBlacklistIPTblSql() {
		return blacklistIPTblSql;
	}
	// escapes a value for use inside a quoted SQL string literal
	private static String escapeSql(String value) {
		// Doubles backslashes and single quotes, e.g. O'Br\n becomes O''Br\\n.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}
}
