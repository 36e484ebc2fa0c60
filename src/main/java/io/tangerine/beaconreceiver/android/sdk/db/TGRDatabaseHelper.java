/*
 * Stores beacon receiver state in one SQLite file through three tables. The store_events table
 * holds one row per site and floor, whose type goes 1, 2 or 3 as the enter, stay and leave methods
 * run. The action_logs table is keyed by beacon and action, and its created time drives the
 * cooldown check. The application activity log table's schema comes from
 * ApplicationActivityLogDao.TableSchema. Every read and write goes through getDataBase, which
 * lazily opens and caches one writable handle. The two enum tables get their column lists and
 * CREATE statements from enum declaration order.
 */
package io.tangerine.beaconreceiver.android.sdk.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import io.tangerine.beaconreceiver.android.sdk.application.TGRSystemInfo;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TGRDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on next open, so
     * a matching case must be added there.
     */
    private static final int    VERSION = 4;
    private static final String DB_NAME = "TGRDb";
    /**
     * Column names in StoreEventField declaration order, filled once by the static block and
     * passed as the projection in getStoreEvent.
     */
    private        static String[] storeEventFields;
    private static final String STORE_EVENT_TABLE_NAME = "store_events";

    /**
     * Same as storeEventFields but for ActionLogField, used as the projection in getActionLog.
     */
    private static String[] actionLogFields;
    private static final String ACTION_LOG_TABLE_NAME = "action_logs";

    /**
     * Cached handle shared by all methods; replaced only when null or closed.
     */
    private SQLiteDatabase database;

    /**
     * Constant names are the column names and fieldDef is the SQLite type written after them in
     * CREATE TABLE. onUpgrade has no step for this table, so a new constant only reaches databases
     * created afresh.
     */
    public enum StoreEventField {
        name("text"), beacon_id("integer"), site_id("integer"), floor_id("integer"), type("integer"), created("real"), modified("real");

        private String fieldDef;

        StoreEventField(String fieldDef) {
            this.fieldDef = fieldDef;
        }
    }

    /**
     * processLocalActionLog never puts action_type, so rows it writes carry no value in that
     * column.
     */
    public enum ActionLogField {
        action_id("integer"), action_type("integer"), distance("integer"), beacon_id("integer"), created("real");

        private String fieldDef;

        ActionLogField(String fieldDef) {
            this.fieldDef = fieldDef;
        }
    }

    static {
        // Runs at class load, before any instance exists, so both projection arrays are ready for
        // the first query.
        StoreEventField[] values = StoreEventField.values();
        storeEventFields = new String[values.length];
        for (int i = 0; i < storeEventFields.length; i++) {
            StoreEventField storeEventField = values[i];
            storeEventFields[i] = storeEventField.toString();
        }

        ActionLogField[] actionLogFieldArray = ActionLogField.values();
        actionLogFields = new String[actionLogFieldArray.length];
        for (int i = 0; i < actionLogFields.length; i++) {
            ActionLogField actionLogField = actionLogFieldArray[i];
            actionLogFields[i] = actionLogField.toString();
        }
    }

    /**
     * Synchronized so concurrent callers share one open handle; the first getWritableDatabase call
     * is where onCreate or onUpgrade runs.
     */
    private synchronized SQLiteDatabase getDataBase() {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
        return database;
    }

    public TGRDatabaseHelper(Context context) {
        // No CursorFactory is passed, so default cursors are used.
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each of the two enum tables uses IF NOT EXISTS, so running this against a database that
        // already has them does not fail.
        createActionLogTable(db);
        createStoreEventTable(db);
        createApplicationLogTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overridden so a newer file opened by an older build is kept as is; the SQLiteOpenHelper
        // default throws on downgrade.
        TGRLog.v("TGRBookDatabaseHelper", "onDowngrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TGRLog.v("TGRBookDatabaseHelper", "onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
        // Each case runs one step and breaks, so exactly one step runs per upgrade. From 2, the
        // application log table is dropped and recreated, discarding its rows. From 3, only the
        // TsDevice column is added.
        switch (oldVersion) {
            case 1://ApplicationActivityLogテーブル追加
                createApplicationLogTable(db);
                break;
            case 2:
                deleteApplicationLogTable(db);
                createApplicationLogTable(db);
                break;
            case 3:
                alterApplicationLogTable(db);
                break;

        }
    }

    private void createActionLogTable(SQLiteDatabase db) {
        // Trace: " CREATE TABLE IF NOT EXISTS action_logs (  action_id integer, action_type
        // integer, distance integer, beacon_id integer, created real );". The first field gets no
        // comma, and there is no key, so pair uniqueness rests on processLocalActionLog looking up
        // before writing.
        String query =" CREATE TABLE IF NOT EXISTS " + ACTION_LOG_TABLE_NAME + " ( ";
        boolean firstField = true;
        for (ActionLogField field : ActionLogField.values()) {
            if (!firstField) {
                query = query + ",";
            } else {
                firstField = false;
            }
            query = new StringBuilder().append(query).append(" ").append(field.name())
                    .append(" ").append(field.fieldDef).toString();
        }
        query += " );";
        db.execSQL(query);
    }

    private void createStoreEventTable(SQLiteDatabase db) {
        // Builds the same shape of statement for store_events. Nothing here stops two rows for one
        // site and floor: the update methods would change both, while getStoreEvent returns only
        // the first.
        String query =" CREATE TABLE IF NOT EXISTS " + STORE_EVENT_TABLE_NAME + " ( ";
        boolean firstField = true;
        for (StoreEventField field : StoreEventField.values()) {
            if (!firstField) {
                query = query + ",";
            } else {
                firstField = false;
            }
            query = new StringBuilder().append(query).append(" ").append(field.name())
                    .append(" ").append(field.fieldDef).toString();
        }
        query += " );";
        db.execSQL(query);
    }

    private void createApplicationLogTable(SQLiteDatabase db) {
        try {
            // SQLException is logged and swallowed, so onCreate and onUpgrade carry on even if
            // this statement fails.
            db.execSQL(ApplicationActivityLogDao.TableSchema.getCreateTableQuery());
        } catch (SQLException sqle) {
            TGRLog.printStackTrace(sqle);
        }
    }

    private void deleteApplicationLogTable(SQLiteDatabase db) {
        try {
            // Also swallows SQLException, so createApplicationLogTable still runs after a failed
            // drop.
            db.execSQL(ApplicationActivityLogDao.TableSchema.getDeleteTableQuery());
        } catch (SQLException sqle) {
            TGRLog.printStackTrace(sqle);
        }
    }

    private void alterApplicationLogTable(SQLiteDatabase db) {
        try {
            String tableName = ApplicationActivityLogDao.TableSchema.getTableName();
            ApplicationActivityLogDao.TableSchema newColumn = ApplicationActivityLogDao.TableSchema.TsDevice;
            // The default is a literal captured once at upgrade time, so every existing row gets
            // that same moment as its TsDevice.
            String query = "ALTER TABLE " + tableName + " ADD COLUMN " + newColumn.columnName + " " + newColumn.columnDataType
                    + " DEFAULT '" + TGRSystemInfo.getNowTimestampTokyo() + "'";
            db.execSQL(query);
        } catch (SQLException sqle) {
            TGRLog.printStackTrace(sqle);
        }
    }

    /**
     * Writes type 1 with no lookup first; callers that may already have a row should use
     * updateStoreEventDataForEnter instead.
     */
    public void saveStoreEventDataForFirstTimeEnter(BeaconAreaEvent beaconAreaEvent, long siteId, long floorId) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(StoreEventField.site_id.toString(), siteId);
        contentValues.put(StoreEventField.floor_id.toString(), floorId);
        contentValues.put(StoreEventField.beacon_id.toString(), beaconAreaEvent.getBeaconId());

        // created and modified share one reading, so they are equal on a freshly inserted row.
        long now = Calendar.getInstance().getTimeInMillis();
        contentValues.put(StoreEventField.created.toString(), now);
        contentValues.put(StoreEventField.modified.toString(), now);
        contentValues.put(StoreEventField.type.toString(), 1);

        // A new formatter per call, since SimpleDateFormat is not safe to share across threads. It
        // formats the same instant as created, in the device's default time zone.
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
        contentValues.put(StoreEventField.name.toString(), dateFormat.format(now));

        // The row id or -1 from insert is discarded.
        getDataBase().insert(STORE_EVENT_TABLE_NAME, null, contentValues);
    }

    public StoreEventData getStoreEvent(long siteId, long floorId) {
        Cursor cursor = null;
        StoreEventData ret = null;
        try {
            // Ids go in as bound arguments. With no ORDER BY, which of several matching rows comes
            // first is not defined.
            cursor = getDataBase().query(STORE_EVENT_TABLE_NAME, storeEventFields, StoreEventField.site_id + "=? and " + StoreEventField.floor_id + "=?  ",
                    new String[]{String.valueOf(siteId), String.valueOf(floorId)},
                    null, null, null);
            // Returns null when no row matches.
            if (cursor.moveToNext()) {
                int indexName = cursor.getColumnIndex(StoreEventField.name.toString());
                int indexBeaconId = cursor.getColumnIndex(StoreEventField.beacon_id.toString());
                int indexSiteId = cursor.getColumnIndex(StoreEventField.site_id.toString());
                int indexFloorId = cursor.getColumnIndex(StoreEventField.floor_id.toString());
                int indexType = cursor.getColumnIndex(StoreEventField.type.toString());
                int indexCreated = cursor.getColumnIndex(StoreEventField.created.toString());
                int indexModified = cursor.getColumnIndex(StoreEventField.modified.toString());

                ret = new StoreEventData();
                ret.setName(cursor.getString(indexName));
                ret.setBeaconId(cursor.getLong(indexBeaconId));
                ret.setSiteId(cursor.getLong(indexSiteId));
                ret.setFloorId(cursor.getLong(indexFloorId));
                // Type is read as short; this class writes only 1, 2 or 3.
                ret.setType(cursor.getShort(indexType));
                // created and modified hold epoch milliseconds stored as integers in a real
                // column, and getLong reads them back exactly.
                ret.setCreated(cursor.getLong(indexCreated));
                ret.setModified(cursor.getLong(indexModified));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Type 2 marks a stay. beacon_id and modified change, but created and name keep the
     * first-enter values. Rows are matched by the given data's site and floor, not by its beacon.
     */
    public void updateStoreEventDataForStay(StoreEventData storeEventData, BeaconAreaEvent beaconAreaEvent) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(StoreEventField.type.toString(), 2);
        contentValues.put(StoreEventField.beacon_id.toString(), beaconAreaEvent.getBeaconId());

        long now = Calendar.getInstance().getTimeInMillis();
        contentValues.put(StoreEventField.modified.toString(), now);

        // The where arguments are the ids as decimal text, for example siteId 12 becomes "12".
        getDataBase().update(STORE_EVENT_TABLE_NAME, contentValues, new StringBuilder().append(StoreEventField.site_id).append("=? and ").append(StoreEventField.floor_id).append("=?").toString(),
                new String[]{new StringBuilder().append("").append(storeEventData.getSiteId()).toString(), new StringBuilder().append("").append(storeEventData.getFloorId()).toString()});


    }

    /**
     * Sets type back to 1 on a repeat entry. Like the stay update, it leaves created and name
     * untouched.
     */
    public void updateStoreEventDataForEnter(StoreEventData storeEventData, BeaconAreaEvent beaconAreaEvent) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(StoreEventField.type.toString(), 1);
        contentValues.put(StoreEventField.beacon_id.toString(), beaconAreaEvent.getBeaconId());

        long now = Calendar.getInstance().getTimeInMillis();
        contentValues.put(StoreEventField.modified.toString(), now);

        getDataBase().update(STORE_EVENT_TABLE_NAME, contentValues, new StringBuilder().append(StoreEventField.site_id).append("=? and ").append(StoreEventField.floor_id).append("=?").toString(),
                new String[]{new StringBuilder().append("").append(storeEventData.getSiteId()).toString(), new StringBuilder().append("").append(storeEventData.getFloorId()).toString()});

    }

    /**
     * Type 3 marks a leave. beacon_id is not touched, so the row keeps the last beacon seen.
     */
    public void updateStoreEventDataForLeave(long siteId, long floorId) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(StoreEventField.type.toString(), 3);

        long now = Calendar.getInstance().getTimeInMillis();
        contentValues.put(StoreEventField.modified.toString(), now);

        getDataBase().update(STORE_EVENT_TABLE_NAME, contentValues, new StringBuilder().append(StoreEventField.site_id).append("=? and ").append(StoreEventField.floor_id).append("=?").toString(),
                new String[]{new StringBuilder().append(siteId).append("").toString(), new StringBuilder().append(floorId).append("").toString()});

    }

    public void processLocalActionLog(BeaconAreaEvent beaconEvent, BeaconActionDetail beaconActionDetail) {
        // An action id of -1 means none is set, so the id from getLjActionID is used;
        // isOverEnoughTimeToDoAction picks the id the same way so both see the same row.
        long actionId = beaconActionDetail.getActionId();
        if (actionId == -1) {
            actionId = beaconActionDetail.getLjActionID();
        }

        long beaconId = beaconEvent.getBeaconId();
        ActionLogData actionLog = getActionLog(beaconId, actionId);

        // created is overwritten with now on every run, so it holds the time the action last
        // fired; the cooldown check measures from it.
        long now = Calendar.getInstance().getTimeInMillis();

        final ContentValues contentValues = new ContentValues();
        contentValues.put(ActionLogField.action_id.toString(), actionId);
        // Stores the ordinal of getTo(), so reordering that enum changes what stored distances
        // mean.
        contentValues.put(ActionLogField.distance.toString(), beaconEvent.getTo().ordinal());
        contentValues.put(ActionLogField.beacon_id.toString(), beaconId);
        contentValues.put(ActionLogField.created.toString(), now);

        // Inserts when getActionLog found no row for this beacon and action, otherwise overwrites
        // that row.
        if (actionLog == null) {
            //insert
            getDataBase().insert(ACTION_LOG_TABLE_NAME, null, contentValues);

        } else {
            //update
            getDataBase().update(ACTION_LOG_TABLE_NAME, contentValues, ActionLogField.beacon_id + "=? and " + ActionLogField.action_id + "=?",
                    new String[]{"" + beaconId, "" + actionId});
        }
    }

    public ActionLogData getActionLog(long beacon_id, long action_id) {
        Cursor cursor = null;
        ActionLogData ret = null;
        try {
            // Returns only the first match, or null when there is none.
            cursor = getDataBase().query(ACTION_LOG_TABLE_NAME, actionLogFields, ActionLogField.beacon_id + "=? and " + ActionLogField.action_id + "=?  ",
                    new String[]{String.valueOf(beacon_id), String.valueOf(action_id)}, null, null, null);
            if (cursor.moveToNext()) {

                int indexActionId = cursor.getColumnIndex(ActionLogField.action_id.toString());
                int indexActionType = cursor.getColumnIndex(ActionLogField.action_type.toString());
                int indexDistance = cursor.getColumnIndex(ActionLogField.distance.toString());
                int indexBeaconId = cursor.getColumnIndex(ActionLogField.beacon_id.toString());
                int indexCreated = cursor.getColumnIndex(ActionLogField.created.toString());

                // Argument order is action id, action type, distance, beacon id, created.
                ret = new ActionLogData(cursor.getLong(indexActionId),
                        cursor.getShort(indexActionType),
                        cursor.getShort(indexDistance),
                        cursor.getLong(indexBeaconId),
                        cursor.getLong(indexCreated));


            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Returns true when there is no log for the pair, or when at least cooldownSecond whole
     * seconds have passed since its created time.
     */
    public boolean isOverEnoughTimeToDoAction(BeaconAreaEvent beaconEvent, BeaconActionDetail beaconActionDetail, long cooldownSecond) {
        long actionId = beaconActionDetail.getActionId();
        if (actionId == -1) {
            actionId = beaconActionDetail.getLjActionID();
        }

        long beaconId = beaconEvent.getBeaconId();
        ActionLogData actionLog = getActionLog(beaconId, actionId);
        if (actionLog == null) {
            return true;
        }
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long actionTime = actionLog.getCreated();
        // Integer division truncates: created 10000 and now 39999 give 29, so a cooldown of 30
        // returns false; at 40000 it gives 30 and returns true. If the clock moved back past
        // created, the interval is negative and the result stays false until it catches up.
        long interval = (currentTime - actionTime) / 1000;

        if (interval < cooldownSecond) {
            return false;
        }
        return true;
    }

    /**
     * Returns the new row id, or -1 either when insert itself reports failure or when any
     * exception is caught here.
     */
    public long insertApplicationLog(String eventData, double latDevice, double longDevice, int status, String tsDevice) {
        try {

            ContentValues values = new ContentValues();
            values.put(ApplicationActivityLogDao.TableSchema.EventData.columnName, eventData);
            values.put(ApplicationActivityLogDao.TableSchema.LatDevice.columnName, latDevice);
            values.put(ApplicationActivityLogDao.TableSchema.LongDevice.columnName, longDevice);
            values.put(ApplicationActivityLogDao.TableSchema.Status.columnName, status);
            values.put(ApplicationActivityLogDao.TableSchema.TsDevice.columnName, tsDevice);
            return getDataBase().insert(ApplicationActivityLogDao.TableSchema.getTableName(), null, values);
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return -1;
    }

    public enum Order {ASC, DESC}

    public ArrayList<ApplicationActivityLogData> getApplicationActivityLog() {
        final ArrayList<ApplicationActivityLogData> queryResults = new ArrayList<>();
        Cursor cursor = null;
        // Oldest rows come first by _ID, capped at ApplicationActivityLogDao.DATA_FETCH_LIMIT.
        final StringBuilder query = new StringBuilder("SELECT * FROM ")
                .append(ApplicationActivityLogDao.TableSchema.getTableName()).append(" ORDER BY ")
                .append(ApplicationActivityLogDao.TableSchema._ID.columnName).append(" LIMIT ")
                .append(ApplicationActivityLogDao.DATA_FETCH_LIMIT).append(" ;");

        try {
            cursor = getDataBase().rawQuery(query.toString(), new String[]{});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        final ApplicationActivityLogData activityLogData = new ApplicationActivityLogData();
                        // Values are read at the positions TableSchema gives, not looked up by
                        // name on the cursor, so SELECT * column order must match those indexes.
                        activityLogData.set_id(cursor.getLong(ApplicationActivityLogDao.TableSchema._ID.getColumnIndex()));
                        activityLogData.setEventData(cursor.getString(ApplicationActivityLogDao.TableSchema.EventData.getColumnIndex()));
                        activityLogData.setLatDevice(cursor.getDouble(ApplicationActivityLogDao.TableSchema.LatDevice.getColumnIndex()));
                        activityLogData.setLongDevice(cursor.getDouble(ApplicationActivityLogDao.TableSchema.LongDevice.getColumnIndex()));
                        activityLogData.setStatus(cursor.getInt(ApplicationActivityLogDao.TableSchema.Status.getColumnIndex()));
                        activityLogData.setTsDevice(cursor.getString(ApplicationActivityLogDao.TableSchema.TsDevice.getColumnIndex()));
                        // An empty table yields an empty list, never null.
                        queryResults.add(activityLogData);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return queryResults;
    }

    public int getApplicationActivityLogCount() {
        Cursor cursor = null;
        int resultCount = 0;
        String query = new StringBuilder("SELECT count(*) FROM ")
                .append(ApplicationActivityLogDao.TableSchema.getTableName())
                .append(" ;").toString();

        try {
            // count(*) yields exactly one row, so the loop runs once; 0 is returned only if no row
            // comes back.
            cursor = getDataBase().rawQuery(query, new String[]{});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        resultCount = cursor.getInt(0);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultCount;
    }

    /**
     * _ids is placed directly inside IN (...), so it must be a comma-separated list of ids, such
     * as "3,4,7". Null or empty does nothing, and failures are logged rather than thrown.
     */
    public void deleteAppActivityLog(String _ids) {
        try {
            if (!TextUtils.isEmpty(_ids)) {
                String query = "DELETE FROM " + ApplicationActivityLogDao.TableSchema.getTableName()
                        + " WHERE " + ApplicationActivityLogDao.TableSchema._ID.columnName + " IN (" + _ids + ");";
                TGRLog.i("DB HELPER","DELETE QUERY :: "+query);
                getDataBase().execSQL(query);
            }
        } catch (Exception ex) {
            TGRLog.printStackTrace(ex);
        }
    }

    @Override
    public void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
