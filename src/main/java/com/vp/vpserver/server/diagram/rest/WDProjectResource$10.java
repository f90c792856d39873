package com.vp.vpserver.server.diagram.rest;

import com.vp.vpserver.server.model.TWProject;
import com.vp.vpserver.server.model.VPServerDesignPersistentManager;
import com.vp.vpserver.server.model.VPUser;
import com.vp.vpserver.server.model.VPUser_TWProject;
import com.vp.vpserver.server.model.VPUser_TWProjectDAO;
import com.vp.vpserver.shared.webdiagram.WDProjectMemberDTO;

import java.util.List;

import org.orm.PersistentTransaction;

import app.session.UserTask;
import app.user.UserProvisioner;

import app.log.Logger;

class WDProjectResource$10 extends UserTask<VPUser> {
    private final List members;
    private final TWProject project;
    private final WDProjectResource resource;

	WDProjectResource$10(WDProjectResource resource, long timeout, VPUser user, List members, TWProject project) {
		super(timeout, user);
		this.resource = resource;
		this.members = members;
		this.project = project;
	}

	@Override
	protected void run(VPUser caller) throws Throwable {
		PersistentTransaction t = null;
		try {
			t = VPServerDesignPersistentManager.instance().getSession().beginTransaction();
			for (WDProjectMemberDTO member : (List<WDProjectMemberDTO>)members) {
				VPUser user = UserProvisioner.provisionUser(null, caller, member.getName(), member.getEmail(), null);

				if (project != null && user != null){
					VPUser_TWProject vpUserProject = VPUser_TWProjectDAO.createVPUser_TWProject();
					vpUserProject.setUpdateProject(member.getWritePermission());
					vpUserProject.setvPUser(user);
					vpUserProject.settWProject(project);
					VPUser_TWProjectDAO.save(vpUserProject);
				}
			}

			t.commit();
		} catch (Throwable th) {
			Logger.error(th);
			if (t != null) {
				t.rollback();
			}
			throw th;
		}
	}

}
