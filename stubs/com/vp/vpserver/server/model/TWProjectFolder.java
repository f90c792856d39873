// Stand-in for the team server's persistence layer: a folder of projects (table TWProjectFolder).
package com.vp.vpserver.server.model;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "TWProjectFolder")
public class TWProjectFolder extends OrganizationEntity {
    @ManyToOne
    private TWProjectFolder parent;
    private String name;

    public TWProjectFolder getParent() { return parent; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setParent(TWProjectFolder parent) { this.parent = parent; }
}
