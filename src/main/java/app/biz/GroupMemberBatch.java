/*
 * Gathers membership changes between one user group and its users, or between one user and its
 * groups, and sends each change as a group-user link row through VPServerSync.sendUpdate. The two
 * factories fix the owner type and the element type together, which is what makes the unchecked
 * casts in flush hold. Callers mark members as added or removed and then call flush. flush sends
 * nothing unless both the global gate and the owner's organization allow the project explorer.
 */
package app.biz;

import com.vp.vpserver.server.model.VPUser;
import com.vp.vpserver.server.model.VPUserGroup;

import java.util.Collection;

import app.session.FeatureGate;

public class GroupMemberBatch<subT> {

    private final Object owner;
    
    public static GroupMemberBatch<VPUser> forGroup(VPUserGroup group) {
        return new GroupMemberBatch<>(group);
    }
    
    public static GroupMemberBatch<VPUserGroup> forUser(VPUser user) {
        return new GroupMemberBatch<>(user);
    }
    
    /**
     * ArrayLists keep order and duplicates, so a member marked twice is sent twice. flush does not
     * clear them, so a second flush resends every change.
     */
    private final Collection<subT> added = new java.util.ArrayList<>();
    private final Collection<subT> removed = new java.util.ArrayList<>();
    
    private GroupMemberBatch(Object owner) {
        this.owner = owner;
    }
    
    public void markAdded(subT a) {
        added.add(a);
    }
    
    public void markRemoved(subT a) {
        removed.add(a);
    }
    
    public void flush() {
        if (!FeatureGate.isProjectExplorerEnabled()) {
            return;
        }
        // Any owner that is not a group is taken to be a user; this holds because only the two
        // factories reach the private constructor.
        if (owner instanceof VPUserGroup) {
            if (ExplorerSync.isProjectExplorerOff(((VPUserGroup)owner).getOrgId())) {
                return;
            }
            VPUserGroup group = (VPUserGroup)owner;
            // Removals go out first with the deleting flag true, then additions with false, so a
            // member both removed and added has its addition sent last. The project and branch ids
            // are always null.
            for (VPUser user : (Collection<VPUser>)removed) {
                GroupUserLink r = GroupUserLink.from(group, user);
                String oid = r.id.getId();
                VPServerSync.sendUpdate(r.orgId, null, null, ModelJsonMapper.vpUserGroupUserToJson(r), oid
                    , "VPServer_VPUserGroup_VPUser", true);
            }
            for (VPUser user : (Collection<VPUser>)added) {
                GroupUserLink r = GroupUserLink.from(group, user);
                String oid = r.id.getId();
                VPServerSync.sendUpdate(r.orgId, null, null, ModelJsonMapper.vpUserGroupUserToJson(r), oid
                    , "VPServer_VPUserGroup_VPUser"
                    , false);
            }
        } else {
            if (ExplorerSync.isProjectExplorerOff(((VPUser)owner).getOrgId())) {
                return;
            }
            VPUser user = (VPUser)owner;
            for (VPUserGroup group : (Collection<VPUserGroup>)removed) {
                GroupUserLink r = GroupUserLink.from(group, user);
                String oid = r.id.getId();
                VPServerSync.sendUpdate(r.orgId, null, null, ModelJsonMapper.vpUserGroupUserToJson(r), oid
                    , "VPServer_VPUserGroup_VPUser", true);
            }
            for (VPUserGroup group : (Collection<VPUserGroup>)added) {
                GroupUserLink r = GroupUserLink.from(group, user);
                String oid = r.id.getId();
                VPServerSync.sendUpdate(r.orgId, null, null, ModelJsonMapper.vpUserGroupUserToJson(r), oid
                    , "VPServer_VPUserGroup_VPUser"
                    , false);
            }
        }
    }
    
}
