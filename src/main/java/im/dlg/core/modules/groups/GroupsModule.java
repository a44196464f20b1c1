/*
 * Keeps one GroupVM per group id, creating an empty one on first request and filling it when the
 * server answers. Each server answer that carries groups ends in apply. apply also hands the users
 * to the users module and the title to the dialogs sequence, so the chat list shows the same name.
 * The action methods differ only in which RequestEditGroup action and fields they send through
 * edit.
 */
package im.dlg.core.modules.groups;

import im.dlg.core.api.ApiGroup;
import im.dlg.core.api.GroupOutPeer;
import im.dlg.core.api.rpc.RequestCreateGroup;
import im.dlg.core.api.rpc.RequestEditGroup;
import im.dlg.core.api.rpc.RequestGetInviteUrl;
import im.dlg.core.api.rpc.RequestJoinGroup;
import im.dlg.core.api.rpc.RequestLoadGroups;
import im.dlg.core.api.rpc.ResponseGroups;
import im.dlg.core.api.updates.UpdateGroup;
import im.dlg.core.entity.Avatar;
import im.dlg.core.entity.GroupPermission;
import im.dlg.core.entity.GroupType;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.ProfileGroupItem;
import im.dlg.core.modules.AbsModule;
import im.dlg.core.modules.ModuleContext;
import im.dlg.core.modules.sequence.processor.UpdateHandler;
import im.dlg.core.network.parser.Update;
import im.dlg.core.rpc.RevokeInviteUrl;
import im.dlg.core.rpc.SetGroupShortname;
import im.dlg.core.viewmodel.GroupVM;
import im.dlg.runtime.Logger2;
import im.dlg.runtime.actors.messages.VoidResult;
import im.dlg.runtime.promise.Promise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The groups' and channels' view models and what a user does with a group. Every answer of the
 * server and every UpdateGroup fill the view models.
 */
public class GroupsModule extends AbsModule implements UpdateHandler {

    private static final String TAG = "GroupsModule";

    /**
     * Guarded by synchronizing on this map. No entry is ever removed, so views keep the same
     * object for a group.
     */
    private final HashMap<Integer, GroupVM> groups = new HashMap<>();

    public GroupsModule(ModuleContext context) {
        super(context);
    }

    /**
     * The group's view model; an unknown group is loaded from the server.
     */
    public GroupVM get(int groupId) {
        GroupVM group;
        boolean load = false;
        synchronized (groups) {
            group = groups.get(groupId);
            // The placeholder is put in the map inside the lock, so concurrent callers get one
            // object and only the first starts a load.
            if (group == null) {
                group = new GroupVM(groupId, GroupType.GROUP, null, null, null, null, 0, false,
                        new HashSet<ProfileGroupItem>());
                groups.put(groupId, group);
                load = true;
            }
        }
        if (load) {
            // The load runs outside the lock and is not awaited: the placeholder returns at once
            // and is filled when apply runs. A failed load is only logged, and because the
            // placeholder stays, a later get does not load again.
            loadGroup(groupId).failure(e -> Logger2.error(TAG, e));
        }
        return group;
    }

    public GroupVM get(long groupId) {
        return get((int) groupId);
    }

    public GroupVM getGroup(int groupId) {
        return get(groupId);
    }

    public GroupVM getGroupVM(int groupId) {
        return get(groupId);
    }

    public GroupVM getGroupVM(long groupId) {
        return get((int) groupId);
    }

    public Promise<GroupVM> loadGroup(int groupId) {
        List<Integer> ids = new ArrayList<>();
        ids.add(groupId);
        // apply fills the view model first, so the get that follows finds it and starts no second
        // load.
        return api(new RequestLoadGroups(ids)).map(r -> {
            apply(r);
            return get(groupId);
        });
    }

    /**
     * Creates a group or channel with the users as its first members; gives its id.
     */
    public Promise<Integer> createGroup(String title, GroupType type, List<Integer> uids) {
        // A channel is sent as type 1, anything else as 0. The id returned is that of the first
        // group in the answer.
        return api(new RequestCreateGroup(title, type == GroupType.CHANNEL ? 1 : 0, uids))
                .map(r -> apply(r).get(0).getId());
    }

    public Promise<GroupVM> addMember(int groupId, int uid) {
        return edit(groupId, RequestEditGroup.ADD_MEMBER, uid, null, null, null);
    }

    public Promise<GroupVM> kickMember(int groupId, int uid) {
        return edit(groupId, RequestEditGroup.KICK_MEMBER, uid, null, null, null);
    }

    /**
     * Where the action names no member, uid goes as 0, as in the title, about and avatar edits.
     */
    public Promise<GroupVM> leaveGroup(int groupId) {
        return edit(groupId, RequestEditGroup.LEAVE, 0, null, null, null);
    }

    public Promise<GroupVM> editTitle(int groupId, String title) {
        return edit(groupId, RequestEditGroup.EDIT_TITLE, 0, title, null, null);
    }

    public Promise<GroupVM> editAbout(int groupId, String about) {
        return edit(groupId, RequestEditGroup.EDIT_ABOUT, 0, about, null, null);
    }

    public Promise<GroupVM> editAvatar(int groupId, Avatar avatar) {
        return edit(groupId, RequestEditGroup.EDIT_AVATAR, 0, null, null, avatar);
    }

    public Promise<GroupVM> updateMemberPermissions(int groupId, int uid, List<GroupPermission> permissions) {
        return edit(groupId, RequestEditGroup.SET_PERMISSIONS, uid, null, permissions, null);
    }

