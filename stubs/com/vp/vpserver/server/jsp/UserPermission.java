// Stand-in for the team server's web pages' view of a signed-in user's permissions, kept in the
// HTTP session.
package com.vp.vpserver.server.jsp;

import java.io.Serializable;

public class UserPermission implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean adminSystem;
    private boolean adminRole;
    private boolean pmViewer;
    private boolean systemUser;
    private boolean managerRole;
    private boolean twCreateProject;
    private boolean twUpdateProject;
    private boolean twDeleteProject;
    private boolean twCreateUser;
    private boolean twUpdateUser;
    private boolean twCreateGroup;
    private boolean twUpdateGroup;
    private boolean manageFolder;
    private boolean manageJITWorkItems;
    private boolean managePlugins;
    private boolean manageTemplateProjects;

    public boolean isAdminSystem() { return adminSystem; }
    public boolean isAdminRole() { return adminRole; }
    public boolean isSystemUser() { return systemUser; }
    public boolean isManagerRole() { return managerRole; }
    public void setAdminSystem(boolean b) { adminSystem = b; }
    public void setAdminRole(boolean b) { adminRole = b; }
    public void setPmViewer(boolean b) { pmViewer = b; }
    public void setSystemUser(boolean b) { systemUser = b; }
    public void setManagerRole(boolean b) { managerRole = b; }
    public void setTwCreateProject(boolean b) { twCreateProject = b; }
    public void setTwUpdateProject(boolean b) { twUpdateProject = b; }
    public void setTwDeleteProject(boolean b) { twDeleteProject = b; }
    public void setTwCreateUser(boolean b) { twCreateUser = b; }
    public void setTwUpdateUser(boolean b) { twUpdateUser = b; }
    public void setTwCreateGroup(boolean b) { twCreateGroup = b; }
    public void setTwUpdateGroup(boolean b) { twUpdateGroup = b; }
    public void setManageFolder(boolean b) { manageFolder = b; }
    public void setManageJITWorkItems(boolean b) { manageJITWorkItems = b; }
    public void setManagePlugins(boolean b) { managePlugins = b; }
    public void setManageTemplateProjects(boolean b) { manageTemplateProjects = b; }
}
