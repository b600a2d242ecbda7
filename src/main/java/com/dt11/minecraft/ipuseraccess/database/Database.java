package com.dt11.minecraft.ipuseraccess.database;

import com.dt11.minecraft.ipuseraccess.Globals;
import com.dt11.minecraft.ipuseraccess.IPUserAccess;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared access point to the MySQL storage. Every call opens its own connection from the
 * settings in IPUserAccess.statglobal, so a reload with new db settings takes effect at once.
 * Table and column names come from the callers; values are passed as parameters.
 */
public class Database {
	
	private static Database _instance = null;
	
	// Prevent creation of another instance of class
	protected Database() {
		
	}
	
	public static Database getInstance() {
		if (_instance == null)
			_instance = new Database();
		return _instance;
	}
	
	// opens a connection to the database; the caller closes it
	public Connection sqlConnectDB(String dbName) throws SQLException {
		Globals globals = IPUserAccess.statglobal;
		return DriverManager.getConnection(globals.conString + dbName, globals.username, globals.password);
	}
	
	/**
	 * Both run the SQL text as given, with no parameters bound.
	 */
	public void sqlCreateTable(String dbName, String sql) {
		sqlUpdate(dbName, sql);
	}
	
	public void sqlInsert(String dbName, String sql) {
		sqlUpdate(dbName, sql);
	}
	
	/**
	 * True when no row of the table holds the value in the field's column, false when one does.
	 */
	public boolean sqlValidateEntry(String dbName, String table, DatabaseEnums field, String value) {
		// Only the value is bound; the table and the field's toString() go into the text, so they
		// must be valid names.
		return sqlQuery(dbName, "SELECT ID FROM " + table + " WHERE " + field.toString() + " = ?", value).isEmpty();
	}
	
	// the next free ID of the table: 1 for an empty table
	public int sqlIncrementIndex(String dbName, String table) {
		// COALESCE turns an empty table's NULL into 0, so the first ID is 1. IDs 2 and 3 give 4,
		// and a deleted ID below the highest is never reused.
		return ((Number) sqlQuery(dbName, "SELECT COALESCE(MAX(ID), 0) + 1 AS ID FROM " + table).get(0).get("ID")).intValue();
	}
	
	// the ID of the row that holds the value in the field's column, or -1 when none does
	public int sqlGetIndex(String dbName, String table, DatabaseEnums field, String value) {
		List<Map<String, Object>> rows = sqlQuery(dbName, "SELECT ID FROM " + table + " WHERE " + field.toString() + " = ?", value);
		// With several matching rows, the first one returned wins.
		return rows.isEmpty() ? -1 : ((Number) rows.get(0).get("ID")).intValue();
	}
	
	public void sqlDelete(String dbName, String table, int id) {
		sqlUpdate(dbName, "DELETE FROM " + table + " WHERE ID = ?", id);
	}
	
	// the query's first column, one String a row
	public List<String> sqlGenericSelect(String dbName, String sql) {
		List<String> result = new ArrayList<>();
		for (Map<String, Object> row : sqlQuery(dbName, sql))
			result.add(String.valueOf(row.values().iterator().next()));
		return result;
	}
	
	// every row as a map from column name (ID, NAME, UUID) to value
	public List<Map<String, Object>> sqlSelectAllRecords(String dbName, String table) {
		return sqlQuery(dbName, "SELECT * FROM " + table);
	}
	
	private void sqlUpdate(String dbName, String sql, Object... values) {
		try (Connection c = sqlConnectDB(dbName); PreparedStatement statement = prepare(c, sql, values)) {
			statement.executeUpdate();
		} catch (SQLException e) {
			// SQL failures come out unchecked, and the connection is already closed by then.
			throw new IllegalStateException(e);
		}
	}
	
	private List<Map<String, Object>> sqlQuery(String dbName, String sql, Object... values) {
		List<Map<String, Object>> rows = new ArrayList<>();
		try (Connection c = sqlConnectDB(dbName); PreparedStatement statement = prepare(c, sql, values);
				ResultSet resultSet = statement.executeQuery()) {
			ResultSetMetaData columns = resultSet.getMetaData();
			while (resultSet.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= columns.getColumnCount(); i++)
					row.put(columns.getColumnLabel(i), resultSet.getObject(i));
				rows.add(row);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}
	
	private static PreparedStatement prepare(Connection c, String sql, Object... values) throws SQLException {
		PreparedStatement statement = c.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			statement.setObject(i + 1, values[i]);
		return statement;
	}
}
