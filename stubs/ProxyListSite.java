// Stand-in for the free proxy list site and the proxy API, which can't be had here.
// Run: java stubs/ProxyListSite.java PORT ip:port ...
// /nn/N answers an HTML table page listing the N-th hundred of the given proxies, /api answers them one a line.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

public class ProxyListSite {

    public static void main(String[] args) throws Exception {
        List<String> proxies = Arrays.asList(args).subList(1, args.length);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/nn/", exchange -> {
            int page = Integer.parseInt(exchange.getRequestURI().getPath().substring(4));
            StringBuilder html = new StringBuilder("<html><body><table>\n<tr><th>IP</th><th>端口</th></tr>\n");
            for (int i = (page - 1) * 100; i >= 0 && i < proxies.size() && i < page * 100; i++) {
                String[] ipPort = proxies.get(i).split(":");
                html.append("<tr><td>").append(ipPort[0]).append("</td><td>").append(ipPort[1]).append("</td></tr>\n");
            }
            send(exchange, "text/html", html.append("</table></body></html>\n").toString());
        });
        server.createContext("/api", exchange -> send(exchange, "text/plain", String.join("\n", proxies) + "\n"));
        server.start();
        System.out.println("proxy list site on http://127.0.0.1:" + args[0] + "/nn/1 and /api");
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
