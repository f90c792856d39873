/*
 * Copies a TWProjectFolder into a flat record. The parent folder is kept only as a reference by
 * its tw id.
 */
package app.biz;

import com.vp.vpserver.server.model.TWProjectFolder;

/**
 * A project folder as the query database mirrors it.
 */
public class FolderRecord {
    public TwProjectFolderRef id;
    public int ormId;
    public TwProjectFolderRef parent;
    public int orgId;
    public String name;

    public static FolderRecord from(TWProjectFolder m) {
        FolderRecord r = new FolderRecord();
        r.id = new TwProjectFolderRef(m.getTwId());
        r.ormId = m.getId();
        // A folder with no parent keeps parent as null.
        r.parent = m.getParent() == null ? null : new TwProjectFolderRef(m.getParent().getTwId());
        r.orgId = m.getOrgId();
        r.name = m.getName();
        return r;
    }
}
