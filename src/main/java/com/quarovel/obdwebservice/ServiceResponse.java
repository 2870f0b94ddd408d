/*
 * Carries the result of an APIRequest: data holds the body text, and the type says whether the
 * call succeeded. Until the setters run, data is null and the type is UNKONWN.
 */
package com.quarovel.obdwebservice;

/**
 * Outcome of one {@link APIRequest}: the body text of a 2xx answer as data, or no data and the
 * kind of failure.
 */
public class ServiceResponse {

	private static final String TAG = "ServiceResponse";

	/** Kind of outcome; NONE means the request succeeded and the data holds the body. */
	public enum ResponseExceptionType {
		/**
		 * APIRequest.execute sets only NONE, BAD_REQUEST, NOT_FOUND, INTERNAL_ERROR,
		 * SERVICE_UNAVAILABLE and OTHER; network failures reach its callers as exceptions, not as
		 * types.
		 */
		NONE, TOKEN_EXPIRED, NOCONNECTION, IOEXCEPTION, RESPONSE_TIMEOUT, CONNECTION_TIMEOUT,
		CLIENT_PROTOCOL_EXCEPTION, NOT_FOUND, OTHER, QUOTE_REMOVED, INTERNAL_ERROR, UNKONWN,
		BAD_REQUEST, SERVICE_UNAVAILABLE
	}

	private String data = null;
	private ResponseExceptionType responseExceptionType = ResponseExceptionType.UNKONWN;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public ResponseExceptionType getResponseExceptionType() {
		return responseExceptionType;
	}

	public void setResponseExceptionType(ResponseExceptionType responseExceptionType) {
		this.responseExceptionType = responseExceptionType;
	}
}
