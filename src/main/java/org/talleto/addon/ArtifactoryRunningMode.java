/*
 * Server running modes; isJCR is true only for JCR.
 */
package org.talleto.addon;

public enum ArtifactoryRunningMode {
    OSS, JCR;

    public boolean isJCR() {
        return this == JCR;
    }
}
