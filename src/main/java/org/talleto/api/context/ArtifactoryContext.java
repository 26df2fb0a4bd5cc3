/*
 * Looks up beans by class and gives this server's id.
 */
package org.talleto.api.context;

public interface ArtifactoryContext {

    <T> T beanForType(Class<T> type);

    String getServerId();
}
