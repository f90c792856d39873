/*
 * Accepts crash reports posted over HTTP and keeps only those whose CUSTOM_DATA properties name a
 * USER_LOGIN email that matches at least one user record. The email check runs a row-count query
 * through VPUserInfoCriteria, and any failure there is logged and treated as no match. Every
 * request parameter of an accepted report is flattened into key='value' lines. The text is then
 * logged when debug is enabled, or otherwise written to a timestamped .log file beside the main
 * log file after a canonical-path check.
 */
package app.session;

import com.vp.vpserver.server.model.VPUserInfoCriteria;

import app.log.Logger;
import common.util.ReportWriter;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.criterion.Projections;

public class CrashReportServlet extends HttpServlet
{

	protected void doPost(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException
	{
		String type = req.getParameter("type");
		String userloginStr;
		boolean userLoginValid = false;
		if ((userloginStr = req.getParameter("CUSTOM_DATA")) != null)
		{
			try
			{
				String email;
				Properties prop = new Properties();
				prop.load(new StringReader(userloginStr));
				if ((email = prop.getProperty("USER_LOGIN")) != null)
				{
					VPUserInfoCriteria criteria = new VPUserInfoCriteria();
					criteria.email.eq(email);
					// The row-count projection makes uniqueResult return a single count rather
					// than user rows.
					criteria.setProjection(Projections.rowCount());
					Object result = criteria.uniqueResult();
					if (result instanceof Number)
					{
						int count = ((Number) result).intValue();
						if (count > 0)
						{
							userLoginValid = true;
						}
					}
				}
			}
			catch (Exception ex)
			{
				Logger.error(ex);
			}
		}
		// Requests without CUSTOM_DATA are dropped silently, and those with unmatched or
		// unreadable data are dropped with a warning.
		if (!userLoginValid)
		{
			if (userloginStr != null)
			{
				Logger.warn("Unknown crash report from '"+userloginStr+"', request via: "+req.getServerName());
			}
			return;
		}
		// Every parameter goes into the report, including CUSTOM_DATA and type, and a parameter
		// with several values contributes only its first.
		Enumeration params = req.getParameterNames();
		StringBuffer sb = new StringBuffer();
		while (params.hasMoreElements())
		{
			String key = (String) params.nextElement();
			String value = req.getParameter(key);
			sb.append(key);
			sb.append("='");
			sb.append(value);
			sb.append("'\n");
		}
		if (Logger.isDebugEnabled())
		{
			Logger.error("============== Crash Report =============");
			Logger.error(sb.toString());
			Logger.error("============ Crash Report End ===========");
		}
		else
		{
			String filenamePrefix = "postmania_";
			if (type != null)
			{
				filenamePrefix = filenamePrefix + type + "_";
			}
			// For example, type crash gives postmania_crash_ followed by 17 timestamp digits and
			// .log, and a missing type leaves out the middle part.
			String filename = filenamePrefix + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".log";
			if (FeatureGate.getInstance().getMode() == 1)
			{
				String domain = FeatureGate.getOrganization().getDomain();
				// Only the first dot-separated label is kept, so a.b.c prefixes the name with a_,
				// and a domain made only of dots splits to an empty array and is used whole.
				String[] segs = domain.split("\\.");
				if (segs != null && segs.length > 0)
				{
					domain = segs[0];
				}
				filename = domain + "_" + filename;
			}
		
			File logDir = Logger.getLogFile().getParentFile();
			File crashlog = new File(logDir, filename);
			// type comes straight from the request and becomes part of the filename, so a value
			// with separators or .. could resolve outside the log folder, and such reports are
			// rejected here.
			if (!isInsideFolder(logDir, crashlog))
			{
				Logger.warn("Invalid crash report type '" + type + "', request via: " + req.getServerName());
				return;
			}
			ReportWriter.writeToFile(sb.toString(), crashlog.getAbsolutePath());
		}

	}

	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links, and appends a
	 * separator to the base so a sibling such as logs2 does not count as inside logs; a null
	 * folder means the working directory.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String base = (folder != null ? folder : new File("")).getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
}
