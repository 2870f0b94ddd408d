/*
 * Keeps a prebuilt SQLite file that ships in the app's assets and runs all reads and writes
 * against it. On construction the helper checks whether a copy already opens in the app's
 * databases folder; if not, it lets SQLiteOpenHelper create an empty file and overwrites it byte
 * for byte with the asset. After that, every table method shares the single handle myDataBase,
 * reopening it with openOrCreateDatabase whenever it is null or closed, so callers need not call
 * openDataBase first. Vehicle identification, status, trouble code and session rows are mapped to
 * and from bean objects through ContentValues and cursors. Trouble-cause tables are created and
 * filled from SQL text the caller supplies. Most failures are logged and turned into 0, null or an
 * empty list rather than thrown.
 */
package com.jalretra.uci.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.jalretra.uci.android.beans.TroubleCauseInfoBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.beans.VehicleStatusBean;
import com.jalretra.uci.android.beans.VehicleTroubleCodesBean;
import com.brivetia.crashlog.AndroidLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper mainly so that getReadableDatabase creates the target file and folder
 * before the copy; the schema itself comes from the asset, which is why onCreate and onUpgrade do
 * nothing.
 */
public class DBHelper extends SQLiteOpenHelper
{
	/**
	 * Log tag used by the trouble-cause methods; the other methods log under literal tags instead.
	 */
	private static final String TAG = "JalreTraUciDBHelper";

	// Location of the application's databases folder
	private static String DB_PATH = "/data/data/com.jalretra.uci.android/databases/";

	/**
	 * File name inside the databases folder. It is passed to super, to the path checks and to
	 * every openOrCreateDatabase call, so all of these open paths reach the same file.
	 */
	private static String DB_NAME = "jalretra_uci_database.sqlite";
	/**
	 * Asset read by copyDataBase. It holds the same text as DB_NAME but is kept separate, so the
	 * packaged file and the installed file could be named differently.
	 */
	private static String ASSET_DB_NAME = "jalretra_uci_database.sqlite";

	/**
	 * The one handle shared by the transaction helpers, getStatement and all table methods; it is
	 * null until something first opens it.
	 */
	private SQLiteDatabase myDataBase;
	/**
	 * Kept for the asset manager in copyDataBase and for openOrCreateDatabase in the table
	 * methods.
	 */
	private final Context myContext;

	// ====================== VECHILE IDENTIFICATION FIELDS ========================================================================
	private static final String TABLE_VEHICLE_IDENTIFICATION = "vehicle_identification";

	/**
	 * Key column used in every update and delete WHERE clause, in the descending sort of
	 * getLastRecordId_VechilceIdentification, and read back into each bean's set_id; all four
	 * vehicle tables use this same column name.
	 */
	private String FIELD_ID = "_id";
	private String FIELD_VIN_NUMBER = "vin_number";
	private String FIELD_BT_MAC_ADD = "bt_mac_add";
	/**
	 * Also used as the year column of the session table, as are FIELD_MAKE and FIELD_MODEL, so
	 * those column names must match in both tables.
	 */
	private String FIELD_YEAR = "year";
	private String FIELD_MAKE = "make";
	private String FIELD_MODEL = "model";
	/**
	 * Written and read in both the identification and the session tables, always read back with
	 * getFloat.
	 */
	private String FIELD_ENGINE_SIZE = "engine_size";
	private String FIELD_VEHICLE_NAME = "vehicle_name";
	private String FIELD_MODEL_YEAR_ID = "model_year_id";
	private String FIELD_VEHICLE_TRIM = "vehicle_trim";
	private String FIELD_VEHICLE_TRANSMISSION = "vehicle_transmission";
	private String FIELD_ENGINE_VIN_IDENTIFICATION = "engine_vin_identification";
	private String FIELD_ENGINE_CODE = "engine_code";
	private String FIELD_POWER_TRAIN_QUALIFIER = "power_train_qualifier";
		
	// ===================== VECHICLE STATUS FIELDS =================================================================================
	private static final String TABLE_VEHICLE_STATUS = "vehicle_status";
	
	/**
	 * Stored and returned as text; this class never splits or parses it.
	 */
	private String FIELD_PRE_TROUBLE_CODES = "pre_trouble_codes";
	/**
	 * Read back with getInt, so the bean holds it as an int.
	 */
	private String FIELD_MIL_STATUS = "mil_status";
	/**
	 * Read back with getLong, unlike the trouble-code date, which uses FIELD_DATE.
	 */
	private String FIELD_LAST_SCAN_DATE = "last_scan_date";
	

	// ==================== VECHICLE TROUBLE CODES FIELDS ===================================================================================
	private static final String TABLE_VEHICLE_TROUBLE_CODES = "vehicle_trouble_codes";
	
	/**
	 * Shared by the trouble codes table and the session table; like the other text fields, it is
	 * stored as one string.
	 */
	private String FIELD_TROUBLE_CODES = "trouble_codes";
	private String FIELD_USER = "user";
	private String FIELD_MACHINE_ID = "machine_id";
	/**
	 * Used as the date column in both the session and the trouble codes tables, and read back as a
	 * long in each.
	 */
	private String FIELD_DATE = "date";
	private String FIELD_LOCATION = "location";

	// ==================== VECHICLE SESSION INFO FIELDS =====================================================================================
	private static final String TABLE_VEHICLE_SESSION_INFO = "vehicle_session_info";

	private String FIELD_GAUGE_COOLANT_TEMP = "gauge_coolant_temp";
	private String FIELD_GAUGE_RPM = "gauge_rpm";
	private String FIELD_GAUGE_SPEED = "gauge_speed";
	private String FIELD_GAUGE_THROTTLE_POS = "gauge_throttle_pos";
	private String FIELD_GAUGE_OXYGEN_SEN = "gauge_oxygen_sen";
	private String FIELD_GAUGE_INTAKE_TEMP = "gauge_intake_temp";
	private String FIELD_GAUGE_MASS_AIR_FLOW = "gauge_mass_air_flow";
	private String FIELD_GAUGE_SHORT_TERM_FUEL_TRIM = "gauge_short_term_fuel_trim";
	private String FIELD_GAUGE_LONG_TERM_FUEL_TRIM = "gauge_long_term_fuel_trim";
	/**
	 * The column text reads "guage_engine_load", not "gauge"; the string, not the constant's name,
	 * must match the column in the packaged file.
	 */
	private String FIELD_GAUGE_ENGINE_LOAD = "guage_engine_load";
	private String FIELD_GAUGE_TIMING_ADVANCE = "gauge_timing_advance";
	private String FIELD_GAUGE_PCODE_INFO = "gauge_pcode_info";
	private String FIELD_GAUGE_FREEZE_FRAME_INFO = "gauge_freeze_frame_info";
	private String FIELD_GAUGE_TIME_RUN_MIL = "gauge_time_run_mil";
	private String FIELD_GAUGE_RUN_TIME_SINCE_ENGINE_START = "gauge_run_time_since_engine_start";
	private String FIELD_GAUGE_MILES_DRIVEN_SINCE_CODE = "gauge_miles_driven_since_code";
	private String FIELD_GAUGE_CLEAR_CODE = "gauge_clear_code";
	private String FIELD_AUTOZONE_USAGE = "autozone_usage";
	/**
	 * Stored and read back as a string, unlike the gauge columns around it, which are read as
	 * ints.
	 */
	private String FIELD_DEVICE_ID = "device_id";
	private String FIELD_DEVICE_TYPE = "device_type";
	

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DBHelper(Context context)
	{
		// Passes version 1 with no cursor factory; because onUpgrade is empty, a higher version
		// number here would change no tables.
		super(context, DB_NAME, null, 1);
		// Must be set before createDataBase runs, because copyDataBase reads the asset through
		// this context.
		this.myContext = context;
		// Replaces the hard-coded default with the folder the platform actually uses for this
		// file. The field is static, so every instance sees the last value assigned. It must be
		// set before createDataBase, since both checkDataBase and copyDataBase build their paths
		// from it.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

		// create database / copy database etc
		createDataBase();
	}

