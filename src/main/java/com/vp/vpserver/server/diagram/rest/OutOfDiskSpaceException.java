/*
 * A checked exception carrying only a message, so callers must declare or catch it.
 */
package com.vp.vpserver.server.diagram.rest;

/**
 * The organization's online storage cannot take a file.
 */
public class OutOfDiskSpaceException extends Exception {
	private static final long serialVersionUID = 1L;

	public OutOfDiskSpaceException(String message) {
		super(message);
	}
}
