// Stand-in for the ban-record website that Brain reads: an HTTP server on 127.0.0.1 that answers
// /player/<name>/ with a page holding that name's ban count, read from a file of name=count lines
// (0 for a name not in it). It sets http.proxyHost and http.proxyPort, so that this JVM's
// URL connections to the site reach the stand-in.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;

public class BanRecordSite {
	public static HttpServer start(File records) throws IOException {
		Properties counts = new Properties();
		try (Reader reader = Files.newBufferedReader(records.toPath())) {
			counts.load(reader);
		}
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/player/", exchange -> {
			String name = exchange.getRequestURI().getPath().split("/")[2];
			byte[] page = ("<html><body>\n<div class=\"section-content\">" + counts.getProperty(name, "0").trim() + "</div>\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		site.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
		return site;
	}
}
