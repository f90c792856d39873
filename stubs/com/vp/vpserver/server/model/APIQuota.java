// Stand-in for the team server's persistence layer: one reservation or use of an API quota
// (table APIQuota), e.g. seconds of exported video.
package com.vp.vpserver.server.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "APIQuota")
public class APIQuota {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;
    private String diagramId;
    private String projectId;
    private String jobId;
    private String type;
    private int quota;
    private long time;
    private short status;

    public void setDiagramId(String diagramId) { this.diagramId = diagramId; }
    public void setProjectId(String projectId) { this.projectId = projectId; }
    public void setJobId(String jobId) { this.jobId = jobId; }
    public void setType(String type) { this.type = type; }
    public void setQuota(int quota) { this.quota = quota; }
    public void setTime(long time) { this.time = time; }
    public void setStatus(short status) { this.status = status; }
}
