/*
 * Hands out HTTP clients that all share one connection pool and posts JSON through such a client.
 * The pool allows 50 connections in total and 10 per host. Requests get a 10 s limit to connect, a
 * 10 s limit to wait for a pooled connection and 30 s to read. The pool is marked shared, so
 * closing a client does not shut the pool. doPost returns its connection by closing the response
 * and releasing the request.
 */
package kd.eafc.common.util;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * HTTP客户端工具
 */
public class HttpClientUtil {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int SOCKET_TIMEOUT = 30000;

    /** 共享连接池：调用方不关闭客户端，连接随响应关闭归还 */
    private static final PoolingHttpClientConnectionManager CONNECTION_MANAGER = new PoolingHttpClientConnectionManager();

    static {
        // At most 50 open connections in total and 10 to any single host; further requests wait
        // for a free connection.
        CONNECTION_MANAGER.setMaxTotal(50);
        CONNECTION_MANAGER.setDefaultMaxPerRoute(10);
    }

    /**
     * 取HTTP客户端
     *
     * @param proxy 代理，格式ip:port，为空则直连
     */
    public static CloseableHttpClient getHttpClient(String proxy) {
        // The connection-request timeout limits the wait for a pooled connection. When all 10
        // connections to a host are busy, a caller waits up to 10 s and then fails.
        RequestConfig.Builder config = RequestConfig.custom()
                .setConnectTimeout(CONNECT_TIMEOUT)
                .setConnectionRequestTimeout(CONNECT_TIMEOUT)
                .setSocketTimeout(SOCKET_TIMEOUT);
        // A blank proxy string means a direct connection.
        if (proxy != null && !proxy.trim().isEmpty()) {
            config.setProxy(parseProxy(proxy.trim()));
        }
        // With the manager marked shared, closing a returned client leaves the pool open for every
        // other caller; without it, one close would shut the pool for all.
        return HttpClients.custom()
                .setConnectionManager(CONNECTION_MANAGER)
                .setConnectionManagerShared(true)
                .setDefaultRequestConfig(config.build())
                .build();
    }

    /**
     * POST JSON，返回响应体(任何状态码均返回响应体)
     *
     * @param url     地址
     * @param json    请求体
     * @param charset 字符集，如UTF-8
     */
    public static String doPost(String url, String json, String charset) {
        HttpPost post = new HttpPost(url);
        post.setHeader("Accept", "application/json");
        // A null json is sent as an empty body. The charset is used both in the Content-Type
        // header and to encode the body.
        post.setEntity(new StringEntity(json == null ? "" : json, ContentType.create("application/json", charset)));
        // Only the response is closed, which returns the connection to the pool; the client is
        // left open because the pool is shared.
        try (CloseableHttpResponse response = getHttpClient(null).execute(post)) {
            HttpEntity entity = response.getEntity();
            // A response without a body, such as 204, returns null.
            if (entity == null) {
                return null;
            }
            // The status code is never checked, so error pages are returned as body text like any
            // other response.
            String body = EntityUtils.toString(entity, charset);
            EntityUtils.consume(entity);
            return body;
        } catch (IOException e) {
            // Any IOException, including a timeout, is rethrown unchecked with the URL in the
            // message.
            throw new IllegalStateException("请求失败[" + url + "]" + e.getMessage(), e);
        } finally {
            post.releaseConnection();
        }
    }

    private static HttpHost parseProxy(String proxy) {
        try {
            return HttpHost.create(proxy);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("代理配置格式错误：" + proxy, e);
        }
    }
}
