/*
 * Registers the binaries-store bean definitions in the Spring context when
 * artifactory.use.storage.service is false or not set at all.
 */
package org.talleto.sh.config;

import lombok.extern.slf4j.Slf4j;

import org.talleto.spring.ConditionalOnProperty;
import org.jfrog.storage.beans.BinariesStoreBeansConfig;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@ConditionalOnProperty(value = "artifactory.use.storage.service", havingValue = "false", matchIfMissing = true)
// imports BinariesStoreBeansConfig unless the storage service is in use
@Import(BinariesStoreBeansConfig.class)
@Slf4j
public class ArtifactoryBinariesStoreBeansConfig {
    /**
     * Spring only builds this class when that property condition holds, so this log line shows the
     * imported beans are active.
     */
    public ArtifactoryBinariesStoreBeansConfig() {
        log.info("injecting spring beans for storage-handler-b2a-bridge module");
    }
}
