package com.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Dortetec.R;
import com.Dortetec.Screens;
import com.Dortetec.SignInHandler;
import com.Dortetec.ZonesActivity;
import com.amazonaws.mobile.auth.core.IdentityProvider;
import com.amplifyframework.auth.AuthCategory;
import com.amplifyframework.auth.AuthUserAttributeKey;
import com.amplifyframework.auth.options.AuthSignUpOptions;
import com.amplifyframework.core.Amplify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Signing in, up and out, each run from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.reset();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        StandInServer.stop();
    }

    /** Empty fields send nothing, a wrong password shows "Sign in failed", the right one opens the zones. */
    @Test
    public void passwordSignIn() {
        account("ann", "secret1");
        LoginActivity login = login();
        tap(login, R.string.login_log_in);
        idle(3);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(started());

        type(login, "ann", "wrong");
        tap(login, R.string.login_log_in);
        waitFor(() -> shows(ShadowDialog.getLatestDialog(), "Sign in failed"));
        assertNull(started());

        type(login, "ann", "secret1");
        tap(login, R.string.login_log_in);
        assertZones(login);
    }

    /** Sign up (empty id and password messages), confirm the code, back on the login screen signed in. */
    @Test
    public void signUpConfirmAndBackSignedIn() {
        LoginActivity login = login();
        tap(login, R.string.login_sign_up);
        IntentForResult toRegister = request(login);
        assertEquals(1, toRegister.requestCode);
        Activity register = Screens.start(toRegister.intent);
        register.findViewById(R.id.signUp).performClick();
        assertTrue(text(register, R.id.textViewRegUserIdMessage).endsWith("cannot be empty"));
        ((EditText) register.findViewById(R.id.editTextRegUserId)).setText("bob");
        register.findViewById(R.id.signUp).performClick();
        assertTrue(text(register, R.id.textViewUserRegPasswordMessage).endsWith("cannot be empty"));
        ((EditText) register.findViewById(R.id.editTextRegUserPassword)).setText("pw123");
        ((EditText) register.findViewById(R.id.editTextRegEmail)).setText("bob@example.com");
        register.findViewById(R.id.signUp).performClick();

        IntentForResult toConfirm = request(register);
        Activity confirm = Screens.start(toConfirm.intent);
        ((EditText) confirm.findViewById(R.id.editTextConfirmCode)).setText(AuthCategory.lastCode);
        confirm.findViewById(R.id.buttonConfirmSignUp).performClick();
        waitFor(confirm::isFinishing);
        shadowOf(register).receiveResult(toConfirm.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertTrue(register.isFinishing());
        shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());

        assertEquals("bob", text(login, R.id.etUserEmail));
        assertZones(login);
    }

    /** Forgot password (empty name: dialog), the code and a new password, then signed in with it. */
    @Test
    public void forgotPasswordSetsNewPasswordAndSignsIn() {
        account("cid", "oldpass");
        LoginActivity login = login();
        tap(login, R.string.login_forgot_password);
        assertTrue(shows(ShadowDialog.getLatestDialog(), "Enter your username or email"));

        type(login, "cid", "");
        tap(login, R.string.login_forgot_password);
        IntentForResult toReset = request(login);
        assertEquals(3, toReset.requestCode);
        reset(login, toReset, "0" + AuthCategory.lastCode);
        waitFor(() -> shows(ShadowDialog.getLatestDialog(), "Something went wrong"));
        reset(login, toReset, AuthCategory.lastCode);

        assertZones(login);
        assertEquals("cid", AppHelper.getCurrUser());
    }

    /** Google's picker answers, the sub comes from auth-api, AppHelper holds Google, the zones open. */
    @Test
    public void googleSignIn() {
        LoginActivity login = login();
        googleSignIn(login, "4711", "gina@example.com", jwt("g-sub", "gina@example.com"));
        assertZones(login);
        assertEquals("GG_4711", AppHelper.getUserIdSocialNCognito());
        waitFor(() -> "g-sub".equals(AppHelper.getCognitoSub()));
        assertEquals(AppHelper.SignInIdentityProvider.Google, AppHelper.getIdentityProvider());

        // With auth-api out of reach the lookup fails without ending the app.
        StandInServer.stop();
        List<Throwable> crashes = crashes();
        googleSignIn(login, "4712", "gil@example.com", jwt("g-sub2", "gil@example.com"));
        waitFor(() -> !crashes.isEmpty() || ShadowLog.getLogsForTag("SSS AWSService").stream().anyMatch(l -> l.type == Log.ERROR));
        assertTrue(crashes.isEmpty());
    }

    /** Facebook's login answers, "FB_<id>" and provider Facebook, the sub from auth-api, the zones open. */
    @Test
    public void facebookSignIn() {
        LoginActivity login = login();
        facebookSignIn(login, "99", jwt("f-sub", "fay@example.com"));
        assertZones(login);
        assertEquals("FB_99", AppHelper.getUserIdSocialNCognito());
        waitFor(() -> "f-sub".equals(AppHelper.getCognitoSub()));
        assertEquals(AppHelper.SignInIdentityProvider.Facebook, AppHelper.getIdentityProvider());
    }

    /** "Sign up on the web" opens the hosted UI; its myapp:// redirect shows "Account Confirmed" once. */
    @Test
    public void hostedUiSignUpAndRedirect() {
        LoginActivity login = login();
        tap(login, R.string.login_sign_up_web);
        idle(3);
        Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://hosted-ui.example/"));
        assertEquals("myapp://callback/", page.getData().getQueryParameter("redirect_uri"));

        ActivityController<LoginActivity> redirect = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://callback/?code=abc"))).setup();
        redirect.pause().resume();
        idle(3);
        int confirmed = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (shows(d, "Account Confirmed")) confirmed++;
        assertEquals(1, confirmed);
    }

    /** With a user signed in, a new login screen moves on to the zones by itself. */
    @Test
    public void signedInUserSkipsLoginScreen() {
        account("dee", "pw");
        LoginActivity first = login();
        type(first, "dee", "pw");
        tap(first, R.string.login_log_in);
        assertZones(first);
        drain();
        assertZones(login());
    }

    /** Log out from the zones signs out of all three providers; the login screen then stays. */
    @Test
    public void logOutSignsOutOfAllProviders() {
        account("eve", "pw");
        LoginActivity login = login();
        googleSignIn(login, "1", "eve@example.com", "g-token");
        facebookSignIn(login, "2", "f-token");
        waitFor(() -> StandInServer.requests().size() == 2);
        type(login, "eve", "pw");
        tap(login, R.string.login_log_in);
        assertZones(login);
        drain();
        app().getSharedPreferences("terms", Activity.MODE_PRIVATE).edit().putBoolean("accepted", true).commit();

        Activity zones = Screens.start(new Intent(app(), ZonesActivity.class));
        drain();
        tap(zones, R.string.zones_log_out);
        idle(3);
        Intent back = started();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(zones.isFinishing());
        Screens.start(back);
        idle(40);
        drain(ZonesActivity.class);
        assertNull(AppHelper.getIdentityProvider());
        assertNull(AppHelper.getAccessTokenString());
    }

    /** SignInHandler.onSuccess, as the AWS sign-in UI calls it, greets the user and opens the zones. */
    @Test
    public void signInHandlerGreetsAndOpensZones() {
        LoginActivity login = login();
        drain();
        IdentityProvider provider = () -> "Google";
        new SignInHandler().onSuccess(login, provider);
        assertEquals("Signed in with Google", ShadowToast.getTextOfLatestToast());
        Intent next = started();
        assertEquals(ZonesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // ---- helpers shared with AppHelperRulesTest

    /** A confirmed account in the stand-in user pool, as left by an earlier sign-up. */
    static void account(String name, String password) {
        Amplify.configure(app());
        Amplify.Auth.signUp(name, password, AuthSignUpOptions.builder()
                .userAttribute(AuthUserAttributeKey.email(), name + "@example.com").build(), r -> {
            Amplify.Auth.confirmSignUp(name, AuthCategory.lastCode, c -> { }, e -> { throw new AssertionError(e); });
        }, e -> { throw new AssertionError(e); });
        idle(2);
    }

    /** The code and a new password entered on the reset screen, its result handed back to the login screen. */
    static void reset(LoginActivity login, IntentForResult toReset, String code) {
        Activity reset = Screens.start(toReset.intent);
        ((EditText) reset.findViewById(R.id.editTextForgotPasswordCode)).setText(code);
        ((EditText) reset.findViewById(R.id.editTextForgotPasswordNewPass)).setText("newpass");
        reset.findViewById(R.id.buttonForgotPasswordSet).performClick();
        shadowOf(login).receiveResult(toReset.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
    }

    /** Exceptions no thread caught (Android ends the app on one), from now until tearDown. */
    static List<Throwable> crashes() {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        return crashes;
    }

    static LoginActivity login() {
        LoginActivity login = (LoginActivity) Screens.start(new Intent(app(), LoginActivity.class));
        idle(2);
        return login;
    }

    static void type(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.etUserEmail)).setText(name);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
    }

    static void googleSignIn(LoginActivity login, String id, String email, String idToken) {
        login.findViewById(R.id.googleButton).performClick();
        IntentForResult picker = request(login);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", picker.intent.getAction());
        assertEquals(9002, picker.requestCode);
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", id).putExtra("email", email).putExtra("idToken", idToken));
    }

    static void facebookSignIn(LoginActivity login, String userId, String token) {
        login.findViewById(R.id.facebookButton).performClick();
        IntentForResult dialog = request(login);
        assertEquals("com.facebook.LOGIN", dialog.intent.getAction());
        shadowOf(login).receiveResult(dialog.intent, Activity.RESULT_OK,
                new Intent().putExtra("token", token).putExtra("userId", userId));
    }

    /** The login screen has asked for the zones (after any answer still due). */
    static void assertZones(Activity login) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started()) != null);
        assertEquals(ZonesActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** A token the stand-in auth-api reads the user's sub and email from. */
    static String jwt(String sub, String email) {
        String claims = "{\"sub\":\"" + sub + "\",\"email\":\"" + email + "\"}";
        return "h." + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes()) + ".s";
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Empties the app-wide queue of started screens; fails if one of them is the given screen. */
    static void drain(Class<?>... never) {
        for (Intent i = started(); i != null; i = started()) {
            for (Class<?> c : never) {
                assertFalse(c.getSimpleName() + " started", i.getComponent() != null
                        && c.getName().equals(i.getComponent().getClassName()));
            }
        }
    }

    /** The screen {@code from} asked a result of; its start is taken off the app-wide queue. */
    static IntentForResult request(Activity from) {
        IntentForResult[] next = new IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        drain();
        return next[0];
    }

    static void tap(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(activity.getString(textId), found.isEmpty());
        found.get(0).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shows(Dialog dialog, String text) {
        if (dialog == null || !dialog.isShowing()) return false;
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    static void idle(int times) {
        for (int i = 0; i < times; i++) Screens.idle(100);
    }

    /** Idles the main looper until {@code done} holds (checked once per round; it may take what it finds). */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean()) return;
            Screens.idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
