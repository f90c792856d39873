// Stand-in for the team server's view of the licence a user holds by its code (VPUser's
// onlineLicense): the online licence with that code registered to the user's e-mail.
package app.user;

import org.hibernate.criterion.Restrictions;
import org.orm.PersistentException;

import com.vp.vpserver.server.model.VPServerDesignPersistentManager;

import app.license.OnlineLicense;

public class LicenseInfo {
    private final OnlineLicense license;

    private LicenseInfo(OnlineLicense license) {
        this.license = license;
    }

    /** The licence with this code for this e-mail; null when the user has none. */
    public static LicenseInfo find(String email, String licenseCode) throws PersistentException {
        if (licenseCode == null) {
            return null;
        }
        OnlineLicense license = (OnlineLicense) VPServerDesignPersistentManager.instance().getSession()
                .createCriteria(OnlineLicense.class).add(Restrictions.eq("licenseCode", licenseCode))
                .add(Restrictions.eq("email", email)).uniqueResult();
        return license == null ? null : new LicenseInfo(license);
    }

    public boolean isExpired() {
        return license.isExpired();
    }

    public int getLimit() {
        return license.getLimit();
    }
}
