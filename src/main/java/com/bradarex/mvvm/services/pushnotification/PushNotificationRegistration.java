/*
 * Registers this device's Firebase token with a push notification service for each account, and
 * later removes or renews those registrations. register, unregister and refresh check the
 * connection state and then run the work in an AsyncTask, because the Retrofit calls inside
 * execute synchronously. A successful registration is saved to the database. That saved record is
 * what the other paths read: unregister deletes the server registration and then the record, and
 * refresh unregisters and re-registers every saved record. Each server call builds its Retrofit
 * client from a subdomain and domain.
 */
package com.bradarex.mvvm.services.pushnotification;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvaro.pushnotifications.NotificationApiClient;
import com.pelvaro.sfpn.registration.RegistrationApi;
import com.pelvaro.sfpn.model.RegisteredUser;
import com.pelvaro.sfpn.model.Registration;
import com.pelvaro.sharefile.api.auth.AccessToken;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.storage.entity.AccountRecord;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.IOException;
import java.util.List;

public class PushNotificationRegistration
{
    private final Context context;
    /**
     * Replaced on every createApiClient call, so it holds only the most recently built client.
     */
    private NotificationApiClient notificationClient = null;

    public PushNotificationRegistration(Context context )
    {
        this.context = context;
    }

    public void register(AccountModel account)
    {
        Boolean isConnected = ViewModels.getConnectionState().getObservable().getValue();

        // Registration happens only for secured accounts while connected. An offline call is
        // dropped, because this class does not queue it or retry it.
        if ( isConnected && account.isSecured())
        {
            // AsyncTask.execute runs on the default serial executor, so register, unregister and
            // refresh tasks run one at a time, in the order they were started.
            new RegistrationTask( account, "register" ).execute();

        }
    }

    public void refresh()
    {
        Boolean isConnected = ViewModels.getConnectionState().getObservable().getValue();

        if ( isConnected  )
        {
            new RefreshTask().execute();
        }
    }

    public void unregister(String accountId)
    {
        Boolean isConnected = ViewModels.getConnectionState().getObservable().getValue();

        if ( isConnected )
        {
            new RegistrationTask( accountId, "unregister" ).execute();
        }
    }

    private void registerAccount(AccountModel account)
    {
        try
        {
            AccountRecord ar = ServiceLocator2.getDatabase().findPushRegistration( account.getAccountId() );

            // The account is sent to the server only when no registration record exists for it, so
            // a repeated register call does nothing.
            if ( ar == null )
            {
                AccessToken token = ServiceLocator2.getCloudService().getAccessToken( account.getAccountId() );
                if ( token == null )
                {
                    Log2.errorWithThrowable( TAG, new Exception( "Access token null" ) );
                }
                else
                {
                    registerWithToken(token.getSubdomain(), token.getDomain(), token);
                }
            }
        }
        catch ( IOException ioe )
        {
            Log2.errorWithThrowable( TAG, ioe );
        }

    }

    private void registerWithToken( String cpSubdomain, String cpDomain, AccessToken token ) throws IOException
    {
        // The client is built from the token's subdomain and domain, while the cpSubdomain and
        // cpDomain parameters are only what gets saved in the record.
        RegistrationApi registrationService = createApiClient( token.getSubdomain(), token.getDomain() ).createService( RegistrationApi.class );

        Registration registration = buildRegistration();
        Call<RegisteredUser> call = registrationService.registerDevice( token.getSubdomain(), "Bearer " + token.getAccessToken(), registration );
        // Blocks until the server answers. Any IOException reaches the caller, which logs it.
        Response<RegisteredUser> result = call.execute();


        // A failed or empty response saves nothing, so the next register call for this account
        // tries again.
        if ( (result != null) && (result.isSuccessful()) && (result.body() != null) )
        {
            Log2.debug( TAG, "Push notification registration successful!" );
            RegisteredUser regUser = result.body();

            // The saved user and account ids come from the server's reply, and the Firebase token
            // is read again at save time.
            ServiceLocator2.getDatabase().savePushRegistration(
                    regUser.getUserId(),
                    regUser.getAccountId(),
                    cpSubdomain, cpDomain, FirebaseInstanceId.getInstance().getToken() );

        }
    }

    private void unregisterAccount(String accountId)
    {
        try
        {
            AccountRecord ar = ServiceLocator2.getDatabase().findPushRegistration( accountId );

            // A missing record means there is nothing to send, so the miss is only logged.
            if ( ar == null )
            {
                Log2.errorWithThrowable( TAG, new Exception( "Registration not found in DB to unregister from push notifications" ) );
                return;
            }

            unregisterRecord( ar );
        }
        catch ( IOException ioe )
        {
            Log2.errorWithThrowable( TAG, ioe );
        }
    }