	/**
	 * Creates a empty database on the system and overwrites it with your
	 * packaged database.
	 * */
	public void createDataBase()
	{
		// checkDataBase succeeds only when the file both exists and opens read-write.
		boolean dbExists = checkDataBase();

		// An existing copy is left untouched, so changing the asset does not replace a file that
		// is already installed.
		if (dbExists)
		{
			// do nothing - database already exist
		}
		else
		{
			// By calling this method an empty database will be created into the
			// default system path
			// of your application so we are gonna be able to overwrite that
			// database with our packaged database.
			this.getReadableDatabase().close();

			try
			{
				// Overwrites the empty file that getReadableDatabase just created; that handle was
				// closed first, so no open connection sits on the file during the copy.
				copyDataBase();
			}
			catch (IOException e)
			{
				// Turns the IOException into an Error, which the catch (Exception) blocks used
				// elsewhere do not catch, so a failed copy ends the constructor.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase()
	{
		// Stays null unless the open below succeeds, and the return value depends only on that.
		SQLiteDatabase checkDB = null;

		try
		{
			// OPEN_READWRITE without the create flag throws instead of creating a file, so a
			// missing file shows up as an exception rather than as a new empty database.
			checkDB = SQLiteDatabase
					.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		}
		catch (SQLiteException e)
		{
			// The exception is logged and swallowed. A file that exists but will not open
			// therefore also counts as absent, and createDataBase copies the asset over it.
			AndroidLog.e("Error", "SQLite exception: " + e.getLocalizedMessage());
		}

		if (checkDB != null)
		{
			// Closes the probe handle so it is not left open next to the handles the helper and
			// the table methods open later.
			checkDB.close();
		}

		// Example: on the first launch the open throws, checkDB stays null and this returns false;
		// on later launches it returns true.
		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 */
	public void copyDataBase() throws IOException
	{
		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(ASSET_DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		// Number of bytes the last read returned; only that many are written.
		int length;

		// read returns -1 at end of stream, which ends the loop. Example: a 2500-byte asset is
		// copied as 1024, 1024 and then 452 bytes.
		while ((length = myInput.read(buffer)) > 0)
		{
			// Writing only length bytes keeps the last, partly filled buffer from adding stale
			// bytes left over from the previous read.
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		// Flush and close come before the helper or the table methods open the file, so they see
		// the full copy.
		myOutput.close();
		// Any IOException from open, read or write leaves this method before this point and
		// reaches createDataBase.
		myInput.close();
	}

	/**
	 * This is our "open database" method.
	 */
	public void openDataBase() throws SQLException
	{
		// Open the database
		String myPath = DB_PATH + DB_NAME;
		// Reuses an open handle, so repeated calls do not open extra connections.
		if (myDataBase == null || !myDataBase.isOpen())
		{
			try
			{
				// Opens without the create flag, so a missing file throws rather than producing an
				// empty database.
				myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
			}
			catch (SQLiteException sql)
			{
				// The failure is only printed; myDataBase keeps its old null or closed value, and
				// the next table method reopens it through openOrCreateDatabase.
				sql.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized like the superclass method it overrides.
	 */
	@Override
	public synchronized void close()
	{
		// Closes the handle the helper itself opened.
		super.close();
		// myDataBase was opened apart from the helper, so it must be closed here as well; the
		// table methods reopen it on their next call.
		if (myDataBase != null) myDataBase.close();
	}

	/**
	 * Left empty because every table already exists in the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	/**
	 * Left empty; the version passed to super is fixed at 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * Works on myDataBase directly without the null or closed check, so something must already
	 * have opened the handle, as insertTroubleCauseTable does before calling it.
	 */
	public void startTransaction()
	{
		myDataBase.beginTransaction();
	}

	/**
	 * Marks the open transaction to be committed; without this call, the following endTransaction
	 * rolls back every change made since startTransaction.
	 */
	public void transactionSuccess()
	{
		myDataBase.setTransactionSuccessful();
	}

	/**
	 * Must pair with each startTransaction, whether or not transactionSuccess was called.
	 */
	public void endTransaction()
	{
		myDataBase.endTransaction();
	}

	/**
	 * Compiles against myDataBase, so the same open-handle precondition applies; the caller
	 * receives the statement and decides when to execute it.
	 */
	public SQLiteStatement getStatement(String query)
	{
		return myDataBase.compileStatement(query);
	}

	// ========= Begin VECHILE IDENTIFICATION TABLE WORKING=============================================================================================

	// Insert vehicle identification table
	public int insertVehicleIdentificationDetails(VehicleIdentificationBean vehicleIdentificationBean)
	{
		// Stays 0 if an exception is thrown before the insert returns. The insert call itself
		// reports failure as -1, so callers may see 0 or -1 on failure.
		long id_template_header = 0;
		if (myDataBase == null || !myDataBase.isOpen())
		{
			// With a bare file name, openOrCreateDatabase resolves to the same databases folder
			// that DB_PATH points to, so this reaches the copied file.
			myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		}

		try
		{
			ContentValues initialValues = new ContentValues();
			// _id is not put, so SQLite assigns the key; vehicle name is put last here but
			// first-class like every other field.
			initialValues.put(FIELD_VIN_NUMBER, vehicleIdentificationBean.getVinNumber());
			initialValues.put(FIELD_BT_MAC_ADD, vehicleIdentificationBean.getMacAddress());
			initialValues.put(FIELD_YEAR, vehicleIdentificationBean.getYear());
			initialValues.put(FIELD_MAKE, vehicleIdentificationBean.getMake());
			initialValues.put(FIELD_MODEL, vehicleIdentificationBean.getModel());
			initialValues.put(FIELD_ENGINE_SIZE, vehicleIdentificationBean.getEngineSize());
			initialValues.put(FIELD_MODEL_YEAR_ID, vehicleIdentificationBean.getModelYearId());
			initialValues.put(FIELD_VEHICLE_TRIM, vehicleIdentificationBean.getVehicleTrim());
			initialValues.put(FIELD_VEHICLE_TRANSMISSION, vehicleIdentificationBean.getVehicleTransmission());
			initialValues.put(FIELD_ENGINE_VIN_IDENTIFICATION, vehicleIdentificationBean.getEngineVinIdentification());
			initialValues.put(FIELD_ENGINE_CODE, vehicleIdentificationBean.getEngineCode());
			initialValues.put(FIELD_POWER_TRAIN_QUALIFIER, vehicleIdentificationBean.getPowerTrainQualifier());
			initialValues.put(FIELD_VEHICLE_NAME, vehicleIdentificationBean.getVehicleName());
			// Returns the new row's key, which the caller can pass to
			// updateVehicleIdentificationDetails or deleteVehicleIdentificationDetails.
			id_template_header = myDataBase.insert(TABLE_VEHICLE_IDENTIFICATION, null, initialValues);
			AndroidLog.e("Row Id inserted: ", "" + id_template_header);
		}
		catch (Exception e)
		{
			AndroidLog.e("DBHelper", "***** Exception in VehicleIdentification Details insertiotion*****");
			AndroidLog.e("Tag", " " + e.toString());
		}

		// The long row id is narrowed to int for callers.
		return (int) id_template_header;
	}

	// Update vehicle identification table
	public int updateVehicleIdentificationDetails(int rowId, VehicleIdentificationBean vehicleIdentificationBean)
	{
		// Stays 0 when an exception occurs or when no row has the given id, and callers cannot
		// tell these two cases apart.
		int rowsAffected = 0;
		if (myDataBase == null || !myDataBase.isOpen())
		{
			myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		}

		try
		{
			ContentValues initialValues = new ContentValues();
			// Writes every column from the bean, so a field the bean holds as null replaces the
			// stored value with NULL instead of keeping it.
			initialValues.put(FIELD_VIN_NUMBER, vehicleIdentificationBean.getVinNumber());
			initialValues.put(FIELD_BT_MAC_ADD, vehicleIdentificationBean.getMacAddress());
			initialValues.put(FIELD_YEAR, vehicleIdentificationBean.getYear());
			initialValues.put(FIELD_MAKE, vehicleIdentificationBean.getMake());
			initialValues.put(FIELD_MODEL, vehicleIdentificationBean.getModel());
			initialValues.put(FIELD_ENGINE_SIZE, vehicleIdentificationBean.getEngineSize());
			initialValues.put(FIELD_VEHICLE_NAME, vehicleIdentificationBean.getVehicleName());
			initialValues.put(FIELD_MODEL_YEAR_ID, vehicleIdentificationBean.getModelYearId());
			initialValues.put(FIELD_VEHICLE_TRIM, vehicleIdentificationBean.getVehicleTrim());
			initialValues.put(FIELD_VEHICLE_TRANSMISSION, vehicleIdentificationBean.getVehicleTransmission());
			initialValues.put(FIELD_ENGINE_VIN_IDENTIFICATION, vehicleIdentificationBean.getEngineVinIdentification());
			initialValues.put(FIELD_ENGINE_CODE, vehicleIdentificationBean.getEngineCode());
			initialValues.put(FIELD_POWER_TRAIN_QUALIFIER, vehicleIdentificationBean.getPowerTrainQualifier());
			// The id is joined into the WHERE text rather than bound; example: rowId 7 gives
			// "_id=7", which updates at most the rows with that key.
			rowsAffected =
					myDataBase.update(TABLE_VEHICLE_IDENTIFICATION, initialValues, FIELD_ID + "=" + rowId, null);
			AndroidLog.e("Updated", "Row updated: " + rowId);
			AndroidLog.e("Rows Affected: ", "" + rowsAffected);
		}
		catch (Exception e)
		{
			AndroidLog.e("DBHelper", "***** Exception in VehicleIdentification Updation*****");
			AndroidLog.e("Tag", " " + e.toString());
		}

		return rowsAffected;
	}

	// Delete row
	public int deleteVehicleIdentificationDetails(int rowID)
	{
		if (myDataBase == null || !myDataBase.isOpen())
		{
			myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		}

		// Returns the number of deleted rows, so 0 means no row had that id. Unlike insert and
		// update, this call has no try block, so database errors reach the caller.
		int rowDeleted = myDataBase.delete(TABLE_VEHICLE_IDENTIFICATION, FIELD_ID + "=" + rowID, null);
		AndroidLog.e("rowDeleted: ", "" + rowDeleted);
		return rowDeleted;
	}

	// Selecting all record from vehicle identification table
	public ArrayList<VehicleIdentificationBean> selectAll_VehicleIdentificationDetails()
	{
		// Returned as an empty list, never null, when the table has no rows.
		ArrayList<VehicleIdentificationBean> ret = new ArrayList<VehicleIdentificationBean>();

		if (myDataBase == null || !myDataBase.isOpen())
		{
			myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		}

		VehicleIdentificationBean row;
		String MY_QUERY = "SELECT * FROM " + TABLE_VEHICLE_IDENTIFICATION;
		// Selects every column so that each getColumnIndex lookup below finds its column by name,
		// whatever order the columns have in the file.
		Cursor c = myDataBase.rawQuery(MY_QUERY, null);
		int numRows = c.getCount();
		// Guards moveToFirst, so an empty result skips straight to closing the cursor.
		if (numRows > 0)
		{
			c.moveToFirst();
			// Counts rows instead of testing moveToNext; example: 3 rows gives i = 1, 2, 3 and
			// three beans in cursor order.
			for (int i = 1; i <= numRows; ++i)
			{
				row = new VehicleIdentificationBean();
				int id = c.getInt(c.getColumnIndex(FIELD_ID));
				AndroidLog.e("ID: ", "" + id);
				row.set_id(id);
				
				String strVIN = c.getString(c.getColumnIndex(FIELD_VIN_NUMBER));
				AndroidLog.e("VIN: ", "" + strVIN);
				row.setVinNumber(strVIN);

				String strMacAdd = c.getString(c.getColumnIndex(FIELD_BT_MAC_ADD));
				AndroidLog.e("MacAddr: ", "" + strMacAdd);
				row.setMacAddress(strMacAdd);

				// Year is read as an int despite the str prefix on the variable.
				int strYear = c.getInt(c.getColumnIndex(FIELD_YEAR));
				AndroidLog.e("Year: ", "" + strYear);
				row.setYear(strYear);

				String strMake = c.getString(c.getColumnIndex(FIELD_MAKE));
				AndroidLog.e("Make: ", "" + strMake);
				row.setMake(strMake);

				String strModel = c.getString(c.getColumnIndex(FIELD_MODEL));
				AndroidLog.e("Model: ", "" + strModel);
				row.setModel(strModel);

				// Engine size is read as a float and model year id, below, as a long, matching the
				// bean setters.
				float engSize = c.getFloat(c.getColumnIndex(FIELD_ENGINE_SIZE));
				AndroidLog.e("EngSize: ", "" + engSize);
				row.setEngineSize(engSize);

				String strVehicleName = c.getString(c.getColumnIndex(FIELD_VEHICLE_NAME));
				AndroidLog.e("VehicleName: ", "" + strVehicleName);
				row.setVehicleName(strVehicleName);
				
				long modelYearId = c.getLong(c.getColumnIndex(FIELD_MODEL_YEAR_ID)); 
				AndroidLog.e("ModelYearId: ", "" + modelYearId);
				row.setModelYearId(modelYearId);
				
				
				String vehicleTrim = c.getString(c.getColumnIndex(FIELD_VEHICLE_TRIM)); 
				AndroidLog.e("Vehicle Trim: ", "" + vehicleTrim);
				row.setVehicleTrim(vehicleTrim);
				
				
				String vehicleTransmission = c.getString(c.getColumnIndex(FIELD_VEHICLE_TRANSMISSION)); 
				AndroidLog.e("Vehicle Transmission: ", "" + vehicleTransmission);
				row.setVehicleTransmission(vehicleTransmission);
				
				String engineVinIdentification = c.getString(c.getColumnIndex(FIELD_ENGINE_VIN_IDENTIFICATION));
				AndroidLog.e("Engine Vin Identification: ", "" + engineVinIdentification);
				row.setEngineVinIdentification(engineVinIdentification);
				
				String engineCode = c.getString(c.getColumnIndex(FIELD_ENGINE_CODE)); 
				AndroidLog.e("Engine Code: ", "" + engineCode);
				row.setEngineCode(engineCode);
				
				String powerTrainQualifier = c.getString(c.getColumnIndex(FIELD_POWER_TRAIN_QUALIFIER)); 
				AndroidLog.e("Power Train Qualifier: ", "" + powerTrainQualifier);
				row.setPowerTrainQualifier(powerTrainQualifier);

				ret.add(row);
				// Advances once per iteration, so the loop count and the cursor position stay in
				// step.
				c.moveToNext();
			}
		}
		// Closes the cursor on the normal path before the list is returned.
		c.close();
		return ret;
	}

	// Selecting the record from vehicle identification table using vin
	public VehicleIdentificationBean getVehicleIdentificationForVIN(String strVin)
	{
		// Stays null when no row has the VIN.
		VehicleIdentificationBean bean = null;

		if (myDataBase == null || !myDataBase.isOpen())
		{
			myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		}

		String MY_QUERY =
				"SELECT * FROM " + TABLE_VEHICLE_IDENTIFICATION + " where " + FIELD_VIN_NUMBER + "=?";
		// The VIN is bound as a parameter, not pasted into the SQL. String.valueOf turns a null
		// VIN into the text "null", so the query then searches for that text.
		Cursor c = myDataBase.rawQuery(MY_QUERY, new String[] { String.valueOf(strVin) });
		int numRows = c.getCount();
		if (numRows > 0)
		{
			c.moveToFirst();
			// Each matching row replaces bean, so with duplicate VINs the last row in cursor order
			// is the one returned.
			for (int i = 1; i <= numRows; ++i)
			{
				bean = new VehicleIdentificationBean();
				int id = c.getInt(c.getColumnIndex(FIELD_ID));
				AndroidLog.e("ID: ", "" + id);
				bean.set_id(id);
				
				String strVIN = c.getString(c.getColumnIndex(FIELD_VIN_NUMBER));
				AndroidLog.e("VIN: ", "" + strVIN);
				bean.setVinNumber(strVIN);

				String strMacAdd = c.getString(c.getColumnIndex(FIELD_BT_MAC_ADD));
				AndroidLog.e("MacAddr: ", "" + strMacAdd);
				bean.setMacAddress(strMacAdd);

				int strYear = c.getInt(c.getColumnIndex(FIELD_YEAR));
				AndroidLog.e("Year: ", "" + strYear);
				bean.setYear(strYear);

				String strMake = c.getString(c.getColumnIndex(FIELD_MAKE));
				AndroidLog.e("Make: ", "" + strMake);
				bean.setMake(strMake);

				String strModel = c.getString(c.getColumnIndex(FIELD_MODEL));
				AndroidLog.e("Model: ", "" + strModel);
				bean.setModel(strModel);

				float engSize = c.getFloat(c.getColumnIndex(FIELD_ENGINE_SIZE));
				AndroidLog.e("EngSize: ", "" + engSize);
				bean.setEngineSize(engSize);

				String strVehicleName = c.getString(c.getColumnIndex(FIELD_VEHICLE_NAME));
				AndroidLog.e("VehicleName: ", "" + strVehicleName);
				bean.setVehicleName(strVehicleName);
				
				long modelYearId = c.getLong(c.getColumnIndex(FIELD_MODEL_YEAR_ID)); 
				AndroidLog.e("ModelYearId: ", "" + modelYearId);
				bean.setModelYearId(modelYearId);
				
				String vehicleTrim = c.getString(c.getColumnIndex(FIELD_VEHICLE_TRIM)); 
				AndroidLog.e("Vehicle Trim: ", "" + vehicleTrim);
				bean.setVehicleTrim(vehicleTrim);
				
				String vehicleTransmission = c.getString(c.getColumnIndex(FIELD_VEHICLE_TRANSMISSION)); 
				AndroidLog.e("Vehicle Transmission: ", "" + vehicleTransmission);
				bean.setVehicleTransmission(vehicleTransmission);
				
				String engineVinIdentification = c.getString(c.getColumnIndex(FIELD_ENGINE_VIN_IDENTIFICATION));
				AndroidLog.e("Engine Vin Identification: ", "" + engineVinIdentification);
				bean.setEngineVinIdentification(engineVinIdentification);
				
				String engineCode = c.getString(c.getColumnIndex(FIELD_ENGINE_CODE)); 
				AndroidLog.e("Engine Code: ", "" + engineCode);
				bean.setEngineCode(engineCode);
				
				String powerTrainQualifier = c.getString(c.getColumnIndex(FIELD_POWER_TRAIN_QUALIFIER)); 
				AndroidLog.e("Power Train Qualifier: ", "" + powerTrainQualifier);
				bean.setPowerTrainQualifier(powerTrainQualifier);
				
				c.moveToNext();
			}
		}
		c.close();
		return bean;
	}

	// Get record count of vehicle identification table
	public int getRecordCountVehicleIdentification()
	{
		if (myDataBase == null || !myDataBase.isOpen())
		{
			myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		}

		// Fetches every row only to count them; returns 0 for an empty table.
		String MY_QUERY = "SELECT * FROM " + TABLE_VEHICLE_IDENTIFICATION;
		Cursor c = myDataBase.rawQuery(MY_QUERY, null);
		int numRows = c.getCount();
		c.close();
		return numRows;
	}

	// Get id of the last record of vehicle identification table
	public int getLastRecordId_VechilceIdentification()
	{
		if (myDataBase == null || !myDataBase.isOpen())
		{
			myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		}

		// Sorting by _id descending with LIMIT 1 returns the row with the highest key; example:
		// keys 3, 5 and 9 give 9.
		String MY_QUERY =
				"SELECT * FROM " + TABLE_VEHICLE_IDENTIFICATION + " ORDER BY " + FIELD_ID + " DESC LIMIT 1;";
		Cursor c = myDataBase.rawQuery(MY_QUERY, null);
		int numRows = c.getCount();
		// Returned unchanged when the table is empty, so 0 stands for no rows.
		int id = 0;
		if (numRows > 0)
		{
			c.moveToFirst();
			id = c.getInt(c.getColumnIndex(FIELD_ID));
			AndroidLog.e("ID: ", "" + id);
		}
		c.close();
		return id;
	}

	// ==========End VECHILE IDENTIFICATION TABLE WORKING==============================================================================================

	public void createTroubleCauseTable(String createTable)
	{
		if (myDataBase == null || !myDataBase.isOpen())
		{
			myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		}
		// Runs the caller's SQL unchanged and without a try block, so an SQLException for invalid
		// SQL or an existing table reaches the caller.
		myDataBase.execSQL(createTable);
		AndroidLog.e(TAG, "----Table Created: " + createTable);
	}

	public void insertTroubleCauseTable(String insertTroubleCodes)
	{
		if (myDataBase == null || !myDataBase.isOpen())
		{
			myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		}
		// Called after the open check above, since startTransaction itself does not reopen the
		// handle.
		startTransaction();
		try
		{
			// statements are separated by "||"
			String[] arry = insertTroubleCodes.split("\\|\\|");
			// split takes a regex, so the pipes are escaped; example: "INSERT A;||INSERT B;"
			// yields two statements, executed in order.
			for (int i = 0; i < arry.length; i++)
			{
				String sql = arry[i];
				// Each piece is compiled as its own statement, so each piece must be a single
				// complete SQL statement.
				SQLiteStatement stmt = getStatement(sql);
				stmt.execute();
				stmt.clearBindings();
				AndroidLog.e(TAG, "record inserted:  " + i);
			}
			// Reached only after every piece has run; any exception skips it, so endTransaction
			// rolls back all inserts from this call.
			transactionSuccess();
		}
		catch (Exception e)
		{
			// The exception is printed, not rethrown, so the caller cannot tell a rolled-back
			// batch from a committed one.
			e.printStackTrace();
		}
		finally
		{
			// Runs on both the success and the failure path, ending the transaction either way.
			endTransaction();
		}

		// Logged even when the batch was rolled back.
		AndroidLog.e(TAG, "----Trouble Cause Inserted-----");

	}
	
	/**
	 * Returns trouble code info
	 * @param tableName trouble code table to search in.
	 * @param troubleCode trouble code to search.
	 * @return TroubleCauseInfoBean
	 */
	public TroubleCauseInfoBean getTroubleCauseInfo(String tableName, String troubleCode)
	{
		// Stays null when no row matches or when any exception occurs, including a missing table.
		TroubleCauseInfoBean bean = null;

		if (myDataBase == null || !myDataBase.isOpen())
		{
			myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		}

		try
		{
			// The table name is joined into the SQL text while the code is bound, so tableName
			// must name an existing table with a troublecode column.
			String MY_QUERY = "SELECT * FROM " + tableName + " where troublecode=?";
			Cursor c = myDataBase.rawQuery(MY_QUERY, new String[] { String.valueOf(troubleCode) });
			int numRows = c.getCount();
			if (numRows > 0)
			{
				c.moveToFirst();
				// As in the VIN lookups, each row replaces bean, so the last matching row wins.
				for (int i = 1; i <= numRows; ++i)
				{
					bean = new TroubleCauseInfoBean();
					// These column names are fixed here, so a table made by
					// createTroubleCauseTable needs id, TroubleShootID, troublecode,
					// causedescription, codedefinition and codeexplanation columns.
					int id = c.getInt(c.getColumnIndex("id"));
					AndroidLog.e("ID: ", "" + id);
					bean.setId(id);

					String troubleShootID = c.getString(c.getColumnIndex("TroubleShootID"));
					AndroidLog.e("TroubleShootID: ", "" + troubleShootID);
					bean.setTroubleShootID(troubleShootID);

					String troublecode = c.getString(c.getColumnIndex("troublecode"));
					AndroidLog.e("troublecode: ", "" + troublecode);
					bean.setTroublecode(troublecode);

					String troubleDesc = c.getString(c.getColumnIndex("causedescription"));
					AndroidLog.e("causedescription: ", "" + troubleDesc);
					bean.setCausedescription(troubleDesc);

					String codedefinition = c.getString(c.getColumnIndex("codedefinition"));
					AndroidLog.e("codedefinition", "" + codedefinition);
					bean.setCodedefinition(codedefinition);

					String codeexplanation = c.getString(c.getColumnIndex("codeexplanation"));
					AndroidLog.e("codeexplanation", "" + codeexplanation);
					bean.setCodeexplanation(codeexplanation);
					c.moveToNext();
				}
			}
			// Closed inside the try, so the cursor is closed only when every read above succeeded.
			c.close();
		}
		catch (Exception e)
		{
			AndroidLog.e(TAG, "" + e.getMessage());
		}
		return bean;
	}
	
	/**
	 * Returns Total trouble code count
	 * @param tableName trouble code table to count.
	 * @return Total Trouble Code
	 */
	public int getTroubleCauseInfoCount(String tableName){
		if (myDataBase == null || !myDataBase.isOpen())
		{
			myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		}

		// tableName goes into the SQL text as given, as in getTroubleCauseInfo.
		String MY_QUERY = "SELECT * FROM " + tableName;
		int numRows =0;
		// A missing table throws inside this try and leaves numRows at 0, so 0 means either an
		// empty table or no table.
		try{
			Cursor c = myDataBase.rawQuery(MY_QUERY, null);
			numRows = c.getCount();
			c.close();
		}
		catch(Exception e){
			AndroidLog.e(TAG, "" + e.getMessage());
		}
		
		return numRows;
	}
	
	// ==================Start Vechile Session Info ========================================================
	
	// Insert vehicle session info table
	public int insertVehicleSessionInfo(VehicleSessionInfoBean vehicleSessionInfoBean)
	{
		// Same return rules as insertVehicleIdentificationDetails: the new key, -1 from a failed
		// insert, or 0 after an exception.
		long id_session = 0;
		if (myDataBase == null || !myDataBase.isOpen())
		{
			myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		}

		try
		{
			ContentValues initialValues = new ContentValues();
			// Make, model, year and engine size reuse the identification column constants, so the
			// session table must use those same column names.
			initialValues.put(FIELD_TROUBLE_CODES, vehicleSessionInfoBean.getTrouble_codes());
			initialValues.put(FIELD_MAKE, vehicleSessionInfoBean.getCar_make());
			initialValues.put(FIELD_MODEL, vehicleSessionInfoBean.getCar_model());
			initialValues.put(FIELD_YEAR, vehicleSessionInfoBean.getCar_year());
			initialValues.put(FIELD_USER, vehicleSessionInfoBean.getUser());
			initialValues.put(FIELD_MACHINE_ID, vehicleSessionInfoBean.getMachine_id());
			initialValues.put(FIELD_DATE, vehicleSessionInfoBean.getDate());
			initialValues.put(FIELD_LOCATION, vehicleSessionInfoBean.getLocation());
			initialValues.put(FIELD_GAUGE_COOLANT_TEMP, vehicleSessionInfoBean.getGauge_coolant_temp());
			initialValues.put(FIELD_GAUGE_RPM, vehicleSessionInfoBean.getGauge_rpm());
			initialValues.put(FIELD_GAUGE_SPEED, vehicleSessionInfoBean.getGauge_speed());
			initialValues.put(FIELD_GAUGE_THROTTLE_POS, vehicleSessionInfoBean.getGauge_throttle_pos());
			initialValues.put(FIELD_GAUGE_OXYGEN_SEN, vehicleSessionInfoBean.getGauge_oxygen_sen());
			initialValues.put(FIELD_GAUGE_INTAKE_TEMP, vehicleSessionInfoBean.getGauge_intake_temp());
			initialValues.put(FIELD_GAUGE_MASS_AIR_FLOW, vehicleSessionInfoBean.getGauge_mass_air_flow());
			initialValues.put(FIELD_GAUGE_SHORT_TERM_FUEL_TRIM, vehicleSessionInfoBean.getGauge_short_term_fuel_trim());
			initialValues.put(FIELD_GAUGE_LONG_TERM_FUEL_TRIM, vehicleSessionInfoBean.getGauge_long_term_fuel_trim());
			initialValues.put(FIELD_GAUGE_ENGINE_LOAD, vehicleSessionInfoBean.getGauge_engine_load());
			initialValues.put(FIELD_GAUGE_TIMING_ADVANCE, vehicleSessionInfoBean.getGauge_timing_advance());
			initialValues.put(FIELD_GAUGE_PCODE_INFO, vehicleSessionInfoBean.getGauge_pcode_info());
			initialValues.put(FIELD_GAUGE_FREEZE_FRAME_INFO, vehicleSessionInfoBean.getGauge_freeze_frame_info());
			initialValues.put(FIELD_GAUGE_TIME_RUN_MIL, vehicleSessionInfoBean.getGauge_time_run_mil());
			initialValues.put(FIELD_GAUGE_RUN_TIME_SINCE_ENGINE_START,
					vehicleSessionInfoBean.getGauge_run_time_since_engine_start());
			initialValues.put(FIELD_GAUGE_MILES_DRIVEN_SINCE_CODE,
					vehicleSessionInfoBean.getGauge_miles_driven_since_code());
			initialValues.put(FIELD_GAUGE_CLEAR_CODE, vehicleSessionInfoBean.getGauge_clear_code());
			initialValues.put(FIELD_AUTOZONE_USAGE, vehicleSessionInfoBean.getAutozone_usage());
			initialValues.put(FIELD_DEVICE_ID, vehicleSessionInfoBean.getDevice_id());
			initialValues.put(FIELD_DEVICE_TYPE, vehicleSessionInfoBean.getDevice_type());
			initialValues.put(FIELD_ENGINE_SIZE, vehicleSessionInfoBean.getEngine_size());
			// _id is again left to SQLite; the returned key is what getVehicleSessionInfo and
			// deleteVehicleSessionInfo expect.
			id_session = myDataBase.insert(TABLE_VEHICLE_SESSION_INFO, null, initialValues);
			AndroidLog.e("Session Row Id inserted: ", "" + id_session);
		}
		catch (Exception e)
		{
			AndroidLog.e("DBHelper", "***** Exception in Vehicle Session insertion*****");
			AndroidLog.e("Tag", " " + e.toString());
		}

		return (int) id_session;
	}

	// Update vehicle session info table
	public int updateVehicleSessionInfo(int rowId, VehicleSessionInfoBean vehicleSessionInfoBean)
	{
		// 0 covers both a missing row and a caught exception.
		int rowsAffected = 0;
		if (myDataBase == null || !myDataBase.isOpen())
		{
			myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		}

		try
		{
			ContentValues initialValues = new ContentValues();
			// Like the identification update, this writes every column, including NULL for any
			// null bean field.
			initialValues.put(FIELD_TROUBLE_CODES, vehicleSessionInfoBean.getTrouble_codes());
			initialValues.put(FIELD_MAKE, vehicleSessionInfoBean.getCar_make());
			initialValues.put(FIELD_MODEL, vehicleSessionInfoBean.getCar_model());
			initialValues.put(FIELD_YEAR, vehicleSessionInfoBean.getCar_year());
			initialValues.put(FIELD_USER, vehicleSessionInfoBean.getUser());
			initialValues.put(FIELD_MACHINE_ID, vehicleSessionInfoBean.getMachine_id());
			initialValues.put(FIELD_DATE, vehicleSessionInfoBean.getDate());
			initialValues.put(FIELD_LOCATION, vehicleSessionInfoBean.getLocation());
			initialValues.put(FIELD_GAUGE_COOLANT_TEMP, vehicleSessionInfoBean.getGauge_coolant_temp());
			initialValues.put(FIELD_GAUGE_RPM, vehicleSessionInfoBean.getGauge_rpm());
			initialValues.put(FIELD_GAUGE_SPEED, vehicleSessionInfoBean.getGauge_speed());
			initialValues.put(FIELD_GAUGE_THROTTLE_POS, vehicleSessionInfoBean.getGauge_throttle_pos());
			initialValues.put(FIELD_GAUGE_OXYGEN_SEN, vehicleSessionInfoBean.getGauge_oxygen_sen());
			initialValues.put(FIELD_GAUGE_INTAKE_TEMP, vehicleSessionInfoBean.getGauge_intake_temp());
			initialValues.put(FIELD_GAUGE_MASS_AIR_FLOW, vehicleSessionInfoBean.getGauge_mass_air_flow());
			initialValues.put(FIELD_GAUGE_SHORT_TERM_FUEL_TRIM, vehicleSessionInfoBean.getGauge_short_term_fuel_trim());
			initialValues.put(FIELD_GAUGE_LONG_TERM_FUEL_TRIM, vehicleSessionInfoBean.getGauge_long_term_fuel_trim());
			initialValues.put(FIELD_GAUGE_ENGINE_LOAD, vehicleSessionInfoBean.getGauge_engine_load());
			initialValues.put(FIELD_GAUGE_TIMING_ADVANCE, vehicleSessionInfoBean.getGauge_timing_advance());
			initialValues.put(FIELD_GAUGE_PCODE_INFO, vehicleSessionInfoBean.getGauge_pcode_info());
			initialValues.put(FIELD_GAUGE_FREEZE_FRAME_INFO, vehicleSessionInfoBean.getGauge_freeze_frame_info());
			initialValues.put(FIELD_GAUGE_TIME_RUN_MIL, vehicleSessionInfoBean.getGauge_time_run_mil());
			initialValues.put(FIELD_GAUGE_RUN_TIME_SINCE_ENGINE_START,
					vehicleSessionInfoBean.getGauge_run_time_since_engine_start());
			initialValues.put(FIELD_GAUGE_MILES_DRIVEN_SINCE_CODE,
					vehicleSessionInfoBean.getGauge_miles_driven_since_code());
			initialValues.put(FIELD_GAUGE_CLEAR_CODE, vehicleSessionInfoBean.getGauge_clear_code());
			initialValues.put(FIELD_AUTOZONE_USAGE, vehicleSessionInfoBean.getAutozone_usage());
			initialValues.put(FIELD_DEVICE_ID, vehicleSessionInfoBean.getDevice_id());
			initialValues.put(FIELD_DEVICE_TYPE, vehicleSessionInfoBean.getDevice_type());
			initialValues.put(FIELD_ENGINE_SIZE, vehicleSessionInfoBean.getEngine_size());
			// Example: rowId 12 builds the WHERE text "_id=12".
			rowsAffected =
					myDataBase.update(TABLE_VEHICLE_SESSION_INFO, initialValues, FIELD_ID + "=" + rowId, null);
			AndroidLog.e("Updated", "Row updated: " + rowId);
			AndroidLog.e("Rows Affected: ", "" + rowsAffected);
		}
		catch (Exception e)
		{
			AndroidLog.e("DBHelper", "***** Exception in VehicleSession updation*****");
			AndroidLog.e("Tag", " " + e.toString());
		}

		return rowsAffected;
	}

	// Selecting all record from vehicle session info table
	public ArrayList<VehicleSessionInfoBean> selectAll_VehicleSessionInfo()
	{
		// Empty list, not null, when the table has no rows.
		ArrayList<VehicleSessionInfoBean> ret = new ArrayList<VehicleSessionInfoBean>();

		if (myDataBase == null || !myDataBase.isOpen())
		{
			myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		}

		VehicleSessionInfoBean row;
		String MY_QUERY = "SELECT * FROM " + TABLE_VEHICLE_SESSION_INFO;
		Cursor c = myDataBase.rawQuery(MY_QUERY, null);
		int numRows = c.getCount();
		if (numRows > 0)
		{
			c.moveToFirst();
			for (int i = 1; i <= numRows; ++i)
			{
				row = new VehicleSessionInfoBean();
				int id = c.getInt(c.getColumnIndex(FIELD_ID));
				AndroidLog.e("ID ", "" + id);
				row.set_id(id);

				String strTroubleCodes = c.getString(c.getColumnIndex(FIELD_TROUBLE_CODES));
				AndroidLog.e("TroubleCodes ", "" + strTroubleCodes);
				row.setTrouble_codes(strTroubleCodes);

				String make = c.getString(c.getColumnIndex(FIELD_MAKE));
				AndroidLog.e("make ", "" + make);
				row.setCar_make(make);

				String model = c.getString(c.getColumnIndex(FIELD_MODEL));
				AndroidLog.e("model ", "" + model);
				row.setCar_model(model);

				int year = c.getInt(c.getColumnIndex(FIELD_YEAR));
				AndroidLog.e("year ", "" + year);
				row.setCar_year(year);

				String user = c.getString(c.getColumnIndex(FIELD_USER));
				AndroidLog.e("user ", "" + user);
				row.setUser(user);

				String machineId = c.getString(c.getColumnIndex(FIELD_MACHINE_ID));
				AndroidLog.e("machineId ", "" + machineId);
				row.setMachine_id(machineId);

				// The date is read back as a long, the type the bean's setter takes.
				long date = c.getLong(c.getColumnIndex(FIELD_DATE));
				AndroidLog.e("date: ", "" + date);
				row.setDate(date);

				String location = c.getString(c.getColumnIndex(FIELD_LOCATION));
				AndroidLog.e("location ", "" + location);
				row.setLocation(location);

				// Every gauge column from here on is read back with getInt.
				int gauge_coolant_temp = c.getInt(c.getColumnIndex(FIELD_GAUGE_COOLANT_TEMP));
				AndroidLog.e("gauge_coolant_temp", "" + gauge_coolant_temp);
				row.setGauge_coolant_temp(gauge_coolant_temp);

				int gauge_rpm = c.getInt(c.getColumnIndex(FIELD_GAUGE_RPM));
				AndroidLog.e("gauge_rpm", "" + gauge_rpm);
				row.setGauge_rpm(gauge_rpm);

				int gauge_speed = c.getInt(c.getColumnIndex(FIELD_GAUGE_SPEED));
				AndroidLog.e("gauge_speed", "" + gauge_speed);
				row.setGauge_speed(gauge_speed);

				int gauge_throttle_pos = c.getInt(c.getColumnIndex(FIELD_GAUGE_THROTTLE_POS));
				AndroidLog.e("gauge_throttle_pos", "" + gauge_throttle_pos);
				row.setGauge_throttle_pos(gauge_throttle_pos);

				int gauge_oxygen_sen = c.getInt(c.getColumnIndex(FIELD_GAUGE_OXYGEN_SEN));
				AndroidLog.e("gauge_oxygen_sen", "" + gauge_oxygen_sen);
				row.setGauge_oxygen_sen(gauge_oxygen_sen);

				int gauge_intake_temp = c.getInt(c.getColumnIndex(FIELD_GAUGE_INTAKE_TEMP));
				AndroidLog.e("gauge_intake_temp", "" + gauge_intake_temp);
				row.setGauge_intake_temp(gauge_intake_temp);

				int gauge_mass_air_flow = c.getInt(c.getColumnIndex(FIELD_GAUGE_MASS_AIR_FLOW));
				AndroidLog.e("gauge_mass_air_flow", "" + gauge_mass_air_flow);
				row.setGauge_mass_air_flow(gauge_mass_air_flow);

				int gauge_short_term_fuel_trim =
						c.getInt(c.getColumnIndex(FIELD_GAUGE_SHORT_TERM_FUEL_TRIM));
				AndroidLog.e("gauge_short_term_fuel_trim", "" + gauge_short_term_fuel_trim);
				row.setGauge_short_term_fuel_trim(gauge_short_term_fuel_trim);

				int gauge_long_term_fuel_trim =
						c.getInt(c.getColumnIndex(FIELD_GAUGE_LONG_TERM_FUEL_TRIM));
				AndroidLog.e("gauge_long_term_fuel_trim", "" + gauge_long_term_fuel_trim);
				row.setGauge_long_term_fuel_trim(gauge_long_term_fuel_trim);

				int gauge_engine_load = c.getInt(c.getColumnIndex(FIELD_GAUGE_ENGINE_LOAD));
				AndroidLog.e("gauge_engine_load", "" + gauge_engine_load);
				row.setGauge_engine_load(gauge_engine_load);

				int gauge_timing_advance = c.getInt(c.getColumnIndex(FIELD_GAUGE_TIMING_ADVANCE));
				AndroidLog.e("gauge_timing_advance", "" + gauge_timing_advance);
				row.setGauge_timing_advance(gauge_timing_advance);

				int gauge_pcode_info = c.getInt(c.getColumnIndex(FIELD_GAUGE_PCODE_INFO));
				AndroidLog.e("gauge_pcode_info", "" + gauge_pcode_info);
				row.setGauge_pcode_info(gauge_pcode_info);

				int gauge_freeze_frame_info = c.getInt(c.getColumnIndex(FIELD_GAUGE_FREEZE_FRAME_INFO));
				AndroidLog.e("gauge_freeze_frame_info", "" + gauge_freeze_frame_info);
				row.setGauge_freeze_frame_info(gauge_freeze_frame_info);

				int gauge_time_run_mil = c.getInt(c.getColumnIndex(FIELD_GAUGE_TIME_RUN_MIL));
				AndroidLog.e("gauge_time_run_mil", "" + gauge_time_run_mil);
				row.setGauge_time_run_mil(gauge_time_run_mil);

				int gauge_run_time_since_engine_start =
						c.getInt(c.getColumnIndex(FIELD_GAUGE_RUN_TIME_SINCE_ENGINE_START));
				AndroidLog.e("gauge_run_time_since_engine_start", "" + gauge_run_time_since_engine_start);
				row.setGauge_run_time_since_engine_start(gauge_run_time_since_engine_start);

				int gauge_miles_driven_since_code =
						c.getInt(c.getColumnIndex(FIELD_GAUGE_MILES_DRIVEN_SINCE_CODE));
				AndroidLog.e("gauge_miles_driven_since_code", "" + gauge_miles_driven_since_code);
				row.setGauge_miles_driven_since_code(gauge_miles_driven_since_code);

				int gauge_clear_code = c.getInt(c.getColumnIndex(FIELD_GAUGE_CLEAR_CODE));
				AndroidLog.e("gauge_clear_code", "" + gauge_clear_code);
				row.setGauge_clear_code(gauge_clear_code);

				int autozone_usage = c.getInt(c.getColumnIndex(FIELD_AUTOZONE_USAGE));
				AndroidLog.e("autozone_usage", "" + autozone_usage);
				row.setAutozone_usage(autozone_usage);

				String device_id = c.getString(c.getColumnIndex(FIELD_DEVICE_ID));
				AndroidLog.e("device_id", "" + device_id);
				row.setDevice_id(device_id);

				String device_type = c.getString(c.getColumnIndex(FIELD_DEVICE_TYPE));
				AndroidLog.e("device type", "" + device_type);
				row.setDevice_type(device_type);

				// Engine size is the only float column in the session row.
				float engineSize = c.getFloat(c.getColumnIndex(FIELD_ENGINE_SIZE));
				AndroidLog.e("engine_size", "" + engineSize);
				row.setEngine_size(engineSize);

				ret.add(row);
				c.moveToNext();
			}
		}
		c.close();
		return ret;
	}

	// Selecting the record from vehicle session info table using id
	public VehicleSessionInfoBean getVehicleSessionInfo(int rowId)
	{
		// Stays null when no row has the id.
		VehicleSessionInfoBean row = null;

		if (myDataBase == null || !myDataBase.isOpen())
		{
			myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		}

		// The id is joined into the SQL text as a number; example: rowId 4 gives "... where
		// _id=4".
		String MY_QUERY =
				"SELECT * FROM " + TABLE_VEHICLE_SESSION_INFO + " where " + FIELD_ID + "=" + rowId;
		Cursor c = myDataBase.rawQuery(MY_QUERY, null);
		int numRows = c.getCount();
		if (numRows > 0)
		{
			c.moveToFirst();
			// The loop form matches the other readers; if several rows came back, the last one
			// would be returned.
			for (int i = 1; i <= numRows; ++i)
			{
				row = new VehicleSessionInfoBean();
				int id = c.getInt(c.getColumnIndex(FIELD_ID));
				AndroidLog.e("ID ", "" + id);
				row.set_id(id);

				String strTroubleCodes = c.getString(c.getColumnIndex(FIELD_TROUBLE_CODES));
				AndroidLog.e("TroubleCodes ", "" + strTroubleCodes);
				row.setTrouble_codes(strTroubleCodes);

				String make = c.getString(c.getColumnIndex(FIELD_MAKE));
				AndroidLog.e("make ", "" + make);
				row.setCar_make(make);

				String model = c.getString(c.getColumnIndex(FIELD_MODEL));
				AndroidLog.e("model ", "" + model);
				row.setCar_model(model);

				int year = c.getInt(c.getColumnIndex(FIELD_YEAR));
				AndroidLog.e("year ", "" + year);
				row.setCar_year(year);

				String user = c.getString(c.getColumnIndex(FIELD_USER));
				AndroidLog.e("user ", "" + user);
				row.setUser(user);

				String machineId = c.getString(c.getColumnIndex(FIELD_MACHINE_ID));
				AndroidLog.e("machineId ", "" + machineId);
				row.setMachine_id(machineId);

				long date = c.getLong(c.getColumnIndex(FIELD_DATE));
				AndroidLog.e("date: ", "" + date);
				row.setDate(date);

				String location = c.getString(c.getColumnIndex(FIELD_LOCATION));
				AndroidLog.e("location ", "" + location);
				row.setLocation(location);

				int gauge_coolant_temp = c.getInt(c.getColumnIndex(FIELD_GAUGE_COOLANT_TEMP));
				AndroidLog.e("gauge_coolant_temp", "" + gauge_coolant_temp);
				row.setGauge_coolant_temp(gauge_coolant_temp);

				int gauge_rpm = c.getInt(c.getColumnIndex(FIELD_GAUGE_RPM));
				AndroidLog.e("gauge_rpm", "" + gauge_rpm);
				row.setGauge_rpm(gauge_rpm);

				int gauge_speed = c.getInt(c.getColumnIndex(FIELD_GAUGE_SPEED));
				AndroidLog.e("gauge_speed", "" + gauge_speed);
				row.setGauge_speed(gauge_speed);

				int gauge_throttle_pos = c.getInt(c.getColumnIndex(FIELD_GAUGE_THROTTLE_POS));
				AndroidLog.e("gauge_throttle_pos", "" + gauge_throttle_pos);
				row.setGauge_throttle_pos(gauge_throttle_pos);

				int gauge_oxygen_sen = c.getInt(c.getColumnIndex(FIELD_GAUGE_OXYGEN_SEN));
				AndroidLog.e("gauge_oxygen_sen", "" + gauge_oxygen_sen);
				row.setGauge_oxygen_sen(gauge_oxygen_sen);

				int gauge_intake_temp = c.getInt(c.getColumnIndex(FIELD_GAUGE_INTAKE_TEMP));
				AndroidLog.e("gauge_intake_temp", "" + gauge_intake_temp);
				row.setGauge_intake_temp(gauge_intake_temp);

				int gauge_mass_air_flow = c.getInt(c.getColumnIndex(FIELD_GAUGE_MASS_AIR_FLOW));
				AndroidLog.e("gauge_mass_air_flow", "" + gauge_mass_air_flow);
				row.setGauge_mass_air_flow(gauge_mass_air_flow);

				int gauge_short_term_fuel_trim =
						c.getInt(c.getColumnIndex(FIELD_GAUGE_SHORT_TERM_FUEL_TRIM));
				AndroidLog.e("gauge_short_term_fuel_trim", "" + gauge_short_term_fuel_trim);
				row.setGauge_short_term_fuel_trim(gauge_short_term_fuel_trim);

				int gauge_long_term_fuel_trim =
						c.getInt(c.getColumnIndex(FIELD_GAUGE_LONG_TERM_FUEL_TRIM));
				AndroidLog.e("gauge_long_term_fuel_trim", "" + gauge_long_term_fuel_trim);
				row.setGauge_long_term_fuel_trim(gauge_long_term_fuel_trim);

				int gauge_engine_load = c.getInt(c.getColumnIndex(FIELD_GAUGE_ENGINE_LOAD));
				AndroidLog.e("gauge_engine_load", "" + gauge_engine_load);
				row.setGauge_engine_load(gauge_engine_load);

				int gauge_timing_advance = c.getInt(c.getColumnIndex(FIELD_GAUGE_TIMING_ADVANCE));
				AndroidLog.e("gauge_timing_advance", "" + gauge_timing_advance);
				row.setGauge_timing_advance(gauge_timing_advance);

				int gauge_pcode_info = c.getInt(c.getColumnIndex(FIELD_GAUGE_PCODE_INFO));
				AndroidLog.e("gauge_pcode_info", "" + gauge_pcode_info);
				row.setGauge_pcode_info(gauge_pcode_info);

				int gauge_freeze_frame_info = c.getInt(c.getColumnIndex(FIELD_GAUGE_FREEZE_FRAME_INFO));
				AndroidLog.e("gauge_freeze_frame_info", "" + gauge_freeze_frame_info);
				row.setGauge_freeze_frame_info(gauge_freeze_frame_info);

				int gauge_time_run_mil = c.getInt(c.getColumnIndex(FIELD_GAUGE_TIME_RUN_MIL));
				AndroidLog.e("gauge_time_run_mil", "" + gauge_time_run_mil);
				row.setGauge_time_run_mil(gauge_time_run_mil);

				int gauge_run_time_since_engine_start =
						c.getInt(c.getColumnIndex(FIELD_GAUGE_RUN_TIME_SINCE_ENGINE_START));
				AndroidLog.e("gauge_run_time_since_engine_start", "" + gauge_run_time_since_engine_start);
				row.setGauge_run_time_since_engine_start(gauge_run_time_since_engine_start);

				int gauge_miles_driven_since_code =
						c.getInt(c.getColumnIndex(FIELD_GAUGE_MILES_DRIVEN_SINCE_CODE));
				AndroidLog.e("gauge_miles_driven_since_code", "" + gauge_miles_driven_since_code);
				row.setGauge_miles_driven_since_code(gauge_miles_driven_since_code);

				int gauge_clear_code = c.getInt(c.getColumnIndex(FIELD_GAUGE_CLEAR_CODE));
				AndroidLog.e("gauge_clear_code", "" + gauge_clear_code);
				row.setGauge_clear_code(gauge_clear_code);

				int autozone_usage = c.getInt(c.getColumnIndex(FIELD_AUTOZONE_USAGE));
				AndroidLog.e("autozone_usage", "" + autozone_usage);
				row.setAutozone_usage(autozone_usage);

				String device_id = c.getString(c.getColumnIndex(FIELD_DEVICE_ID));
				AndroidLog.e("device_id", "" + device_id);
				row.setDevice_id(device_id);

				String device_type = c.getString(c.getColumnIndex(FIELD_DEVICE_TYPE));
				AndroidLog.e("device type", "" + device_type);
				row.setDevice_type(device_type);

				float engineSize = c.getFloat(c.getColumnIndex(FIELD_ENGINE_SIZE));
				AndroidLog.e("engine_size", "" + engineSize);
				row.setEngine_size(engineSize);

				c.moveToNext();
			}
		}
		c.close();
		return row;
	}

	// Delete vehicle session info row
	public int deleteVehicleSessionInfo(int rowID)
	{
		if (myDataBase == null || !myDataBase.isOpen())
		{
			myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		}

		// Returns the number of removed rows; database errors are not caught here.
		int rowDeleted = myDataBase.delete(TABLE_VEHICLE_SESSION_INFO, FIELD_ID + "=" + rowID, null);
		AndroidLog.e("rowDeleted: ", "" + rowDeleted);
		return rowDeleted;
	}


	//==============End Vehicle Session Info =====================================================
	
	//==================Start Vehicle Status Table==============================================
	
	// Insert vehicle status table
	public int insertVehicleStatus(VehicleStatusBean vehicleStatusBean)
	{
		// Same return rules as the other inserts: key, -1 or 0.
		long rowId = 0;
		// Same reopen rule as the other table methods, written on one line.
		if (myDataBase == null || !myDataBase.isOpen()) myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);

		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(FIELD_VIN_NUMBER, vehicleStatusBean.getVin_number());
			initialValues.put(FIELD_PRE_TROUBLE_CODES, vehicleStatusBean.getPreTroubleCodes());
			initialValues.put(FIELD_MIL_STATUS, vehicleStatusBean.getMilStatus());
			initialValues.put(FIELD_LAST_SCAN_DATE, vehicleStatusBean.getLastScanDate());
			// Only four columns are written; _id is assigned by SQLite.
			rowId = myDataBase.insert(TABLE_VEHICLE_STATUS, null, initialValues);
			AndroidLog.e("Row Id inserted: ", "" + rowId);
		}
		catch (Exception e)
		{
			AndroidLog.e("DBHelper", "***** Exception in Vehicle Status info insertion*****");
			AndroidLog.e("Tag", " " + e.toString());
		}

		return (int) rowId;
	}

	// Update vehicle status table
	public int updateVehicleStatus(int rowId, VehicleStatusBean vehicleStatusBean)
	{
		// Stays 0 for a missing row or a caught exception.
		int rowsAffected = 0;
		if (myDataBase == null || !myDataBase.isOpen()) myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);

		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(FIELD_VIN_NUMBER, vehicleStatusBean.getVin_number());
			initialValues.put(FIELD_PRE_TROUBLE_CODES, vehicleStatusBean.getPreTroubleCodes());
			initialValues.put(FIELD_MIL_STATUS, vehicleStatusBean.getMilStatus());
			initialValues.put(FIELD_LAST_SCAN_DATE, vehicleStatusBean.getLastScanDate());
			// Replaces all four columns of the row whose _id equals rowId.
			rowsAffected =
					myDataBase.update(TABLE_VEHICLE_STATUS, initialValues, FIELD_ID + "=" + rowId, null);
			AndroidLog.e("Updated", "Row updated: " + rowId);
			AndroidLog.e("Rows Affected: ", "" + rowsAffected);
		}
		catch (Exception e)
		{
			// The log text names vehicle identification although this is the status update.
			AndroidLog.e("DBHelper", "***** Exception in VehicleIdentification updation*****");
			AndroidLog.e("Tag", " " + e.toString());
		}

		return rowsAffected;
	}

	// Delete row
	public int deleteVehicleStatus(int rowID)
	{
		if (myDataBase == null || !myDataBase.isOpen()) myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);

		// Returns the number of deleted rows; 0 means no such id.
		int rowDeleted = myDataBase.delete(TABLE_VEHICLE_STATUS, FIELD_ID + "=" + rowID, null);
		AndroidLog.e("rowDeleted: ", "" + rowDeleted);
		return rowDeleted;
	}

	// Selecting all record from vehicle status table
	public ArrayList<VehicleStatusBean> selectAll_VehicleStatus()
	{
		// Empty list, not null, for an empty table.
		ArrayList<VehicleStatusBean> ret = new ArrayList<VehicleStatusBean>();

		if (myDataBase == null || !myDataBase.isOpen()) myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);

		VehicleStatusBean row;
		String MY_QUERY = "SELECT * FROM " + TABLE_VEHICLE_STATUS;
		Cursor c = myDataBase.rawQuery(MY_QUERY, null);
		int numRows = c.getCount();
		if (numRows > 0)
		{
			c.moveToFirst();
			for (int i = 1; i <= numRows; ++i)
			{
				row = new VehicleStatusBean();
				int id = c.getInt(c.getColumnIndex(FIELD_ID));
				AndroidLog.e("ID: ", "" + id);
				row.set_id(id);

				String strVIN = c.getString(c.getColumnIndex(FIELD_VIN_NUMBER));
				AndroidLog.e("VIN: ", "" + strVIN);
				row.setVin_number(strVIN);

				String preTroubleCodes = c.getString(c.getColumnIndex(FIELD_PRE_TROUBLE_CODES));
				AndroidLog.e("preTroubleCodes:", "" + preTroubleCodes);
				row.setPreTroubleCodes(preTroubleCodes);

				// MIL status is read as an int, the last scan date below as a long.
				int milStatus = c.getInt(c.getColumnIndex(FIELD_MIL_STATUS));
				AndroidLog.e("milStatus: ", "" + milStatus);
				row.setMilStatus(milStatus);

				long lastScanDate = c.getLong(c.getColumnIndex(FIELD_LAST_SCAN_DATE));
				AndroidLog.e("lastScanDate: ", "" + lastScanDate);
				row.setLastScanDate(lastScanDate);

				ret.add(row);
				c.moveToNext();
			}
		}
		c.close();
		return ret;
	}

	// Selecting the record from vehicle status table using vin
	public VehicleStatusBean getVehicleStatusForVIN(String strVin)
	{
		// Stays null when no status row has the VIN.
		VehicleStatusBean bean = null;

		if (myDataBase == null || !myDataBase.isOpen()) myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);

		String MY_QUERY =
				"SELECT * FROM " + TABLE_VEHICLE_STATUS + " where " + FIELD_VIN_NUMBER + "=?";
		// The VIN is bound as a parameter; a null VIN becomes the text "null".
		Cursor c = myDataBase.rawQuery(MY_QUERY, new String[] { String.valueOf(strVin) });
		int numRows = c.getCount();
		if (numRows > 0)
		{
			c.moveToFirst();
			// With duplicate VINs, the last row read is the one returned.
			for (int i = 1; i <= numRows; ++i)
			{
				bean = new VehicleStatusBean();
				int id = c.getInt(c.getColumnIndex(FIELD_ID));
				AndroidLog.e("ID: ", "" + id);
				bean.set_id(id);

				String strVIN = c.getString(c.getColumnIndex(FIELD_VIN_NUMBER));
				AndroidLog.e("VIN: ", "" + strVIN);
				bean.setVin_number(strVIN);

				String preTroubleCodes = c.getString(c.getColumnIndex(FIELD_PRE_TROUBLE_CODES));
				AndroidLog.e("preTroubleCodes:", "" + preTroubleCodes);
				bean.setPreTroubleCodes(preTroubleCodes);

				int milStatus = c.getInt(c.getColumnIndex(FIELD_MIL_STATUS));
				AndroidLog.e("milStatus: ", "" + milStatus);
				bean.setMilStatus(milStatus);

				long lastScanDate = c.getLong(c.getColumnIndex(FIELD_LAST_SCAN_DATE));
				AndroidLog.e("lastScanDate: ", "" + lastScanDate);
				bean.setLastScanDate(lastScanDate);
				
				c.moveToNext();
			}
		}
		c.close();
		return bean;
	}

	//==================End Vehicle Status Table===================================================
	
	//======================Start vehicle_trouble_codes Table======================================
	
	// Insert vehicle trouble codes table
	public int insertVehicleTroubleCodes(VehicleTroubleCodesBean vehicleTroubleCodesBean)
	{
		// Same return rules as the other inserts.
		long rowId = 0;
		if (myDataBase == null || !myDataBase.isOpen()) myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);

		try
		{
			ContentValues initialValues = new ContentValues();
			// Only VIN, codes and date are written; _id is assigned by SQLite.
			initialValues.put(FIELD_VIN_NUMBER, vehicleTroubleCodesBean.getVinNumber());
			initialValues.put(FIELD_TROUBLE_CODES, vehicleTroubleCodesBean.getTroubleCodes());
			initialValues.put(FIELD_DATE, vehicleTroubleCodesBean.getDate());
			// Returns the new key, or -1 when the insert fails without an exception.
			rowId = myDataBase.insert(TABLE_VEHICLE_TROUBLE_CODES, null, initialValues);
			AndroidLog.e("Row Id inserted: ", "" + rowId);
		}
		catch (Exception e)
		{
			AndroidLog.e("DBHelper", "***** Exception in Vehicle Trouble Codes insertion*****");
			AndroidLog.e("Tag", " " + e.toString());
		}

		return (int) rowId;
	}

	// Update vehicle trouble codes table
	public int updateVehicleTroubleCodes(int rowId, VehicleTroubleCodesBean vehicleTroubleCodesBean)
	{
		// Stays 0 for a missing row or a caught exception.
		int rowsAffected = 0;
		if (myDataBase == null || !myDataBase.isOpen()) myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);

		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(FIELD_VIN_NUMBER, vehicleTroubleCodesBean.getVinNumber());
			initialValues.put(FIELD_TROUBLE_CODES, vehicleTroubleCodesBean.getTroubleCodes());
			initialValues.put(FIELD_DATE, vehicleTroubleCodesBean.getDate());
			// Rewrites all three columns of the row whose _id equals rowId.
			rowsAffected =
					myDataBase.update(TABLE_VEHICLE_TROUBLE_CODES, initialValues, FIELD_ID + "=" + rowId, null);
			AndroidLog.e("Updated", "Row updated: " + rowId);
			AndroidLog.e("Rows Affected: ", "" + rowsAffected);
		}
		catch (Exception e)
		{
			AndroidLog.e("DBHelper", "***** Exception in Vehicle Trouble Codes updation*****");
			AndroidLog.e("Tag", " " + e.toString());
		}

