// Stand-in for ksoap2's SoapSerializationEnvelope: writes a SOAP 1.1 request and reads the answer into SoapObjects.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Base64;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET style: the request's children are written in the method's namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The request document (bodyOut) in UTF-8. */
	public byte[] toXml() throws UnsupportedEncodingException {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
				" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"" + ENV + "\"><soap:Body>");
		String tag = dotNet ? request.name : "n0:" + request.name;
		xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(request.namespace)).append("\">");
		writeProperties(xml, request);
		xml.append("</").append(tag).append("></soap:Body></soap:Envelope>");
		return xml.toString().getBytes("UTF-8");
	}

	private void writeProperties(StringBuilder xml, SoapObject object) {
		for (int i = 0; i < object.getPropertyCount(); i++) {
			String name = object.getPropertyName(i);
			Object value = object.getProperty(i);
			if (value == null) {
				xml.append('<').append(name).append(" />");
				continue;
			}
			xml.append('<').append(name).append('>');
			if (value instanceof byte[])
				xml.append(Base64.getEncoder().encodeToString((byte[]) value));
			else if (value instanceof SoapObject)
				writeProperties(xml, (SoapObject) value);
			else
				xml.append(escape(value.toString()));
			xml.append("</").append(name).append('>');
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Reads an answer: bodyIn becomes the Body's first element. A Fault there throws SoapFault.
	 * The parser must process namespaces.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		int type;
		do {
			type = parser.next();
			if (type == XmlPullParser.END_DOCUMENT)
				throw new IOException("SOAP Body yok");
		} while (type != XmlPullParser.START_TAG || !"Body".equals(parser.getName()) || !ENV.equals(parser.getNamespace()));
		if (parser.nextTag() != XmlPullParser.START_TAG)
			throw new IOException("SOAP Body bos");
		if ("Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
			SoapObject fault = (SoapObject) readElement(parser);
			// A fault throws here and leaves bodyIn as it was; ksoap2 instead stores the SoapFault
			// in bodyIn and throws it from getResponse.
			throw new SoapFault(fault.getPropertySafelyAsString("faultcode", ""), fault.getPropertySafelyAsString("faultstring", ""));
		}
		bodyIn = readElement(parser);
	}

	/** The element at the parser: its text when it holds only text, else a SoapObject of its children. */
	private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				element.addProperty(name, readElement(parser));
			} else if (type == XmlPullParser.TEXT)
				text.append(parser.getText());
			else if (type == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("beklenmeyen belge sonu");
		}
		if (element.getPropertyCount() > 0 || text.toString().trim().length() == 0)
			return element;
		// A text-only element comes back as a String; ksoap2 gives a SoapPrimitive, whose toString
		// is the same text.
		return text.toString();
	}
}
