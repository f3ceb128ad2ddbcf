// Stand-in for ksoap2's SoapFault: the server answered a SOAP fault.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		// The message joins faultcode and faultstring; ksoap2's getMessage gives faultstring
		// alone.
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
