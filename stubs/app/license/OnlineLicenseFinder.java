// Stand-in for the team server's finder of online licences, over its database.
package app.license;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.orm.PersistentException;

import com.vp.vpserver.server.model.VPServerDesignPersistentManager;

public class OnlineLicenseFinder {
    private final Criteria criteria;

    private OnlineLicenseFinder(Criteria criteria) {
        this.criteria = criteria;
    }

    /** The licences of the user with this user info id. */
    public static OnlineLicenseFinder byUserInfoId(int userInfoId) throws PersistentException {
        return new OnlineLicenseFinder(VPServerDesignPersistentManager.instance().getSession()
                .createCriteria(OnlineLicense.class).add(Restrictions.eq("userInfoId", userInfoId)));
    }

    /** The licence found; null when there is none. */
    public OnlineLicense uniqueOnlineLicense() {
        return (OnlineLicense) criteria.uniqueResult();
    }
}
