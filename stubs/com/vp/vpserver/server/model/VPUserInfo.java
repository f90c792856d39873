// Stand-in for the team server's persistence layer: a user's profile (table VPUserInfo); its ORM id
// is the user info id.
package com.vp.vpserver.server.model;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "VPUserInfo")
public class VPUserInfo extends OrganizationEntity {
    private String name;
    private String email;
    private boolean active;
    private long modifiedAt;
    private String profilePictureFilePath;
    private String vpId;
    private String baggageId;

    public String getName() { return name; }
    public String getEmail() { return email; }
    public boolean getActive() { return active; }
    public long getModifiedAt() { return modifiedAt; }
    public String getProfilePictureFilePath() { return profilePictureFilePath; }
    public String getVpId() { return vpId; }
    public String getBaggageId() { return baggageId; }
    public void setName(String name) { this.name = name; }
    public void setEmail(String email) { this.email = email; }
    public int getUserInfoId() { return getId(); }
}
