/*
 * Describes the SQLite table for application activity logs through an enum in which each constant
 * names one column with its SQL type and constraints. Static helpers turn the constants into
 * CREATE TABLE and DROP TABLE statements and log each statement before returning it. Each
 * constant's ordinal doubles as its column index, so the declaration order of the constants fixes
 * the column order of the created table. Two public static ints that are not final sit beside the
 * enum.
 */
package io.tangerine.beaconreceiver.android.sdk.db;


import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import app.util.CommonUtils;

	public class ApplicationActivityLogDao {
		public static enum TableSchema {
	        _ID ("_id","INTEGER", "PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE"),
	        EventData("eventData","TEXT",""),
	        LatDevice("latDevice","REAL", ""),
	        LongDevice("longDevice","REAL", ""),
	        Status("status","INTEGER", ""),
	        TsDevice("tsDevice","TEXT","");
	        public final String columnName;
	        public final String columnDataType;
	        public final String columnConstraints;
	        private static final String tableName = "application_activity_logs";

	        private TableSchema(String columnName, String columnDataType, String columnConstraints) {
	            this.columnName = columnName;
	            this.columnDataType = columnDataType;
	            this.columnConstraints = columnConstraints;
	        }

	        /**
	         * Each column is appended as 'name' TYPE CONSTRAINTS followed by a comma, so an empty
	         * constraint leaves a trailing space, as in 'eventData' TEXT ,; the last comma is cut
	         * off before the closing parenthesis.
	         */
	        public static String getCreateTableQuery() {
	            StringBuilder sql = new StringBuilder();
	            sql.append(" CREATE TABLE IF NOT EXISTS '").append(getTableName()).append("'");
	            sql.append(" (");
	            for (TableSchema field : TableSchema.values()) {
	                sql.append("'");
	                CommonUtils.appendThree(sql, field.columnName, "'", " ");
	                sql.append(field.columnDataType).append(" ").append(field.columnConstraints).append(",");
	            }
	            sql.setLength(Math.max(sql.length()-1, 0));
	            sql.append(")");
	            TGRLog.i("getCreateTableQuery()", sql.toString());
	            return sql.toString();
	        }
	        public static String getDeleteTableQuery() {
	            StringBuilder sql = CommonUtils.newBuilderOfThree(" DROP TABLE '", getTableName(), "'");
	            TGRLog.i("getDeleteTableQuery()", sql.toString());
	            return sql.toString();
	        }
	        /**
	         * Returns the ordinal, which matches the column's position in the CREATE TABLE
	         * statement; for example, LatDevice gives 2. Reordering the constants changes these
	         * indices.
	         */
	        public int getColumnIndex(){
	            return this.ordinal();
	        }
	        public static String getTableName() {
	            return tableName;
	        }
	    }
		public static int DATA_FETCH_LIMIT = 1000;
		public static int DATA_SEND_MINIMUM_COUNT = 10;
	}
