/*
 * Holds one login row as five strings, filled through the setters by DataBaseHelper.getAllContents
 * in column order: logout, host, username, password, port.
 */
package com.honeywell.raesystems.proraeguardianviewer;

/**
 * One row of the login table, as DataBaseHelper.getAllContents reads it.
 */
public class FetchRecord {

    /**
     * Values stay as the text read from the table, so the port and the logout flag are strings,
     * and any field never set stays null.
     */
    private String logout, host, username, password, port;

    public String getLogout() { return logout; }
    public void setLogout(String logout) { this.logout = logout; }

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getPort() { return port; }
    public void setPort(String port) { this.port = port; }
}
