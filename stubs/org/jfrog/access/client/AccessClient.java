// Stand-in for the outside access library's client.
package org.jfrog.access.client;

public class AccessClient {
}
