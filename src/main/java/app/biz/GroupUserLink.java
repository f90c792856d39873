/*
 * Builds a membership record from a group and a user, taking every value from those two objects.
 */
package app.biz;

import com.vp.vpserver.server.model.VPUser;
import com.vp.vpserver.server.model.VPUserGroup;

/**
 * A user's membership of a group as the query database mirrors it. The team server keeps no
 * record for it, so its id is made from the group's and the user's ids.
 */
public class GroupUserLink {
    public VpUserGroupVpUserRef id;
    public VpUserGroupRef groupId;
    public VpUserRef userId;
    public int orgId;

    public static GroupUserLink from(VPUserGroup group, VPUser user) {
        GroupUserLink r = new GroupUserLink();
        // Joins the two tw ids with an underscore; group g1 and user u7 give the id g1_u7.
        r.id = new VpUserGroupVpUserRef(group.getTwId() + "_" + user.getTwId());
        r.groupId = new VpUserGroupRef(group.getTwId());
        r.userId = new VpUserRef(user.getTwId());
        // orgId is taken from the group; the user's organization is never read.
        r.orgId = group.getOrgId();
        return r;
    }
}
