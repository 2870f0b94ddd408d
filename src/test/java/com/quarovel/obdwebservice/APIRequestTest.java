/*
 * Runs APIRequest against BackendServer, which is started before and stopped after each test. It
 * checks a GET with query parameters, a POST with a form body, the mapping of HTTP error statuses
 * to ResponseExceptionType, and a refused connection. The last two tests set the system property
 * APIRequest.HOST_PROPERTY to a local address and rely on it to send the request to a throwaway
 * HttpServer or to a closed port.
 */
package com.quarovel.obdwebservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class APIRequestTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void getSendsParametersInTheQueryAndReturnsTheBody() throws Exception {
		APIRequest request = new APIRequest("https://api.edmunds.com/v1/api/maintenance/recallrepository/findbymodelyearid");
		request.setRequestMethod(APIRequest.RequestMethod.GET);
		request.addParam("modelyearid", "100505472");
		request.addParam("fmt", "json");
		request.addParam("api_key", "YOUR_EDMUNDS_API_KEY");

		ServiceResponse response = request.execute(RuntimeEnvironment.getApplication());

		assertEquals(ServiceResponse.ResponseExceptionType.NONE, response.getResponseExceptionType());
		assertEquals(2, new JSONObject(response.getData()).getJSONArray("recallHolder").length());
	}

	@Test
	public void postSendsAnEncodedFormBesideTheUrlQuery() throws Exception {
		APIRequest request = new APIRequest("http://www.service-host.example/service/service.php?action=signup");
		request.setRequestMethod(APIRequest.RequestMethod.POST);
		// The space, apostrophe and plus test the form encoding: in a form body an unencoded '+'
		// decodes as a space, so the email assertion below would fail.
		request.addParam("fname", "Ann Marie");
		request.addParam("lname", "O'Neil");
		request.addParam("email", "ann+car@mail.example");
		request.addParam("device_type", "android");

		ServiceResponse response = request.execute(RuntimeEnvironment.getApplication());

		assertEquals("true", new JSONObject(response.getData()).getString("SignupAck"));
		// The first form BackendServer recorded is the one compared here.
		Map<String, String> signup = BackendServer.signups().get(0);
		assertEquals("Ann Marie", signup.get("fname"));
		assertEquals("ann+car@mail.example", signup.get("email"));
	}

	@Test
	public void statusesMapToTheirTypesWithoutData() throws Exception {
		// Port 0 lets the system choose a free port, which getAddress().getPort() reads back for
		// the host property.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The status is the path's number, so /404 answers 404; a length of -1 means no
			// response body.
			exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), -1);
			exchange.close();
		});
		server.start();
		System.setProperty(APIRequest.HOST_PROPERTY, "127.0.0.1:" + server.getAddress().getPort());
		try {
			// The two arrays run in parallel; 403 has no type of its own and must map to OTHER.
			int[] statuses = { 400, 404, 500, 503, 403 };
			ServiceResponse.ResponseExceptionType[] types = { ServiceResponse.ResponseExceptionType.BAD_REQUEST,
					ServiceResponse.ResponseExceptionType.NOT_FOUND, ServiceResponse.ResponseExceptionType.INTERNAL_ERROR,
					ServiceResponse.ResponseExceptionType.SERVICE_UNAVAILABLE, ServiceResponse.ResponseExceptionType.OTHER };
			for (int i = 0; i < statuses.length; i++) {
				ServiceResponse response = new APIRequest("http://api.example/" + statuses[i])
						.execute(RuntimeEnvironment.getApplication());
				assertEquals(types[i], response.getResponseExceptionType());
				// Error statuses must give null data, not an empty body.
				assertNull(response.getData());
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void refusedConnectionThrowsASocketException() throws Exception {
		int port;
		// The port was free a moment ago and the socket is closed at once, so nothing listens
		// there and the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty(APIRequest.HOST_PROPERTY, "127.0.0.1:" + port);
		try {
			new APIRequest("http://www.obd-service.example/service/service.php?action=make")
					.execute(RuntimeEnvironment.getApplication());
			// Reached only if execute returns instead of throwing.
			fail("no exception");
		} catch (SocketException e) {
			// APIRequestAsyncTask turns it into NOCONNECTION
		}
	}
}
