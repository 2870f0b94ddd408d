/*
 * Sends one HTTP request and turns the answer into a ServiceResponse. Callers set the method and
 * parameters, then call execute. execute builds the URI with buildUri, creates a fresh client
 * whose plain and TLS connections come from the nested SocketFactory, and maps a failing status
 * with typeOfStatus. Calls share nothing except the constant timeouts and the system property,
 * which is read again on each call. params only grows, so calling execute again resends every
 * parameter added so far.
 */
package com.quarovel.obdwebservice;

import android.content.Context;

import com.brivetia.crashlog.AndroidLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * One call to a web service over Apache HttpClient. GET sends the parameters in the query (after
 * any query the URL already holds); POST sends them as a URL-encoded form body.
 * <p>
 * Setting: when the system property {@value #HOST_PROPERTY} holds "host:port", every request goes
 * to http://host:port instead of the URL's scheme, host and port; path and query are kept.
 * <p>
 * Android's class path (and android-all under Robolectric) holds its own older copies of some
 * org.apache.http.conn classes, which win over HttpClient's. So the client is built with the socket
 * factories below instead of HttpClient's SSLConnectionSocketFactory (whose set-up needs the newer
 * hostname verifiers), and a connect timeout is thrown as ConnectTimeoutException(String), the
 * constructor both copies have.
 */
public class APIRequest {

	private static final String TAG = "APIRequest";

	/** System property "host:port" that every request is sent to when set. */
	public static final String HOST_PROPERTY = "obdwebservice.host";

	/**
	 * HttpClient hands the connect timeout to connectSocket. The socket timeout bounds each wait
	 * for data while the answer is read, not the whole call.
	 */
	private static final int CONNECT_TIMEOUT_MS = 30000;
	private static final int SOCKET_TIMEOUT_MS = 60000;

	public enum RequestMethod {
		GET, POST
	}

	private final String url;
	private RequestMethod requestMethod = RequestMethod.GET;
	/**
	 * Kept in insertion order; a repeated name is sent twice, not replaced.
	 */
	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	public APIRequest(String url) {
		this.url = url;
	}

	public void setRequestMethod(RequestMethod requestMethod) {
		this.requestMethod = requestMethod;
	}

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Sends the request and waits for the answer. A 2xx status gives type NONE and the body text;
	 * other statuses give no data and the type of the status. Network failures are thrown:
	 * ConnectTimeoutException, SocketTimeoutException, SocketException (refused, reset),
	 * ClientProtocolException (also for a malformed URL), other IOExceptions. No request here
	 * carries a token, so TokenExpiredException is only declared for the callers.
	 */
	public ServiceResponse execute(Context context) throws IOException, TokenExpiredException {
		// Built first, so a missing host or bad syntax fails before any client or socket exists.
		URI uri = buildUri();
		HttpRequestBase request;
		if (requestMethod == RequestMethod.POST) {
			HttpPost post = new HttpPost(uri);
			// Only POST puts the params in the body, and an empty list gives an empty body; for
			// GET, buildUri has already put them in the query.
			post.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
			request = post;
		} else {
			request = new HttpGet(uri);
		}
		request.setConfig(RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT_MS)
				.setSocketTimeout(SOCKET_TIMEOUT_MS).build());
		AndroidLog.d(TAG, requestMethod + " " + uri);

