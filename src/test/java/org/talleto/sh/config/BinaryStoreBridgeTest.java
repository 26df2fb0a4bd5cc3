/*
 * Drives BinaryStoreConfigServiceImpl through a real Spring context built by ExampleServer over a
 * temporary home folder, checking home-folder settings, cluster state, prune config entries, event
 * publishing, tunables and HTTP clients. Each test starts a fresh ExampleServer, which rebinds the
 * static ArtifactoryHome and ContextHelper, so tests do not see each other's server state. JVM
 * system properties are global, so each test that sets one clears it at the end. Expectations rest
 * on the in-memory behaviour of ExampleServer, such as its config map and id counter.
 */
package org.talleto.sh.config;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talleto.example.ExampleServer;
import org.talleto.storage.db.servers.model.ArtifactoryServer;
import org.talleto.storage.fs.service.ConfigsServiceKey;
import org.jfrog.client.http.model.ProxyConfig;
import org.jfrog.storage.DbType;
import org.jfrog.storage.beans.BinariesStoreBeansConfig;
import org.jfrog.storage.binstore.ifc.model.BinaryElement;
import org.jfrog.storage.common.prune.PruneStatusReport;
import org.jfrog.storage.config.BinaryStoreConstValues;
import org.jfrog.storage.events.BinariesSyncEvent;
import org.springframework.context.ApplicationListener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talleto.state.ArtifactoryServerState.RUNNING;
import static org.talleto.state.ArtifactoryServerState.STOPPED;

class BinaryStoreBridgeTest {

    /**
     * JUnit gives each test its own empty folder as the server's home, so files written under etc
     * do not carry into later tests.
     */
    @TempDir
    Path home;
    ExampleServer server;
    BinaryStoreConfigServiceImpl bridge;

    @BeforeEach
    void start() {
        // The id node-7 is what clusterState expects back from getServerId.
        server = new ExampleServer(home.toFile(), "node-7");
        // The bridge is the bean the context created by scanning org.talleto.sh.config, not a
        // separate instance.
        bridge = server.beanForType(BinaryStoreConfigServiceImpl.class);
    }

    @Test
    void binaryStoreBeansRegisteredUnlessStorageServiceInUse() {
        assertTrue(binaryStoreBeans(server));
        // System properties reach the Spring Environment only when a context refreshes, so each
        // value needs a new ExampleServer built after it is set; the uppercase FALSE is expected
        // to keep the beans, just as the unset property does.
        System.setProperty("artifactory.use.storage.service", "FALSE");
        assertTrue(binaryStoreBeans(new ExampleServer(home.toFile(), "node-1")));
        // Only true is expected to drop the binary store beans.
        System.setProperty("artifactory.use.storage.service", "true");
        assertFalse(binaryStoreBeans(new ExampleServer(home.toFile(), "node-1")));
        // Cleared so later tests build their contexts with the property unset.
        System.clearProperty("artifactory.use.storage.service");
    }

    private static boolean binaryStoreBeans(ExampleServer server) {
        // Counts bean names rather than calling getBean, which throws when no bean of the type
        // exists.
        return server.getContext().getBeanNamesForType(BinariesStoreBeansConfig.class).length > 0;
    }

    @Test
    void homeFolderSettings() throws Exception {
        // Both files are written after the server has started, which works because ArtifactoryHome
        // builds paths and rereads files on each call.
        Path etc = Files.createDirectories(home.resolve("etc"));
        // The value is in mixed case: DbProperties upper-cases it with Locale.ROOT, so PostgreSQL
        // maps to DbType.POSTGRESQL.
        Files.writeString(etc.resolve("db.properties"), "type=PostgreSQL");
        assertEquals(home.resolve("data").toFile(), bridge.getArtifactoryDataDir());
        assertEquals(DbType.POSTGRESQL, bridge.getDbType());
        // Without ha-node.properties, each HA getter is expected to give false or null rather than
        // throw.
        assertFalse(bridge.isHaConfigured());
        assertNull(bridge.getHadNodeProperties());
        assertNull(bridge.getClusterDataDir());
        // Creating the file changes the HA answers without a restart, since isHaConfigured checks
        // for the file on every call.
        Files.writeString(etc.resolve("ha-node.properties"), "cluster.data.dir=/cluster");
        assertTrue(bridge.isHaConfigured());
        assertEquals("/cluster", bridge.getHadNodeProperties().getProperty("cluster.data.dir"));
        assertEquals("/cluster", bridge.getClusterDataDir());
    }

