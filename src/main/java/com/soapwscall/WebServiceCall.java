package com.soapwscall;

/**
 * Outcome codes of a web service call, sent as arg1 of the reply Message.
 */
public class WebServiceCall {
	
	/** The server answered; obj holds the response SoapObject. */
	public static final int SUCCESSFUL_CALL_CODE 	= 1;
	/** The server answered with a SOAP fault. */
	public static final int WEB_SERVICE_ERROR_CODE 	= 2;
	/** No answer came (no connection, time-out, unreadable reply). */
	public static final int CONNECTION_ERROR_CODE 	= 3;
}
