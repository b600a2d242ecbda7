package com.dt11.minecraft.ipuseraccess;

/**
 * One shared instance holds file names and database settings; whichever getInstance overload runs
 * first after a reset decides which fields are filled.
 */
public class Globals {

    // Config file settings
    public final String BLACKLIST = "blacklist.yml";
    public final String WHITELIST = "whitelist.yml";

    public String conString;
    public String dbName;
    public String username;
    public String password;
    public String whitelistIPTblName;
    public String whitelistUserTblName;
    public String blacklistIPTblName;
    public String blacklistUserTblName;

    private static Globals _instance = null;

    // Prevent creation of another instance of class
    protected Globals() {

    }

    public static Globals getInstance() {
        if (_instance == null)
            _instance = new Globals();
        return _instance;
    }

    protected Globals(String _url, String _port, String _dbName, String _username, String _password, String _prefix) {

        conString = "jdbc:mysql://" + _url + ":" + _port + "/";
        dbName = _dbName;
        username = _username;
        password = _password;
        // Example: prefix "ipua" gives table "ipua_whitelistIPData"; a null prefix gives
        // "null_whitelistIPData".
        whitelistIPTblName = _prefix + "_whitelistIPData";
        whitelistUserTblName = _prefix + "_whitelistUserData";
        blacklistIPTblName = _prefix + "_blacklistIPData";
        blacklistUserTblName = _prefix + "_blacklistUserData";

    }

    /**
     * Arguments are ignored when an instance already exists, so new settings only take effect
     * after resetInstance.
     */
    public static Globals getInstance(String _url, String _port, String _dbName, String _username, String _password, String _prefix) {

        if (_instance == null)
            _instance = new Globals(_url, _port, _dbName, _username, _password, _prefix);
        return _instance;
    }
    /**
     * Method to reset the instance of this class so we can create a new one. When the method is
     * executed the current instance will be set to null and will be created again when
     * getInstance method is called.
     *
     * @return null
     */
    public static Globals resetInstance() {
        // Must run before getInstance can pick up changed config values.
        _instance = null;
        return _instance;
    }
}
