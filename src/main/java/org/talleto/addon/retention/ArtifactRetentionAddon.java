/*
 * Header maps for binary creation per repository, and for restore start or status.
 */
package org.talleto.addon.retention;

import java.util.Map;

public interface ArtifactRetentionAddon {

    Map<String, String> getCreateBinaryHeaders(String deploymentRepoId);

    Map<String, String> getInitiateBinaryRestoreHeaders();

    Map<String, String> getIsBinaryRestoredHeaders();
}
