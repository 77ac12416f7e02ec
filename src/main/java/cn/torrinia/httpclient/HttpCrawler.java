/*
 * Fetches one URL per call after a random pause, optionally through a proxy picked at random from
 * a shared list. The body of a 200 response is written into the output folder, and any other code
 * is printed with its status text. The list is filled by proxyInit or replaced by setList, setDir
 * must run before crawling, and one HTTP client serves every call until close.
 */
package cn.torrinia.httpclient;

import cn.torrinia.pojo.ProxyIP;
import cn.torrinia.pojo.StatusCode;
import cn.torrinia.proxy.CrawlerProxyIP;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 爬取网页并保存
 */
public class HttpCrawler {

    private CloseableHttpClient httpClient = HttpClients.createDefault();
    private List<ProxyIP> list = new ArrayList<ProxyIP>();
    private Random random = new Random();
    private String dir;

    /**
     * Creates the folder and any missing parents; an existing folder is left as it is.
     */
    public void setDir(String dir){
        this.dir = dir;
        new File(dir).mkdirs();
    }

    public void setList(List<ProxyIP> list){
        this.list = list;
    }

    /**
     * 读取代理IP文件, 每行ip:port
     */
    public void proxyInit(String path) throws Exception{
        String text = new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
        // Appends to the current list rather than replacing it, so proxies from setList and from
        // several files add up; each non-blank line must be ip:port or parsing throws.
        list.addAll(new CrawlerProxyIP().htmlListIP(text, "\n"));
    }

    /**
     * 随机等待后爬取网页, 状态200时保存
     */
    public void startCrawler(String url, int min, int max){
        try {
            // With max above zero the pause is min plus 0 to max-1 ms, e.g. min=300, max=400 waits
            // 300 to 699 ms; otherwise it is exactly min.
            Thread.sleep(max > 0 ? min + random.nextInt(max) : min);
            HttpGet get = new HttpGet(url);
            //随机选一个代理IP
            if(!list.isEmpty()){
                ProxyIP ip = list.get(random.nextInt(list.size()));
                get.setConfig(RequestConfig.custom().setProxy(new HttpHost(ip.getIp(), ip.getPort())).build());
            }
            CloseableHttpResponse response = httpClient.execute(get);
            try {
                int code = response.getStatusLine().getStatusCode();
                if(code == 200){
                    OutputStream out = new FileOutputStream(new File(dir, url.replaceAll("[^\\w.-]", "_") + ".html"));
                    try {
                        response.getEntity().writeTo(out);
                    } finally {
                        out.close();
                    }
                }else {
                    System.out.println(url + " " + code + " " + StatusCode.getStatus(code));
                }
            } finally {
                response.close();
            }
        } catch (Exception e){
            // Any failure, such as a refused proxy or a bad URL, is printed and swallowed, so the
            // caller's loop goes on.
            System.out.println(url + " " + e);
        }
    }

    public void close() throws Exception{
        httpClient.close();
    }
}
