/*
 * Loads crawler.properties from the classpath into a case-insensitive key map, then uses it to
 * choose a proxy source, a delay range, the target URL and a save directory for an HttpCrawler. It
 * then crawls either one URL or a numbered series of URLs, and closes the crawler. start fills the
 * map before initCrawler reads it. When setThread has set a nonzero range, start loads the
 * settings without crawling, so the caller must then call initCrawler itself, which crawls that
 * range instead of startIndex to endIndex.
 */
package cn.torrinia.core;

import cn.torrinia.httpclient.HttpCrawler;
import cn.torrinia.pojo.ProxyIP;
import cn.torrinia.proxy.CrawlerProxyIP;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 开启爬虫控制台
 */
public class ControllerCrawler {

    /**
     * Settings with lowercased keys, filled by start and read through getProperty.
     */
    private Map<String,String> map = new HashMap<String, String>();
    private String dir = "c:\\crawler";
    private String url = "http://www.baidu.com";
    /**
     * Both bounds left at zero mean no custom range; start then crawls at once.
     */
    private int threadStart;        //开始序号
    private int threadEnd;          //结束序号

    public static void main(String[] args) throws Exception{
        new ControllerCrawler().start();
    }

    /**
     * 开始爬虫
     */
    public void start() throws Exception{

        Properties properties = new Properties();
        // The file must sit at the classpath root; with no such file, load is given null and
        // throws.
        InputStream in = this.getClass().getResourceAsStream("/crawler.properties");
        properties.load(in);
        Iterator<String> it = properties.stringPropertyNames().iterator();
        while (it.hasNext()){
            String key = it.next();
            String value = properties.getProperty(key);
            map.put(key.toLowerCase(), value);
        }
        in.close();
        //初始化
        if(this.threadEnd == 0 && this.threadStart == 0){
            this.initCrawler();
        }
    }

    /**
     * 初始化爬虫
     * @throws Exception
     */
    public void initCrawler() throws Exception{
        HttpCrawler httpCrawler = new HttpCrawler();
        CrawlerProxyIP crawlerProxyIP = new CrawlerProxyIP();
        //是否启用动态IP
        String proxy = getProperty("isProxyIP", null);
        if(Boolean.parseBoolean(proxy)){
            boolean freeIP = Boolean.parseBoolean(getProperty("isFreeIP", "true"));
            if(freeIP){
                //是否启用免费IP
                int allNum = Integer.parseInt(getProperty("ProxyAllNum", "500"))/100;
                int maxIp = Integer.parseInt(getProperty("MaxProxyIP", "100"));
                for(int i = 1; i <= allNum; i++){
                    try {
                        String html = crawlerProxyIP.crawler(getProperty("FreeProxyIPURL", "http://www.xicidaili.com/nn/") + i);
                        crawlerProxyIP.proxyRead(html);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                crawlerProxyIP.writeIP(maxIp);
                // Resolved against the current working directory, e.g. <cwd>/text/ip.txt.
                String path = new File("").getCanonicalPath() + File.separator + "text";
                httpCrawler.proxyInit(path + File.separator + "ip.txt");
            }else {
                //是否使用API获取IP
                if(getProperty("ProxyIpAPI", null) != null){
                    //使用API
                    String url = getProperty("ProxyIpAPI", null);
                    String html = crawlerProxyIP.crawler(url);
                    List<ProxyIP> list = crawlerProxyIP.htmlListIP(html, getProperty("apiSplit", "\n"));
                    httpCrawler.setList(list);
                }else {
                    //使用自己的IP库
                    String text = getProperty("oneselfProxyIPText", new File(".").getAbsolutePath());
                    oneselfProxyIP(httpCrawler, text);
                }
            }
        }

        //时间
        int min = Integer.parseInt(getProperty("minTime", "0"));
        // Holds the width of the delay range rather than its upper end, e.g. minTime 1000 and
        // maxTime 3000 give min 1000 and max 2000.
        int max = Integer.parseInt(getProperty("maxTime", "0")) - min;

        //地址
        this.url = getProperty("URL", this.url);

        //路径
        dir = getProperty("CrawlerHtmlDir", this.dir);
        //保存路径
        httpCrawler.setDir(dir);

        //是否分段爬虫
        String joinEnd = getProperty("endIndex", null);
        if(joinEnd != null){
            int end = Integer.parseInt(joinEnd);
            int start = Integer.parseInt(getProperty("startIndex", "0"));
            String URLPrefix = getProperty("URLPrefix", "");
            String URLSuffix = getProperty("URLSuffix", "");
            if(this.threadStart == 0 && this.threadEnd == 0){
                //普通分割
                for(int i = start; i < end; i++){
                    httpCrawler.startCrawler(this.url + URLPrefix + i + URLSuffix, min, max);
                }
            }else {
                for(int i = this.threadStart; i < this.threadEnd; i++){
                    httpCrawler.startCrawler(this.url + URLPrefix + i + URLSuffix, min, max);
                }
            }
        }else {
            httpCrawler.startCrawler(this.url, min, max);
        }
        // Runs only after every URL above has been crawled.
        httpCrawler.close();
    }

    public String getProperty(String key, String defaultValue){
        // Keys are lowercased on both store and lookup, so "isProxyIP" matches "ISPROXYIP".
        String value = this.map.get(key.toLowerCase());
        if(value != null){
            return value;
        }
        return defaultValue;
    }

    private void oneselfProxyIP(HttpCrawler httpCrawler, String textIP){
        try {
            // A load failure is printed and swallowed, so crawling still goes ahead.
            httpCrawler.proxyInit(textIP);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 根据自定义的序号范围分割URL
     */
    public void setThread(int start, int end){
        // Call this before start; as in the loop above, end is exclusive.
        this.threadStart = start;
        this.threadEnd = end;
    }
}
