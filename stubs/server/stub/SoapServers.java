// Stand-in for the three SOAP servers the app calls (ServislerWS, UnlockService, ynykws); JDK only.
// The app reaches it through http.proxyHost/http.proxyPort; its data comes from stubs/server/data.txt.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers ServislerWS, UnlockService and ynykws (told apart by the request path) in .NET's SOAP 1.1
 * form, from the data file and from what it is sent. It never issues device passwords or keys.
 */
public class SoapServers {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final Map<String, String> NAMESPACES = Map.of(
			"/servislerws/ServislerWS.asmx", "R2.SERVISLER",
			"/unlockws/UnlockService.asmx", "R2.SPWS",
			"/ynykws/ynykws.asmx", "R2.YNYK");
	private static final String[] ORDER_COLUMNS = {"ONEM", "RANDEVU", "TARIHSAAT", "ISEMRINO", "ISYERINO",
			"ISYERIADI", "IL", "ISEMRITIPI", "DURUM", "MUSTERI", "PROJE", "SERINO", "TERMINALNO", "ADRES",
			"TELEFON", "ACIKLAMA", "SLA"};
	private static final String[] CLOSE_TYPE_COLUMNS = {"KODU", "ADI"};
	private static final List<String> GFAC_PARAMETERS = List.of("UniqueID", "FiscalNumber", "Date", "RandValue",
			"MemoryNumber", "PassWord");
	private static final List<String> GFSMC_PARAMETERS = List.of("UniqueID", "PasswordNo", "Year", "Month", "Day",
			"FCode", "FNumber", "PassWord");
	private static final List<String> FFAC_PARAMETERS = List.of("UniqueID", "PassWord");

	private HttpServer server;
	private String versionCode = "0";
	private final Map<String, String[]> users = new HashMap<>(); // name -> {password, service code}
	private final List<Map<String, String>> closeTypes = new ArrayList<>();
	private final List<Map<String, String>> orders = new ArrayList<>();
	private final List<String> orderServiceCodes = new ArrayList<>();
	private final Set<String> failing = new HashSet<>();
	private final Map<String, Map<String, String>> closures = new LinkedHashMap<>();
	private final List<String[]> positions = new ArrayList<>();
	private final Map<String, byte[]> uploads = new LinkedHashMap<>();

	/** Starts on the data file stubs/server/data.txt (relative to the project root). */
	public static SoapServers start() throws IOException {
		return start(Paths.get("stubs", "server", "data.txt"));
	}

