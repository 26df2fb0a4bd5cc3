/*
 * Resolves the server's folders and config files under one home folder and builds config objects
 * from them. One instance is shared through the static bind and get, and get returns null until
 * bind runs. No getter caches anything: each call builds new File objects and rereads property
 * files, so changes on disk show on the next call.
 */
package org.talleto.common.home;

import com.jfrog.sysconf.SysConfig;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.talleto.common.ha.HaNodeProperties;
import org.jfrog.security.crypto.JFrogMasterKeyEncrypter;

@RequiredArgsConstructor
public class ArtifactoryHome {

    private static ArtifactoryHome home;

    private final File homeDir;

    public static ArtifactoryHome get() {
        return home;
    }

    public static void bind(ArtifactoryHome artifactoryHome) {
        home = artifactoryHome;
    }

    public File getDataDir() {
        return new File(homeDir, "data");
    }

    public File getEtcDir() {
        return new File(homeDir, "etc");
    }

    public File getSecurityDir() {
        return new File(getEtcDir(), "security");
    }

    public File getBinaryStoreGcpCredentialsFile() {
        return new File(getEtcDir(), "gcp.credentials.json");
    }

    public SysConfig getSysConfig() {
        return new SysConfig(new File(getEtcDir(), "system.yaml"));
    }

    public JFrogMasterKeyEncrypter getJFrogMasterKeyEncrypter() {
        return new JFrogMasterKeyEncrypter(new File(getSecurityDir(), "master.key"));
    }

    public DbProperties getDBProperties() {
        return new DbProperties(load(new File(getEtcDir(), "db.properties")));
    }

    public HaNodeProperties getHaNodeProperties() {
        // Null unless etc/ha-node.properties exists; otherwise the file is read anew on every
        // call.
        return isHaConfigured() ? new HaNodeProperties(load(haNodeFile())) : null;
    }

    public boolean isHaConfigured() {
        return haNodeFile().exists();
    }

    private File haNodeFile() {
        return new File(getEtcDir(), "ha-node.properties");
    }

    @SneakyThrows
    private static Properties load(File file) {
        Properties properties = new Properties();
        try (Reader reader = new FileReader(file)) {
            properties.load(reader);
        }
        return properties;
    }
}
