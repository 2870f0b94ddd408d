/*
 * Carries no message or fields of its own; only its type tells callers that the token was refused.
 */
package com.quarovel.obdwebservice;

/**
 * Tells that the service refused the request's token. It is not an IOException: callers catch it
 * after their IOException branch.
 */
public class TokenExpiredException extends Exception {

	private static final long serialVersionUID = 1L;
}
