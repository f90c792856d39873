// Stand-in for the team server's admin DTO of a database setting (type 1 Oracle, 2 MySQL, 3 SQL
// Server, 4 PostgreSQL, 5 embedded), read by CryptoUtils.buildJdbcUrl.
package com.vp.vpserver.shared.admin;

public class AdDatabaseSettingDTO {
    private int dbType;
    private String dbHost;
    private String dbPort;
    private String dbName;
    private boolean isDbConnectionUrl;
    private String dbConnectionUrl;

    public int getDbType() { return dbType; }
    public String getDbHost() { return dbHost; }
    public String getDbPort() { return dbPort; }
    public String getDbName() { return dbName; }
    public boolean getIsDbConnectionUrl() { return isDbConnectionUrl; }
    public String getDbConnectionUrl() { return dbConnectionUrl; }
}
