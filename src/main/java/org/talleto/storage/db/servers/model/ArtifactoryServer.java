/*
 * Immutable Lombok value of a server's id and state, with equals over both fields.
 */
package org.talleto.storage.db.servers.model;

import lombok.Value;

import org.talleto.state.ArtifactoryServerState;

@Value
public class ArtifactoryServer {

    String serverId;
    ArtifactoryServerState serverState;
}
