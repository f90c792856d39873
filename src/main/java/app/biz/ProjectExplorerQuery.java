/*
 * Reads one organization's ProjectExplorer flag by id over a JDBC connection, packaged as
 * Hibernate ReturningWork so a session can run it through doReturningWork.
 */
package app.biz;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.jdbc.ReturningWork;

final class ProjectExplorerQuery implements ReturningWork<Boolean> {

    final int orgId;
    
    ProjectExplorerQuery(int orgId) {
        this.orgId = orgId;
    }
    
    public Boolean queryProjectExplorer(Connection c) throws SQLException {
        try (PreparedStatement st = c
                .prepareStatement("SELECT ProjectExplorer FROM VPOrganization WHERE Id=?")) {
            st.setInt(1, orgId);
            st.execute();
            try (ResultSet rs = st.getResultSet()) {
                if (rs.next()) {
                    // JDBC getBoolean returns false for a SQL NULL, so a null flag also reads as
                    // disabled.
                    return rs.getBoolean(1);
                } else {
                    // A missing organization row reads as false, the same as a disabled flag.
                    return false;
                }
            }
        }
    }
        
    @Override
    public Boolean execute(Connection c) throws SQLException {
        return queryProjectExplorer(c);
    }
    
}
