package im.dlg.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import im.dlg.core.entity.Peer;
import im.dlg.core.viewmodel.ContactRecord;
import im.dlg.runtime.platform.components.SdkComponent;
import im.dlg.sdk.controllers.BaseHomeActivity;
import im.dlg.sdk.controllers.activity.DialogMainActivity;
import im.dlg.sdk.controllers.activity.BaseActivity;
import im.dlg.sdk.controllers.activity.pager.ActivityController;
import im.dlg.sdk.controllers.calls.CallFragment;
import im.dlg.sdk.controllers.conversation.ConversationAdapter;
import im.dlg.sdk.controllers.conversation.view.ConversationView;
import im.dlg.sdk.controllers.settings.SettingsItem;
import im.dlg.sdk.controllers.settings.SettingsScreen;
import im.dlg.sdk.destination.Destination;
import im.dlg.sdk.destination.FragmentDestination;
import im.dlg.sdk.tabs.NewTab;
import im.dlg.sdk.util.RecyclerListRow;
import im.dlg.sdk.view.avatar.AvatarSource;

import java.util.List;

/**
 * Extension points DialogSDK consults before its built-in screens and components. In the calls
 * shown, a null return makes DialogSDK fall back to its own behaviour.
 */
public interface Delegate {
    /**
     * Provides custom avatar loader
     *
     * @return custom implementation
     */
    AvatarSource getAvatarLoader();

    /**
     * Provides custom start intent.
     *
     * @param ctx context
     * @return Intent to open or null to use default
     */
    Intent getStartIntent(Context ctx);

    /**
     * Provides custom intent to open the profile of a user.
     * If null, the default profile screen is used.
     *
     * @param ctx context
     * @param id of user
     * @return Intent to open or null to use default
     */
    Intent getProfileIntent(Context ctx, int id);

    /**
     * Chat fragment provider
     *
     * @param peer     object
     * @param sortDate sort date
     * @return custom chat Fragment
     */
    Fragment getChatFragment(Peer peer, long sortDate);

    /**
     * Provide fragment pager adapter
     *
     * @param fragmentManager fm
     * @param activity        activity
     * @return custom Adapter
     */
    PagerAdapter getNavigationAdapter(FragmentManager fragmentManager, Activity activity);

    /**
     * Provides custom view for a record
     *
     * @param context context
     * @param record  record
     * @return view
     */
    View getMessageView(Context context, ContactRecord record);

    /**
     * Returns custom implementation of a component
     *
     * @param componentClass component class
     * @param args arguments from caller
     * @param <T>  Component
     * @return implementation or null to use default
     */
    <T extends SdkComponent, J extends T> J createComponent(Class<T> componentClass, Object... args);

    /**
     * @param activity itself
     * @return main controller
     */
    ActivityController getMainController(DialogMainActivity activity);

    /**
     * create a custom view
     *
     * @param viewType viewType
     * @param adapter  adapter
     * @param parent   parent
     * @return view or null to use default
     */
    ConversationView createConversationView(int viewType, ConversationAdapter adapter, ViewGroup parent);

    /**
     * Provides custom settings screen
     *
     * @param id screen id
     * @return custom settings class
     */
    SettingsScreen getSettingsScreen(int id);

    /**
     * @return custom application destination
     */
    Destination getAppRouter();

    void onPermissionsResult(Activity activity, String[] permissions, int[] grantResults);

    /**
     * Used by openMyProfile: a non-null intent replaces the whole profile flow and is started
     * without extras.
     */
    Intent getHomeIntent(Context context);

    Fragment getHomeFragment();

    SettingsItem getSettingsItem(int id);

    Fragment getContactsFragment();

    List<RecyclerListRow> getMenuItems(Context context);

    Intent getSettingsIntent(Context context);

    Fragment getSettingsFragment();

    Fragment getCallsFragment();

    Fragment getGroupsFragment();

    /**
     * openHome launches getClass() of the returned instance; the instance itself is not used
     * further.
     */
    BaseHomeActivity getHomeActivity();

    /**
     * Consulted by openMain, which launches it only as an IntentDestination with a non-null
     * intent.
     */
    Destination getDeepLinkRouter();

    List<NewTab> getTabs();

    /**
     * Consulted by openMyProfile under the same IntentDestination-only launch rule.
     */
    FragmentDestination getProfileProvider();

    /**
     * Only the class is used, started with a "group_id" extra; null selects GroupInfoActivity.
     */
    BaseActivity getGroupActivity();

    FragmentDestination getContactsProvider();

    /**
     * Used by openSecuritySettings, which falls back to SecuritySettingsActivity unless this
     * yields an intent.
     */
    FragmentDestination getSecurityRouter();

    /**
     * Read in the DialogSDK constructor, from the built-in delegate only; null means a new Style.
     */
    Style getDefaultSettings();

    boolean isChatEnabled();

    boolean isGroupsEnabled();

    CallFragment getCallController();

    /**
     * The first sign-in step of AuthType.CERT; null leaves the phone step.
     */
    Fragment getCertificateFragment();
}
