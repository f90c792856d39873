// Stand-in for the team server's user provisioning: finds or creates a user of an organization by
// e-mail, and links a user to the one who brought it in, in the thread's persistence session.
package app.user;

import org.hibernate.criterion.Restrictions;
import org.orm.PersistentException;

import com.vp.vpserver.server.model.VPServerDesignPersistentManager;
import com.vp.vpserver.server.model.VPUser;
import com.vp.vpserver.server.model.VPUserCriteria;
import com.vp.vpserver.server.model.VPUserInfo;

import app.session.FeatureGate;

public class UserProvisioner {
    /**
     * The user with this e-mail in the caller's organization (the served one without a caller),
     * created with the name when there is none.
     */
    public static VPUser provisionUser(Object context, VPUser caller, String name, String email, Object options)
            throws PersistentException {
        int orgId = caller != null ? caller.getOrgId() : FeatureGate.getOrganization().getId();
        VPUserCriteria criteria = new VPUserCriteria();
        criteria.add(Restrictions.eq("orgId", orgId));
        criteria.createInfoCriteria().email.eq(email);
        VPUser user = criteria.uniqueVPUser();
        if (user == null) {
            VPUserInfo info = new VPUserInfo();
            info.setName(name);
            info.setEmail(email);
            info.setOrgId(orgId);
            VPServerDesignPersistentManager.instance().getSession().save(info);
            user = new VPUser();
            user.setInfo(info);
            user.setOrgId(orgId);
            VPServerDesignPersistentManager.instance().getSession().save(user);
        }
        return user;
    }

    /** Records that the second user was brought in by the first. */
    public static void linkUsers(Object context, VPUser inviter, VPUser invitee, Object options) throws PersistentException {
        invitee.setInvitedByVPUserId(inviter.getTwId());
        VPServerDesignPersistentManager.instance().getSession().save(invitee);
    }
}
