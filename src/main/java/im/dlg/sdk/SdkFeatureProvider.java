/*
 * The delegate that DialogSDK installs in its constructor: every method returns null or false, or
 * does nothing, so each delegate-first lookup in DialogSDK falls through to its built-in screen,
 * component, view or Style. The class is public and not final, so an embedding app can subclass
 * it, override only the hooks it needs and pass the object to setDelegate.
 */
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

public class SdkFeatureProvider implements Delegate {

    @Override
    public AvatarSource getAvatarLoader() {
        return null;
    }

    @Override
    public boolean isChatEnabled() {
        return false;
    }

    @Override
    public Intent getStartIntent(Context ctx) {
        return null;
    }

    @Override
    public Intent getProfileIntent(Context ctx, int userId) {
        // null makes openProfile start ProfileActivity with the uid extra.
        return null;
    }

    @Override
    public Fragment getChatFragment(Peer peer, long sortDate) {
        return null;
    }

    @Override
    public boolean isGroupsEnabled() {
        return false;
    }

    @Override
    public PagerAdapter getNavigationAdapter(FragmentManager fragmentManager, Activity activity) {
        return null;
    }


    @Override
    public View getMessageView(Context context, ContactRecord record) {
        return null;
    }

    @Override
    public <T extends SdkComponent, J extends T> J createComponent(Class<T> componentClass, Object[] args) {
        // null makes getOrCreate, and so delegateHolder, return the caller's factory result.
        return null;
    }

    @Override
    public ActivityController getMainController(DialogMainActivity activity) {
        return null;
    }

    @Override
    public ConversationView createConversationView(int viewType, ConversationAdapter adapter, ViewGroup parent) {
        // null makes getConversationView use its factory and delegateCustomHolder use its binder
        // factory.
        return null;
    }

    @Override
    public SettingsScreen getSettingsScreen(int num) {
        return null;
    }

    @Override
    public Destination getAppRouter() {
        return null;
    }

    @Override
    public void onPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {

    }

    @Override
    public Intent getHomeIntent(Context context) {
        // null sends openMyProfile on to the profile provider and then to MyProfileActivity.
        return null;
    }

    @Override
    public Fragment getHomeFragment() {
        return null;
    }

    @Override
    public SettingsItem getSettingsItem(int id) {
        return null;
    }

    @Override
    public Fragment getContactsFragment() {
        return null;
    }

    @Override
    public List<RecyclerListRow> getMenuItems(Context context) {
        return null;
    }

    @Override
    public Intent getSettingsIntent(Context context) {
        return null;
    }

    @Override
    public Fragment getSettingsFragment() {
        return null;
    }

    @Override
    public Fragment getCallsFragment() {
        return null;
    }

    @Override
    public Fragment getGroupsFragment() {
        return null;
    }

    @Override
    public BaseHomeActivity getHomeActivity() {
        return null;
    }

    @Override
    public Destination getDeepLinkRouter() {
        // null makes openMain start DialogMainActivity.
        return null;
    }

    @Override
    public List<NewTab> getTabs() {
        return null;
    }

    @Override
    public FragmentDestination getProfileProvider() {
        // null lets openMyProfile fall back to MyProfileActivity when no home intent is given.
        return null;
    }

    @Override
    public CallFragment getCallController() {
        return null;
    }

    @Override
    public BaseActivity getGroupActivity() {
        // null selects GroupInfoActivity in openGroupInfo.
        return null;
    }

    @Override
    public FragmentDestination getContactsProvider() {
        return null;
    }

    @Override
    public FragmentDestination getSecurityRouter() {
        // null makes openSecuritySettings start SecuritySettingsActivity.
        return null;
    }

    @Override
    public Style getDefaultSettings() {
        // null makes the DialogSDK constructor build a new Style for config.
        return null;
    }

    @Override
    public Fragment getCertificateFragment() {
        return null;
    }
}
