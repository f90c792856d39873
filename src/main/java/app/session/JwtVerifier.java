/*
 * Builds the HMAC-SHA256 algorithm from the jwt.secret setting on every call and uses it to check
 * tokens; WDProjectResource signs its tokens with the same algorithm. A missing key throws
 * UnauthorizedException from algorithm, which verify does not catch, so it reaches the caller as
 * is.
 */
package app.session;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.auth0.jwt.interfaces.Payload;
import com.vp.vpserver.server.admin.rest.UnauthorizedException;

import app.jdbc.Environment;

/**
 * Checks the signed tokens (JWT, HMAC-SHA256) of the web API. The key is the setting jwt.secret;
 * without it no token is valid and none can be signed.
 */
public class JwtVerifier {

	/** The signing algorithm over the configured key. */
	public static Algorithm algorithm() {
		String secret = Environment.getSystemOrEnv("jwt.secret");
		if (secret == null || secret.isEmpty()) {
			throw new UnauthorizedException("No token key configured");
		}
		return Algorithm.HMAC256(secret);
	}

	/**
	 * Verifies the token of an Authorization header ("Bearer " may precede it). An expired token
	 * throws TokenExpiredException; any other invalid token is unauthorized.
	 */
	public static Payload verify(String authorizationHeader) {
		// Strips a leading "Bearer " of seven characters: "Bearer abc" gives "abc", while "abc"
		// alone is used as given.
		String token = authorizationHeader.startsWith("Bearer ") ? authorizationHeader.substring(7) : authorizationHeader;
		try {
			return JWT.require(algorithm()).build().verify(token);
		} catch (TokenExpiredException e) {
			throw e;
		} catch (JWTVerificationException e) {
			throw new UnauthorizedException("Invalid token");
		}
	}
}
