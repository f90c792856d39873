/*
 * Flat copy of a VPUserInfo for mirroring: from reads each getter once into a fresh instance,
 * wrapping the twId as the id.
 */
package app.biz;

import com.vp.vpserver.server.model.VPUserInfo;

/**
 * A user's profile as the query database mirrors it.
 */
public class UserInfo {
    public VpUserInfoRef id;
    public int ormId;
    public String name;
    public String email;
    public boolean active;
    public int orgId;
    /**
     * Kept as the raw long from getModifiedAt, with no unit conversion.
     */
    public long modifiedAt;
    public String profilePictureFilePath;
    public String vpId;
    public String baggageId;

    /**
     * A null argument throws NullPointerException at the first getter.
     */
    public static UserInfo from(VPUserInfo m) {
        UserInfo r = new UserInfo();
        r.id = new VpUserInfoRef(m.getTwId());
        r.ormId = m.getId();
        r.name = m.getName();
        r.email = m.getEmail();
        r.active = m.getActive();
        r.orgId = m.getOrgId();
        r.modifiedAt = m.getModifiedAt();
        r.profilePictureFilePath = m.getProfilePictureFilePath();
        r.vpId = m.getVpId();
        r.baggageId = m.getBaggageId();
        return r;
    }
}
