// Stand-in for ksoap2's HttpTransportSE: posts the envelope over HttpURLConnection and parses the answer.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {

	private static final int TIMEOUT = 20000;

	private String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Sends the envelope's request and sets its bodyIn. Throws SoapFault when the server answers
	 * a fault, IOException when no usable answer comes.
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.toXml();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The action is always wrapped in quotes, so a null action is sent as "null"; ksoap2's
			// HttpTransportSE sends the action as given and sends "" for null.
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null)
				throw new IOException("HTTP " + code);
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(in, null);
				// A fault answer (HTTP 500 in SOAP 1.1) throws SoapFault here.
				envelope.parse(parser);
			} finally {
				in.close();
			}
			if (code >= 400)
				throw new IOException("HTTP " + code);
		} finally {
			connection.disconnect();
		}
	}
}
