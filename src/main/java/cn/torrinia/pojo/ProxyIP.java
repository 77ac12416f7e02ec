/*
 * Holds one proxy host and port; toString gives the ip:port form that ip.txt lines and htmlListIP
 * use.
 */
package cn.torrinia.pojo;

/**
 * 代理IP
 */
public class ProxyIP {

    private String ip;
    private int port;

    public ProxyIP(String ip, int port){
        this.ip = ip;
        this.port = port;
    }

    public String getIp(){
        return ip;
    }

    public int getPort(){
        return port;
    }

    @Override
    public String toString(){
        return ip + ":" + port;
    }
}
