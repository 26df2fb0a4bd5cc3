/*
 * Adapts the host application to the BinaryStoreConfigService contract, so binary-store code can
 * read paths, database type, licensing and entitlements, tuning constants, HA node data and
 * cluster membership without knowing where they live. Most methods delegate on each call to the
 * ArtifactoryHome singleton, to beans looked up through ContextHelper, or to the injected event
 * publisher. Three collaborators arrive through lazy setter injection after construction, so
 * getAccessClient, getNextDbId and shouldUseFederationV2 depend on those setters having run. The
 * two HTTP client factories turn optional settings into an HttpClientConfigurator and build a
 * client from it.
 */
package org.talleto.sh.config;

import com.jfrog.sysconf.SysConfig;

import io.opentracing.Tracer;
import io.opentracing.util.GlobalTracer;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.IntConsumer;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.talleto.addon.AddonType;
import org.talleto.addon.AddonsManager;
import org.talleto.addon.ha.HaCommonAddon;
import org.talleto.addon.retention.ArtifactRetentionAddon;
import org.talleto.api.context.ContextHelper;
import org.talleto.common.ConstantValues;
import org.talleto.common.federation.FederationClientConfigurationService;
import org.talleto.common.ha.HaNodeProperties;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.entitlement.EntitlementType;
import org.talleto.opentracing.ArtifactoryTracer;
import org.talleto.repo.FederationClientService;
import org.talleto.security.access.AccessService;
import org.talleto.state.ArtifactoryServerState;
import org.talleto.storage.StorageException;
import org.talleto.storage.db.InternalDbService;
import org.talleto.storage.db.servers.service.ArtifactoryServersCommonService;
import org.talleto.storage.fs.service.ConfigsService;
import org.talleto.storage.fs.service.ConfigsServiceKey;
import org.talleto.util.HttpClientConfigurator;
import org.jfrog.access.client.AccessClient;
import org.jfrog.client.http.model.ProxyConfig;
import org.jfrog.common.concurrency.ConflictsGuard;
import org.jfrog.rtfs.ArtifactoryFederationClient;
import org.jfrog.security.crypto.JFrogMasterKeyEncrypter;
import org.jfrog.storage.DbType;
import org.jfrog.storage.JdbcHelper;
import org.jfrog.storage.binstore.ifc.model.BinaryElement;
import org.jfrog.storage.common.prune.PruneStatusReport;
import org.jfrog.storage.config.BinaryStoreConfigService;
import org.jfrog.storage.config.BinaryStoreConstValues;
import org.jfrog.storage.events.BinariesSyncEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class BinaryStoreConfigServiceImpl implements BinaryStoreConfigService {

    private final JdbcHelper jdbcHelper;
    private final ArtifactoryTracer artifactoryTracer;
    private final ApplicationEventPublisher eventPublisher;
    private AccessService accessService;
    private FederationClientConfigurationService federationClientConfigurationService;
    private InternalDbService dbService;

    /**
     * The AddonsManager is looked up in the context on every call instead of being held in a
     * field, and every licence, entitlement and addon method below goes through this lookup.
     */
    public AddonsManager getAddonsManager() {
        return ContextHelper.get().beanForType(AddonsManager.class);
    }

    @Autowired
    public BinaryStoreConfigServiceImpl(JdbcHelper jdbcHelper, ArtifactoryTracer artifactoryTracer, ApplicationEventPublisher eventPublisher) {
        this.jdbcHelper = jdbcHelper;
        this.artifactoryTracer = artifactoryTracer;
        this.eventPublisher = eventPublisher;
    }

    public JdbcHelper getJdbcHelper() {
        return jdbcHelper;
    }

    public DbType getDbType() {
        return ArtifactoryHome.get().getDBProperties().getDbType();
    }

    /**
     * Returns the process-wide OpenTracing tracer registered in GlobalTracer, not the injected
     * ArtifactoryTracer field.
     */
    public Tracer getTracer() {
        return GlobalTracer.get();
    }

    public File getArtifactoryDataDir() {
        return ArtifactoryHome.get().getDataDir();
    }

    public boolean isAol() {
        return getAddonsManager().isAddonSupported(AddonType.AOL);
    }

    public boolean isLicenseInstalled() {
        return getAddonsManager().isLicenseInstalled();
    }

    public boolean isEntitlementEnforced() {
        return getAddonsManager().isEntitlementEnforced();
    }

    public boolean isEntitledForRshProvider() {
        return getAddonsManager().isEntitled(EntitlementType.BINARY_PROVIDER_RSH);
    }

    public boolean isEntitledForCustomEndpoint() {
        return getAddonsManager().isEntitled(EntitlementType.BINARY_PROVIDER_CUSTOM_ENDPOINT);
    }

    public boolean isEntitledCdn() {
        return getAddonsManager().isEntitled(EntitlementType.CDN);
    }

    /**
     * Looks up the HA addon and asks it for a guard keyed by the given type string.
     */
    public ConflictsGuard<String> getConflictsGuard(String type) {
        return getAddonsManager().addonByType(HaCommonAddon.class).getConflictsGuard(type);
    }

    @Override
    public Map<String, String> getArtifactRetentionBinaryHeaders(String deploymentRepoId) {
        // Each of the three retention-header methods fetches ArtifactRetentionAddon afresh and
        // returns the header map that the addon builds.
        ArtifactRetentionAddon artifactRetentionAddon = getAddonsManager().addonByType(ArtifactRetentionAddon.class);
        return artifactRetentionAddon.getCreateBinaryHeaders(deploymentRepoId);
    }

    @Override
    public Map<String, String> getArtifactRetentionInitiateBinaryRestoreHeaders() {
        ArtifactRetentionAddon artifactRetentionAddon = getAddonsManager().addonByType(ArtifactRetentionAddon.class);
        return artifactRetentionAddon.getInitiateBinaryRestoreHeaders();
    }

    @Override
    public Map<String, String> getArtifactRetentionIsBinaryRestoredHeaders() {
        ArtifactRetentionAddon artifactRetentionAddon = getAddonsManager().addonByType(ArtifactRetentionAddon.class);
        return artifactRetentionAddon.getIsBinaryRestoredHeaders();
    }

    public String getArtifactoryRunningModeName() {
        return getAddonsManager().getArtifactoryRunningMode().name();
    }

    public boolean isTrialLicense() {
        return getAddonsManager().isTrialLicense();
    }

    public boolean isJCR() {
        return getAddonsManager().getArtifactoryRunningMode().isJCR();
    }

    public SysConfig getSysConfig() {
        return ArtifactoryHome.get().getSysConfig();
    }

    public File getBinaryStoreGcpCredentialsFile() {
        return ArtifactoryHome.get().getBinaryStoreGcpCredentialsFile();
    }

    /**
     * Each null argument leaves that HttpClientConfigurator setting at its default. A proxy is
     * applied only when it is non-null and its host is not blank: a host of "" or "  " means no
     * proxy.
     */
    public CloseableHttpClient createClosableHttpClient(Integer maxConnectionsPerRoute, Integer maxConnectionsTotal, Integer connectionTimeout, ProxyConfig proxy, boolean withSocketConfig) {
        HttpClientConfigurator httpClientConfigurator = new HttpClientConfigurator();
        if (maxConnectionsPerRoute != null) {
            httpClientConfigurator.maxConnectionsPerRoute(maxConnectionsPerRoute);
        }
        if (maxConnectionsTotal != null) {
            httpClientConfigurator.maxTotalConnections(maxConnectionsTotal);
        }
        if (connectionTimeout != null) {
            httpClientConfigurator.connectionTimeout(connectionTimeout);
        }

        if (proxy != null && StringUtils.isNotBlank(proxy.getHost())) {
            httpClientConfigurator.proxy(proxy);
        }

        // withSocketConfig selects build(true); false uses the no-argument build.
        if (withSocketConfig) {
            return httpClientConfigurator.build(true);
        }

        return httpClientConfigurator.build();
    }

    public CloseableHttpClient createClosableHttpClient(@NonNull Map<String, String> clientParams, ProxyConfig proxyConfig, boolean withSocketConfig) {
        HttpClientConfigurator httpClientConfigurator = new HttpClientConfigurator();

        setIntegerFromMap(clientParams, "maxConnectionsPerRoute", httpClientConfigurator::maxConnectionsPerRoute);
        setIntegerFromMap(clientParams, "maxConnectionsTotal", httpClientConfigurator::maxTotalConnections);
        setIntegerFromMap(clientParams, "socketTimeout", httpClientConfigurator::socketTimeout);
        // A parsed connection timeout must also be positive: "3000" is applied, while "0" or "-5"
        // is logged and skipped. The other three keys accept any parsed integer.
        setIntegerFromMap(clientParams, "connectionTimeout", connTimeout -> {
            if (connTimeout > 0) {
                httpClientConfigurator.connectionTimeout(connTimeout);
            } else {
                log.warn("A non-positive {} won't be set as connection timeout", connTimeout);
            }
        });

        if (proxyConfig != null && StringUtils.isNotBlank(proxyConfig.getHost())) {
            httpClientConfigurator.proxy(proxyConfig);
        }

        return httpClientConfigurator.build(withSocketConfig);
    }

    /**
     * Parses one map entry and hands it to the setter only when it is a valid int, so a bad or
     * missing entry never stops the client from being built.
     */
    private static void setIntegerFromMap(@NonNull Map<String, String> clientParams, @NonNull String key, @NonNull IntConsumer consumer) {
        // Integer.MIN_VALUE marks a missing or unparsable value
        int intValue = NumberUtils.toInt(clientParams.get(key), Integer.MIN_VALUE);
        // Trace: "20" parses to 20 and reaches the consumer. "abc" or an absent key yields the
        // default, so the consumer is not called and a warning is logged. This means a missing key
        // also produces a warning.
        if (intValue != Integer.MIN_VALUE) {
            consumer.accept(intValue);
        } else {
            log.warn("{} is not a valid integer value", key);
        }
    }

    public boolean isHaConfigured() {
        return ArtifactoryHome.get().isHaConfigured();
    }

    /**
     * These three getters resolve the ConstantValues entry whose name equals the binary-store
     * constant's property name, and read it as an int, boolean or long.
     */
    public int getIntlValue(BinaryStoreConstValues value) {
        return ConstantValues.valueOf(value.getPropertyName()).getInt();
    }

    public boolean getBoolValue(BinaryStoreConstValues value) {
        return ConstantValues.valueOf(value.getPropertyName()).getBoolean();
    }

    public long getLongValue(BinaryStoreConstValues value) {
        return ConstantValues.valueOf(value.getPropertyName()).getLong();
    }

    /**
     * Forwards any storage event unchanged to Spring's ApplicationEventPublisher.
     */
    public void publishStorageEvent(ApplicationEvent event) {
        eventPublisher.publishEvent(event);
    }

    /**
     * Returns true only when deleteConfig reports a count above zero, so an absent marker yields
     * false rather than an error.
     */
    public boolean deletePruneStopMarker() throws StorageException {
        ConfigsService cs = ContextHelper.get().beanForType(ConfigsService.class);
        return cs.deleteConfig(ConfigsServiceKey.STORAGE_PRUNE_STOP_MARKER.getKeyName()) > 0;
    }

    /**
     * Stores the report under the prune-report key, stamped with the current wall-clock time in
     * milliseconds.
     */
    public void updatePruneReport(PruneStatusReport pruneStatusReport) throws StorageException {
        ConfigsService cs = ContextHelper.get().beanForType(ConfigsService.class);
        cs.addOrUpdateConfig(ConfigsServiceKey.STORAGE_PRUNE_REPORT, pruneStatusReport, System.currentTimeMillis());
    }

    public String getServerId() {
        return ContextHelper.get().getServerId();
    }

    @Autowired
    @Lazy
    public void setAccessService(AccessService accessService) {
        this.accessService = accessService;
    }

    /**
     * Throws NullPointerException if it is called before setAccessService has run.
     */
    public AccessClient getAccessClient() {
        return accessService.getAccessClient();
    }

    /**
     * Returns null, not an empty Properties, when no HA node properties exist, so callers must
     * check for null.
     */
    public Properties getHadNodeProperties() {
        HaNodeProperties haNodeProperties = ArtifactoryHome.get().getHaNodeProperties();
        return haNodeProperties != null ? haNodeProperties.getProperties() : null;
    }

    public JFrogMasterKeyEncrypter getJfrogMasterKey() {
        return ArtifactoryHome.get().getJFrogMasterKeyEncrypter();
    }

    public File getArtifactoryEtcDir() {
        return ArtifactoryHome.get().getEtcDir();
    }

    public File getArtifactorySecurityDir() {
        return ArtifactoryHome.get().getSecurityDir();
    }

    /**
     * Like getHadNodeProperties, this returns null when the node has no HA properties.
     */
    public String getClusterDataDir() {
        HaNodeProperties haNodeProperties = ArtifactoryHome.get().getHaNodeProperties();
        return haNodeProperties != null ? haNodeProperties.getClusterDataDir() : null;
    }

    /**
     * Same lazy setter injection as setAccessService; getNextDbId depends on it.
     */
    @Autowired
    @Lazy
    public void setInternalDbService(InternalDbService internalDbService) {
        this.dbService = internalDbService;
    }

    /**
     * Delegates id generation entirely to InternalDbService.
     */
    public long getNextDbId() {
        return dbService.nextId();
    }

    /**
     * Counts the active members whose state equals RUNNING and casts the long count to int. For
     * example, four active members with three RUNNING give 3.
     */
    public int getNumOfActiveServersInCluster() {
        ArtifactoryServersCommonService artifactoryServersCommonService = ContextHelper.get().beanForType(ArtifactoryServersCommonService.class);
        return (int) artifactoryServersCommonService.getActiveMembers().stream().filter(s -> s.getServerState().equals(ArtifactoryServerState.RUNNING)).count();
    }

    /**
     * Wraps the list in a BinariesSyncEvent, with this service as the event source, and publishes
     * it through the same publisher as publishStorageEvent.
     */
    public void binariesSync(List<BinaryElement> binariesToDelete) {
        eventPublisher.publishEvent(new BinariesSyncEvent(this, binariesToDelete));
    }

    @Override
    public ArtifactoryFederationClient getFederationClient() {
        // Fetches the FederationClientService on each call and returns its current federation
        // client.
        FederationClientService federationClientService = ContextHelper.get().beanForType(FederationClientService.class);
        return federationClientService.getFederationClient();
    }

    @Override
    public boolean shouldUseFederationV2() {
        // Reads the lazily injected configuration service, so this throws NullPointerException if
        // the setter below has not run.
        return federationClientConfigurationService.shouldUseFederationBinaryProviderV2();
    }

    @Autowired
    @Lazy
    public void setFederatedRepoConfigurationService(FederationClientConfigurationService federatedRepoConfigurationService) {
        this.federationClientConfigurationService = federatedRepoConfigurationService;
    }
}
