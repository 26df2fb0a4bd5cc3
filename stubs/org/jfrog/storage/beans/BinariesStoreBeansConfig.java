// Stand-in for the outside binary store's beans; its own beans are not rebuilt.
package org.jfrog.storage.beans;

import org.springframework.context.annotation.Configuration;

@Configuration
public class BinariesStoreBeansConfig {
}
