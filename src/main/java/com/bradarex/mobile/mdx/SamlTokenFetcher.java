/*
 * Turns the current SAML session into a ShareFile login and reports the result to a listener.
 * fetchToken reads the name ID, access token, expiry and domain from SamlSession and passes them,
 * with the OAuth client ID and secret, to the API client call. That call's success callback starts
 * a background InitSessionTask: a new account is built when no account was given, otherwise the
 * given account is updated. Failures caught in this file are reported to the listener, not thrown
 * to the caller.
 */
package com.bradarex.mobile.mdx;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.models.SFSession;
import com.pelvaro.sharefile.api.models.SFUser;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.login.InitSessionTask;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.shared.g.SamlResult;
import com.bradarex.mobile.shared.g.SamlSession;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.viewmodel2.AccountViewModel;
import com.bradarex.mvvm.viewmodel2.SessionAccountViewModel;

/*
 * Converts the current SAML token into ShareFile authentication
 * and builds the session account from it.
 * Success and failure are reported to the listener, so a failure
 * of fetching SAML should be handled by the caller.
 */
public class SamlTokenFetcher {

  private MdxSamlListener listener = null;
  private String domainSuffix;
  private String subdomain;
  private String userName;
  private String apiKey; // session token
  /**
   * Read from SamlSession.getValidUntil() and later stored as the account's lastSyncTime.
   */
  private long tokenExpiry;
  private Context context = null;
  /**
   * A null value makes runSessionTask build a new account; otherwise this account is updated.
   */
  private AccountModel session = null;

  /**
   * Private, so instances exist only through start, one per fetch, and the fields belong to that
   * single run.
   */
  private SamlTokenFetcher(Context context, MdxSamlListener listener, AccountModel session) {
    this.listener = listener;
    this.context = context;
    this.session = session;
  }

  /**
   * Returns once the fetch has begun; the final result reaches the listener later, from the
   * session task's onPostExecute or the error callback.
   */
  public static void start(Context context, MdxSamlListener listener, AccountModel session) {
    SamlTokenFetcher atc = new SamlTokenFetcher(context, listener, session);
    atc.fetchToken();
  }

  // fetch access token, then the session and user details
  private void fetchToken() {

    // An exception while reading the SAML session or starting the API call is logged and reported
    // as ShareFileSAMLFailure.
    try {

      this.userName = SamlSession.getNameId();
      this.apiKey = SamlSession.getAccessToken();
      this.tokenExpiry = SamlSession.getValidUntil();
      // Both values come from the same SAML domain string; for example "Acme.ShareFile.eu" gives
      // suffix ".sharefile.eu" and subdomain "acme".
      this.domainSuffix = domainSuffixFor(SamlSession.getSubDomain());
      this.subdomain = extractSubdomain(SamlSession.getSubDomain());

      com.pelvaro.sharefile.api.b.c_2 apiClient = new com.pelvaro.sharefile.api.b.c_2();
      apiClient.a(this.subdomain, domainSuffix,
          OAuthConfig.getClientId(OAuthConfig.defaultDomain),
          OAuthConfig.getClientSecret(OAuthConfig.defaultDomain), apiKey, new com.pelvaro.sharefile.api.i.b_2() {

        // The success override passes its argument on as the credentials for the session task.
        @Override
        public void a(com.pelvaro.sharefile.api.b.b_2 token) {

          Log2.debug("MDX", "successGetAccessToken " );
          runSessionTask(token);
        }

        // The error override only logs and reports failure, so no session task runs.
        @Override
        public void a(m error) {

          Log2.debug("MDX", "errorGetAccessToken = "
              + com.pelvaro.sharefile.api.f.b_2.a(error, error.getLocalizedMessage()));
          listener.onSamlFailure(SamlResult.ShareFileSAMLFailure);
        }

      });
    }
    catch(Exception ex) {
      Log2.error("MDX", "Exception: ", ex);
      Log2.errorWithThrowable("MDXSamlToSF", ex);
      listener.onSamlFailure(SamlResult.ShareFileSAMLFailure);
    }
  }

