/*
 * Supplies the AccessClient used to reach the access service.
 */
package org.talleto.security.access;

import org.jfrog.access.client.AccessClient;

public interface AccessService {

    AccessClient getAccessClient();
}
