/*
 * Licence, addon-support and entitlement queries, plus lookup of an addon by its class and the
 * server's running mode.
 */
package org.talleto.addon;

import org.talleto.entitlement.EntitlementType;

public interface AddonsManager {

    boolean isAddonSupported(AddonType addonType);

    boolean isLicenseInstalled();

    boolean isTrialLicense();

    boolean isEntitlementEnforced();

    boolean isEntitled(EntitlementType entitlementType);

    <T> T addonByType(Class<T> type);

    ArtifactoryRunningMode getArtifactoryRunningMode();
}
