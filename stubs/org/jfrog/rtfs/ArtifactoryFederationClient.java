// Stand-in for the outside federation library's client.
package org.jfrog.rtfs;

public class ArtifactoryFederationClient {
}
