/*
 * STAND-IN for the app's server, which can't be had here. It serves the samples of a folder
 * (stubs/server/samples by default): one folder per sample id with "<title>.t", "<name>.bm" and
 * "<name>.thum.bm", as the app keeps them in painting/<id>/. Every answer is made from that folder:
 *   /strokepainting/list           {"code":"1","message":"","data":[{id, title, icon, zipfile,
 *                                  ext1: the zip's size}...]}, urls on the Host the request came to
 *   /strokepainting/icon/<id>      the sample's thumbnail; /strokepainting/zip/<id>.zip its files
 *                                  zipped at the zip's root; anything else 404
 *   /strokepainting/validate       STAND-IN for the licence server: it ALWAYS refuses the key (code
 *                                  "0"); without a key or the imei parameter the request is bad (400)
 * Run from the repo root: java stubs/server/stub/SampleServer.java 8080 [samples folder]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SampleServer {

	private static final String BASE = "/strokepainting/";
	private static final String JSON = "application/json; charset=UTF-8";

	private final HttpServer http;
	private final File samples;

	/** Starts serving samples on this machine's loopback at port (0: a free one). */
	public SampleServer(int port, File samples) throws IOException {
		this.samples = samples;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String rest = path.startsWith(BASE) ? path.substring(BASE.length()) : "";
			File dir;
			if (rest.equals("list")) {
				send(ex, 200, JSON, utf8(list("http://" + ex.getRequestHeaders().getFirst("Host") + BASE)));
			} else if (rest.equals("validate")) {
				Map<String, String> query = query(ex.getRequestURI().getRawQuery());
				String key = query.get("key"), imei = query.get("imei");
				if (key == null || key.isEmpty() || imei == null) {
					send(ex, 400, "text/plain", utf8("key and imei are needed"));
				} else {
					send(ex, 200, JSON, utf8("{\"code\":\"0\",\"message\":\"the key is not valid for this device\","
							+ "\"data\":{\"key\":" + quote(key) + ",\"imei\":" + quote(imei) + "}}"));
				}
			} else if (rest.startsWith("icon/") && (dir = sample(rest.substring(5))) != null && thumb(dir) != null) {
				send(ex, 200, "image/png", Files.readAllBytes(thumb(dir).toPath()));
			} else if (rest.startsWith("zip/") && rest.endsWith(".zip")
					&& (dir = sample(rest.substring(4, rest.length() - 4))) != null) {
				send(ex, 200, "application/zip", zip(dir));
			} else {
				send(ex, 404, "text/plain", utf8("not found: " + path));
			}
		} finally {
			ex.close();
		}
	}

	/** The envelope with every sample of the folder, in the order of their ids. */
	private String list(String base) throws IOException {
		StringBuilder data = new StringBuilder();
		String[] ids = samples.list();
		Arrays.sort(ids);
		for (String id : ids) {
			File dir = sample(id);
			if (dir == null || thumb(dir) == null) {
				continue;
			}
			String title = "";
			for (String name : dir.list()) {
				if (name.endsWith(".t")) {
					title = name.substring(0, name.length() - 2);
				}
			}
			data.append(data.length() == 0 ? "" : ",").append("{\"id\":").append(quote(id))
					.append(",\"title\":").append(quote(title))
					.append(",\"icon\":").append(quote(base + "icon/" + id))
					.append(",\"zipfile\":").append(quote(base + "zip/" + id + ".zip"))
					.append(",\"ext1\":").append(quote(zip(dir).length + "B")).append("}");
		}
		return "{\"code\":\"1\",\"message\":\"\",\"data\":[" + data + "]}";
	}

	/** The folder of the sample with this id, or null when the samples folder has none. */
	private File sample(String id) {
		String[] ids = samples.list();
		File dir = new File(samples, id);
		return ids != null && Arrays.asList(ids).contains(id) && dir.isDirectory() ? dir : null;
	}

	private static File thumb(File dir) {
		File[] thumbs = dir.listFiles((d, name) -> name.endsWith(".thum.bm"));
		return thumbs.length == 0 ? null : thumbs[0];
	}

	private static byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			File[] files = dir.listFiles(File::isFile);
			Arrays.sort(files);
			for (File file : files) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return query;
	}

	/** s as a JSON string; control characters, which no title, key or url holds, become spaces. */
	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("\\p{Cntrl}", " ") + "\"";
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		File samples = new File(args.length > 1 ? args[1] : "stubs/server/samples");
		SampleServer server = new SampleServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, samples);
		System.out.println("sample server on http://localhost:" + server.getPort() + BASE + "list, samples "
				+ samples.getAbsolutePath());
	}
}
