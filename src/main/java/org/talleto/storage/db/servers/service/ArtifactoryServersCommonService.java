/*
 * Lists cluster members as ArtifactoryServer entries, each with an id and a state.
 */
package org.talleto.storage.db.servers.service;

import java.util.List;

import org.talleto.storage.db.servers.model.ArtifactoryServer;

public interface ArtifactoryServersCommonService {

    List<ArtifactoryServer> getActiveMembers();
}
