/*
 * Fetches a trouble-cause descriptor by POST and downloads the encrypted file it names by GET.
 * ApiCrypter decrypts the file into SQL text, which is replayed into an in-memory SQLite database.
 * The test checks that the statements fill the table created by the descriptor's CreateTable.
 */
package com.quarovel.obdwebservice;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalretra.uci.android.util.ApiCrypter;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApiCrypterFileTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void causeFileDecryptsToStatementsThatFillTheCreatedTable() throws Exception {
		APIRequest request = new APIRequest("http://www.obd-service.example/service/service.php?action=gettroubleshootcause");
		request.setRequestMethod(APIRequest.RequestMethod.POST);
		request.addParam("make", "Dodge");
		request.addParam("model", "Caravan");
		request.addParam("year", "2005");
		JSONObject cause = new JSONObject(request.execute(RuntimeEnvironment.getApplication()).getData());
		APIRequest file = new APIRequest(cause.getString("filepath"));
		file.setRequestMethod(APIRequest.RequestMethod.GET);
		String encrypted = file.execute(RuntimeEnvironment.getApplication()).getData();

		String sql = new String(new ApiCrypter().decrypt(encrypted), StandardCharsets.UTF_8);

		// as DBHelper.createTroubleCauseTable and insertTroubleCauseTable run them
		SQLiteDatabase db = SQLiteDatabase.create(null);
		// The table must exist before the inserts compile, so CreateTable runs first.
		db.execSQL(cause.getString("CreateTable"));
		// Statements are separated by "||". Both pipes are escaped because split takes a regex,
		// where a bare | is alternation.
		String[] statements = sql.split("\\|\\|");
		for (String statement : statements) {
			db.compileStatement(statement).execute();
		}
		// The table name is built from the make, model and year sent in the POST above.
		Cursor c = db.rawQuery("SELECT * FROM Dodge_Caravan_2005 where troublecode=?", new String[] { "P0420" });
		c.moveToFirst();
		assertEquals(4, statements.length);
		assertEquals("DC05-0420", c.getString(c.getColumnIndex("TroubleShootID")));
		c.close();
		db.close();
	}
}
