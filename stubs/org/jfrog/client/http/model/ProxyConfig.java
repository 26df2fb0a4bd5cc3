// Stand-in for the outside HTTP-model library's proxy settings.
package org.jfrog.client.http.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProxyConfig {

    private String host;
    private int port;
}
