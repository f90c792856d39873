// Stand-in for the team server's persistence layer: what each entity of an organization holds, its
// ORM id (column Id), its string id twId (a new UUID unless set) and its organization's id.
package com.vp.vpserver.server.model;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class OrganizationEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "Id")
    private int id;
    private String twId = UUID.randomUUID().toString();
    private int orgId;

    public int getId() { return id; }
    public String getTwId() { return twId; }
    public void setTwId(String twId) { this.twId = twId; }
    public int getOrgId() { return orgId; }
    public void setOrgId(int orgId) { this.orgId = orgId; }
}
