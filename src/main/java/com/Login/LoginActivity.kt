/*
 * Runs the login screen. A user can sign in with a Cognito username and password through Amplify,
 * with Google sign-in, with the Facebook login button, or through the AWSMobileClient hosted web
 * UI. The Cognito, Google and Facebook paths end in launchUser, which opens ZonesActivity.
 * onCreate builds the Google client and registers the Facebook callback. onStart shows a loading
 * overlay and asks fetchAuthStatusFromAllProviders to check for an existing session, with this
 * activity as the callback, so onAuthenticatedAfterFetch can launch the user. Child screens are
 * started for a result with request codes 1 (registration), 3 (password reset) and RC_GET_TOKEN
 * (Google), and onActivityResult routes each code. The two dialog fields are shared by every path:
 * showWaitDialog replaces any earlier spinner, and showDialogMessage closes the spinner before it
 * shows a message.
 */
package com.Login

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.Dortetec.Device.Blind.DialogHandler
import com.Dortetec.R
import com.Dortetec.ZonesActivity
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.HostedUIOptions
import com.amazonaws.mobile.client.SignInUIOptions
import com.amazonaws.mobile.client.UserStateDetails
import com.amplifyframework.auth.result.step.AuthResetPasswordStep
import com.amplifyframework.core.Action
import com.amplifyframework.core.Amplify
import com.amplifyframework.core.Consumer
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import java.io.Serializable
import java.util.Arrays

class LoginActivity : Activity(), View.OnClickListener, AuthenticationCallBackInterface {
    /**
     * Facebook results reach the login button's callback only if onActivityResult forwards them to
     * this same instance, which setUpFacebookButton registers.
     */
    var callbackManager = CallbackManager.Factory.create()
    private var userDialog: AlertDialog? = null
    /**
     * Stays null until the first showWaitDialog call. closeWaitDialog swallows the null case, so
     * it can be called at any time.
     */
    private var waitDialog: ProgressDialog? = null
    val TAG = "SSSS LoginActivity"

