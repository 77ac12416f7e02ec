/*
 * Runs ControllerCrawler end to end against an embedded HTTP server on a free loopback port, which
 * acts as target site, proxy list site, proxy API and proxy. Each test writes crawler.properties
 * into the test classes folder before building the crawler. It then checks the request URIs the
 * server saw, the files saved under target/crawl and, for errors, the printed output.
 */
package cn.torrinia.core;

import cn.torrinia.pojo.StatusCode;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 在本机的测试服务器上运行爬虫, 服务器同时充当网页、代理列表、API和代理
 */
public class ControllerCrawlerTest {

    private HttpServer server;
    private String host;
    /**
     * Copy-on-write because the server's own thread adds entries while the test thread reads them.
     */
    private List<String> requests = new CopyOnWriteArrayList<String>();
    private File dir = new File("target/crawl");

    @Before
    public void setUp() throws Exception{
        // Port 0 lets the system pick a free port, which is read back into host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            String path = exchange.getRequestURI().getPath();
            String body = "page " + path;
            if(path.startsWith("/nn/")){
                body = "<table><tr><td>" + host.replace(":", "</td>\n<td>") + "</td></tr><tr><td>127.0.0.2</td><td>1</td></tr></table>";
            }else if(path.equals("/api")){
                body = host + ";;";
            }
            int code = path.equals("/missing") ? 404 : 200;
            // The length is a character count, which equals the byte count only because every body
            // here is ASCII.
            exchange.sendResponseHeaders(code, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        // Clears pages saved by earlier tests; the folder is absent before the first crawl.
        for(File file : dir.exists() ? dir.listFiles() : new File[0]){
            file.delete();
        }
    }

    @After
    public void tearDown(){
        server.stop(0);
    }

    private ControllerCrawler crawl(String... settings) throws Exception{
        // In a properties file later lines win, so a URL passed in settings replaces this default.
        String text = "URL=http://" + host + "/page\nCrawlerHtmlDir=" + dir.getPath() + "\n" + String.join("\n", settings);
        Files.write(Paths.get("target/test-classes/crawler.properties"), text.getBytes("UTF-8"));
        return new ControllerCrawler();
    }

    private String[] saved(){
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    private String read(String name) throws Exception{
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    @Test
    public void savesOnePageAfterWaiting() throws Exception{
        crawl("minTime=300", "maxTime=400");
        long start = System.currentTimeMillis();
        ControllerCrawler.main(new String[0]);
        // minTime=300 must delay the fetch by at least 300 ms.
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertEquals(1, saved().length);
        assertEquals("page /page", read(saved()[0]));
    }

    @Test
    public void savesNumberedRange() throws Exception{
        crawl("startIndex=1", "endIndex=4", "URLPrefix=/", "URLSuffix=.html");
        ControllerCrawler.main(new String[0]);
        // startIndex is inclusive and endIndex exclusive: URL, prefix, index and suffix give
        // /page/1.html to /page/3.html.
        assertEquals(Arrays.asList("/page/1.html", "/page/2.html", "/page/3.html"), requests);
        assertEquals(3, saved().length);
        // The sorted names end in _1, _2 and _3, so index 2 holds page 3.
        assertEquals("page /page/3.html", read(saved()[2]));
    }

    @Test
    public void callerRangeReplacesSettingsRange() throws Exception{
        ControllerCrawler crawler = crawl("startIndex=1", "endIndex=3", "URLPrefix=/");
        crawler.setThread(5, 7);
        crawler.start();
        // start alone must make no request; the range 5 to 7 from setThread replaces 1 to 3 once
        // initCrawler runs.
        assertEquals(0, requests.size());
        crawler.initCrawler();
        assertEquals(Arrays.asList("/page/5", "/page/6"), requests);
        assertEquals(2, saved().length);
    }

    @Test
    public void crawlsThroughProxiesFromFile() throws Exception{
        File ips = new File("target/ips.txt");
        Files.write(ips.toPath(), (host + "\n").getBytes());
        // A .invalid name never resolves, so the page can only be fetched through the proxy read
        // from the file.
        crawl("isProxyIP=true", "isFreeIP=false", "URL=http://crawler.invalid/file", "oneselfProxyIPText=" + ips.getPath());
        ControllerCrawler.main(new String[0]);
        assertEquals(Arrays.asList("http://crawler.invalid/file"), requests);
        assertEquals("page /file", read(saved()[0]));
    }

    @Test
    public void crawlsThroughProxiesFromApi() throws Exception{
        crawl("isProxyIP=true", "isFreeIP=false", "URL=http://crawler.invalid/api-page", "ProxyIpAPI=http://" + host + "/api", "apiSplit=;");
        ControllerCrawler.main(new String[0]);
        assertEquals(Arrays.asList("/api", "http://crawler.invalid/api-page"), requests);
        assertEquals(1, saved().length);
        requests.clear();
        crawl("isProxyIP=false", "isFreeIP=false", "ProxyIpAPI=http://" + host + "/api");
        ControllerCrawler.main(new String[0]);
        // With isProxyIP=false the API is never asked for proxies, and the page is fetched
        // directly.
        assertEquals(Arrays.asList("/page"), requests);
    }

    @Test
    public void crawlsThroughFreeProxiesFromListSite() throws Exception{
        crawl("isProxyIP=true", "URL=http://crawler.invalid/free", "FreeProxyIPURL=http://" + host + "/nn/", "ProxyAllNum=200", "MaxProxyIP=1");
        ControllerCrawler.main(new String[0]);
        // ProxyAllNum=200 is expected to need two list pages; MaxProxyIP=1 keeps only the first
        // parsed proxy, the server itself, of the two rows.
        assertEquals(Arrays.asList("/nn/1", "/nn/2", "http://crawler.invalid/free"), requests);
        assertEquals(Arrays.asList(host), Files.readAllLines(Paths.get("text/ip.txt")));
        assertEquals(1, saved().length);
    }

    @Test
    public void pageNotFoundIsPrintedAndNotSaved() throws Exception{
        crawl("URL=http://" + host + "/missing");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured, and System.out is restored in finally even if the crawl throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            ControllerCrawler.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertArrayEquals(new String[0], saved());
        // A 404 answer must print the URL, the code and its status text, and nothing may be saved.
        assertTrue(printed.toString("UTF-8").contains("http://" + host + "/missing 404 " + StatusCode.getStatus(404)));
    }
}
