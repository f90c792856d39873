package com.vp.vpserver.server.diagram.rest;

import com.vp.vpserver.server.model.VPUser;

import app.session.UserTask;
import app.user.UserProvisioner;

class WDProjectResource$11 extends UserTask<VPUser[]> {
    private final WDProjectResource resource;

	WDProjectResource$11(WDProjectResource resource, long timeout, VPUser[] p) {
		super(timeout, p);
		this.resource = resource;
	}

	@ Override
	protected void run(VPUser[] p) throws Throwable {
		UserProvisioner.linkUsers(null, p[0], p[1], null);
	}

}
