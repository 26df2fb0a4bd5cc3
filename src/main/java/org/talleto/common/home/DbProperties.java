package org.talleto.common.home;

import java.util.Locale;
import java.util.Properties;

import lombok.RequiredArgsConstructor;

import org.jfrog.storage.DbType;

@RequiredArgsConstructor
public class DbProperties {

    private final Properties properties;

    /**
     * The type named by the key type, case ignored.
     */
    public DbType getDbType() {
        // Locale.ROOT keeps "mariadb" upper-casing stable under a Turkish default locale. A
        // missing key throws NullPointerException, an unknown name IllegalArgumentException.
        return DbType.valueOf(properties.getProperty("type").toUpperCase(Locale.ROOT));
    }
}
