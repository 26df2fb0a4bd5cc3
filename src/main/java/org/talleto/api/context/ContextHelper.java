/*
 * Holds one static ArtifactoryContext: get returns null until bind runs, and each bind replaces
 * it.
 */
package org.talleto.api.context;

public final class ContextHelper {

    private static ArtifactoryContext context;

    public static ArtifactoryContext get() {
        return context;
    }

    public static void bind(ArtifactoryContext artifactoryContext) {
        context = artifactoryContext;
    }
}
