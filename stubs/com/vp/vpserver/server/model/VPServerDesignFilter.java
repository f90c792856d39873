// Stand-in for the team server's web host: its servlet filter, which keeps the request being served
// on its thread and ends the thread's persistence session after it.
package com.vp.vpserver.server.model;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.orm.PersistentException;

public class VPServerDesignFilter implements Filter {
    private static final ThreadLocal<ServletRequest> REQUEST = new ThreadLocal<>();

    public static ServletRequest getServletRequest() {
        return REQUEST.get();
    }

    @Override
    public void init(FilterConfig config) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        REQUEST.set(request);
        try {
            chain.doFilter(request, response);
        } finally {
            REQUEST.remove();
            try {
                VPServerDesignPersistentManager.instance().disposeSession();
            } catch (PersistentException e) {
                // no database, so no session was opened
            }
        }
    }

    @Override
    public void destroy() {
    }
}
