/*
 * Holds the license details that come with an anonymous task-token request: four mutable fields,
 * each with a getter and setter and no checks. licenseType is a boxed Integer, so an unset value
 * reads back as null rather than zero.
 */
package com.vp.vpserver.server.diagram.rest;

public class WDProjectResource$AnonymousTaskTokenRequest {

	private Integer licenseType;
	private String activationCode;
	private String licenseEmail;
	private String serialNumber;

	public Integer getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(Integer licenseType) {
		this.licenseType = licenseType;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	public String getLicenseEmail() {
		return licenseEmail;
	}

	public void setLicenseEmail(String licenseEmail) {
		this.licenseEmail = licenseEmail;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
