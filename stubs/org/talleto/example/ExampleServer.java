// Stand-in for the server that loads the module: its services are kept in memory, with no licence.
package org.talleto.example;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.talleto.addon.AddonType;
import org.talleto.addon.AddonsManager;
import org.talleto.addon.ArtifactoryRunningMode;
import org.talleto.addon.ha.HaCommonAddon;
import org.talleto.addon.retention.ArtifactRetentionAddon;
import org.talleto.api.context.ArtifactoryContext;
import org.talleto.api.context.ContextHelper;
import org.talleto.common.federation.FederationClientConfigurationService;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.entitlement.EntitlementType;
import org.talleto.opentracing.ArtifactoryTracer;
import org.talleto.repo.FederationClientService;
import org.talleto.security.access.AccessService;
import org.talleto.sh.config.BinaryStoreConfigServiceImpl;
import org.talleto.state.ArtifactoryServerState;
import org.talleto.storage.db.InternalDbService;
import org.talleto.storage.db.servers.model.ArtifactoryServer;
import org.talleto.storage.db.servers.service.ArtifactoryServersCommonService;
import org.talleto.storage.fs.service.ConfigsService;
import org.talleto.storage.fs.service.ConfigsServiceKey;
import org.jfrog.access.client.AccessClient;
import org.jfrog.common.concurrency.ConflictsGuard;
import org.jfrog.rtfs.ArtifactoryFederationClient;
import org.jfrog.storage.JdbcHelper;
import org.jfrog.storage.beans.BinariesStoreBeansConfig;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class ExampleServer implements ArtifactoryContext, AddonsManager, HaCommonAddon, ArtifactRetentionAddon,
        ConfigsService, InternalDbService, ArtifactoryServersCommonService, AccessService, FederationClientService,
        FederationClientConfigurationService {

    @Getter
    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    @Getter
    private final String serverId;
    @Getter
    private final List<ArtifactoryServer> activeMembers = new ArrayList<>();
    @Getter
    private final AccessClient accessClient = new AccessClient();
    @Getter
    private final ArtifactoryFederationClient federationClient = new ArtifactoryFederationClient();
    @Setter
    private boolean federationBinaryProviderV2;
    private final Map<String, ConflictsGuard<String>> conflictsGuards = new HashMap<>();
    private final Map<String, Object> configs = new HashMap<>();
    private long lastId;

    public ExampleServer(File homeDir, String serverId) {
        this.serverId = serverId;
        ArtifactoryHome.bind(new ArtifactoryHome(homeDir));
        ContextHelper.bind(this);
        context.getBeanFactory().registerSingleton("exampleServer", this);
        context.registerBean(JdbcHelper.class);
        context.registerBean(ArtifactoryTracer.class);
        context.scan("org.talleto.sh.config");
        context.refresh();
    }

    public static void main(String[] args) {
        ExampleServer server = new ExampleServer(new File(args[0]), "node-1");
        server.activeMembers.add(new ArtifactoryServer("node-1", ArtifactoryServerState.RUNNING));
        server.activeMembers.add(new ArtifactoryServer("node-2", ArtifactoryServerState.STOPPED));
        BinaryStoreConfigServiceImpl bridge = server.beanForType(BinaryStoreConfigServiceImpl.class);
        System.out.printf("data folder: %s%ndatabase type: %s%nHA configured: %s, cluster data folder: %s%nrunning mode: %s%n"
                + "running servers: %s%nbinary store beans registered: %s%n", bridge.getArtifactoryDataDir(), bridge.getDbType(),
                bridge.isHaConfigured(), bridge.getClusterDataDir(), bridge.getArtifactoryRunningModeName(),
                bridge.getNumOfActiveServersInCluster(), server.context.getBeanNamesForType(BinariesStoreBeansConfig.class).length > 0);
        server.context.close();
    }

    @Override
    public <T> T beanForType(Class<T> type) {
        return context.getBean(type);
    }

    @Override
    public boolean isAddonSupported(AddonType addonType) {
        return false;
    }

    @Override
    public boolean isLicenseInstalled() {
        return false;
    }

    @Override
    public boolean isTrialLicense() {
        return false;
    }

    @Override
    public boolean isEntitlementEnforced() {
        return true;
    }

    @Override
    public boolean isEntitled(EntitlementType entitlementType) {
        return false;
    }

    @Override
    public <T> T addonByType(Class<T> type) {
        return type.cast(this);
    }

    @Override
    public ArtifactoryRunningMode getArtifactoryRunningMode() {
        return ArtifactoryRunningMode.OSS;
    }

    @Override
    public ConflictsGuard<String> getConflictsGuard(String type) {
        return conflictsGuards.computeIfAbsent(type, key -> new ConflictsGuard<>() {
        });
    }

    @Override
    public Map<String, String> getCreateBinaryHeaders(String deploymentRepoId) {
        return Map.of("X-Retention-Repo", deploymentRepoId);
    }

    @Override
    public Map<String, String> getInitiateBinaryRestoreHeaders() {
        return Map.of("X-Retention-Restore", "initiate");
    }

    @Override
    public Map<String, String> getIsBinaryRestoredHeaders() {
        return Map.of("X-Retention-Restore", "status");
    }

    @Override
    public int deleteConfig(String name) {
        return configs.remove(name) != null ? 1 : 0;
    }

    @Override
    public void addOrUpdateConfig(ConfigsServiceKey key, Object config, long lastModified) {
        configs.put(key.getKeyName(), config);
    }

    @Override
    public long nextId() {
        return ++lastId;
    }

    @Override
    public boolean shouldUseFederationBinaryProviderV2() {
        return federationBinaryProviderV2;
    }
}
