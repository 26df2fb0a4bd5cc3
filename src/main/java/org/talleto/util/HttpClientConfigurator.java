/*
 * Fluent builder for Apache HttpClient 4 clients: each setter writes into one of three held
 * objects and returns this, and build turns them into a client. The connection pool is a single
 * object handed to every client built here. Those clients therefore share connections, and later
 * pool settings reach them too. The request config, by contrast, is copied out as an immutable
 * RequestConfig at each build.
 */
package org.talleto.util;

import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.jfrog.client.http.model.ProxyConfig;

public class HttpClientConfigurator {

    private final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
    private final RequestConfig.Builder requestConfig = RequestConfig.custom();
    private final SocketConfig.Builder socketConfig = SocketConfig.custom();

    public HttpClientConfigurator maxConnectionsPerRoute(int maxConnectionsPerRoute) {
        connectionManager.setDefaultMaxPerRoute(maxConnectionsPerRoute);
        return this;
    }

    public HttpClientConfigurator maxTotalConnections(int maxTotalConnections) {
        connectionManager.setMaxTotal(maxTotalConnections);
        return this;
    }

    public HttpClientConfigurator connectionTimeout(int connectionTimeout) {
        requestConfig.setConnectTimeout(connectionTimeout);
        return this;
    }

    public HttpClientConfigurator socketTimeout(int socketTimeout) {
        requestConfig.setSocketTimeout(socketTimeout);
        // The same timeout goes to both builders; the socket one is used only by build(true).
        socketConfig.setSoTimeout(socketTimeout);
        return this;
    }

    public HttpClientConfigurator proxy(ProxyConfig proxy) {
        // A null proxy throws NullPointerException here; no scheme is given, so HttpHost defaults
        // to http.
        requestConfig.setProxy(new HttpHost(proxy.getHost(), proxy.getPort()));
        return this;
    }

    public CloseableHttpClient build() {
        return build(false);
    }

    /**
     * With withSocketConfig, the pool's default socket config gets the socket timeout too.
     */
    public CloseableHttpClient build(boolean withSocketConfig) {
        if (withSocketConfig) {
            connectionManager.setDefaultSocketConfig(socketConfig.build());
        }
        return HttpClients.custom().setConnectionManager(connectionManager).setDefaultRequestConfig(requestConfig.build()).build();
    }
}
