/*
 * Holds the settings a Messenger starts from, all fixed in final fields. Messenger.init reads the
 * core provider's preferences through getCoreProvider(), appInfo() hands back getAppInfo(), and
 * onNetworkStateChanged checks isAutoReconnect(). The two endpoint lists are copied in, and
 * everything else is stored as passed, so contacts provider, app info and app title may be null.
 */
package im.dlg.core;

import im.dlg.core.providers.ContactsProvider;
import im.dlg.core.providers.CoreProvider;
import im.dlg.core.rpc.RpcProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings a Messenger starts with, made by ConfigurationBuilder and read-only after that.
 */
public class Configuration {

    private final List<String> endpoints;
    private final List<String> extraEndpoints;
    private final ContactsProvider contactsProvider;
    private final CoreProvider coreProvider;
    private final RpcProvider rpcProvider;
    private final boolean fastMode;
    private final boolean verbose;
    private final DeviceCategory deviceCategory;
    private final AppInfo appInfo;
    private final String appTitle;
    private final boolean readReceiptsEnabled;
    private final boolean autoReconnect;

    /**
     * Package-private, so only code in im.dlg.core, such as ConfigurationBuilder.build(), makes
     * one. Copying both lists means endpoints a builder adds after build() never reach this
     * instance.
     */
    Configuration(List<String> endpoints, List<String> extraEndpoints, ContactsProvider contactsProvider,
                  CoreProvider coreProvider, RpcProvider rpcProvider, boolean fastMode, boolean verbose,
                  DeviceCategory deviceCategory, AppInfo appInfo, String appTitle,
                  boolean readReceiptsEnabled, boolean autoReconnect) {
        this.endpoints = new ArrayList<>(endpoints);
        this.extraEndpoints = new ArrayList<>(extraEndpoints);
        this.contactsProvider = contactsProvider;
        this.coreProvider = coreProvider;
        this.rpcProvider = rpcProvider;
        this.fastMode = fastMode;
        this.verbose = verbose;
        this.deviceCategory = deviceCategory;
        this.appInfo = appInfo;
        this.appTitle = appTitle;
        this.readReceiptsEnabled = readReceiptsEnabled;
        this.autoReconnect = autoReconnect;
    }

    /**
     * Every entry passed ConfigurationBuilder.addEndpoint's check (a tls or tcp scheme and a
     * host), and build() refuses an empty list, so this holds at least one.
     */
    public List<String> getEndpoints() {
        return endpoints;
    }

    /**
     * Unchecked and possibly empty; entries are kept exactly as given.
     */
    public List<String> getExtraEndpoints() {
        return extraEndpoints;
    }

    public ContactsProvider getContactsProvider() {
        return contactsProvider;
    }

    public CoreProvider getCoreProvider() {
        return coreProvider;
    }

    public RpcProvider getRpcProvider() {
        return rpcProvider;
    }

    public boolean isFastMode() {
        return fastMode;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public DeviceCategory getDeviceCategory() {
        return deviceCategory;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public boolean isReadReceiptsEnabled() {
        return readReceiptsEnabled;
    }

    /**
     * When false, a return of the network never reopens the update streams by itself.
     */
    public boolean isAutoReconnect() {
        return autoReconnect;
    }
}