    @Test
    void clusterState() {
        // getActiveMembers hands out the server's own mutable list, so adding to it changes what
        // the bridge sees.
        server.getActiveMembers().addAll(List.of(new ArtifactoryServer("a", RUNNING),
                new ArtifactoryServer("b", STOPPED), new ArtifactoryServer("c", RUNNING)));
        // There are three members, two of them RUNNING; the expected 2 means the STOPPED member b
        // is not counted.
        assertEquals(2, bridge.getNumOfActiveServersInCluster());
        // Java evaluates the left call first, so this requires each id to be larger than the one
        // before.
        assertTrue(bridge.getNextDbId() < bridge.getNextDbId());
        assertEquals("node-7", bridge.getServerId());
    }

    @Test
    void pruneMarkersAndBinariesSync() throws Exception {
        // The report is expected to land in the config store under storage.prune.report, so
        // deleting that name removes exactly one entry.
        bridge.updatePruneReport(new PruneStatusReport());
        assertEquals(1, server.deleteConfig("storage.prune.report"));
        // With no marker stored, deleting it reports false; after a marker is added under the same
        // key, it reports true.
        assertFalse(bridge.deletePruneStopMarker());
        server.addOrUpdateConfig(ConfigsServiceKey.STORAGE_PRUNE_STOP_MARKER, "stop", 0);
        assertTrue(bridge.deletePruneStopMarker());

        List<BinariesSyncEvent> events = new ArrayList<>();
        // The listener is added after refresh; the cast gives the method reference a listener type
        // so it can be registered.
        server.getContext().addApplicationListener((ApplicationListener<BinariesSyncEvent>) events::add);
        List<BinaryElement> binaries = List.of(new BinaryElement("a1"), new BinaryElement("b2"));
        bridge.binariesSync(binaries);
        // The first captured event must carry a list equal to the one passed in, compared element
        // by element through BinaryElement's value equality on sha1.
        assertEquals(binaries, events.get(0).getBinariesToDelete());
    }

    @Test
    void tunablesFromSystemPropertiesOrDefaults() {
        // The expected values are the ConstantValues defaults of the tunables with the same names:
        // 500, true and 60000.
        assertEquals(500, bridge.getIntlValue(BinaryStoreConstValues.PRUNE_BATCH_SIZE));
        // ConstantValues reads System.getProperty on every call, so the override takes effect
        // without a new server; it is cleared right after.
        System.setProperty("binaryStorePruneBatchSize", "7");
        assertEquals(7, bridge.getIntlValue(BinaryStoreConstValues.PRUNE_BATCH_SIZE));
        System.clearProperty("binaryStorePruneBatchSize");
        assertTrue(bridge.getBoolValue(BinaryStoreConstValues.CACHE_ENABLED));
        assertEquals(60000, bridge.getLongValue(BinaryStoreConstValues.CHECK_INTERVAL_MILLIS));
    }

    @Test
    void httpClientsTakeProxyAndTimeouts() throws Exception {
        // Port 0 picks a free port; this server acts as the proxy and answers every request with
        // 204 and no body, which is what length -1 means.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        proxy.createContext("/", exchange -> exchange.sendResponseHeaders(204, -1));
        proxy.start();
        ProxyConfig proxyConfig = new ProxyConfig();
        proxyConfig.setHost("localhost");
        proxyConfig.setPort(proxy.getAddress().getPort());
        var client = bridge.createClosableHttpClient(2, 4, 1000, proxyConfig, false);
        // The target host is in the reserved .invalid domain, which never resolves, so a 204 can
        // only come through the local proxy.
        assertEquals(204, client.execute(new HttpGet("http://bridge.invalid/")).getStatusLine().getStatusCode());

        // The non-numeric value many is expected not to stop the client being built; a connect
        // timeout of 0 means no limit in HttpClient, and 300 ms is the read timeout.
        var slowClient = bridge.createClosableHttpClient(
                Map.of("maxConnectionsPerRoute", "many", "connectionTimeout", "0", "socketTimeout", "300"), null, true);
        // The socket is bound but never accepts or replies; the OS completes the TCP handshake
        // into its backlog, so the request connects and then waits until the 300 ms socket timeout
        // fires.
        try (ServerSocket silent = new ServerSocket(0)) {
            HttpGet slow = new HttpGet("http://localhost:" + silent.getLocalPort());
            // The 9 second preemptive limit fails the test if no timeout fires; the
            // SocketTimeoutException thrown inside is passed through to assertThrows.
            assertThrows(SocketTimeoutException.class, () -> assertTimeoutPreemptively(Duration.ofSeconds(9), () -> slowClient.execute(slow)));
        }
        proxy.stop(0);
    }
}
