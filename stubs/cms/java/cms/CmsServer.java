// Stand-in for the app's CMS backend: an HTTPS server on port 443 for every host the app names
// (conference-cms, backend, cms, events-cms, events-backend, content(-backend), media-host, poi-cms, convention(s)-cms,
// event-app .example and chart.googleapis.com). It answers the API under /conference/api from CmsState and serves the
// files the app downloads: placeholder images, PDFs, the QR chart image and plain web pages.
package cms;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CmsServer implements HttpHandler {
	private static final char[] PASSWORD = "changeit".toCharArray();
	private static CmsServer sInstance;

	private final CmsState mState = new CmsState();

	/**
	 * Starts the server once per JVM (keystore from the system property cms.keystore) and returns it. The socket is kept
	 * in the system properties: each call points it at this class loader's instance (Robolectric sandboxes each load
	 * their own copy of this class).
	 */
	public static synchronized CmsServer start() {
		try {
			HttpServer server = (HttpServer) System.getProperties().get("cms.server");
			if (server == null) {
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(System.getProperty("cms.keystore"))) {
					keyStore.load(in, PASSWORD);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keyStore, PASSWORD);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(kmf.getKeyManagers(), null, null);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(context));
				https.setExecutor(Executors.newFixedThreadPool(4, r -> {
					Thread t = new Thread(r, "cms");
					t.setDaemon(true);
					return t;
				}));
				https.start();
				server = https;
				System.getProperties().put("cms.server", server);
			} else {
				server.removeContext("/");
			}
			if (sInstance == null) sInstance = new CmsServer();
			server.createContext("/", sInstance);
			return sInstance;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in CMS did not start", e);
		}
	}

	/** Back to the seed state (accounts, sessions, user data, chat, ... and the request log). */
	public void reset() {
		mState.reset();
	}

	/** Raises the data, configuration and person versions of a convention, as after an edit in the CMS. */
	public void bumpVersion(long conventionId) {
		synchronized (mState) {
			CmsState.Conv c = mState.convs.get(conventionId);
			c.vOffline++;
			c.vConfig++;
			c.vPersons++;
		}
	}

	/** The convention's seed tree as served (convention, config, offline, ...); edit it, then bumpVersion. */
	public ObjectNode convention(long conventionId) {
		return mState.convs.get(conventionId).node;
	}

	/** From now on the convention is missing: left out of /convention, and 404 on all its endpoints. */
	public void removeConvention(long conventionId) {
		synchronized (mState) {
			mState.convs.get(conventionId).removed = true;
		}
	}

	/** The Android app version /version announces. */
	public void setAppVersion(String version) {
		synchronized (mState) {
			mState.appVersion = version;
		}
	}

	/** A chat message from one person to another, as if sent by the other user; returns its id. */
	public long addChatMessage(long conventionId, String fromPersonId, String toPersonId, String text) {
		synchronized (mState) {
			CmsState.Msg m = mState.newMessage(conventionId, fromPersonId, toPersonId, text);
			mState.chatNotification(m);
			return m.id;
		}
	}

	/** A notification (type push/news/system/chat/beacon...) for one person, or everybody if personId is null; returns its id. */
	public long addNotification(Long conventionId, String personId, String type, String title, String message) {
		synchronized (mState) {
			return mState.newNotification(conventionId, personId, type, title, message).data.get("notification_id").asLong();
		}
	}

	/** The last token sent to the e-mail address (registration: setup/{token}, password reset, e-mail change), or null. */
	public String tokenFor(String email) {
		synchronized (mState) {
			String token = null;
			for (CmsState.Token t : mState.tokens.values()) if (t.email.equalsIgnoreCase(email)) token = t.token;
			return token;
		}
	}

	/** Ends all sessions: the app's next request gets a 401 and logs in again. */
	public void expireSessions() {
		synchronized (mState) {
			mState.sessions.clear();
		}
	}

	/** Every request received since the start or the last reset: {method, host, path, query, body}. */
	public List<JsonNode> requests() {
		synchronized (mState) {
			return Collections.unmodifiableList(new ArrayList<>(mState.requests));
		}
	}

	@Override
	public void handle(HttpExchange exchange) {
		try {
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
			CmsState.Resp resp = path.startsWith("/conference/api/")
					? mState.api(exchange.getRequestMethod(), host, path, query, body.toByteArray())
					: file(host, path, query);
			exchange.getResponseHeaders().set("Content-Type", resp.type);
			exchange.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(resp.body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.close();
		}
	}

	// Placeholder images are one solid colour a file, from light tones that the app's dark and link texts read on.
	private static final int[] FILLS = {0xBBDEFB, 0xC5E1A5, 0xFFE0B2, 0xB2DFDB, 0xFFCCBC, 0xD7CCC8};

	// Files: the QR chart, web pages of event-app.example, PDFs, uploaded images and placeholder images.
	private CmsState.Resp file(String host, String path, String query) throws Exception {
		if (host.equals("chart.googleapis.com")) return qrCode(query);
		if (host.equals("event-app.example")) {
			String session = query != null && query.contains("session=") ? query.replaceFirst(".*session=([^&]*).*", "$1") : "";
			String html = "<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1><p>session: " + session + "</p></body></html>";
			return new CmsState.Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
		String lower = path.toLowerCase();
		if (lower.endsWith(".pdf")) return new CmsState.Resp(200, "application/pdf", pdf(path.substring(path.lastIndexOf('/') + 1)));
		byte[] upload;
		synchronized (mState) {
			upload = mState.uploads.get(path);
		}
		if (upload != null) return new CmsState.Resp(200, upload.length > 1 && upload[0] == (byte) 0xFF ? "image/jpeg" : "image/png", upload);
		if (lower.matches(".*\\.(png|jpe?g|gif|webp)$")) return new CmsState.Resp(200, "image/png", png(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), FILLS[Math.floorMod(path.hashCode(), FILLS.length)]));
		return CmsState.error(404, "not found: " + host + path);
	}

	// chart?cht=qr&chs=WxH&chl=TEXT&chld=L|M|Q|H
	private CmsState.Resp qrCode(String query) throws Exception {
		String text = "", size = "512x512", level = "L";
		// The cht parameter is not read: every request to this host gets a QR code, unlike
		// Google's chart service, which draws the chart type cht names.
		for (String pair : String.valueOf(query).split("&")) {
			String[] kv = pair.split("=", 2);
			String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
			if (kv[0].equals("chl")) text = value;
			if (kv[0].equals("chs")) size = value;
			// Only the letter before '|' in chld is used. The margin after it, which Google's
			// service applies, has no effect here.
			if (kv[0].equals("chld") && !value.isEmpty()) level = value.substring(0, 1);
		}
		String[] wh = size.split("x");
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(level));
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), hints);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
		}
		return new CmsState.Resp(200, "image/png", png(image, -1));
	}

	private static byte[] png(BufferedImage image, int fill) throws Exception {
		if (fill >= 0) {
			for (int x = 0; x < image.getWidth(); x++) for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, fill);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// A one-page PDF that shows the file name.
	private static byte[] pdf(String title) {
		String text = title.replaceAll("[()\\\\]", "");
		String content = "BT /F1 24 Tf 72 760 Td (" + text + ") Tj ET";
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