    /**
     * Set in onCreate. onClick and refreshGoogleIdToken dereference it with !!, so both rely on
     * onCreate having run.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        //Cognito specific
        // Initialize the SDK
        AppHelper.init(getApplicationContext())

        // Validate your server client ID in strings.xml
        validateServerClientID()

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build()

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        // Only this id is wired here. onClick also matches googleButton and facebookButton if a
        // listener routes them to it.
        findViewById<View>(R.id.sign_in_google_button).setOnClickListener(this)


        //Facebook Profile single login button
        FacebookSdk.sdkInitialize(applicationContext)
        val loginButton = findViewById<LoginButton>(R.id.login_button)

        // Asks Facebook for the email permission in addition to the default profile.
        loginButton.setReadPermissions(Arrays.asList("email"))

        setUpFacebookButton()
    }

    override fun onStart() {
        super.onStart()

        // The no-argument Handler binds to the calling thread's looper, which here is the main
        // thread, so the delayed runnable may touch views.
        var handler= Handler()

        // The overlay is hidden after a fixed 3000 ms, whether or not the auth check below has
        // finished by then.
        findViewById<RelativeLayout>(R.id.loadingScreen).visibility=View.VISIBLE
        handler.postDelayed(Runnable {
            findViewById<RelativeLayout>(R.id.loadingScreen).visibility=View.GONE
        }, 3000)

        // Passes this activity both as the context and as the AuthenticationCallBackInterface that
        // receives the result.
        fetchAuthStatusFromAllProviders(this,this)
    }

    /**
     * Pressing back moves the task to the background and then ends the whole process, instead of
     * going back to an earlier screen.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
        Process.killProcess(Process.myPid())
        System.exit(1)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // This runs before the null check, so the Facebook callback manager sees every result,
        // including ones with no data.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // With no data there are no extras to read, so each branch below can assume data is
        // present.
        if (data == null) {
            return
        }
        // Code 1 comes from signUpNewUser. The !! on each extra throws if RegisterUser leaves out
        // "name" or "password". For example, name "ann" with an empty password fills the email
        // field, clears the password field and focuses it, and does not sign in.
        if (requestCode == 1) {
            //main sign in
            Log.d(TAG, "onActivityResult: name =" + data.getStringExtra("name"))
            if (resultCode == RESULT_OK) {
                val username: String = data.getStringExtra("name")!!
                if (!username.isEmpty()) {
                    findViewById<EditText>(R.id.etUserEmail).setText(username)
                    findViewById<EditText>(R.id.etPassword).setText("")
                    findViewById<EditText>(R.id.etPassword).requestFocus()
                }
                val password = data.getStringExtra("password")!!
                if (!password.isEmpty()) {
                    findViewById<EditText>(R.id.etPassword).setText(password)
                }
                if (!username.isEmpty() && !password.isEmpty()) {
                    signInCognito(username, password)
                }
            }
        } else if (requestCode == 3) { //forgot password code
            // Code 3 comes from forgotPassword. Nothing happens unless newPass and code are both
            // present and non-empty.
            if (resultCode == RESULT_OK) {
                val newPass = data.getStringExtra("newPass")
                val code = data.getStringExtra("code")
                val userName = data.getStringExtra("name")
                if (newPass != null && code != null) {
                    if (!newPass.isEmpty()
                            && !code.isEmpty()) {
                        showWaitDialog("Setting new password...")
                        Amplify.Auth.confirmResetPassword(
                                newPass,
                                code,
                                Action { Log.i(TAG, "New password confirmed")
                                    // After the new password is accepted, signs in straight away
                                    // with it, so the user doesn't have to type it again. Amplify
                                    // callbacks do not run on the UI thread, which the dialogs need.
                                    runOnUiThread { signInCognito(userName!!, newPass) }},
                                Consumer{Log.e(TAG, it.toString())
                                    runOnUiThread {
                                        showDialogMessage("Something went wrong", it.message.toString())
                                    }
                                }
                        )
                    }
                }

            }
        } else if (requestCode == RC_GET_TOKEN) {
            // Turns the Google sign-in result intent into a task and handles it the same way as a
            // silent sign-in.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private fun setUpFacebookButton() {

        val loginButton = findViewById<LoginButton>(R.id.login_button)

        // On success the Facebook user id is stored with an "FB_" prefix (id 12345 becomes
        // "FB_12345"). Facebook is recorded as the provider, and the access token is passed on
        // together with the lower-cased string form of the provider.
        loginButton.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                Log.d(TAG, "onSuccess: ")
                Log.d(TAG, "onSuccess: accessToken received")
                Log.d(TAG, "onSuccess: accessToken exp=" + loginResult.accessToken.expires)
                Log.d(TAG, "onSuccess: id=" + loginResult.accessToken.userId)
                AppHelper.setUserIdSocialNCognito("FB_" + loginResult.accessToken.userId)
                AppHelper.setIdentityProvider(AppHelper.SignInIdentityProvider.Facebook)
                retrieveCognitoSubAfterSocialSignIn(loginResult.accessToken.token, AppHelper.SignInIdentityProvider.Facebook.toString().toLowerCase())

                // Starts the next screen as soon as retrieveCognitoSubAfterSocialSignIn returns.
                launchUser()


            }

            // A cancel or an error is only logged, and the user stays on the login screen.
            override fun onCancel() {
                Log.d(TAG, "onCancel: ")
            }

            override fun onError(exception: FacebookException) {
                Log.d(TAG, "onError: ")
            }
        })
    }

    private fun clearInput() {
        val etName: EditText = findViewById(R.id.etUserEmail)
        etName.setText("")
        etName.requestFocus()
        val etPass: EditText = findViewById(R.id.etPassword)
        etPass.setText("")
    }

    /**
     * Closes the previous spinner first, so the field never loses track of one that is still
     * showing.
     */
    private fun showWaitDialog(message: String) {
        closeWaitDialog()
        waitDialog = ProgressDialog(this)
        waitDialog!!.setTitle(message)
        waitDialog!!.show()
    }

    /**
     * Closing the wait dialog here is how every failure path ends the spinner. userDialog is
     * replaced on each call, so OK dismisses whichever dialog was created last.
     */
    private fun showDialogMessage(title: String, body: String) {
        closeWaitDialog()
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(title)
                .setMessage(body).setNeutralButton("OK") { dialogInterface, i ->
                    try {
                        userDialog!!.dismiss()
                    } catch (e: Exception) {
                    }
                }
        userDialog = builder.create()
        userDialog!!.show()
    }

