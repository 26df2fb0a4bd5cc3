/*
 * Says whether the version 2 federation binary provider should be used.
 */
package org.talleto.common.federation;

public interface FederationClientConfigurationService {

    boolean shouldUseFederationBinaryProviderV2();
}
