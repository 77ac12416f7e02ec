/*
 * Collects proxy addresses. crawler fetches a page, proxyRead pulls host and port pairs from its
 * table cells into an instance list, and writeIP saves the first ones to text/ip.txt; htmlListIP
 * parses a plain delimited list instead.
 */
package cn.torrinia.proxy;

import cn.torrinia.pojo.ProxyIP;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取代理IP
 */
public class CrawlerProxyIP {

    //表格中IP后一格是端口
    private static final Pattern ROW = Pattern.compile("<td[^>]*>\\s*(\\d{1,3}(?:\\.\\d{1,3}){3})\\s*</td>\\s*<td[^>]*>\\s*(\\d+)\\s*</td>");

    private List<ProxyIP> list = new ArrayList<ProxyIP>();

    /**
     * 获取网页内容
     */
    public String crawler(String url) throws Exception{
        // A fresh client per call, closed in finally; the body is decoded as UTF-8 unless the
        // response names a charset.
        CloseableHttpClient httpClient = HttpClients.createDefault();
        try {
            return EntityUtils.toString(httpClient.execute(new HttpGet(url)).getEntity(), "UTF-8");
        } finally {
            httpClient.close();
        }
    }

    /**
     * 解析代理IP网页
     */
    public void proxyRead(String html){
        Matcher matcher = ROW.matcher(html);
        while (matcher.find()){
            list.add(new ProxyIP(matcher.group(1), Integer.parseInt(matcher.group(2))));
        }
    }

    /**
     * 把最多maxIp个代理IP写入text/ip.txt
     */
    public void writeIP(int maxIp) throws Exception{
        // The text folder sits under the working directory, and ip.txt is overwritten on each
        // call; a maxIp of zero or less leaves an empty file.
        File dir = new File(new File("").getCanonicalPath() + File.separator + "text");
        dir.mkdirs();
        Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "ip.txt")), "UTF-8");
        try {
            for(int i = 0; i < list.size() && i < maxIp; i++){
                writer.write(list.get(i) + "\n");
            }
        } finally {
            writer.close();
        }
    }

    /**
     * 按分隔符解析API返回的代理IP
     */
    public List<ProxyIP> htmlListIP(String html, String split){
        List<ProxyIP> ips = new ArrayList<ProxyIP>();
        for(String ip : html.split(Pattern.quote(split))){
            ip = ip.trim();
            if(!ip.isEmpty()){
                String[] hostPort = ip.split(":");
                ips.add(new ProxyIP(hostPort[0], Integer.parseInt(hostPort[1])));
            }
        }
        return ips;
    }
}