    private void unregisterRecord( AccountRecord ar ) throws IOException
    {
        // Uses the subdomain and domain saved at registration, so the request reaches the same
        // host that registered the device.
        RegistrationApi registrationService = createApiClient( ar.subdomain, ar.domain ).createService( RegistrationApi.class );

        RegisteredUser rgU = new RegisteredUser();
        rgU.setUserId(ar.userId);
        rgU.setAccountId(ar.accountId);
        rgU.setOdataType("RegisteredUser");

        // The registration to delete is identified by the device's current Firebase token plus the
        // saved user and account ids.
        Response<Void> result = registrationService.deleteRegistration(FirebaseInstanceId.getInstance().getToken(), rgU).execute();

        // The record is deleted only when the server reports success, so a failed call leaves it
        // in place for a later refresh.
        if ( ( result != null ) && ( result.isSuccessful() ) )
        {
            Log2.debug( TAG, "Unregistration successful" );
            ServiceLocator2.getDatabase().deletePushRegistration( ar.userId );
        }
    }


    /**
     * Each saved registration is deleted on the server and then created again, which sends the
     * current Firebase token and app version.
     */
    private void reregisterAll()
    {
        try
        {
            List<AccountRecord> tokens;
            tokens = ServiceLocator2.getDatabase().getPushRegistrations();

            if ( (tokens == null) || (tokens.size() == 0) )
            {
                Log2.debug( TAG, "No push notification registrations to update" );
            }
            else
            {
                for ( AccountRecord ar : tokens )
                {
                    AccessToken accessToken = ServiceLocator2.getCloudService().getAccessToken(ar.userId );
                    
                    if ( accessToken == null )
                    {
                        Log2.errorWithThrowable( TAG, new Exception( "Access token null, cannot register for push notifications" ) );
                        // The record is kept as it is and the loop moves on to the next one.
                        continue;
                    }
                    
                    // An IOException from any record ends the loop, so the remaining records wait
                    // for the next refresh. Re-registration runs even when the deletion response
                    // was not successful.
                    unregisterRecord( ar );
                    registerWithToken(ar.subdomain, ar.domain, accessToken);
                }
            }
        }
        catch ( IOException ioe )
        {
            Log2.errorWithThrowable( TAG, ioe );
        }
    }


    /**
     * The action string selects the work: "register" needs the AccountModel, "unregister" needs
     * only the id, and any other value is logged and ignored.
     */
    private class RegistrationTask extends AsyncTask<Void, Void, Void>
    {
        private final AccountModel account;
        private final String accountId;
        private final String action;

        public RegistrationTask( AccountModel account, String action )
        {
            this.account = account;
            // The id is read when the task is created, on the caller's thread, rather than inside
            // doInBackground.
            this.accountId = account.getAccountId();
            this.action = action;
        }

        public RegistrationTask( String accountId, String action )
        {
            // The unregister path never reads account, so null is allowed here.
            this.account = null;
            this.accountId = accountId;
            this.action = action;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            switch (action)
            {
                case "register":
                    registerAccount( account );
                    break;

                case "unregister":
                    unregisterAccount( accountId );
                    break;

                default:
                    Log2.debug( TAG, "Unknown action" );
                    break;
            }
            return null;
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, Void>
    {

        public RefreshTask()
        {

        }

        @Override
        protected Void doInBackground(Void... params)
        {
            reregisterAll();
            return null;
        }
    }


    /**
     * The API version is fixed, and the application version is empty when the package info cannot
     * be read.
     */
    private Registration buildRegistration()
    {
        Registration registration = new Registration();

        registration.setPackageId( context.getPackageName() );
        registration.setApIVersion( "1.0" );
        registration.setApplicationVersion( getAppVersion() );
        registration.setPlatform( Registration.PlatformEnum.ANDROID );
        registration.setToken( FirebaseInstanceId.getInstance().getToken() );
        registration.setOdataType( "Registration" );

        return registration;
    }

    /**
     * The base URL is https, then the subdomain, a dot and the domain, followed by the
     * /service/pushnotifications/ path. Any domain that contains the substring "testdomain" uses
     * the fixed test host instead.
     */
    private NotificationApiClient createApiClient( String cpSubdomain, String cpDomain )
    {
        // Dates are parsed and written with milliseconds and a numeric zone offset.
        final Gson gson = new GsonBuilder()
                .setDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSZ" )
                .create();

        String targetRoot;
        targetRoot = String.format( "https://%s.%s/service/pushnotifications/",cpSubdomain, cpDomain );

        // Test environments use a fixed push notification host
        if ( cpDomain.contains( "testdomain" ) )
        {
            targetRoot = "http://push-notifications.testdomain.example/service/pushnotifications/";
        }

        Log2.debug( TAG, "Registering PN Service with "  + targetRoot );

        // Retrofit tries converters in the order they were added, so the scalars converter handles
        // plain string and primitive bodies before Gson handles JSON.
        Retrofit.Builder retrofitBuilder  = new Retrofit.Builder()
                .baseUrl(targetRoot)
                .addConverterFactory( ScalarsConverterFactory.create() )
                .addConverterFactory( GsonConverterFactory.create( gson ) );

        notificationClient = new NotificationApiClient();
        notificationClient.setRetrofit( retrofitBuilder );
        return notificationClient;
    }

    private String getAppVersion()
    {
        try
        {
            // Flag 0 asks for the basic package info, which is enough for versionName.
            return context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName;
        }
        catch ( Exception ex )
        {
            // Any failure is logged and "" is returned, so registration continues with an empty
            // version.
            Log2.errorWithThrowable( TAG, ex );
        }
        return "";
    }

    private static final String TAG = PushNotificationRegistration.class.getSimpleName();

}
