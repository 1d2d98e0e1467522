// STAND-IN for the pull-brick CGI script of the base station (the real one reads a device).
// It only answers what it was called with: for each query parameter paramN a line "Parameter N:<value>".
// Start: java stubs/PullBrickCgi.java 8090

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class PullBrickCgi {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", PullBrickCgi::answer);
		server.start();
		System.out.println("PullBrickCgi stand-in listening on http://localhost:" + port + "/");
	}

	private static void answer(HttpExchange exchange) throws IOException {
		StringBuilder body = new StringBuilder();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				if (name.startsWith("param")) {
					body.append("Parameter ").append(name.substring("param".length())).append(":").append(value).append("\n");
				}
			}
		}
		System.out.print(body);
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
