/*
 * Stand-in for the app's web backend (service.php actions: cms, signup, getfilter, make, model,
 * enginesize, powertrainqualifier, gettroubleshootcause, sync, storelocator, createreport and the
 * encrypted data files) and for the vehicle-data services it calls (Edmunds VIN decode, recalls
 * and service bulletins; vindecoder.eu decode; route directions as XML). One HTTP server on
 * 127.0.0.1; its answers are worked out from each request's parameters and the data file
 * stubs/data/backend_data.json. APIRequest reaches it through the system property
 * "obdwebservice.host", which start() sets.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

	private static final String TAG = "BackendServer";

	/** The setting APIRequest reads. */
	public static final String HOST_PROPERTY = "obdwebservice.host";
	public static final String DATA_RESOURCE = "/backend_data.json";

	private static final Pattern VIN_PATTERN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");
	private static final Pattern EDMUNDS_VIN_PATH = Pattern.compile("/api/vehicle/v2/vins/([^/]+)/?");
	private static final Pattern VINDECODER_PATH = Pattern.compile("/2\\.0/([^/]+)/([^/]+)/decode/([^/]+)\\.json");
	private static final Pattern FILE_PATH = Pattern.compile("/service/files/(\\w+)\\.txt");
	private static final double EARTH_RADIUS_MILES = 3958.8;

	private static HttpServer server;
	private static JSONObject data;
	private static final List<Map<String, String>> signups = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private static final List<Map<String, String>> sessionReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the server on 127.0.0.1 (a free port), points APIRequest at it, returns the port. */
	public static synchronized int start() throws IOException {
		if (server != null) {
			return server.getAddress().getPort();
		}
		data = loadData();
		signups.clear();
		sessionReports.clear();
		requests.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", BackendServer::handle);
		server.start();
		int port = server.getAddress().getPort();
		System.setProperty(HOST_PROPERTY, "127.0.0.1:" + port);
		return port;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			// the setting stays on the closed port: later requests are refused here, never sent out
		}
	}

	/** Form parameters of each accepted sign-up, oldest first (a repeated e-mail replaces its entry). */
	public static List<Map<String, String>> signups() {
		synchronized (signups) {
			return new ArrayList<Map<String, String>>(signups);
		}
	}

	/** Parameters of each createreport request, oldest first. */
	public static List<Map<String, String>> sessionReports() {
		synchronized (sessionReports) {
			return new ArrayList<Map<String, String>>(sessionReports);
		}
	}

	/** Each request as "METHOD path?query", oldest first. */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** The cause table name the server uses for a vehicle: make_model_year, other characters as "_". */
	public static String tableName(String make, String model, String year) {
		return clean(make) + "_" + clean(model) + "_" + clean(year);
	}

	// ---------------------------------------------------------------- dispatch

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getRawPath();
			String query = exchange.getRequestURI().getRawQuery();
			requests.add(method + " " + path + (query == null ? "" : "?" + query));

			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(query, params);
			if ("POST".equalsIgnoreCase(method)) {
				parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
			}
			String decodedPath = URLDecoder.decode(path, "UTF-8");

			Matcher m;
			if (decodedPath.equals("/service/service.php")) {
				service(exchange, params);
			} else if ((m = FILE_PATH.matcher(decodedPath)).matches()) {
				causeFile(exchange, m.group(1));
			} else if ((m = EDMUNDS_VIN_PATH.matcher(decodedPath)).matches()) {
				edmundsVin(exchange, m.group(1), params);
			} else if (decodedPath.equals("/v1/api/maintenance/recallrepository/findbymodelyearid")) {
				edmundsList(exchange, params, "recalls", "recallHolder");
			} else if (decodedPath.equals("/v1/api/maintenance/servicebulletinrepository/findbymodelyearid")) {
				edmundsList(exchange, params, "bulletins", "serviceBulletinHolder");
			} else if ((m = VINDECODER_PATH.matcher(decodedPath)).matches()) {
				vinDecoder(exchange, m.group(1), m.group(2), m.group(3));
			} else if (decodedPath.equals("/maps/api/directions/xml")) {
				directions(exchange, params);
			} else {
				send(exchange, 404, "text/plain", "Not found: " + decodedPath);
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", "Internal error: " + e);
		} finally {
			exchange.close();
		}
	}

	private static void service(HttpExchange exchange, Map<String, String> p) throws Exception {
		String action = value(p, "action");
		JSONObject reply;
		if (action.equals("cms")) {
			reply = cms(value(p, "title"));
		} else if (action.equals("signup")) {
			reply = signup(p);
		} else if (action.equals("getfilter")) {
			reply = filter(value(p, "make"));
		} else if (action.equals("make")) {
			reply = makeList();
		} else if (action.equals("model")) {
			reply = catalogList(p, "model", "Model", "No models found");
		} else if (action.equals("enginesize")) {
			reply = catalogList(p, "engine_size", "EngineSize", "No engine sizes found");
		} else if (action.equals("powertrainqualifier")) {
			reply = catalogList(p, "powertrain_qualifier", "Powertrainqualifier", "No powertrain qualifiers found");
		} else if (action.equals("gettroubleshootcause")) {
			reply = troubleShootCause(exchange, p);
		} else if (action.equals("sync")) {
			reply = sync(exchange, p);
		} else if (action.equals("storelocator")) {
			reply = storeLocator(p);
		} else if (action.equals("createreport")) {
			reply = createReport(p);
		} else {
			send(exchange, 404, "text/plain", "Unknown action: " + action);
			return;
		}
		send(exchange, 200, "application/json", reply.toString());
	}

	// ---------------------------------------------------------------- backend actions

	private static JSONObject cms(String title) throws JSONException {
		JSONObject pages = data.getJSONObject("cms");
		JSONObject reply = new JSONObject();
		if (pages.has(title)) {
			reply.put("AtticleAck", "true");
			reply.put("ArticleBody", pages.getString(title));
			reply.put("message", "");
		} else {
			reply.put("AtticleAck", "false");
			reply.put("message", "No article found for " + title);
		}
		return reply;
	}

	private static JSONObject signup(Map<String, String> p) throws JSONException {
		String email = value(p, "email");
		String message = null;
		if (value(p, "fname").isEmpty() || value(p, "lname").isEmpty()) {
			message = "First and last name are required";
		} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			message = "Invalid e-mail address";
		} else if (p.containsKey("autozonid") && !value(p, "autozonid").matches("\\d{16}")) {
			message = "The rewards number must have 16 digits";
		}
		JSONObject reply = new JSONObject();
		if (message != null) {
			reply.put("SignupAck", "false");
			reply.put("message", message);
			return reply;
		}
		boolean known = false;
		synchronized (signups) {
			for (int i = 0; i < signups.size(); i++) {
				if (signups.get(i).get("email").equalsIgnoreCase(email)) {
					signups.set(i, new LinkedHashMap<String, String>(p));
					known = true;
				}
			}
			if (!known) {
				signups.add(new LinkedHashMap<String, String>(p));
			}
		}
		reply.put("SignupAck", "true");
		reply.put("message", known ? "Profile updated" : "Registered successfully");
		return reply;
	}

	private static JSONObject filter(String make) throws JSONException {
		List<JSONObject> rows = catalog(make, null, null, null);
		JSONObject reply = new JSONObject();
		if (rows.isEmpty()) {
			reply.put("FilterRecords", "false");
			reply.put("message", "No records found for " + make);
			return reply;
		}
		reply.put("FilterRecords", "true");
		reply.put("Make", rows.get(0).getString("make"));
		reply.put("ModelName", distinct(rows, "model"));
		reply.put("Year", distinct(rows, "year"));
		reply.put("Engine_Size", distinct(rows, "engine_size"));
		reply.put("Powertrain_Qualifier", distinct(rows, "powertrain_qualifier"));
		reply.put("Engine_Code", distinct(rows, "engine_code"));
		return reply;
	}

	private static JSONObject makeList() throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put("Sucess", "true");
		reply.put("message", "");
		reply.put("MakeListing", distinct(catalog(null, null, null, null), "make"));
		return reply;
	}

	/** model, enginesize and powertrainqualifier: the catalog rows that fit make, year, model, enginesize. */
	private static JSONObject catalogList(Map<String, String> p, String field, String key, String none)
			throws JSONException {
		List<JSONObject> rows = catalog(value(p, "make"), p.get("year"), p.get("model"), p.get("enginesize"));
		JSONArray values = distinct(rows, field);
		JSONObject reply = new JSONObject();
		if (values.length() == 0) {
			reply.put("Sucess", "false");
			reply.put("message", none);
		} else {
			reply.put("Sucess", "true");
			reply.put(key, values);
		}
		return reply;
	}

	private static JSONObject troubleShootCause(HttpExchange exchange, Map<String, String> p) throws JSONException {
		String table = tableName(value(p, "make"), value(p, "model"), value(p, "year"));
		JSONObject reply = new JSONObject();
		reply.put("CreateTable", "CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY, TroubleShootID TEXT,"
				+ " troublecode TEXT, causedescription TEXT, codedefinition TEXT, codeexplanation TEXT)");
		if (data.getJSONObject("causes").has(table)) {
			reply.put("SearchTroubleshootCauseAck", "true");
			reply.put("filepath", fileUrl(exchange, table));
			reply.put("sync_date", now());
			reply.put("message", "");
		} else {
			reply.put("SearchTroubleshootCauseAck", "false");
			reply.put("message", "No trouble cause data for this vehicle");
		}
		return reply;
	}

	private static JSONObject sync(HttpExchange exchange, Map<String, String> p) throws JSONException {
		String table = tableName(value(p, "make"), value(p, "model"), value(p, "year"));
		JSONObject reply = new JSONObject();
		if (data.getJSONObject("causes").has(table)) {
			reply.put("SyncAck", "true");
			reply.put("filepath", fileUrl(exchange, table));
			reply.put("sync_date", now());
			reply.put("message", "");
		} else {
			reply.put("SyncAck", "false");
			reply.put("message", "No data to sync for this vehicle");
		}
		return reply;
	}

	private static JSONObject storeLocator(Map<String, String> p) throws JSONException {
		JSONObject reply = new JSONObject();
		double lat, lon, radius;
		try {
			lat = Double.parseDouble(value(p, "lat"));
			lon = Double.parseDouble(value(p, "long"));
			radius = Double.parseDouble(value(p, "radius"));
		} catch (NumberFormatException e) {
			reply.put("StoreLocationAck", "false");
			reply.put("message", "Location and radius are required");
			return reply;
		}
		JSONArray stores = data.getJSONArray("stores");
		List<Object[]> found = new ArrayList<Object[]>();
		for (int i = 0; i < stores.length(); i++) {
			JSONObject store = stores.getJSONObject(i);
			double miles = distanceMiles(lat, lon, store.getDouble("latitude"), store.getDouble("longitude"));
			if (miles <= radius) {
				found.add(new Object[] { miles, store });
			}
		}
		found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		if (found.isEmpty()) {
			reply.put("StoreLocationAck", "false");
			reply.put("message", "No stores found within " + value(p, "radius") + " miles");
			return reply;
		}
		JSONArray location = new JSONArray();
		for (Object[] f : found) {
			location.put(f[1]);
		}
		reply.put("StoreLocationAck", "true");
		reply.put("Location", location);
		return reply;
	}

	private static JSONObject createReport(Map<String, String> p) throws JSONException {
		Map<String, String> report = new LinkedHashMap<String, String>(p);
		report.remove("action");
		JSONObject reply = new JSONObject();
		if (report.isEmpty()) {
			reply.put("success", "false");
			reply.put("message", "No session data");
			return reply;
		}
		sessionReports.add(report);
		reply.put("success", "true");
		reply.put("message", "Report created");
		return reply;
	}

	/** The cause rows of a table as INSERT statements joined by "||", encrypted as ApiCrypter expects. */
	private static void causeFile(HttpExchange exchange, String table) throws Exception {
		JSONObject causes = data.getJSONObject("causes");
		if (!causes.has(table)) {
			send(exchange, 404, "text/plain", "No file " + table);
			return;
		}
		JSONArray rows = causes.getJSONArray(table);
		StringBuilder sql = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (i > 0) {
				sql.append("||");
			}
			sql.append("INSERT OR REPLACE INTO ").append(table)
					.append(" (id, TroubleShootID, troublecode, causedescription, codedefinition, codeexplanation) VALUES (")
					.append(row.getInt("id")).append(", ").append(sqlText(row.getString("TroubleShootID")))
					.append(", ").append(sqlText(row.getString("troublecode")))
					.append(", ").append(sqlText(row.getString("causedescription")))
					.append(", ").append(sqlText(row.getString("codedefinition")))
					.append(", ").append(sqlText(row.getString("codeexplanation"))).append(")");
		}
		send(exchange, 200, "text/plain", encrypt(sql.toString()));
	}

	// ---------------------------------------------------------------- Edmunds, vindecoder.eu, directions

	private static void edmundsVin(HttpExchange exchange, String vin, Map<String, String> p) throws Exception {
		if (!data.getString("edmunds_api_key").equals(p.get("api_key"))) {
			send(exchange, 403, "application/json", "{\"status\":\"FORBIDDEN\",\"message\":\"invalid api key\"}");
			return;
		}
		if (!VIN_PATTERN.matcher(vin.toUpperCase(Locale.US)).matches()) {
			send(exchange, 400, "application/json", "{\"status\":\"BAD_REQUEST\",\"message\":\"invalid VIN\"}");
			return;
		}
		JSONObject known = knownVin(vin, "edmunds");
		if (known == null) {
			send(exchange, 404, "application/json", "{\"status\":\"NOT_FOUND\",\"message\":\"VIN not found\"}");
			return;
		}
		JSONObject reply = new JSONObject();
		reply.put("make", new JSONObject().put("name", known.getString("make")));
		reply.put("model", new JSONObject().put("name", known.getString("model")));
		reply.put("engine", new JSONObject().put("size", known.getDouble("engine_size")));
		reply.put("transmission", new JSONObject().put("transmissionType", known.getString("transmission")));
		JSONObject year = new JSONObject();
		year.put("id", known.getLong("model_year_id"));
		year.put("year", known.getInt("year"));
		year.put("styles", new JSONArray().put(new JSONObject().put("name", known.getString("trim"))));
		reply.put("years", new JSONArray().put(year));
		reply.put("vin", vin.toUpperCase(Locale.US));
		send(exchange, 200, "application/json", reply.toString());
	}

	/** Recalls or bulletins of the model-year id asked for. */
	private static void edmundsList(HttpExchange exchange, Map<String, String> p, String source, String holder)
			throws Exception {
		if (!data.getString("edmunds_api_key").equals(p.get("api_key"))) {
			send(exchange, 403, "application/json", "{\"status\":\"FORBIDDEN\",\"message\":\"invalid api key\"}");
			return;
		}
		long id;
		try {
			id = Long.parseLong(value(p, "modelyearid"));
		} catch (NumberFormatException e) {
			send(exchange, 400, "application/json", "{\"status\":\"BAD_REQUEST\",\"message\":\"modelyearid\"}");
			return;
		}
		JSONArray all = data.getJSONArray(source);
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getLong("modelYearId") == id) {
				list.put(all.getJSONObject(i));
			}
		}
		send(exchange, 200, "application/json", new JSONObject().put(holder, list).toString());
	}

	/** Decode path /2.0/{api key}/{control sum}/decode/{VIN}.json; control sum = SHA1("VIN|key|secret")[0..10]. */
	private static void vinDecoder(HttpExchange exchange, String apiKey, String controlSum, String vin) throws Exception {
		JSONObject keys = data.getJSONObject("vindecoder_keys");
		JSONObject reply = new JSONObject();
		if (!keys.has(apiKey)) {
			send(exchange, 200, "application/json", reply.put("error", true).put("message", "unknown api key").toString());
			return;
		}
		String expected = sha1Hex(vin + "|" + apiKey + "|" + keys.getString(apiKey)).substring(0, 10);
		if (!expected.equalsIgnoreCase(controlSum)) {
			send(exchange, 200, "application/json", reply.put("error", true).put("message", "wrong control sum").toString());
			return;
		}
		if (!VIN_PATTERN.matcher(vin.toUpperCase(Locale.US)).matches()) {
			send(exchange, 200, "application/json", reply.put("error", true).put("message", "invalid").toString());
			return;
		}
		JSONObject known = knownVin(vin, "vindecoder");
		if (known == null) {
			send(exchange, 404, "application/json", reply.put("error", true).put("message", "not found").toString());
			return;
		}
		JSONArray decode = new JSONArray();
		decode.put(new JSONObject().put("label", "VIN").put("value", vin.toUpperCase(Locale.US)));
		decode.put(new JSONObject().put("label", "Make").put("value", known.getString("make")));
		decode.put(new JSONObject().put("label", "Model").put("value", known.getString("model")));
		decode.put(new JSONObject().put("label", "Model Year").put("value", known.getInt("year")));
		decode.put(new JSONObject().put("label", "Engine Displacement (ccm)").put("value", known.getInt("displacement_ccm")));
		reply.put("decode", decode);
		send(exchange, 200, "application/json", reply.toString());
	}

	/**
	 * Directions from origin to destination ("lat,lng") as an XML DirectionsResponse: one route,
	 * one leg, two steps (north-south, then east-west), each with start and end locations and an
	 * encoded polyline through points between them.
	 */
	private static void directions(HttpExchange exchange, Map<String, String> p) throws Exception {
		double[] from = latLng(value(p, "origin"));
		double[] to = latLng(value(p, "destination"));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n");
		if (from == null || to == null) {
			xml.append(" <status>INVALID_REQUEST</status>\n</DirectionsResponse>\n");
			send(exchange, 200, "application/xml", xml.toString());
			return;
		}
		// The route is an L through one corner (the destination's latitude, the origin's
		// longitude) made of two straight segments, unlike the Google Directions service, which
		// follows roads. Each step's distance is the great-circle length of its segment, not a
		// road length. Example: origin 40,-75 and destination 41,-74 give the corner 41,-75, so
		// the first step runs north along longitude -75 and the second runs east along latitude
		// 41.
		double[] corner = { to[0], from[1] };
		double[][][] steps = { { from, corner }, { corner, to } };
		// The summary element repeats the mode parameter as given, while the real service puts a
		// short route description there.
		xml.append(" <status>OK</status>\n <route>\n  <summary>").append(value(p, "mode")).append("</summary>\n  <leg>\n");
		List<double[]> all = new ArrayList<double[]>();
		int total = 0;
		for (double[][] step : steps) {
			List<double[]> points = new ArrayList<double[]>();
			for (int i = 0; i <= 4; i++) {
				points.add(new double[] { step[0][0] + (step[1][0] - step[0][0]) * i / 4,
						step[0][1] + (step[1][1] - step[0][1]) * i / 4 });
			}
			all.addAll(all.isEmpty() ? points : points.subList(1, points.size()));
			int meters = (int) Math.round(distanceMiles(step[0][0], step[0][1], step[1][0], step[1][1]) * 1609.344);
			total += meters;
			// travel_mode is always DRIVING, whatever mode was asked for, unlike the real service,
			// which reports the mode it routed with.
			xml.append("   <step>\n    <travel_mode>DRIVING</travel_mode>\n");
			location(xml, "start_location", step[0]);
			location(xml, "end_location", step[1]);
			xml.append("    <polyline>\n     <points>").append(escapeXml(encodePolyline(points))).append("</points>\n    </polyline>\n");
			// Distance carries only value in metres, and no duration element is written at step or
			// leg level, while the real service gives both, each with a text form as well.
			xml.append("    <distance>\n     <value>").append(meters).append("</value>\n    </distance>\n   </step>\n");
		}
		location(xml, "start_location", from);
		location(xml, "end_location", to);
		xml.append("   <distance>\n    <value>").append(total).append("</value>\n   </distance>\n  </leg>\n");
		xml.append("  <overview_polyline>\n   <points>").append(escapeXml(encodePolyline(all)))
				.append("</points>\n  </overview_polyline>\n </route>\n</DirectionsResponse>\n");
		send(exchange, 200, "application/xml", xml.toString());
	}

	// ---------------------------------------------------------------- helpers

	private static JSONObject loadData() throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream(DATA_RESOURCE);
		if (in == null) {
			throw new IOException("Missing " + DATA_RESOURCE + " on the class path");
		}
		try {
			return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("Bad " + DATA_RESOURCE + ": " + e.getMessage(), e);
		} finally {
			in.close();
		}
	}

	/** Catalog rows matching the given values (case-insensitive); a null or empty value matches all. */
	private static List<JSONObject> catalog(String make, String year, String model, String engineSize)
			throws JSONException {
		JSONArray vehicles = data.getJSONArray("vehicles");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < vehicles.length(); i++) {
			JSONObject v = vehicles.getJSONObject(i);
			if (fits(make, v.getString("make")) && fits(year, v.getString("year")) && fits(model, v.getString("model"))
					&& fitsNumber(engineSize, v.getString("engine_size"))) {
				rows.add(v);
			}
		}
		return rows;
	}

	private static boolean fits(String wanted, String value) {
		return wanted == null || wanted.trim().isEmpty() || clean(wanted).equalsIgnoreCase(clean(value));
	}

	private static boolean fitsNumber(String wanted, String value) {
		if (wanted == null || wanted.trim().isEmpty()) {
			return true;
		}
		try {
			return Float.parseFloat(wanted.trim()) == Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Distinct non-empty values of a field, in sorted order. */
	private static JSONArray distinct(List<JSONObject> rows, String field) throws JSONException {
		Set<String> values = new TreeSet<String>();
		for (JSONObject row : rows) {
			String v = row.getString(field);
			if (!v.isEmpty()) {
				values.add(v);
			}
		}
		return new JSONArray(values);
	}

	private static JSONObject knownVin(String vin, String source) throws JSONException {
		JSONObject vins = data.getJSONObject("vins");
		for (Iterator<String> it = vins.keys(); it.hasNext();) {
			String key = it.next();
			if (key.equalsIgnoreCase(vin) && vins.getJSONObject(key).optBoolean(source)) {
				return vins.getJSONObject(key);
			}
		}
		return null;
	}

	private static String fileUrl(HttpExchange exchange, String table) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "127.0.0.1:" + server.getAddress().getPort();
		}
		return "http://" + host + "/service/files/" + table + ".txt";
	}

	private static String encrypt(String text) throws Exception {
		JSONObject crypt = data.getJSONObject("crypt");
		Cipher cipher = Cipher.getInstance(crypt.getString("transformation"));
		cipher.init(Cipher.ENCRYPT_MODE,
				new SecretKeySpec(crypt.getString("key").getBytes(StandardCharsets.US_ASCII), "AES"),
				new IvParameterSpec(crypt.getString("iv").getBytes(StandardCharsets.US_ASCII)));
		byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static String sha1Hex(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static String sqlText(String s) {
		return "'" + s.replace("'", "''") + "'";
	}

	private static String clean(String s) {
		return s == null ? "" : s.trim().replaceAll("[^A-Za-z0-9]+", "_");
	}

	private static String value(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static double[] latLng(String s) {
		String[] parts = s.split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static double distanceMiles(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
	}

	private static void location(StringBuilder xml, String name, double[] point) {
		xml.append("    <").append(name).append(">\n     <lat>").append(String.format(Locale.US, "%.7f", point[0]))
				.append("</lat>\n     <lng>").append(String.format(Locale.US, "%.7f", point[1])).append("</lng>\n    </")
				.append(name).append(">\n");
	}

	/** Encoded polyline: deltas of lat and lng in 1e-5 degrees, zig-zag, 5-bit groups + 63. */
	private static String encodePolyline(List<double[]> points) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] point : points) {
			long lat = Math.round(point[0] * 1e5);
			long lng = Math.round(point[1] * 1e5);
			encodeValue(lat - lastLat, out);
			encodeValue(lng - lastLng, out);
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}

	private static void encodeValue(long value, StringBuilder out) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			out.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		out.append((char) (v + 63));
	}

	private static String escapeXml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			into.put(name, value);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
