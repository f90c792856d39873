// Stand-in for the team server's persistence layer: an organization (table VPOrganization; its Id
// is the orgId).
package com.vp.vpserver.server.model;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "VPOrganization")
public class VPOrganization {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "Id")
    private int id;
    private String twId = UUID.randomUUID().toString();
    private boolean projectExplorer;
    private String name;
    private String domain;
    private String createDate;
    private String repositoryFolder;
    private long currentDiskUsage;
    private long diskUsageLimit;
    private String expiryDate;
    private String sn;
    private String product;
    private boolean upgradePending;
    private long docTemplateLastSyncAt;
    private String showPaneDiagramNavigator;
    private String showPaneModelExplorer;
    private String showPaneClassRepository;
    private String showPaneLogicalView;
    private String serverBaseUrl;
    private String before141;
    private boolean allowCreateProject;
    private boolean allowCreateMember;
    private String confirmationToken;
    private boolean supportGoogleAccount;
    private String showPaneDiagramBacklog;
    private String evaluationExpiryDate;
    private boolean vpDesktopOptions;
    private String type;
    private String restrictedEmailDomains;
    private String workspaceId;
    private String activateDate;
    private String lockEndDate;
    private String csAccountEmail;
    private long currentOnlineStorageUsage;
    private long onlineStorageUsageLimit;
    private int ttsQuota;
    private boolean deletePending;
    private String spaceBaseUrl;
    private long spaceStorageUsage;

    public int getId() { return id; }
    public String getTwId() { return twId; }
    public boolean getProjectExplorer() { return projectExplorer; }
    public String getName() { return name; }
    public String getDomain() { return domain; }
    public String getCreateDate() { return createDate; }
    public String getRepositoryFolder() { return repositoryFolder; }
    public long getCurrentDiskUsage() { return currentDiskUsage; }
    public long getDiskUsageLimit() { return diskUsageLimit; }
    public String getExpiryDate() { return expiryDate; }
    public String getSn() { return sn; }
    public String getProduct() { return product; }
    public boolean getUpgradePending() { return upgradePending; }
    public long getDocTemplateLastSyncAt() { return docTemplateLastSyncAt; }
    public String getShowPaneDiagramNavigator() { return showPaneDiagramNavigator; }
    public String getShowPaneModelExplorer() { return showPaneModelExplorer; }
    public String getShowPaneClassRepository() { return showPaneClassRepository; }
    public String getShowPaneLogicalView() { return showPaneLogicalView; }
    public String getServerBaseUrl() { return serverBaseUrl; }
    public String getBefore141() { return before141; }
    public boolean getAllowCreateProject() { return allowCreateProject; }
    public boolean getAllowCreateMember() { return allowCreateMember; }
    public String getConfirmationToken() { return confirmationToken; }
    public boolean getSupportGoogleAccount() { return supportGoogleAccount; }
    public String getShowPaneDiagramBacklog() { return showPaneDiagramBacklog; }
    public String getEvaluationExpiryDate() { return evaluationExpiryDate; }
    public boolean getVpDesktopOptions() { return vpDesktopOptions; }
    public String getType() { return type; }
    public String getRestrictedEmailDomains() { return restrictedEmailDomains; }
    public String getWorkspaceId() { return workspaceId; }
    public String getActivateDate() { return activateDate; }
    public String getLockEndDate() { return lockEndDate; }
    public String getCsAccountEmail() { return csAccountEmail; }
    public long getCurrentOnlineStorageUsage() { return currentOnlineStorageUsage; }
    public long getOnlineStorageUsageLimit() { return onlineStorageUsageLimit; }
    public int getTtsQuota() { return ttsQuota; }
    public boolean getDeletePending() { return deletePending; }
    public String getSpaceBaseUrl() { return spaceBaseUrl; }
    public long getSpaceStorageUsage() { return spaceStorageUsage; }
    public void setName(String name) { this.name = name; }
    public void setDomain(String domain) { this.domain = domain; }
    public void setProjectExplorer(boolean projectExplorer) { this.projectExplorer = projectExplorer; }
}
