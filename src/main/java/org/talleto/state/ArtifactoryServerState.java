/*
 * Server states, RUNNING or STOPPED, as carried by ArtifactoryServer.
 */
package org.talleto.state;

public enum ArtifactoryServerState {
    RUNNING, STOPPED
}
