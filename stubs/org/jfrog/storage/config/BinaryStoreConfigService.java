// Stand-in for the outside binary store's view of the server's configuration.
package org.jfrog.storage.config;

import java.util.Map;

import org.jfrog.rtfs.ArtifactoryFederationClient;

public interface BinaryStoreConfigService {

    Map<String, String> getArtifactRetentionBinaryHeaders(String deploymentRepoId);

    Map<String, String> getArtifactRetentionInitiateBinaryRestoreHeaders();

    Map<String, String> getArtifactRetentionIsBinaryRestoredHeaders();

    ArtifactoryFederationClient getFederationClient();

    boolean shouldUseFederationV2();
}
