// Stand-in for the team server's web-diagram DTO of a project member to add: name, e-mail and
// whether the member may update the project.
package com.vp.vpserver.shared.webdiagram;

public class WDProjectMemberDTO {
    private String name;
    private String email;
    private boolean writePermission;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public boolean getWritePermission() { return writePermission; }
    public void setWritePermission(boolean writePermission) { this.writePermission = writePermission; }
}
