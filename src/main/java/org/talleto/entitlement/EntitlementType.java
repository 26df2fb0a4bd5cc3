/*
 * Entitlements that AddonsManager.isEntitled can be asked about.
 */
package org.talleto.entitlement;

public enum EntitlementType {
    BINARY_PROVIDER_RSH, BINARY_PROVIDER_CUSTOM_ENDPOINT, CDN
}