  private void runSessionTask(com.pelvaro.sharefile.api.b.b_2 credentials) {

    final InitSessionTask task;

    if (session == null) {
      task = new NewSessionFetcher(context, credentials);
    }
    else {
      task = new ExistingSessionFetcher(session, context, credentials);
    }

    // The thread pool executor lets this task run alongside other AsyncTasks instead of waiting in
    // the default serial queue.
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  /**
   * For "Acme.example.com" the first dot is at index 4, giving "acme". A null or empty string, one
   * with no dot, or one starting with a dot is returned unchanged.
   */
  private static String extractSubdomain(final String accountDomain) {

    if (!TextUtils.isEmpty(accountDomain) && accountDomain.indexOf(".") > 0) {
      return accountDomain.toLowerCase().substring(0, accountDomain.indexOf("."));
    }

    return accountDomain;
  }

  /**
   * The match is case-insensitive: "acme.ShareFile.EU" gives ".sharefile.eu", while null or any
   * other domain gives OAuthConfig.defaultDomain.
   */
  private static String domainSuffixFor(final String subdomain) {

    String suffix = OAuthConfig.defaultDomain;

    if (subdomain != null) {
      if (subdomain.toLowerCase().endsWith("sharefile.eu")) {
        suffix = ".sharefile.eu";
      }
    }

    return suffix;
  }

  /**
   * Both subclasses send their result through the enclosing fetcher's listener.
   */
  abstract private class SessionFetchTask extends InitSessionTask {

    public SessionFetchTask(Context context, com.pelvaro.sharefile.api.b.b_2 credentials) {
      super(context, credentials);
    }

    public SessionFetchTask(AccountModel session, Context context, com.pelvaro.sharefile.api.b.b_2 credentials) {
      super(session, context, credentials);
    }

    protected void deliverSession(AccountModel session) {

      // The instanceof test is also false for null, so a null task result is reported as
      // MDXLocalException.
      if (!(session instanceof SessionAccountViewModel)) {
        listener.onSamlFailure(SamlResult.MDXLocalException);
      }
      else {
        listener.onSamlSuccess((SessionAccountViewModel) session);
      }
    }

    @Override
    protected void onPostExecute(AccountModel o) {
      deliverSession(o);
    }
  }

  private class NewSessionFetcher extends SessionFetchTask {

    public NewSessionFetcher(Context context, com.pelvaro.sharefile.api.b.b_2 credentials) {
      super(context, credentials);
    }

    @Override
    protected AccountModel createAccount(SFSession session) {

      SFUser principal = (SFUser) session.getPrincipal();
      SessionAccountViewModel.SessionAccountSettings settings = new SessionAccountViewModel.SessionAccountSettings();

      settings.authToken = credentials.d();
      settings.offlineCacheOn = AccountViewModel.hasOfflineCache(principal);
      settings.biometricsOn  = AccountViewModel.hasAutoLogin(principal);
      settings.serverUrl = userName;// the saml nameID
      settings.lastSyncTime = tokenExpiry; // when samltoken expires
      settings.tenantId = apiKey;

      return new SessionAccountViewModel(session, settings, sessionJson);
    }
  }

  private class ExistingSessionFetcher extends SessionFetchTask {

    public ExistingSessionFetcher(AccountModel account, Context context, com.pelvaro.sharefile.api.b.b_2 credentials) {
      super(account, context, credentials);
    }

    @Override
    protected AccountModel updateAccount(AccountModel session, SFSession sfSession) {

      // apply credentials to the existing session.
      SessionAccountViewModel sessionAccount = (SessionAccountViewModel) super.updateAccount(session, sfSession);

      SessionAccountViewModel.SessionAccountSettings ssettings = (SessionAccountViewModel.SessionAccountSettings) sessionAccount.getSettings();
      // Writes the same three SAML-derived values that createAccount sets, so new and updated
      // accounts end up holding the same data.
      ssettings.serverUrl = userName;
      ssettings.lastSyncTime = tokenExpiry;
      ssettings.tenantId = apiKey;

      return sessionAccount;
    }
  }
}
