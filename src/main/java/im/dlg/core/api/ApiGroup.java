/*
 * Converts a group record to and from BSER, including a repeated list of members, each a nested
 * Member with its user id and permission numbers. parse builds one blank Member per encoded entry
 * before handing the list to getRepeatedObj, and reads the avatar through Avatar's creator.
 * serialize writes the same fields with the same numbering and skips about, short name and avatar
 * when they are null.
 */
package im.dlg.core.api;

import im.dlg.core.entity.Avatar;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A group or channel as the server sends it: id (1), title (2), about (3, optional), short name
 * (4, optional), type (5: 0 group, 1 channel), owner (6), members (7), avatar (8, optional) and
 * whether it is public (9).
 */
public class ApiGroup extends BserObject {

    private int id;
    private String title;
    private String about;
    private String shortname;
    private int type;
    private int ownerId;
    /**
     * Starts as an empty list, so a freshly constructed group has no members rather than null.
     */
    private List<Member> members = new ArrayList<>();
    private Avatar avatar;
    private boolean isPublic;

    public ApiGroup() {

    }

    public ApiGroup(int id, String title, String about, String shortname, int type, int ownerId,
                    List<Member> members, Avatar avatar, boolean isPublic) {
        this.id = id;
        this.title = title;
        this.about = about;
        this.shortname = shortname;
        this.type = type;
        this.ownerId = ownerId;
        this.members = members;
        this.avatar = avatar;
        this.isPublic = isPublic;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAbout() {
        return about;
    }

    public String getShortname() {
        return shortname;
    }

    public int getType() {
        return type;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public List<Member> getMembers() {
        return members;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public boolean isPublic() {
        return isPublic;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        id = values.getInt(1);
        title = values.getString(2);
        about = values.optString(3);
        shortname = values.optString(4);
        type = values.getInt(5);
        ownerId = values.getInt(6);
        // A new list on each parse, filled with one blank Member per entry of field 7 so that
        // getRepeatedObj has an instance to read each entry into; for 3 encoded members the loop
        // adds 3 blanks.
        members = new ArrayList<>();
        for (int i = 0; i < values.getRepeatedCount(7); i++) {
            members.add(new Member());
        }
        // The returned list replaces the placeholders and becomes the group's member list.
        members = values.getRepeatedObj(7, members);
        // The avatar is optional: a blank Avatar from its creator is offered, and a group without
        // field 8 keeps null.
        avatar = values.optObj(8, Avatar.CREATOR.createInstance());
        isPublic = values.getBool(9);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, id);
        writer.writeString(2, title);
        if (about != null) {
            writer.writeString(3, about);
        }
        if (shortname != null) {
            writer.writeString(4, shortname);
        }
        writer.writeInt(5, type);
        writer.writeInt(6, ownerId);
        // Members are written unconditionally, even when the list is empty, unlike the optional
        // fields around them.
        writer.writeRepeatedObj(7, members);
        if (avatar != null) {
            writer.writeObject(8, avatar);
        }
        writer.writeBool(9, isPublic);
    }

    /**
     * One member: user id (1) and permissions (2, the ordinals of entity.GroupPermission).
     */
    public static class Member extends BserObject {

        private int uid;
        private List<Integer> permissions = new ArrayList<>();

        public Member() {
        }

        public Member(int uid, List<Integer> permissions) {
            this.uid = uid;
            this.permissions = permissions;
        }

        public int getUid() {
            return uid;
        }

        public List<Integer> getPermissions() {
            return permissions;
        }

        @Override
        public void parse(BserValues values) throws IOException {
            uid = values.getInt(1);
            // Replaces the default empty list with the repeated ints decoded from field 2.
            permissions = values.getRepeatedInt(2);
        }

        @Override
        public void serialize(BserWriter writer) throws IOException {
            writer.writeInt(1, uid);
            writer.writeRepeatedInt(2, permissions);
        }
    }
}
