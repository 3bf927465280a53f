/*
 * Stand-in for the app's web service, which can't be had here. A small working server on the JDK's
 * own HTTP server that answers the app's feeds and services from the data file beside it, in the
 * XML that the app's handlers (xmlhandler/*.java) read:
 *
 *   POST /favorites      the favorites service: register, load, add, remove, reset, updatetoken
 *   GET  /place?dorpID=  the place feed          GET /country?land=   the country feed
 *   GET  /photos?dorpID= or ?landID=  the photo feed, data file photos and uploads, oldest first
 *   POST /photoupload    the multipart photo upload
 *   GET  /problem?dorp=  the problem page of a village, with its report form
 *   GET  /images/...     plain placeholder images (maps, webcams, photos) and the uploaded photos
 *
 * Favorites, tokens and uploads are kept in memory. It listens only on this machine.
 * Start: java stubs/webservice/WebService.java [port, default 8642] [data file, default stubs/webservice/data.xml]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebService {

	static class Photo {
		int id, place;
		String created, sender, description, url;
		byte[] bytes;
	}

	static String base;
	static Element data;
	static final Map<Integer, Element> places = new LinkedHashMap<>();
	static final Map<Integer, Element> countryOfPlace = new HashMap<>();
	static final Map<String, Set<Integer>> favorites = new HashMap<>();
	static final Map<String, String> tokens = new HashMap<>();
	static final List<Photo> photos = new ArrayList<>();
	static final List<String> problemReports = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		File file = new File(args.length > 1 ? args[1] : "stubs/webservice/data.xml");
		base = "http://localhost:" + port + "/";
		load(file);

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		System.out.println("WebService listening on " + base);
	}

	static void load(File file) throws Exception {
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		for (Element country : children(data, "country")) {
			for (Element place : children(country, "place")) {
				int id = Integer.parseInt(place.getAttribute("id"));
				places.put(id, place);
				countryOfPlace.put(id, country);
			}
		}
		for (Element p : children(data, "photo")) {
			Photo photo = new Photo();
			photo.id = Integer.parseInt(p.getAttribute("id"));
			photo.place = Integer.parseInt(p.getAttribute("place"));
			photo.created = p.getAttribute("created");
			photo.sender = p.getAttribute("sender");
			photo.description = p.getAttribute("description");
			photo.url = "images/photo/" + photo.id + ".png";
			photos.add(photo);
		}
	}

	static synchronized void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		if (path.equals("/favorites")) {
			xml(ex, favorites(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
		} else if (path.equals("/place") && places.containsKey(number(query.get("dorpID")))) {
			Element place = places.get(number(query.get("dorpID")));
			xml(ex, "<appdata generated=\"" + now("yyyy-MM-dd'T'HH:mm:ss") + "\"><level>place</level>" + xml(place) + "</appdata>");
		} else if (path.equals("/country") && country(query.get("land")) != null) {
			xml(ex, country(country(query.get("land"))));
		} else if (path.equals("/photos")) {
			xml(ex, photoFeed(query));
		} else if (path.equals("/photoupload")) {
			xml(ex, upload(ex));
		} else if (path.equals("/problem") && ex.getRequestMethod().equals("POST")) {
			Map<String, String> report = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			problemReports.add(report.get("dorp") + ": " + report.get("bericht"));
			html(ex, "<h1>Bedankt voor uw melding</h1>");
		} else if (path.equals("/problem") && query.get("dorp") != null) {
			String village = esc(query.get("dorp"));
			html(ex, "<h1>Probleem melden: " + village + "</h1><form method=\"post\" action=\"/problem\">"
					+ "<input type=\"hidden\" name=\"dorp\" value=\"" + village + "\"/><p>Wat klopt er niet?</p>"
					+ "<textarea name=\"bericht\"></textarea><input type=\"submit\" value=\"Versturen\"/></form>");
		} else if (path.startsWith("/images/upload/")) {
			Photo photo = uploaded(path);
			if (photo == null)
				send(ex, 404, "text/plain", new byte[0]);
			else
				send(ex, 200, "image/jpeg", photo.bytes);
		} else if (path.startsWith("/images/")) {
			send(ex, 200, "image/png", placeholder(path));
		} else {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The favorites service. Every request carries a signature over its values, in order. */
	static String favorites(Map<String, String> f) {
		String action = value(f, "action"), udid = value(f, "UDID");
		if (!md5(action + value(f, "devicetype") + value(f, "dorpID") + udid + value(f, "token_registration")).equals(f.get("signature")))
			return response(403, "Invalid signature", "");
		if (action.equals("register")) {
			udid = UUID.randomUUID().toString();
			favorites.put(udid, new LinkedHashSet<Integer>());
			return response(200, "OK", "<id>" + udid + "</id>");
		}
		Set<Integer> favs = favorites.get(udid);
		if (favs == null)
			return response(404, "Unknown device", "");
		int placeID = number(f.get("dorpID"));
		switch (action) {
		case "load":
			StringBuilder body = new StringBuilder("<nieuwsbericht>" + esc(text(data, "news")) + "</nieuwsbericht><favorites>");
			int n = 1;
			for (int id : favs)
				body.append("<favorite id=\"").append(n++).append("\">").append(summary(places.get(id))).append("</favorite>");
			return response(200, "OK", body + "</favorites>");
		case "add":
			if (!places.containsKey(placeID))
				return response(404, "Unknown place", "");
			if (favs.size() >= 10 && !favs.contains(placeID))
				return response(409, "Too many favorites", "");
			favs.add(placeID);
			break;
		case "remove":
			favs.remove(placeID);
			break;
		case "reset":
			favs.clear();
			break;
		case "updatetoken":
			tokens.put(udid, value(f, "token_registration"));
			break;
		default:
			return response(400, "Unknown action", "");
		}
		return response(200, "OK", "");
	}

	static Element country(String land) {
		for (Element country : children(data, "country"))
			if (country.getAttribute("name").toLowerCase().replace("\u00eb", "e").equals(land))
				return country;
		return null;
	}

	static String country(Element country) {
		StringBuilder out = new StringBuilder("<appdata generated=\"" + now("yyyy-MM-dd'T'HH:mm:ss") + "\"><level>country</level>");
		out.append("<country id=\"").append(country.getAttribute("id")).append("\"><name>").append(esc(country.getAttribute("name"))).append("</name><places>");
		for (Element place : children(country, "place"))
			out.append(summary(place));
		return out + "</places></country></appdata>";
	}

	/** A place with its name, link and snow data, as the country feed and the favorites give it. */
	static String summary(Element place) {
		return ("<place id=\"" + place.getAttribute("id") + "\"><name>" + esc(text(place, "name")) + "</name><link>" + esc(text(place, "link"))
				+ "</link>" + xml(children(place, "snowdata").get(0)) + "</place>").replace("{base}", base);
	}

	static String photoFeed(Map<String, String> query) {
		StringBuilder out = new StringBuilder("<appdata><photos>");
		for (Photo photo : photos) {
			Element place = places.get(photo.place);
			boolean inCountry = countryOfPlace.get(photo.place).getAttribute("id").equals(query.get("landID"));
			if (String.valueOf(photo.place).equals(query.get("dorpID")) || inCountry) {
				out.append("<photo id=\"").append(photo.id).append("\" type=\"").append(photo.bytes == null ? "png" : "jpg").append("\">")
						.append("<url_thumb>").append(base).append(photo.url).append("</url_thumb><url>").append(base).append(photo.url).append("</url>")
						.append("<name>").append(esc(photo.sender)).append("</name><description>").append(esc(photo.description)).append("</description>")
						.append("<created>").append(photo.created).append("</created><place id=\"").append(photo.place).append("\"><name>")
						.append(esc(text(place, "name"))).append("</name></place></photo>");
			}
		}
		return out + "</photos></appdata>";
	}

	/** The multipart upload: its signature covers action, sender, dorpID and UDID. */
	static String upload(HttpExchange ex) throws IOException {
		Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
		String action = part(parts, "action"), sender = part(parts, "sender"), dorpID = part(parts, "dorpID");
		if (!md5(action + sender + dorpID + part(parts, "UDID")).equals(part(parts, "signature")))
			return response(403, "Invalid signature", "");
		if (!action.equals("add") || sender.isEmpty() || !places.containsKey(number(dorpID)) || parts.get("fotodata") == null)
			return response(400, "Incomplete upload", "");
		Photo photo = new Photo();
		photo.id = 1000 + photos.size();
		photo.place = number(dorpID);
		photo.created = now("yyyy-MM-dd HH:mm:ss");
		photo.sender = sender;
		photo.description = part(parts, "description");
		photo.bytes = parts.get("fotodata");
		photo.url = "images/upload/" + photo.id + ".jpg";
		photos.add(photo);
		return response(200, "OK", "<id>" + photo.id + "</id>");
	}

	static Photo uploaded(String path) {
		for (Photo photo : photos)
			if (path.equals("/" + photo.url) && photo.bytes != null)
				return photo;
		return null;
	}

	/** Parts of a multipart/form-data body by name; the bytes between each part's headers and the next boundary. */
	static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<>();
		if (contentType == null || !contentType.contains("boundary="))
			return parts;
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (headersEnd < 0 || name < 0 || name > headersEnd)
				continue;
			String content = part.substring(headersEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	static byte[] placeholder(String path) throws IOException {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(path.startsWith("/images/map/") ? new Color(0xC8E6C9) : path.startsWith("/images/webcam/") ? new Color(0xB3E5FC) : new Color(0xFFE0B2));
		g.fillRect(0, 0, 320, 240);
		g.setColor(new Color(0x263238));
		g.drawString(path.substring(8), 20, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static String response(int type, String result, String body) {
		return "<response><result type=\"" + type + "\">" + result + "</result>" + body + "</response>";
	}

	static String md5(String values) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(values.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i) instanceof Element && nodes.item(i).getNodeName().equals(name))
				list.add((Element) nodes.item(i));
		return list;
	}

	static String text(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? "" : list.get(0).getTextContent();
	}

	/** A data element as XML, with {base} replaced by this server's address. */
	static String xml(Node node) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString().replace("{base}", base);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> map = new HashMap<>();
		if (encoded != null)
			for (String pair : encoded.split("&"))
				if (!pair.isEmpty())
					map.put(URLDecoder.decode(pair.split("=", 2)[0], StandardCharsets.UTF_8),
							pair.contains("=") ? URLDecoder.decode(pair.split("=", 2)[1], StandardCharsets.UTF_8) : "");
		return map;
	}

	static String value(Map<String, String> map, String key) {
		return map.getOrDefault(key, "");
	}

	static String part(Map<String, byte[]> parts, String name) {
		return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : "";
	}

	static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return -1;
		}
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void xml(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
	}

	static void html(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/html; charset=UTF-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
