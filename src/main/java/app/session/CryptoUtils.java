/*
 * Holds static helpers used by the session code: URL encoding, AES encryption and decryption of
 * UTF-8 text, hex conversion, redirects under the context path and time zone creation. It also
 * offers null-tolerant string comparison, mapping of numeric edition, module and flag values to
 * two-letter codes, and building JDBC URLs from database settings. The methods keep no state and
 * don't call each other, apart from the beta alias and the URL builder's private helpers. The
 * crypto methods report failure by logging and returning null rather than throwing.
 */
package app.session;

import com.vp.vpserver.shared.admin.AdDatabaseSettingDTO;

import common.util.EncodingUtils;
import app.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CryptoUtils
{

	/**
	 * Encodes the string using UTF-8, or the default encoding if UTF-8 is unsupported.
	 */
	public static String urlEncode(String tbe)
	{
		String encoded = null;

		try
		{
			encoded = EncodingUtils.encode(tbe, "UTF-8");
		}
		catch (UnsupportedEncodingException ex)
		{
			encoded = EncodingUtils.encode(tbe);
		}
		return encoded;
	}

	/**
	 * Encrypts the UTF-8 bytes of text with the transformation the provider chooses for plain AES;
	 * a key length the provider rejects raises InvalidKeyException inside the try, which is logged
	 * and yields null.
	 */
	public static byte[] aesEncrypt(byte[] key, String text)
	{
		byte[] encrypted = null;

		SecretKeySpec keyspec = new SecretKeySpec(key, "AES");

		try
		{
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, keyspec);
			byte[] data = null;
			try
			{
				data = text.getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException uee)
			{
				data = text.getBytes();
			}
			encrypted = cipher.doFinal(data);
		}
		catch (NoSuchAlgorithmException qaex)
		{
			Logger.error(qaex);
		}
		catch (NoSuchPaddingException qpex)
		{
			Logger.error(qpex);
		}
		catch (InvalidKeyException ikex)
		{
			Logger.error(ikex);
		}
		catch (IllegalBlockSizeException ibsex)
		{
			Logger.error(ibsex);
		}
		catch (BadPaddingException bpex)
		{
			Logger.error(bpex);
		}
		// Null whenever one of the caught exceptions occurred, so callers must check before using
		// the bytes.
		return encrypted;
	}

	/**
	 * Reverses aesEncrypt with the same key bytes; a wrong key or changed ciphertext makes doFinal
	 * throw one of the caught exceptions, and the method then returns null.
	 */
	public static String aesDecrypt(byte[] key, byte[] encrypted)
	{
		String decrypted = null;

		SecretKeySpec keyspec = new SecretKeySpec(key, "AES");

		try
		{
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, keyspec);
			byte[] data = cipher.doFinal(encrypted);
			try
			{
				decrypted = new String(data, "UTF-8");
			}
			catch (UnsupportedEncodingException uee)
			{
				decrypted = new String(data);
			}

		}
		catch (NoSuchAlgorithmException qaex)
		{
			Logger.error(qaex);
		}
		catch (NoSuchPaddingException qpex)
		{
			Logger.error(qpex);
		}
		catch (InvalidKeyException ikex)
		{
			Logger.error(ikex);
		}
		catch (IllegalBlockSizeException ibsex)
		{
			Logger.error(ibsex);
		}
		catch (BadPaddingException bpex)
		{
			Logger.error(bpex);
		}
		return decrypted;
	}

	public static void redirectToContextPath( HttpServletRequest request, HttpServletResponse response, String relativeUri) throws IOException {
		// relativeUri should begin with a slash: context /app with /home gives /app/home, while
		// home would give /apphome.
		String redirectUri = request.getContextPath() + relativeUri;
		response.sendRedirect(redirectUri);
	}

    /**
     * Converts a byte array to a hexadecimal string.
     *
     * @param bytes array of bytes to convert to hex-string
     * @return generated hex string
     */
	public static String toHex(byte bytes[])
	{
		StringBuffer sb = new StringBuffer();
		for (byte b : bytes)
		{
			// Masking with 0xff stops negative bytes from sign-extending, so -1 gives ff, not
			// ffffffff. Single digits get a leading zero, so 10 becomes 0a, and the final result
			// is uppercased to 0A.
			String hex = Integer.toHexString(0xff & b);
			if (hex.length() < 2)
				sb.append('0');
			sb.append(hex);
		}
		return sb.toString().toUpperCase();
	}

	/**
	 *
	 * Converts a hexadecimal string to a byte array.
	 *
	 * @param hex string containing hex values
	 * @return decoded byte array
	 */
	public static byte[] fromHex(String hex)
	{
		// Expects an even number of hex digits in either case. With an odd length the last
		// substring runs past the end and throws. For example, 0AFF gives bytes 10 and -1, because
		// parseShort yields 255 and the byte cast wraps it.
		byte[] bts = new byte[hex.length() / 2];
		for (int i = 0, j = 0; i < hex.length(); i += 2, j++)
		{
			bts[j] = (byte) Short.parseShort(hex.substring(i, i + 2), 16);
		}
		return bts;
	}

	public static TimeZone createTimeZone(HttpServletRequest request, int timezoneOffset)
	{
		// The calendar uses the request locale but the JVM default time zone, so the result
		// carries the server zone's ID with the fixed offset given in milliseconds and no daylight
		// saving.
		Calendar calendar = Calendar.getInstance(request.getLocale());
		TimeZone calendarTimezone = calendar.getTimeZone();
		TimeZone timezone = new SimpleTimeZone(timezoneOffset, calendarTimezone.getID());
		return timezone;

	}

    public static boolean equalsNullSafe(String str1, String str2) {
        // Two nulls count as equal, and exactly one null counts as unequal whichever side it is
        // on.
        if (str1 == null && str2 == null) {
            return true;
        }
        if (str1 != null) {
            return str1.equals(str2);
        }
        return false;
    }

    /**
     * Get the edition code (i.e. lowercase, two-letter code)
     *
     * @param edition code
     * @return lowercase two-letter edition code
     */
    public static String getEditionCode(int edition) {
        // Any value not listed, including 0 or a negative, falls through to ce.
        String ret;
        switch (edition) {
            case 7:
            	ret = "se";
                break;
            case 14:
                ret = "ee";
                break;
            case 5:
                ret = "me";
                break;
            case 12:
                ret = "pe";
                break;
            default:
                ret = "ce";
        }
        return ret;
    }

    /**
     * Get the module code (i.e. lowercase, two-letter code)
     *
     * @param module code
     * @return lowercase two-letter module code
     */
    public static String getModuleCode(int module) {
        // Values 1 to 8 map to fixed codes, and anything else yields ex.
        String ret;
        switch (module) {
            case 1:
                ret = "st";
                break;
            case 2:
                ret = "es";
                break;
            case 3:
                ret = "pr";
                break;
            case 4:
            	ret = "ad";
            	break;
            case 5:
                ret = "co";
                break;
            case 6:
                ret = "dx";
                break;
            case 7:
                ret = "tm";
                break;
            case 8:
                ret = "bu";
                break;
            default:
                ret = "ex";
        }
        return ret;
    }

    /**
     * Get the beta flag code (i.e. lowercase, two-letter code)
     *
     * @param edition_beta
     *            flag (1 means beta)
     * @return lowercase two-letter beta flag code
     */
    public static String getBetaFlagCode(int edition_beta) {
        // Only exactly 1 counts as beta, so 0, 2 or a negative value all give fe.
        String ret;
        switch (edition_beta) {
            case 1:
                ret = "be"; // Beta
                break;
            default:
                ret = "fe"; // Final
        }

        return ret;
    }

    /**
     * Get the beta flag code - alias of {@link #getBetaFlagCode(int flag)}!
     *
     * @param betaFlag
     *            flag (1 means beta)
     * @return lowercase two-letter beta flag code
     */
    public static String getBetaFlagCodeAlias(int betaFlag) {
        return getBetaFlagCode(betaFlag);
    }

    /**
     * Get the standard flag code (i.e. lowercase, two-letter code)
     *
     * @param standard
     *            flag (1 means standard)
     * @return lowercase two-letter standard flag code
     */
    public static String getStandardFlagCode(int standard) {
        // Only 1 gives se, the same string getEditionCode returns for 7, and the fe fallback
        // matches the other flag methods.
        String ret;
        switch (standard) {
            case 1:
                ret = "se"; // Standard
                break;
            default:
                ret = "fe"; // Final
        }

        return ret;
    }

    /**
     * Get the personal flag code (i.e. lowercase, two-letter code)
     *
     * @param personal
     *            flag (1 means personal)
     * @return lowercase two-letter personal flag code
     */
    public static String getPersonalFlagCode(int personal) {
        // Only 1 gives pe, the same string getEditionCode returns for 12.
        String ret;
        switch (personal) {
            case 1:
                ret = "pe"; // Personal
                break;
            default:
                ret = "fe"; // Final
        }

        return ret;
    }

    // Database URL patterns
    private static String nullToEmpty(String s) {
        // Lets a missing setting become an empty URL part instead of the text null.
        return s == null ? "" : s;
    }

    private static String getPortSuffix(AdDatabaseSettingDTO dto) {
        String port = dto.getDbPort();
        // For example, port 3306 gives :3306, and a null or empty port adds nothing, so the URL
        // carries no port.
        return (port == null || port.length() == 0) ? ""
                : ":" + port;
    }
    public static String buildJdbcUrl(AdDatabaseSettingDTO dto) {
        String url = null;
        // A settings object that carries a full connection URL returns it unchanged; otherwise the
        // URL is assembled from host, port and name according to the database type.
        if (!dto.getIsDbConnectionUrl()) {
            // A type outside 1 to 5 matches no case and leaves url null, which is returned as is.
            switch (dto.getDbType()) {
                case 2:
                    url = "jdbc:mysql://" + nullToEmpty(dto.getDbHost())
                            + getPortSuffix(dto) + "/"
                            + nullToEmpty(dto.getDbName());
                    break;
                case 1:
                    // The Oracle thin form separates the name with a colon, as in
                    // jdbc:oracle:thin:@db:1521:orcl, instead of a slash.
                    url = "jdbc:oracle:thin:@" + nullToEmpty(dto.getDbHost())
                            + getPortSuffix(dto) + ":"
                            + nullToEmpty(dto.getDbName());
                    break;
                case 3: // jTDS driver
                    url = "jdbc:jtds:sqlserver://" + nullToEmpty(dto.getDbHost())
                            + getPortSuffix(dto) + "/"
                            + nullToEmpty(dto.getDbName());
                    break;
                case 4:
                    url = "jdbc:postgresql://" + nullToEmpty(dto.getDbHost())
                            + getPortSuffix(dto) + "/"
                            + nullToEmpty(dto.getDbName());
                    break;
                case 5:  // Embedded
                    // Host and port are ignored here, and create=true tells Derby to create the
                    // database if it does not exist.
                    url = "jdbc:derby:" + nullToEmpty(dto.getDbName()) + ";create=true";
                    break;
            }
        } else {
            url = dto.getDbConnectionUrl();
        }
        return url;
    }
}
