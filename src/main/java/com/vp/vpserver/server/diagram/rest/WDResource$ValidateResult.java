package com.vp.vpserver.server.diagram.rest;

/**
 * The outcome of a validation: the user info id of a valid session, or a request to redirect to
 * the login.
 */
public class WDResource$ValidateResult {
	private final int userInfoId;
	private final boolean redirectToLogin;

	WDResource$ValidateResult(int userInfoId) {
		this.userInfoId = userInfoId;
		this.redirectToLogin = false;
	}

	WDResource$ValidateResult(boolean redirectToLogin) {
		this.userInfoId = -1;
		this.redirectToLogin = redirectToLogin;
	}

	public int getUserInfoId() {
		return userInfoId;
	}

	public boolean isRedirectToLogin() {
		return redirectToLogin;
	}
}
