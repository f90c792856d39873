// Stand-in for the team server's REST error of a request without valid credentials: HTTP 401.
package com.vp.vpserver.server.admin.rest;

import javax.ws.rs.WebApplicationException;

public class UnauthorizedException extends WebApplicationException {
    private static final long serialVersionUID = 1L;

    public UnauthorizedException(String message) {
        super(message, 401);
    }
}