    /**
     * Makes the member the group's owner; only the current owner may. The former owner stays a
     * member with the permissions it has.
     */
    public Promise<GroupVM> transferOwnership(int groupId, int uid) {
        return edit(groupId, RequestEditGroup.TRANSFER_OWNERSHIP, uid, null, null, null);
    }

    /**
     * Sends only the fields the action uses; the rest are null or 0. Permissions go as enum
     * ordinals, and apply reads them back with GroupPermission.values()[p], so the enum's order is
     * the wire numbering.
     */
    private Promise<GroupVM> edit(int groupId, int action, int uid, String text, List<GroupPermission> permissions,
                                 Avatar avatar) {
        List<Integer> ordinals = new ArrayList<>();
        if (permissions != null) {
            for (GroupPermission p : permissions) {
                ordinals.add(p.ordinal());
            }
        }
        // The answer is applied before the model is returned, so the promise gives the updated
        // model.
        return api(new RequestEditGroup(groupId, action, uid, text, ordinals, avatar)).map(r -> {
            apply(r);
            return get(groupId);
        });
    }

    /**
     * The group's invite link, kept in the view model's share link too.
     */
    public Promise<String> requestInviteLink(int groupId) {
        // get here may create an unknown group's view model and start its load before the link is
        // set.
        return api(new RequestGetInviteUrl(groupId)).map(r -> {
            get(groupId).getShareLink().change(r.getUrl());
            return r.getUrl();
        });
    }

    /**
     * Makes a new invite link; the old one joins nobody from now on.
     */
    public Promise<String> revokeInviteLink(int groupId) {
        return api(new RevokeInviteUrl(new GroupOutPeer(groupId))).map(r -> {
            get(groupId).getShareLink().change(r.getUrl());
            return r.getUrl();
        });
    }

    /**
     * Joins the group of an invite link (or of its token alone); gives the group's id.
     */
    public Promise<Integer> joinGroupByLink(String link) {
        // Takes what follows the last slash, then what follows token= if present.
        // "/join?token=abc" and "/join/abc" both give "abc", and a bare "abc" stays as it is.
        String token = link.substring(link.lastIndexOf('/') + 1);
        int query = token.indexOf("token=");
        if (query >= 0) {
            token = token.substring(query + "token=".length());
        }
        return api(new RequestJoinGroup(token)).map(r -> {
            // The users go to the users module here, since apply is called with no users.
            context().getUsersModule().apply(r.getUsers());
            List<ApiGroup> list = new ArrayList<>();
            list.add(r.getGroup());
            apply(list, null);
            return r.getGroup().getId();
        });
    }

    public Promise<GroupVM> setShortname(int groupId, String shortname) {
        // The answer is not used; the group is loaded again, so its new shortname reaches the view
        // model.
        return api(new SetGroupShortname(new GroupOutPeer(groupId), shortname)).flatMap(r -> loadGroup(groupId));
    }

    private List<GroupVM> apply(ResponseGroups response) {
        return apply(response.getGroups(), response.getUsers());
    }

    /**
     * Puts the groups the server sent (and the users they name) into their view models.
     */
    public List<GroupVM> apply(List<? extends ApiGroup> apiGroups, List<? extends im.dlg.core.api.ApiUser> apiUsers) {
        // Users are applied before the groups, so they are known by the time members are set.
        context().getUsersModule().apply(apiUsers);
        List<GroupVM> res = new ArrayList<>();
        int me = myUid();
        for (ApiGroup g : apiGroups) {
            GroupVM group;
            // An unknown group gets a fresh view model but, unlike in get, no load, since its data
            // is at hand.
            synchronized (groups) {
                group = groups.get(g.getId());
                if (group == null) {
                    group = new GroupVM(g.getId(), GroupType.GROUP, null, null, null, null, 0, false,
                            new HashSet<ProfileGroupItem>());
                    groups.put(g.getId(), group);
                }
            }
            // Type 1 is a channel; any other value is a group.
            group.setGroupType(g.getType() == 1 ? GroupType.CHANNEL : GroupType.GROUP);
            group.getName().change(g.getTitle());
            context().getMessagesModule().getDialogsSequence().onTitle(Peer.group(g.getId()), g.getTitle());
            group.getNickname().change(g.getShortname());
            group.getAbout().change(g.getAbout());
            group.getAvatar().change(g.getAvatar());
            group.getOwnerId().change(g.getOwnerId());
            // Members are rebuilt from scratch, so one removed on the server disappears here.
            // isMember is true only if this user's uid is among them.
            HashSet<ProfileGroupItem> members = new HashSet<>();
            boolean member = false;
            for (ApiGroup.Member m : g.getMembers()) {
                List<GroupPermission> permissions = new ArrayList<>();
                for (int p : m.getPermissions()) {
                    permissions.add(GroupPermission.values()[p]);
                }
                members.add(new ProfileGroupItem(m.getUid(), permissions));
                member |= m.getUid() == me;
            }
            group.getMembers().change(members);
            group.getMembersCount().change(members.size());
            group.getIsMember().change(member);
            res.add(group);
        }
        return res;
    }

    @Override
    public Promise<VoidResult> handleUpdate(Update update) {
        // Only UpdateGroup is handled; any other update returns null.
        if (update instanceof UpdateGroup) {
            UpdateGroup u = (UpdateGroup) update;
            List<ApiGroup> list = new ArrayList<>();
            list.add(u.getGroup());
            apply(list, u.getUsers());
            return Promise.success(VoidResult.INSTANCE);
        }
        return null;
    }
}
