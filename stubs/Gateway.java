// Stand-in for the product's gateway and for the IP-country service, for the example app.
// Run: java stubs/Gateway.java PORT MODE COUNTRY
// It answers Login's country lookup (GET /json/) with COUNTRY, and every other request, the
// library's mode request, with MODE; it prints each request it gets.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Gateway {
  public static void main(String[] args) throws Exception {
    var server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/", exchange -> {
      var body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
      // Unlike ip-api.com, which locates the caller's IP, this always answers success with the
      // fixed COUNTRY argument.
      var answer = exchange.getRequestURI().getPath().equals("/json/")
          ? "{\"status\":\"success\",\"countryCode\":\"" + args[2] + "\"}"
          : "{\"mode\": " + args[1] + "}";
      var bytes = answer.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
    System.out.println("gateway on 127.0.0.1:" + args[0]);
  }
}
