/*
 * Gathers a Messenger's settings through chained setters, each returning this, and turns them into
 * a Configuration in build(). addEndpoint parses and checks each main endpoint before storing it,
 * while the other setters store their argument unchecked. build() enforces the three required
 * settings and passes the rest on as they stand, so unset optional values arrive as null or as the
 * defaults below. The builder keeps its lists after build(), so it can be extended and built
 * again.
 */
package im.dlg.core;

import im.dlg.core.providers.ContactsProvider;
import im.dlg.core.providers.CoreProvider;
import im.dlg.core.rpc.RpcProvider;
import im.dlg.runtime.mtproto.ConnectionEndpointArray;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the settings of a Messenger. build() needs at least one endpoint, an RPC provider and
 * a core provider.
 */
public class ConfigurationBuilder {

    private final List<String> endpoints = new ArrayList<>();
    private final List<String> extraEndpoints = new ArrayList<>();
    private ContactsProvider contactsProvider;
    private CoreProvider coreProvider;
    private RpcProvider rpcProvider;
    private boolean fastMode;
    private boolean verbose;
    /**
     * Defaults when the setter is never called: MOBILE and read receipts on; fast mode, verbose
     * and auto-reconnect start false.
     */
    private DeviceCategory deviceCategory = DeviceCategory.MOBILE;
    private AppInfo appInfo;
    private String appTitle;
    private boolean readReceiptsEnabled = true;
    private boolean autoReconnect;

    public ConfigurationBuilder() {
    }

    /**
     * Takes "tls://host:port" or "tcp://host:port"; any other scheme, or no host, is refused.
     */
    public ConfigurationBuilder addEndpoint(String url) throws ConnectionEndpointArray.InvalidSchemeException {
        URI uri;
        try {
            // A string java.net.URI cannot parse is reported with the same exception type as a bad
            // scheme, so callers handle one failure kind.
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new ConnectionEndpointArray.InvalidSchemeException("Invalid endpoint: " + url);
        }
        String scheme = uri.getScheme();
        if (scheme == null || uri.getHost() == null
                || !(scheme.equalsIgnoreCase("tls") || scheme.equalsIgnoreCase("tcp"))) {
            throw new ConnectionEndpointArray.InvalidSchemeException("Unknown scheme in endpoint: " + url);
        }
        // The original string is stored, not the parsed URI, so its case and form are kept. Adding
        // the same URL twice stores it twice.
        endpoints.add(url);
        return this;
    }

    /**
     * Extra endpoints are kept as given, without a check.
     */
    public ConfigurationBuilder addExtraEndpoint(String url) {
        extraEndpoints.add(url);
        return this;
    }

    public ConfigurationBuilder setContactsProvider(ContactsProvider contactsProvider) {
        this.contactsProvider = contactsProvider;
        return this;
    }

    public ConfigurationBuilder setCoreProvider(CoreProvider coreProvider) {
        this.coreProvider = coreProvider;
        return this;
    }

    public ConfigurationBuilder setRpcProvider(RpcProvider rpcProvider) {
        this.rpcProvider = rpcProvider;
        return this;
    }

    public ConfigurationBuilder setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
        return this;
    }

    public ConfigurationBuilder setVerbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    public ConfigurationBuilder setDeviceCategory(DeviceCategory deviceCategory) {
        this.deviceCategory = deviceCategory;
        return this;
    }

    public ConfigurationBuilder setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        return this;
    }

    public ConfigurationBuilder setAppTitle(String appTitle) {
        this.appTitle = appTitle;
        return this;
    }

    public ConfigurationBuilder setReadReceiptsEnabled(boolean readReceiptsEnabled) {
        this.readReceiptsEnabled = readReceiptsEnabled;
        return this;
    }

    public ConfigurationBuilder setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        return this;
    }

    public Configuration build() {
        // The checks run in this order, so with nothing set the error names the endpoints even
        // though both providers are also missing.
        if (endpoints.isEmpty()) {
            throw new IllegalStateException("No endpoints set");
        }
        if (rpcProvider == null) {
            throw new IllegalStateException("No RPC provider set");
        }
        if (coreProvider == null) {
            throw new IllegalStateException("No core provider set");
        }
        // The constructor copies both lists, so later addEndpoint or addExtraEndpoint calls affect
        // only later builds.
        return new Configuration(endpoints, extraEndpoints, contactsProvider, coreProvider, rpcProvider,
                fastMode, verbose, deviceCategory, appInfo, appTitle, readReceiptsEnabled, autoReconnect);
    }
}
