// Stand-in for the team server's record of a user's online licence (table OnlineLicense): whose it
// is (user info id and e-mail), its licence code, when it expires and its limit (e.g. seats).
package app.license;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "OnlineLicense")
public class OnlineLicense {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;
    private int userInfoId;
    private String email;
    private String licenseCode;
    /** Milliseconds since the epoch. */
    private long expiryTime;
    @Column(name = "licenseLimit")
    private int limit;

    public boolean isExpired() {
        return expiryTime < System.currentTimeMillis();
    }

    public int getLimit() {
        return limit;
    }

    public void setUserInfoId(int userInfoId) { this.userInfoId = userInfoId; }
    public void setExpiryTime(long expiryTime) { this.expiryTime = expiryTime; }
    public void setLimit(int limit) { this.limit = limit; }
}
