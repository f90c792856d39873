package com.vp.vpserver.server.diagram.rest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.thumbnail.ThumbnailGenerator;

import app.log.Logger;
import app.io.StreamUtil;

class WDProjectResource$13 implements Runnable {
    private final WDProjectResource resource;

	WDProjectResource$13(WDProjectResource resource, String documentType, File sourceFile, String webdiagramId,
	                     File tempFile) {
		this.resource = resource;
		this.documentType = documentType;
		this.sourceFile = sourceFile;
		this.webdiagramId = webdiagramId;
		this.tempFile = tempFile;
	}

	private final String documentType;
	private final File sourceFile;
	private final String webdiagramId;
	private final File tempFile;

	@ Override
	public void run() {
		try {
			byte[] content = ThumbnailGenerator.generate(documentType, sourceFile, webdiagramId);
			OutputStream out = new FileOutputStream(tempFile);
			try {
				StreamUtil.copy(new ByteArrayInputStream(content), out);
			} finally {
				out.close();
			}

		} catch (Exception e) {
			Logger.warn(
				"Failed on synchronize thumbnail from office-document (when creating) to its 'webdiagram': " + sourceFile
					.getAbsolutePath());
			Logger.error(e);
		}
	}
}
