/*
 * Lists server roles, each with a short lookup code, display name, config file name, home
 * directory and certificate directory, and builds config paths from them. fromCode maps a code
 * back to its role.
 */
package de.syvolio.server;

/**
 * Defines the server types with their default paths and config files
 */
public enum ServerType {
    ST_COM("secom.config", "/home/appuser/", "/var/syvolio/certificates/", "cs", "Communication-Server"),
    ST_REG("secomreg.config", "/home/appuser/", "/var/syvolio/certificates/", "rs", "Registration-Server"),
    ST_VER("secomver.config", "/home/appuser/", "/var/syvolio/certificates/", "vs", "Verification-Server"),
    ST_SIG("secomsig.config", "/home/appuser/", "/var/syvolio/certificates/", "ss", "Signing-Server"),
    ST_TURN("secomturn.config", "/home/appuser/", "/var/syvolio/certificates/", "ts", "Turn-Server"),
    ST_APS("adminPanelServer.config", "/home/appuser/", "/var/syvolio/certificates/", "as", "Panel-API"),
    ST_LIC("", "", "", "ls", "License-Server"),
    ST_GSM("secomgsm.config", "/home/appuser/", "/var/syvolio/certificates/", "gs", "GSM-Server");

    private String configFile;
    private String homeDir;
    private String certDir;
    private String displayName;
    private String code;

    private ServerType(String configFile, String homeDir, String certDir, String code, String displayName) {
        this.configFile = configFile;
        this.homeDir = homeDir;
        this.certDir = certDir;
        this.code = code;
        this.displayName = displayName;
    }

    public static ServerType fromCode(String code) {
        // Linear scan over all constants with case-sensitive equals; an unknown or null code
        // matches nothing and yields null, so callers must check for null.
        for (ServerType type : ServerType.values()) {
            if (type.getCode().equals(code)) {
                return type;
            }
        }

        return null;
    }

    public String getConfigFile() {
        return configFile;
    }

    public String getConfigPath() {
        // Plain concatenation with no separator added, so homeDir must end in a slash: ST_COM
        // gives /home/appuser/secom.config, while ST_LIC, with both parts empty, gives an empty
        // string.
        return homeDir + configFile;
    }

    /**
     * Uses the fixed /etc/syvolio/ directory and ignores homeDir.
     */
    public String getSystemConfigPath() {
        // For ST_LIC, whose configFile is empty, this returns the bare directory.
        return "/etc/syvolio/" + configFile;
    }

    public String getCode() {
        return code;
    }

    public String getHomeDir() {
        return homeDir;
    }

    public String getCertDir() {
        return certDir;
    }

    public String getDisplayName() {
        return displayName;
    }
}