		return rowsAffected;
	}

	// Delete row
	public int deleteVehicleTroubleCodes(int rowID)
	{
		if (myDataBase == null || !myDataBase.isOpen()) myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);

		// Returns the number of deleted rows; errors reach the caller.
		int rowDeleted = myDataBase.delete(TABLE_VEHICLE_TROUBLE_CODES, FIELD_ID + "=" + rowID, null);
		AndroidLog.e("rowDeleted: ", "" + rowDeleted);
		return rowDeleted;
	}

	// Selecting all record from vehicle trouble codes table
	public ArrayList<VehicleTroubleCodesBean> selectAll_VehicleTroubleCodes()
	{
		// Empty list, not null, for an empty table.
		ArrayList<VehicleTroubleCodesBean> ret = new ArrayList<VehicleTroubleCodesBean>();

		if (myDataBase == null || !myDataBase.isOpen()) myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);

		VehicleTroubleCodesBean row;
		String MY_QUERY = "SELECT * FROM " + TABLE_VEHICLE_TROUBLE_CODES;
		Cursor c = myDataBase.rawQuery(MY_QUERY, null);
		int numRows = c.getCount();
		if (numRows > 0)
		{
			c.moveToFirst();
			for (int i = 1; i <= numRows; ++i)
			{
				row = new VehicleTroubleCodesBean();
				int id = c.getInt(c.getColumnIndex(FIELD_ID));
				AndroidLog.e("ID: ", "" + id);
				row.set_id(id);

				String strVIN = c.getString(c.getColumnIndex(FIELD_VIN_NUMBER));
				AndroidLog.e("VIN: ", "" + strVIN);
				row.setVinNumber(strVIN);

				String troubleCodes = c.getString(c.getColumnIndex(FIELD_TROUBLE_CODES));
				AndroidLog.e("TroubleCodes:", "" + troubleCodes);
				row.setTroubleCodes(troubleCodes);

				// The scan date comes from the shared date column and is read as a long.
				long scanDate = c.getLong(c.getColumnIndex(FIELD_DATE));
				AndroidLog.e("Date: ", "" + scanDate);
				row.setDate(scanDate);

				ret.add(row);
				c.moveToNext();
			}
		}
		c.close();
		return ret;
	}

	// Selecting the record from vehicle trouble codes table using vin
	public VehicleTroubleCodesBean getVehicleTroubleCodesForVIN(String strVin)
	{
		// Stays null when no trouble-code row has the VIN.
		VehicleTroubleCodesBean bean = null;

		if (myDataBase == null || !myDataBase.isOpen()) myDataBase = myContext.openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);

		String MY_QUERY =
				"SELECT * FROM " + TABLE_VEHICLE_TROUBLE_CODES + " where " + FIELD_VIN_NUMBER + "=?";
		Cursor c = myDataBase.rawQuery(MY_QUERY, new String[] { String.valueOf(strVin) });
		int numRows = c.getCount();
		if (numRows > 0)
		{
			c.moveToFirst();
			// Each matching row replaces bean, so for a VIN with several saved scans the last row
			// in cursor order is returned.
			for (int i = 1; i <= numRows; ++i)
			{
				bean = new VehicleTroubleCodesBean();
				int id = c.getInt(c.getColumnIndex(FIELD_ID));
				AndroidLog.e("ID: ", "" + id);
				bean.set_id(id);

				String strVIN = c.getString(c.getColumnIndex(FIELD_VIN_NUMBER));
				AndroidLog.e("VIN: ", "" + strVIN);
				bean.setVinNumber(strVIN);

				String troubleCodes = c.getString(c.getColumnIndex(FIELD_TROUBLE_CODES));
				AndroidLog.e("TroubleCodes:", "" + troubleCodes);
				bean.setTroubleCodes(troubleCodes);

				long scanDate = c.getLong(c.getColumnIndex(FIELD_DATE));
				AndroidLog.e("Date: ", "" + scanDate);
				bean.setDate(scanDate);

				c.moveToNext();
			}
		}
		c.close();
		return bean;
	}

	//=======================End Vehicle Trouble Codes Table========================================
}
