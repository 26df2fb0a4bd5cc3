/*
 * Immutable holder of HA node Properties; getClusterDataDir reads cluster.data.dir, or null if
 * absent.
 */
package org.talleto.common.ha;

import java.util.Properties;

import lombok.Value;

@Value
public class HaNodeProperties {

    Properties properties;

    public String getClusterDataDir() {
        return properties.getProperty("cluster.data.dir");
    }
}
