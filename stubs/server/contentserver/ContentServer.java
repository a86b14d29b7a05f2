/*
 * Stand-in for the catalogue's content server, for the tests and the start command. It serves the
 * files of the sample catalogue (stubs/server/catalogue, or the folder named by the system
 * property "contentserver.catalogue") on 127.0.0.1 for GET and POST, and builds an issue's
 * package "<issue>/public.zip" from the folder "<issue>/public" when asked.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

	private final HttpServer server;
	private final File catalogue;

	private ContentServer(HttpServer server, File catalogue) {
		this.server = server;
		this.catalogue = catalogue;
	}

	public static ContentServer start(int port) throws IOException {
		File catalogue = new File(System.getProperty("contentserver.catalogue", "stubs/server/catalogue"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		final ContentServer contentServer = new ContentServer(server, catalogue);
		server.createContext("/", exchange -> contentServer.handle(exchange));
		server.start();
		return contentServer;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8089;
		ContentServer contentServer = start(port);
		System.out.println("Content server serves " + contentServer.catalogue.getAbsolutePath() + " at http://127.0.0.1:" + port + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			// The app posts the URL itself as the body: it is read and ignored.
			InputStream body = exchange.getRequestBody();
			byte[] buffer = new byte[4096];
			while (body.read(buffer) != -1) {
			}
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			if (!method.equals("GET") && !method.equals("POST")) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			byte[] data = null;
			if (!path.contains("..")) {
				File file = new File(catalogue, path);
				File folder = new File(catalogue, path.replaceFirst("\\.zip$", ""));
				if (file.isFile()) {
					data = Files.readAllBytes(file.toPath());
				} else if (path.endsWith(".zip") && folder.isDirectory()) {
					data = zip(folder);
				}
			}
			if (data == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", contentType(path));
			exchange.sendResponseHeaders(200, data.length);
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		} finally {
			exchange.close();
		}
	}

	// Zips the folder with entries named "<folder name>/...", e.g. "public/Metadata/content.plist".
	private static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		addToZip(zip, folder, folder.getName());
		zip.close();
		return bytes.toByteArray();
	}

	private static void addToZip(ZipOutputStream zip, File file, String name) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			Arrays.sort(children);
			for (File child : children) {
				addToZip(zip, child, name + "/" + child.getName());
			}
		} else {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
	}

	private static String contentType(String path) {
		if (path.endsWith(".plist") || path.endsWith(".xml")) {
			return "text/xml; charset=UTF-8";
		} else if (path.endsWith(".html")) {
			return "text/html; charset=UTF-8";
		} else if (path.endsWith(".png")) {
			return "image/png";
		} else if (path.endsWith(".jpg")) {
			return "image/jpeg";
		} else if (path.endsWith(".pdf")) {
			return "application/pdf";
		} else if (path.endsWith(".zip")) {
			return "application/zip";
		}
		return "application/octet-stream";
	}
}
