/*
 * Holds one group's observable profile: a fixed id, a mutable type and one value model per field,
 * each keyed by the group id. Several getters are aliases that return the same object, so a screen
 * bound through either name sees the same changes.
 */
package im.dlg.core.viewmodel;

import im.dlg.core.entity.Avatar;
import im.dlg.core.entity.GroupType;
import im.dlg.core.entity.ProfileGroupItem;
import im.dlg.runtime.mvvm.ValueModel;

import java.util.HashSet;

/**
 * View model of a group or channel: id and type, and value models of the name, nickname, about,
 * avatar, owner, own membership, invite link, members, member count and online count.
 */
public class GroupVM {

    private final int groupId;
    /**
     * A plain field, not a value model, so changes made through setGroupType are not pushed to
     * bound screens.
     */
    private GroupType groupType;
    private final ValueModel<String> name;
    private final ValueModel<String> nickname;
    private final ValueModel<String> about;
    private final ValueModel<Avatar> avatar;
    private final ValueModel<Integer> ownerId;
    private final ValueModel<Boolean> isMember;
    private final ValueModel<String> shareLink;
    private final ValueModel<HashSet<ProfileGroupItem>> members;
    private final ValueModel<Integer> membersCount;
    private final ValueModel<Integer> presence;

    public GroupVM(int groupId, GroupType groupType, String name, String nickname, String about, Avatar avatar,
                  int ownerId, boolean isMember, HashSet<ProfileGroupItem> members) {
        this.groupId = groupId;
        this.groupType = groupType;
        // Keys follow "group." + groupId + a suffix. For example, groupId 7 gives "group.7.name"
        // and "group.7.members_count".
        this.name = new ValueModel<String>("group." + groupId + ".name", name);
        this.nickname = new ValueModel<String>("group." + groupId + ".nickname", nickname);
        this.about = new ValueModel<String>("group." + groupId + ".about", about);
        this.avatar = new ValueModel<Avatar>("group." + groupId + ".avatar", avatar);
        this.ownerId = new ValueModel<Integer>("group." + groupId + ".owner", ownerId);
        this.isMember = new ValueModel<Boolean>("group." + groupId + ".is_member", isMember);
        // The invite link is not a constructor argument and starts null.
        this.shareLink = new ValueModel<String>("group." + groupId + ".share_link", null);
        this.members = new ValueModel<HashSet<ProfileGroupItem>>("group." + groupId + ".members", members);
        // members must be non-null. The count is read only once, here: a set of 3 gives 3. Later
        // changes to the members value model do not update it in this class.
        this.membersCount = new ValueModel<Integer>("group." + groupId + ".members_count", members.size());
        // The online count starts at 0.
        this.presence = new ValueModel<Integer>("group." + groupId + ".presence", 0);
    }

    public int getId() {
        return groupId;
    }

    /**
     * Returns the same value as getId.
     */
    public int getGroupId() {
        return groupId;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    /**
     * Returns the same field as getGroupType.
     */
    public GroupType getType() {
        return groupType;
    }

    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }

    public ValueModel<String> getName() {
        return name;
    }

    public ValueModel<String> getNickname() {
        return nickname;
    }

    public ValueModel<String> getAbout() {
        return about;
    }

    public ValueModel<Avatar> getAvatar() {
        return avatar;
    }

    public ValueModel<Integer> getOwnerId() {
        return ownerId;
    }

    /**
     * Returns the ownerId value model itself, so it is the same object as getOwnerId.
     */
    public ValueModel<Integer> getCreatorId() {
        return ownerId;
    }

    public ValueModel<Boolean> getIsMember() {
        return isMember;
    }

    public ValueModel<String> getShareLink() {
        return shareLink;
    }

    public ValueModel<HashSet<ProfileGroupItem>> getMembers() {
        return members;
    }

    public ValueModel<Integer> getMembersCount() {
        return membersCount;
    }

    /**
     * How many members are online.
     */
    public ValueModel<Integer> getPresence() {
        return presence;
    }

    /**
     * Returns the same value model as getPresence.
     */
    public ValueModel<Integer> getOnline() {
        return presence;
    }
}
