/*
 * Copies a VPOrganization into a flat record with one public field per mirrored value. from reads
 * every getter once, wraps the tw id as the record's reference, and copies all other values
 * unchanged. Unlike the other mirrored records, orgId is not read from an org getter; it is set to
 * the organization's own ORM id, so ormId and orgId always hold the same number.
 */
package app.biz;

import com.vp.vpserver.server.model.VPOrganization;

/**
 * An organization of the team server as the query database mirrors it; its orgId is its ORM id.
 */
public class Organization {
    /**
     * The reference wraps the tw id string; the numeric ORM id is kept separately in ormId and
     * orgId.
     */
    public VpOrganizationRef id;
    public int ormId;
    public String name;
    public String domain;
    public String createDate;
    public String repositoryFolder;
    public long currentDiskUsage;
    public long diskUsageLimit;
    public String expiryDate;
    public String sn;
    public String product;
    public boolean upgradePending;
    public long docTemplateLastSyncAt;
    public String showPaneDiagramNavigator;
    public String showPaneModelExplorer;
    public String showPaneClassRepository;
    public String showPaneLogicalView;
    public String serverBaseUrl;
    public String before141;
    public boolean allowCreateProject;
    public boolean allowCreateMember;
    public String confirmationToken;
    public boolean supportGoogleAccount;
    public String showPaneDiagramBacklog;
    public String evaluationExpiryDate;
    public boolean vpDesktopOptions;
    public String type;
    public String restrictedEmailDomains;
    public String workspaceId;
    public String activateDate;
    public String lockEndDate;
    public String csAccountEmail;
    public long currentOnlineStorageUsage;
    public long onlineStorageUsageLimit;
    public int ttsQuota;
    public boolean deletePending;
    public String spaceBaseUrl;
    public int orgId;

    /**
     * Each value is copied exactly as its getter returns it. Nothing is converted, trimmed or
     * defaulted, so date fields such as createDate and expiryDate stay strings in whatever form
     * the ORM gives them.
     */
    public static Organization from(VPOrganization m) {
        Organization r = new Organization();
        r.id = new VpOrganizationRef(m.getTwId());
        r.ormId = m.getId();
        r.name = m.getName();
        r.domain = m.getDomain();
        r.createDate = m.getCreateDate();
        r.repositoryFolder = m.getRepositoryFolder();
        r.currentDiskUsage = m.getCurrentDiskUsage();
        r.diskUsageLimit = m.getDiskUsageLimit();
        r.expiryDate = m.getExpiryDate();
        r.sn = m.getSn();
        r.product = m.getProduct();
        r.upgradePending = m.getUpgradePending();
        r.docTemplateLastSyncAt = m.getDocTemplateLastSyncAt();
        r.showPaneDiagramNavigator = m.getShowPaneDiagramNavigator();
        r.showPaneModelExplorer = m.getShowPaneModelExplorer();
        r.showPaneClassRepository = m.getShowPaneClassRepository();
        r.showPaneLogicalView = m.getShowPaneLogicalView();
        r.serverBaseUrl = m.getServerBaseUrl();
        r.before141 = m.getBefore141();
        r.allowCreateProject = m.getAllowCreateProject();
        r.allowCreateMember = m.getAllowCreateMember();
        r.confirmationToken = m.getConfirmationToken();
        r.supportGoogleAccount = m.getSupportGoogleAccount();
        r.showPaneDiagramBacklog = m.getShowPaneDiagramBacklog();
        r.evaluationExpiryDate = m.getEvaluationExpiryDate();
        r.vpDesktopOptions = m.getVpDesktopOptions();
        r.type = m.getType();
        r.restrictedEmailDomains = m.getRestrictedEmailDomains();
        r.workspaceId = m.getWorkspaceId();
        r.activateDate = m.getActivateDate();
        r.lockEndDate = m.getLockEndDate();
        r.csAccountEmail = m.getCsAccountEmail();
        r.currentOnlineStorageUsage = m.getCurrentOnlineStorageUsage();
        r.onlineStorageUsageLimit = m.getOnlineStorageUsageLimit();
        r.ttsQuota = m.getTtsQuota();
        r.deletePending = m.getDeletePending();
        r.spaceBaseUrl = m.getSpaceBaseUrl();
        // The organization's own ORM id is used, so an organization with id 12 gets ormId 12 and
        // orgId 12.
        r.orgId = m.getId();
        return r;
    }
}
