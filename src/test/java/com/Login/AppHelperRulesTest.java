/*
 * Signs in three ways in a row on one login screen: a Cognito password, then Google, then
 * Facebook. After each, it compares what AppHelper reports with what that sign-in produced.
 * StandInServer is started and reset before the test and stopped after it, so its request log
 * holds only this test's calls. The screens are driven through SignInScreensTest's static helpers.
 */
package com.Login;

import static com.Login.SignInScreensTest.account;
import static com.Login.SignInScreensTest.assertZones;
import static com.Login.SignInScreensTest.facebookSignIn;
import static com.Login.SignInScreensTest.googleSignIn;
import static com.Login.SignInScreensTest.jwt;
import static com.Login.SignInScreensTest.login;
import static com.Login.SignInScreensTest.tap;
import static com.Login.SignInScreensTest.type;
import static com.Login.SignInScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.Dortetec.R;
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession;
import com.amplifyframework.core.Amplify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * What AppHelper holds after each kind of sign-in, as RestApiClient and CloudModeAPI use it: the provider (its
 * lowercased name is the idp the servers are told) and the token, which they send as "Bearer <token>" for Cognito
 * and as it is for Google and Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHelperRulesTest {
    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.reset();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void eachProviderLeavesItsOwnTokenAndUser() {
        account("una", "pw");
        LoginActivity login = login();
        type(login, "una", "pw");
        tap(login, R.string.login_log_in);
        assertZones(login);
        // Amplify's own session gives the reference values. A one-element array lets the callback
        // hand its result out of the lambda, and waitFor idles until the result arrives.
        AWSCognitoAuthSession[] session = new AWSCognitoAuthSession[1];
        Amplify.Auth.fetchAuthSession(s -> session[0] = (AWSCognitoAuthSession) s, e -> { });
        waitFor(() -> session[0] != null);
        assertEquals(AppHelper.SignInIdentityProvider.Cognito, AppHelper.getIdentityProvider());
        assertNotNull(AppHelper.getAccessTokenString());
        // For Cognito, AppHelper's token is the user pool's access token and its sub is the
        // session's user sub.
        assertEquals(session[0].getUserPoolTokens().getValue().getAccessToken(), AppHelper.getAccessTokenString());
        assertEquals(session[0].getUserSub().getValue(), AppHelper.getCognitoSub());
        assertEquals("una", AppHelper.getPool().getCurrentUser().getUserId());

        String google = jwt("g-sub", "gus@example.com");
        googleSignIn(login, "7", "gus@example.com", google);
        // The sub arrives after the sign-in returns, once auth-api has answered, so the test waits
        // for it instead of asserting at once.
        waitFor(() -> "g-sub".equals(AppHelper.getCognitoSub()));
        assertEquals(AppHelper.SignInIdentityProvider.Google, AppHelper.getIdentityProvider());
        assertEquals(google, AppHelper.getAccessTokenString());
        assertEquals("gus@example.com", AppHelper.getPool().getCurrentUser().getUserId());

        String facebook = jwt("f-sub", "fei@example.com");
        facebookSignIn(login, "8", facebook);
        waitFor(() -> "f-sub".equals(AppHelper.getCognitoSub()));
        assertEquals(AppHelper.SignInIdentityProvider.Facebook, AppHelper.getIdentityProvider());
        assertEquals(facebook, AppHelper.getAccessTokenString());
        // The Facebook sign-in passes only the id "8" and the token, so the email read here comes
        // from the token's claims.
        assertEquals("fei@example.com", AppHelper.getCurrUser());

        // The social tokens went to auth-api as they are, under the provider's lowercased name.
        assertEquals(2, StandInServer.requests().size());
        // Exactly two requests: the Cognito sign-in sent nothing to StandInServer. Google came
        // first at index 0 and Facebook second.
        assertEquals("/" + AppHelper.SignInIdentityProvider.Google.toString().toLowerCase(), StandInServer.requests().get(0).path());
        assertEquals(google, StandInServer.requests().get(0).header("Authorization"));
        assertEquals("/" + AppHelper.SignInIdentityProvider.Facebook.toString().toLowerCase(), StandInServer.requests().get(1).path());
        assertEquals(facebook, StandInServer.requests().get(1).header("Authorization"));
    }
}