	/** Starts on a free loopback port and points this JVM's HTTP proxy at it. */
	public static SoapServers start(Path data) throws IOException {
		SoapServers servers = new SoapServers();
		servers.load(data);
		servers.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		servers.server.createContext("/", servers::handle);
		servers.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(servers.server.getAddress().getPort()));
		return servers;
	}

	/** Stops answering. The proxy settings stay, so later calls fail at once and reach no real host. */
	public void stop() {
		server.stop(0);
	}

	/** From now on that method answers a SOAP fault (a server-side error). */
	public synchronized void failWith(String method) {
		failing.add(method);
	}

	/** Closed orders: order number -> the fields IsEmriKapat was sent, in their order. */
	public synchronized Map<String, Map<String, String>> closures() {
		return new LinkedHashMap<>(closures);
	}

	/** GPS_Log calls, each {IMEI, Longitude, Latitude, KullaniciAdi}. */
	public synchronized List<String[]> positions() {
		return new ArrayList<>(positions);
	}

	/** Uploaded files: file name -> decoded bytes. */
	public synchronized Map<String, byte[]> uploads() {
		return new LinkedHashMap<>(uploads);
	}

	public static void main(String[] args) throws Exception {
		SoapServers servers = args.length > 0 ? start(Paths.get(args[0])) : start();
		int port = servers.server.getAddress().getPort();
		System.out.println("SOAP sunucuları stand-in'i 127.0.0.1:" + port + " adresinde çalışıyor.");
		System.out.println("Uygulamanın JVM'i için: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
		Thread.currentThread().join();
	}

	private void load(Path data) throws IOException {
		Map<String, String> order = null;
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] words = line.split("\\s+", 4);
			if (line.contains("=") && order != null) {
				int equals = line.indexOf('=');
				order.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
			} else if (words[0].equals("version")) {
				versionCode = words[1];
			} else if (words[0].equals("user")) {
				users.put(words[1], new String[] {words[2], words[3]});
			} else if (words[0].equals("closetype")) {
				Map<String, String> closeType = new LinkedHashMap<>();
				closeType.put("KODU", words[1]);
				closeType.put("ADI", line.split("\\s+", 3)[2]);
				closeTypes.add(closeType);
			} else if (words[0].equals("order")) {
				order = new LinkedHashMap<>();
				orders.add(order);
				orderServiceCodes.add(words[1]);
			} else
				throw new IOException("Okunamayan satır: " + line);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String namespace = NAMESPACES.get(exchange.getRequestURI().getPath());
		if (namespace == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element call = firstElement(envelope.getElementsByTagNameNS(ENV, "Body").item(0));
			String method = call.getLocalName();
			if (!namespace.equals(call.getNamespaceURI()))
				throw new IllegalArgumentException("Bilinmeyen metot: " + method);
			Map<String, String> parameters = new LinkedHashMap<>();
			for (Node child = call.getFirstChild(); child != null; child = child.getNextSibling())
				if (child instanceof Element)
					parameters.put(child.getLocalName(), child.getTextContent());
			body = "<" + method + "Response xmlns=\"" + namespace + "\"><" + method + "Result>"
					+ answer(namespace, method, parameters) + "</" + method + "Result></" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring><detail /></soap:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The method's Result content (XML), or an exception for a SOAP fault. */
	private synchronized String answer(String namespace, String method, Map<String, String> p) {
		if (failing.contains(method))
			throw new IllegalStateException("Sunucu hatası: " + method);
		if (namespace.equals("R2.SERVISLER")) {
			switch (method) {
			case "Login":
				String serviceCode = serviceCode(p);
				return serviceCode == null ? "0" : escape(serviceCode);
			case "IsEmriListesi":
				String caller = requireServiceCode(p);
				List<Map<String, String>> open = new ArrayList<>();
				for (int i = 0; i < orders.size(); i++)
					if (orderServiceCodes.get(i).equals(caller) && !closures.containsKey(orders.get(i).get("ISEMRINO")))
						open.add(orders.get(i));
				return dataSet(ORDER_COLUMNS, open);
			case "Sorunlu_Kapama_Tipleri":
				requireServiceCode(p);
				return dataSet(CLOSE_TYPE_COLUMNS, closeTypes);
			case "IsEmriKapat":
				String number = p.get("IsEmriNo");
				int index = -1;
				for (int i = 0; i < orders.size(); i++)
					if (orders.get(i).get("ISEMRINO").equals(number))
						index = i;
				if (index < 0 || !orderServiceCodes.get(index).equals(serviceCode(p)) || closures.containsKey(number))
					return "-1";
				closures.put(number, p);
				return escape(number);
			case "UploadFile":
				uploads.put(p.get("fileName"), Base64.getMimeDecoder().decode(p.get("f")));
				return "1";
			case "GPS_Log":
				positions.add(new String[] {p.get("IMEI"), p.get("Longitude"), p.get("Latitude"), p.get("KullaniciAdi")});
				return "1";
			case "GetLatestVersionCode":
				return escape(versionCode);
			}
		} else if (namespace.equals("R2.SPWS")) {
			// Unlock passwords cannot be made here: a complete request is accepted, FFAC always refuses
			// (and fails on a request that lacks its parameters).
			if (method.equals("GFAC"))
				return complete(p, GFAC_PARAMETERS) ? "1" : "-1";
			if (method.equals("GFSMC"))
				return complete(p, GFSMC_PARAMETERS) ? "1" : "-1";
			if (method.equals("FFAC")) {
				if (!complete(p, FFAC_PARAMETERS))
					throw new IllegalArgumentException("Eksik parametre: " + method);
				return "-1";
			}
		} else if (method.equals("GenerateKey") || method.equals("CheckPBState") || method.equals("PBSync"))
			return "-1";
		throw new IllegalArgumentException("Bilinmeyen metot: " + method);
	}

	/** The service code of the user named in KullaniciAdi/Sifre, null for a wrong name or password. */
	private String serviceCode(Map<String, String> p) {
		String[] user = users.get(p.get("KullaniciAdi"));
		return user != null && user[0].equals(p.get("Sifre")) ? user[1] : null;
	}

	private String requireServiceCode(Map<String, String> p) {
		String serviceCode = serviceCode(p);
		if (serviceCode == null)
			throw new IllegalArgumentException("Geçersiz kullanıcı adı veya şifre.");
		return serviceCode;
	}

	private static boolean complete(Map<String, String> p, List<String> names) {
		for (String name : names)
			if (p.get(name) == null || p.get(name).trim().isEmpty())
				return false;
		return true;
	}

	/** A .NET DataSet: its schema, then a diffgram holding NewDataSet > Table rows (nothing when no rows). */
	private static String dataSet(String[] columns, List<Map<String, String>> rows) {
		StringBuilder xml = new StringBuilder("<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"><xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\">"
				+ "<xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"Table\"><xs:complexType><xs:sequence>");
		for (String column : columns)
			xml.append("<xs:element name=\"").append(column).append("\" type=\"xs:string\" minOccurs=\"0\" />");
		xml.append("</xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema>");
		xml.append("<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">");
		if (!rows.isEmpty()) {
			xml.append("<NewDataSet xmlns=\"\">");
			for (int i = 0; i < rows.size(); i++) {
				xml.append("<Table diffgr:id=\"Table").append(i + 1).append("\" msdata:rowOrder=\"").append(i).append("\">");
				for (Map.Entry<String, String> field : rows.get(i).entrySet())
					xml.append('<').append(field.getKey()).append('>').append(escape(field.getValue()))
							.append("</").append(field.getKey()).append('>');
				xml.append("</Table>");
			}
			xml.append("</NewDataSet>");
		}
		return xml.append("</diffgr:diffgram>").toString();
	}

	private static Element firstElement(Node parent) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element)
				return (Element) child;
		throw new IllegalArgumentException("Eksik öğe: " + parent.getNodeName());
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
