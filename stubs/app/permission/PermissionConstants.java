// Stand-in for the team server's permission ids: each names the flag of the team-server user
// (VPUser) that grants it.
package app.permission;

import java.util.function.Predicate;

import com.vp.vpserver.server.model.VPUser;

public enum PermissionConstants {
    adminSystem(VPUser::getAdminSystem),
    adminRole(VPUser::getAdminRole),
    pmViewer(VPUser::getPmViewer),
    systemUser(VPUser::getSystemUser),
    managerRole(VPUser::getManagerRole),
    createTwProject(VPUser::getCreateTWProject),
    updateTwProject(VPUser::getUpdateTWProject),
    deleteTwProject(VPUser::getDeleteTWProject),
    createUser(VPUser::getCreateUser),
    updateUser(VPUser::getUpdateUser),
    createGroup(VPUser::getCreateGroup),
    updateGroup(VPUser::getUpdateGroup),
    manageFolder(VPUser::getManageFolder),
    manageJitWorkItems(VPUser::getManageJITWorkItems),
    managePlugins(VPUser::getManagePlugins),
    manageTemplateProjects(VPUser::getManageTemplateProjects);

    final Predicate<VPUser> grantedTo;

    PermissionConstants(Predicate<VPUser> grantedTo) {
        this.grantedTo = grantedTo;
    }
}
