/*
 * Stand-in for the collector server (WebCollector1's WineLogCollector), which is not part of
 * this project. It listens on localhost:8080 at /WebCollector1/WineLogCollector, reads each
 * log in LogWine.sendLog's order, prints it on one line and answers 200.
 * Start it with: java stubs/WineLogCollector.java
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class WineLogCollector implements HttpHandler {

	/** The logs received: the date as a date, then place, occasion, wine name, type, producer, country and grapes. */
	public final BlockingQueue<String[]> logs = new LinkedBlockingQueue<String[]>();

	public static void main(String[] args) throws IOException {
		start(new WineLogCollector());
		System.out.println("WineLogCollector em http://localhost:8080/WebCollector1/WineLogCollector");
	}

	public static HttpServer start(WineLogCollector collector) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		server.createContext("/WebCollector1/WineLogCollector", collector);
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		DataInputStream in = new DataInputStream(exchange.getRequestBody());
		String[] log = new String[8];
		log[0] = new Date(in.readLong()).toString();
		for (int i=1; i<log.length; i++) {
			log[i] = in.readUTF();
		}
		System.out.println(String.join(" | ", log));
		logs.add(log);
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}
}
