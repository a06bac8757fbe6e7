// Stand-in for com.pelvaro.sfpn.registration.RegistrationApi, the Retrofit interface of the push-notification
// service's client library (outside this app, not served by any registry). The service's real paths and
// headers are not known here; these calls register and delete a device registration under "Registrations"
// relative to the client's base URL.
package com.pelvaro.sfpn.registration;

import com.pelvaro.sfpn.model.RegisteredUser;
import com.pelvaro.sfpn.model.Registration;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RegistrationApi {

    @POST("Registrations")
    Call<RegisteredUser> registerDevice(@Query("subdomain") String subdomain, @Header("Authorization") String authorization,
                                        @Body Registration registration);

    @HTTP(method = "DELETE", path = "Registrations({token})", hasBody = true)
    Call<Void> deleteRegistration(@Path("token") String token, @Body RegisteredUser registeredUser);
}
