// Stand-in for the team server's permission lookup: which of the asked permissions the user with
// the given twId holds, read from the user's flags in the team server's database.
package app.permission;

import java.util.EnumSet;
import java.util.Set;

import org.hibernate.criterion.Restrictions;
import org.orm.PersistentException;

import com.vp.vpserver.server.model.VPServerDesignPersistentManager;
import com.vp.vpserver.server.model.VPUser;

public class PermissionResolver {
    public static Set<PermissionConstants> combine(PermissionConstants... permissions) {
        Set<PermissionConstants> set = EnumSet.noneOf(PermissionConstants.class);
        for (PermissionConstants p : permissions) {
            set.add(p);
        }
        return set;
    }

    /** The asked permissions the user holds; none when there is no such user. */
    public static PermissionSet resolve(Set<PermissionConstants> asked, String twId) throws PersistentException {
        VPUser user = (VPUser) VPServerDesignPersistentManager.instance().getSession().createCriteria(VPUser.class)
                .add(Restrictions.eq("twId", twId)).uniqueResult();
        Set<PermissionConstants> granted = EnumSet.noneOf(PermissionConstants.class);
        for (PermissionConstants p : asked) {
            if (user != null && p.grantedTo.test(user)) {
                granted.add(p);
            }
        }
        return new PermissionSet(granted);
    }
}
