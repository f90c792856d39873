// Stand-in for the team server's web-diagram DTO of a quota request: the JSON body of POST /quota.
package com.vp.vpserver.shared.webdiagram;

public class WDAPIQuotaDTO {
    private String type;
    private int quota;
    private String diagramId;
    private String projectId;
    private String jobId;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getQuota() { return quota; }
    public void setQuota(int quota) { this.quota = quota; }
    public String getDiagramId() { return diagramId; }
    public void setDiagramId(String diagramId) { this.diagramId = diagramId; }
    public String getProjectId() { return projectId; }
    public void setProjectId(String projectId) { this.projectId = projectId; }
    public String getJobId() { return jobId; }
    public void setJobId(String jobId) { this.jobId = jobId; }
}
