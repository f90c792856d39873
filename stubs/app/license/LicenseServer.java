// Stand-in for the licence server that validates the licence data a client sends (licence type,
// activation code, licence e-mail, serial number). The licence server can't be had here, so every
// licence is refused.
package app.license;

import app.log.Logger;

public class LicenseServer {
    /** The licence's value when the licence server accepts it; null when it refuses. */
    public static Long validate(Integer licenseType, String activationCode, String licenseEmail, String serialNumber) {
        Logger.warn("Licence server not available: licence of " + licenseEmail + " refused");
        return null;
    }
}
