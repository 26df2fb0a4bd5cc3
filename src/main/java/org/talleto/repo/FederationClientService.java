/*
 * Supplies the ArtifactoryFederationClient for callers that need federation access.
 */
package org.talleto.repo;

import org.jfrog.rtfs.ArtifactoryFederationClient;

public interface FederationClientService {

    ArtifactoryFederationClient getFederationClient();
}