		// Both schemes use the nested factory; any other scheme has no entry in this registry.
		Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", new SocketFactory(false)).register("https", new SocketFactory(true)).build();
		// A new single-connection manager is made per call and closed with the client in the outer
		// finally, so no connection is reused across calls.
		CloseableHttpClient client = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(sockets)).build();
		try {
			CloseableHttpResponse httpResponse = client.execute(request);
			try {
				int status = httpResponse.getStatusLine().getStatusCode();
				HttpEntity entity = httpResponse.getEntity();
				// The body is read in full for every status, and an absent entity reads as ""; the
				// body is kept only for a 2xx status.
				String body = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
				ServiceResponse response = new ServiceResponse();
				// Example: a 204 with no body gives NONE and "" as data; a 401 gives null data and
				// OTHER.
				if (status >= 200 && status < 300) {
					response.setData(body);
					response.setResponseExceptionType(ServiceResponse.ResponseExceptionType.NONE);
				} else {
					AndroidLog.e(TAG, "HTTP " + status + " from " + uri);
					response.setData(null);
					response.setResponseExceptionType(typeOfStatus(status));
				}
				return response;
			} finally {
				// The response closes before the client, because the inner finally runs first, and
				// both close even when reading the body throws.
				httpResponse.close();
			}
		} finally {
			client.close();
		}
	}

	/**
	 * Only 400, 404, 500 and 503 have their own type; every other non-2xx status, such as 401 or
	 * 502, maps to OTHER.
	 */
	private static ServiceResponse.ResponseExceptionType typeOfStatus(int status) {
		switch (status) {
		case 400:
			return ServiceResponse.ResponseExceptionType.BAD_REQUEST;
		case 404:
			return ServiceResponse.ResponseExceptionType.NOT_FOUND;
		case 500:
			return ServiceResponse.ResponseExceptionType.INTERNAL_ERROR;
		case 503:
			return ServiceResponse.ResponseExceptionType.SERVICE_UNAVAILABLE;
		default:
			return ServiceResponse.ResponseExceptionType.OTHER;
		}
	}

	/** The URL with the GET parameters, sent to the host of the setting when it is set. */
	private URI buildUri() throws ClientProtocolException {
		// A null URL is treated as empty and then fails the host check below.
		String target = url == null ? "" : url.trim();
		// Example: with params a=1 and b=2, a URL with no query gets "?a=1&b=2", and one that
		// already has a query gets "&a=1&b=2"; a POST never changes the URL here.
		if (requestMethod == RequestMethod.GET && !params.isEmpty()) {
			target += (target.indexOf('?') < 0 ? "?" : "&")
					+ URLEncodedUtils.format(params, StandardCharsets.UTF_8);
		}
		try {
			URI uri = new URI(target);
			// A relative or empty URL has no host. The check runs before the override, so such a
			// URL fails even when the setting is set.
			if (uri.getHost() == null) {
				throw new ClientProtocolException("No host in URL: " + target);
			}
			String hostPort = System.getProperty(HOST_PROPERTY);
			if (hostPort != null && hostPort.trim().length() > 0) {
				// Only the raw path and query survive the override: scheme, user info, port and
				// fragment are dropped, an empty path becomes "/", and an https URL is sent as
				// plain http.
				String path = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
				String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
				uri = new URI("http://" + hostPort.trim() + path + query);
			}
			return uri;
		} catch (URISyntaxException e) {
			// A syntax error surfaces as ClientProtocolException, an IOException, so callers
			// handle it together with network failures.
			throw new ClientProtocolException("Malformed URL: " + target, e);
		}
	}

	/** Plain or TLS sockets; TLS checks the certificate chain and the host name (endpoint identification). */
	private static class SocketFactory implements LayeredConnectionSocketFactory {

		/**
		 * True for the https registration, which makes connectSocket wrap the connected socket in
		 * TLS.
		 */
		private final boolean secure;

		SocketFactory(boolean secure) {
			this.secure = secure;
		}

		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			// Returns an unconnected plain socket; TLS is layered on only after the TCP connect
			// succeeds.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			// When HttpClient passes null, a socket is created here; otherwise the one passed in
			// is used.
			Socket sock = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				sock.bind(localAddress);
			}
			try {
				// connectTimeout comes from CONNECT_TIMEOUT_MS through the request config; a value
				// of 0 would wait without limit.
				sock.connect(remoteAddress, connectTimeout);
			} catch (SocketTimeoutException e) {
				sock.close();
				// The socket is closed first, then the timeout is rethrown with only a message;
				// the original exception is not attached.
				throw new ConnectTimeoutException("Connect to " + host + " timed out");
			}
			// The host name, not the resolved address, goes to TLS, so the certificate is checked
			// against the URL's host name.
			return secure ? createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context) : sock;
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			// With autoClose set to true, closing the TLS socket also closes the plain socket
			// under it.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target,
					port, true);
			SSLParameters parameters = ssl.getSSLParameters();
			// "HTTPS" makes the handshake fail when the certificate does not match target.
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(parameters);
			// Runs the handshake here, so a certificate or protocol failure is thrown from the
			// connect step as an IOException rather than on the first write.
			ssl.startHandshake();
			return ssl;
		}
	}
}