    /**
     * Any exception is swallowed, including the NullPointerException thrown when no wait dialog
     * was ever shown.
     */
    private fun closeWaitDialog() {
        try {
            waitDialog!!.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * Reads both text fields and passes them on. If either field is empty, signInCognito does
     * nothing and shows no message.
     */
    fun logIn(view: View?) { //cognito login
        Log.d(TAG, "logIn: Cognito Login button on click")
        signInCognito(findViewById<EditText>(R.id.etUserEmail).text.toString(), findViewById<EditText>(R.id.etPassword).text.toString())
    }

    fun signUpNewUser(v: View) {
        val signUpIntent = Intent(this, RegisterUser::class.java)
        // Request code 1 ties the registration result to the first branch of onActivityResult.
        startActivityForResult(signUpIntent, 1)
    }

    fun signUpWebView(view: View?) {
        Log.d(TAG, "signUpWebView: button pressed")
        // Initializes AWSMobileClient on each press and then shows the hosted sign-in with the
        // openid and email scopes. The results of both callbacks are only logged. Incoming intents
        // with the "myapp" scheme are handed to handleAuthResponse in onResume.
        AWSMobileClient.getInstance().initialize(getApplicationContext(), object : Callback<UserStateDetails> {
            override fun onResult(userStateDetails: UserStateDetails) {
                Log.i("INIT", "initialize onResult: " + userStateDetails.getUserState())
                val hostedUIOptions: HostedUIOptions = HostedUIOptions.builder()
                        .scopes("openid", "email")
                        .build()
                val signInUIOptions: SignInUIOptions = SignInUIOptions.builder()
                        .hostedUIOptions(hostedUIOptions)
                        .build()
                AWSMobileClient.getInstance().showSignIn(this@LoginActivity, signInUIOptions, object : Callback<UserStateDetails> {
                    override fun onResult(details: UserStateDetails) {
                        Log.d(TAG, "onResult: " + details.getUserState())
                    }

                    override fun onError(e: Exception) {
                        Log.e(TAG, "hostedUI onError: ", e)
                    }
                })
            }

            override fun onError(e: Exception) {
                Log.e("INIT", "Initialization error.", e)
            }
        })
    }

    fun forgotPassword(view: View?) {
        // Needs a username first. The empty-string check shows a message and returns before any
        // request is sent.
        if (findViewById<EditText>(R.id.etUserEmail).text.toString().isEmpty()) {
            showDialogMessage("Enter your username or email", "")
            return
        }
        showWaitDialog("Sending verification code")

        Amplify.Auth.resetPassword(
                findViewById<EditText>(R.id.etUserEmail).text.toString(),
                Consumer {
                    Log.i("AuthQuickstart", it.toString())
                    // Only the confirm-with-code step opens the reset screen. Any other next step
                    // is just logged.
                    if(it.nextStep.resetPasswordStep==AuthResetPasswordStep.CONFIRM_RESET_PASSWORD_WITH_CODE)
                    {
                        val intent = Intent(this,ForgotPasswordActivity::class.java)
                        intent.putExtra("name", findViewById<EditText>(R.id.etUserEmail).text.toString())
                        intent.putExtra("destination",it.nextStep.codeDeliveryDetails?.destination)
                        // The cast picks the Serializable overload of putExtra. The value is null
                        // when no delivery details come back.
                        intent.putExtra("deliveryMed",it.nextStep.codeDeliveryDetails?.deliveryMedium as Serializable?)
                        // Request code 3 routes the new password and the code back to
                        // onActivityResult.
                        startActivityForResult(intent, 3)
                    }
                },
                Consumer{
                    runOnUiThread {
                                showDialogMessage("Something went wrong", it.message.toString())
                            }
                    Log.e("AuthQuickstart", it.toString()) }
        )
    }

    fun emptySpaceOnClick(view: View?) {
        println("SSS login empty space clicked.")
    }

    override fun onResume() {
        super.onResume()
        val intent = intent
        // Reacts only to a deep link with the "myapp" scheme. The confirmation dialog tells the
        // user to log in again with the same method they signed up with.
        if (intent.data != null && "myapp" == intent.data!!.scheme) {
            AWSMobileClient.getInstance().handleAuthResponse(intent)
            Log.d(TAG, "handleAuthResponse: data>" + intent.data)
            DialogHandler.displayConfirmation(this, "Account Confirmed", "Please login to proceed.\n\nNote:If you signed up with Google, click Continue with Google. Same applies to Facebook and username based sign in.")
            // Clearing the data stops the confirmation from being shown again the next time the
            // activity resumes with this intent.
            intent.data = null
        } else {
            Log.d(TAG, "onResume: no scheme based intent received")
        }
    }

    private fun launchUser() {
        Log.e(TAG, "lanuchUser: Authenticated! Ready to proceed.")
        // Starts ZonesActivity on top of this activity. The login screen is not finished.
        val intent = Intent(this, ZonesActivity::class.java)
        startActivity(intent)
    }

    private fun signInCognito(username: String, password: String) {
        Log.d(TAG, "signInCognito: username=" + username)
        // An empty username or password skips the request, and no dialog appears.
        if (!username.isEmpty() && !password.isEmpty()) {
            Amplify.Auth.signIn(
                    username,
                    password,
                    Consumer {
                        Log.i(TAG, if(it.isSignInComplete()) "Cognito Sign in succeeded" else "Sign in not complete")
                        if(it.isSignInComplete()) {
                            // Runs on the Amplify callback thread. Only the not-complete and
                            // failure paths switch to the UI thread.
                            fetchCongitoAuthStatus(this)
                        } else {
                            Log.d(TAG, "signInCognito: sign in is not complete")
                            runOnUiThread {
                                showDialogMessage("Sign in failed", "Sign in is not complete")
                            }
                        }
                    },
                    Consumer{
                        Log.e(TAG, it.toString())
                        runOnUiThread {
                            showDialogMessage("Sign in failed", it.message.toString())
                        }
                    })


            // Shown after the request is issued. The failure and not-complete paths close it
            // through showDialogMessage.
            showWaitDialog("Signing in...")
        }
    }

    private fun refreshGoogleIdToken() {
        // Tries to sign in without showing UI and sends the result through the same handler as the
        // interactive sign-in.
        mGoogleSignInClient!!.silentSignIn()
                .addOnCompleteListener(this,
                        OnCompleteListener<GoogleSignInAccount> { task -> handleSignInResult(task) })
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when the sign-in failed. On success,
            // fetchGoogleAuthStatus runs, and the account value itself is not used.
            val account = completedTask.getResult(ApiException::class.java)
            fetchGoogleAuthStatus(this)
        } catch (e: ApiException) { // The ApiException status code indicates the detailed failure reason.
            // Failure is only logged, and the user stays on the login screen.
            Log.w(TAG, "handleSignInResult:error", e)
        }
    }

    private fun validateServerClientID() {
        val serverClientId = getString(R.string.server_client_id)
        val suffix = ".apps.googleusercontent.com"
        // The trim removes leading and trailing characters up to a space, so
        // "abc.apps.googleusercontent.com " passes. A bad ID only causes a warning, and setup
        // continues.
        if (!serverClientId.trim { it <= ' ' }.endsWith(suffix)) {
            val message = ("Invalid server client ID in "
                    + "strings.xml, must end with "
                    + suffix)
            Log.w(TAG, message)
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.googleButton, R.id.sign_in_google_button -> {
                val signInIntent = mGoogleSignInClient!!.signInIntent
                startActivityForResult(signInIntent, RC_GET_TOKEN)
            }
            R.id.facebookButton -> {
                val loginButton = findViewById<LoginButton>(R.id.login_button)
                // Clicking the Facebook LoginButton in code lets the custom button reuse the
                // callback registered in setUpFacebookButton.
                loginButton.performClick()
            }
            else -> Log.e(TAG, "Wrong onclick listener")
        }
    }

    companion object {
        /**
         * Different from request codes 1 and 3, so onActivityResult can tell the Google result
         * apart.
         */
        private const val RC_GET_TOKEN = 9002
    }

    /**
     * Called back through AuthenticationCallBackInterface once an auth status fetch finds the user
     * signed in, and then opens the next screen.
     */
    override fun onAuthenticatedAfterFetch() {
        super.onAuthenticatedAfterFetch()
        launchUser()
    }
}
