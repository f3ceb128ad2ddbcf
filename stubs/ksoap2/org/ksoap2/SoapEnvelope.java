// Stand-in for ksoap2's SoapEnvelope (ksoap2 is served by no registry here): only what the app uses.
package org.ksoap2;

/**
 * A SOAP envelope: the object sent (bodyOut) and the object answered (bodyIn).
 */
public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	public Object bodyOut;
	/** The first element of the answer's Body, set by the transport. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
