/*
 * Maps user account records onto the "users" table. UserTable is a single, lazily created ORM
 * table object bound to UserRecord. UserRecord's annotated public fields name the columns and hold
 * the starting values of a new record. SqlFunctions builds SQL function text for queries on those
 * columns.
 */
package com.bradarex.mobile.data.access;

import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.orm.Column;
import com.bradarex.mobile.orm.Id;
import com.bradarex.mobile.orm.OrmException;
import com.bradarex.mobile.orm.OrmTable;
import com.bradarex.mvvm.ay.AccountModel;

public class UserTable extends OrmTable<UserTable.UserRecord> {

    private static UserTable instance = null;

    private UserTable() throws OrmException {
        super("users", UserRecord.class);
    }

    /**
     * Creates the table object on the first call and returns that same object on later calls; if
     * the constructor throws OrmException, instance stays null and the next call tries again.
     */
    public static UserTable getInstance() throws OrmException {
        if (instance == null) {
            instance = new UserTable();
        }
        return instance;
    }

    public static class UserRecord {
        @Id(name = "userid", autoGenerate = false)
        public String userId="";

        @Column(name = "username", nullable = false)
        public String userName="";

        @Column(name = "subdomain", nullable = false)
        public String subdomain="";

        @Column(name = "apicp", nullable = false)
        public String apiEndpoint = OAuthConfig.defaultDomain;

        /**
         * Stores the enum's ordinal rather than its name, so the stored integer depends on the
         * declaration order of the AccountModel.AuthType constants; a new record starts at NONE.
         */
        @Column(name = "client_authtype")
        public int authType = AccountModel.AuthType.NONE.ordinal();

        @Column(name = "login_type")
        public int loginType = 5;

        @Column(name = "client_override_sync_settings")
        public int overrideSyncSettings = 0;

        @Column(name = "client_cellular_sync_enabled")
        public boolean cellularSyncEnabled = true;

        @Column(name = "client_remember_login")
        public boolean rememberLogin = true;

        @Column(name = "client_cache_files")
        public boolean cacheFiles = true;

        @Column(name = "account_name")
        public String accountName = "";

        @Column(name = "saml_token")
        public String samlToken = "";

        @Column(name = "saml_expiry")
        public long samlExpiry = 0;

        @Column(name= "access_token")
        public String accessToken = "";

        @Column(name= "refresh_token")
        public String refreshToken = "";

        @Column(name = "client_passcode")
        public String passcode = "";

        /**
         * These three Integer fields start as null in Java; their starting values exist only as
         * annotation defaults, for example 1800 for reqPasscodeAfter.
         */
        @Column(name = "req_passcode_after", defaultValue = "1800")
        public Integer reqPasscodeAfter;

        @Column(name = "lock_after_attempts", defaultValue = "3")
        public Integer lockAfterAttempts;

        @Column(name = "curr_failed_attempts", defaultValue = "0")
        public Integer failedAttempts;

        @Column(name = "poisonpill_interval")
        public Long poisonPillInterval = 0L;

        /**
         * Unlike its annotation default of 0, a new record takes the wall-clock time in
         * milliseconds at the moment the object is constructed.
         */
        @Column(name= "inactivity_time", defaultValue = "0")
        public Long inactivityTime = System.currentTimeMillis();

        @Column(name = "last_session")
        public byte[] lastSession = null;

        @Column(name = "is_locked", defaultValue = "0")
        public boolean isLocked = false;

    }

    public static class SqlFunctions {
        /**
         * Wraps a column name in SQL lower(), so lowerCall("username") returns "lower(username)";
         * the name is inserted exactly as given.
         */
        public static final String lowerCall(String name) { return "lower(" + name + ")";}
    }

}
