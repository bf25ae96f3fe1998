/*
 * Registers a new user through Amplify Auth from a sign-up screen with username, password, email
 * and phone fields. Each field has a text watcher that shows its hint as a label while it holds
 * text and clears its error message on any edit. Tapping sign up checks that the username and
 * password are not empty, shows a wait dialog and calls signUp, attaching only the email as a user
 * attribute. A result that is complete or has code delivery details opens SignUpConfirm with
 * request code 10. A RESULT_OK from that screen ends this activity, returning the name and
 * password as result extras.
 */
package com.Login

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.Dortetec.R
import com.amplifyframework.auth.AuthUserAttributeKey
import com.amplifyframework.auth.options.AuthSignUpOptions
import com.amplifyframework.auth.result.AuthSignUpResult
import com.amplifyframework.core.Amplify

class RegisterUser : AppCompatActivity() {

    /**
     * Alert built by showDialogMessage, kept in a field so its OK handler can dismiss it.
     */
    private var userDialog: AlertDialog? = null
    /**
     * Progress dialog from showWaitDialog, replaced on each call and dismissed by closeWaitDialog.
     */
    private var waitDialog: ProgressDialog? = null
    /**
     * Username read at the last sign-up tap, reused for the confirm intent and for exit from the
     * alert.
     */
    private var usernameInput: String? = null

    /**
     * Password read at the last sign-up tap. onActivityResult takes the name from the returned
     * intent but the password from here.
     */
    private var userPasswd: String? = null

    private val TAG = "SignUp"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_user)

        // Keeps the screen in portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val extras = intent.extras
        if (extras != null) {
            val value = extras.getString("TODO")
            if (value == "exit") {
                onBackPressed()
            }
        }

        val registerToolBar = findViewById<Toolbar>(R.id.toolbar_Register)
        // Blanked so the visible title comes only from the separate signUp_toolbar_title TextView
        // set below.
        registerToolBar.title = ""
        setSupportActionBar(registerToolBar)
        // The !! relies on setSupportActionBar having just installed this toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        val toolbarTitle = findViewById<TextView>(R.id.signUp_toolbar_title)
        toolbarTitle.text = "Sign up"

        // The toolbar's up arrow acts the same as the back button.
        registerToolBar.setNavigationOnClickListener {
            onBackPressed()
        }

        init()
    }

    private fun init() {
        // Add tracker for user name
        val userId = findViewById<EditText>(R.id.editTextRegUserId)
        // While the field is empty, beforeTextChanged sees "" on the first keystroke, so the label
        // gets the hint and the border goes back from the error style. Deleting the last character
        // makes afterTextChanged see "" and blank the label again.
        userId.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (s.isEmpty()) {
                    val label = findViewById<TextView>(R.id.textViewRegUserIdLabel)
                    label.text = findViewById<EditText>(R.id.editTextRegUserId).hint
                    findViewById<EditText>(R.id.editTextRegUserId).background = getDrawable(R.drawable.text_border_selector)
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any edit removes the error text left by a failed validation or sign-up.
                val message = findViewById<TextView>(R.id.textViewRegUserIdMessage)
                message.text = ""
            }

            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    val label = findViewById<TextView>(R.id.textViewRegUserIdLabel)
                    label.text = ""
                }
            }
        })

        // Add tracker for password
        val userPassword = findViewById<EditText>(R.id.editTextRegUserPassword)
        // Same label, border and message handling as the username watcher, for the password field.
        userPassword.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (s.isEmpty()) {
                    val label = findViewById<TextView>(R.id.textViewRegUserPasswordLabel)
                    label.text = findViewById<EditText>(R.id.editTextRegUserPassword).hint
                    findViewById<EditText>(R.id.editTextRegUserPassword).background = getDrawable(R.drawable.text_border_selector)
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val message = findViewById<TextView>(R.id.textViewUserRegPasswordMessage)
                message.text = ""
            }

            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    val label = findViewById<TextView>(R.id.textViewRegUserPasswordLabel)
                    label.text = ""
                }
            }
        })

        // Add tracker for email
        val userEmail = findViewById<EditText>(R.id.editTextRegEmail)
        // Same label, border and message handling, for the email field.
        userEmail.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (s.isEmpty()) {
                    val label = findViewById<TextView>(R.id.textViewRegEmailLabel)
                    label.text = findViewById<EditText>(R.id.editTextRegEmail).hint
                    findViewById<EditText>(R.id.editTextRegEmail).background = getDrawable(R.drawable.text_border_selector)
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val message = findViewById<TextView>(R.id.textViewRegEmailMessage)
                message.text = ""
            }

            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    val label = findViewById<TextView>(R.id.textViewRegEmailLabel)
                    label.text = ""
                }
            }
        })

        // Add tracker for phone
        val userPhone = findViewById<EditText>(R.id.editTextRegPhone)
        // Same handling for the phone field, except the label adds format guidance to the hint.
        userPhone.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (s.isEmpty()) {
                    val label = findViewById<TextView>(R.id.textViewRegPhoneLabel)
                    label.text = findViewById<EditText>(R.id.editTextRegPhone).hint.toString() + " with country code and no seperators"
                    findViewById<EditText>(R.id.editTextRegPhone).background = getDrawable(R.drawable.text_border_selector)
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val message = findViewById<TextView>(R.id.textViewRegPhoneMessage)
                message.text = ""
            }

            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    val label = findViewById<TextView>(R.id.textViewRegPhoneLabel)
                    label.text = ""
                }
            }
        })

        val signUp : View = findViewById<View>(R.id.signUp)
        // Values are read at tap time, so edits after a failed attempt are picked up by the next
        // tap.
        signUp.setOnClickListener {

            // Validate input, then call the actual service
            usernameInput = findViewById<EditText>(R.id.editTextRegUserId).text.toString()
            // An empty username shows an error under the field, switches to the error border and
            // returns without calling the service. The username is checked first, so with both
            // fields empty only its error shows.
            if (usernameInput!!.isEmpty()) {
                findViewById<TextView>(R.id.textViewRegUserIdMessage).text = findViewById<EditText>(R.id.editTextRegUserId).hint.toString() + " cannot be empty"
                findViewById<EditText>(R.id.editTextRegUserId).background = getDrawable(R.drawable.text_border_error)
                return@setOnClickListener
            }

            userPasswd = findViewById<EditText>(R.id.editTextRegUserPassword).text.toString()
            // Same check for the password, reached only once the username is non-empty.
            if (userPasswd!!.isEmpty()) {
                findViewById<TextView>(R.id.textViewUserRegPasswordMessage).text = findViewById<EditText>(R.id.editTextRegUserPassword).hint.toString() + " cannot be empty"
                findViewById<EditText>(R.id.editTextRegUserPassword).background = getDrawable(R.drawable.text_border_error)
                return@setOnClickListener
            }

            Log.e(TAG,"init: username = $usernameInput")

            // Shown before the async call and closed in either callback branch that moves on or
            // reports failure.
            showWaitDialog("Signing up...")
            // Arguments: the username and password checked above, plus the email field's current
            // text as the email attribute. The email is not checked for emptiness, and the phone
            // field's value is not passed.
            Amplify.Auth.signUp(usernameInput!!, userPasswd!!,
                AuthSignUpOptions.builder()
                    .userAttribute(AuthUserAttributeKey.email(), findViewById<EditText>(R.id.editTextRegEmail).text.toString())
                    .build(),
                { result: AuthSignUpResult ->
                    Log.i(TAG, "Result: $result")
                    // A completed sign-up, or one still waiting for the code that was sent, moves
                    // on to the confirmation screen. Any other result is only logged.
                    if (result.isSignUpComplete || result.nextStep.codeDeliveryDetails != null) {
                        closeWaitDialog()
                        Log.d(TAG, "delivered to ${result.nextStep.codeDeliveryDetails?.destination}")
                        // The name lets the confirm screen know which account to verify, and
                        // "source" marks the request as coming from sign-up.
                        val confirmIntent = Intent(this, SignUpConfirm::class.java).also{
                            it.putExtra("source","signup")
                            it.putExtra("name",usernameInput)
                        }
                        // Request code 10 is the one onActivityResult matches.
                        startActivityForResult(confirmIntent, 10)
                    } else {
                        Log.e(TAG,"Amplify sign up is not complete")
                    }
                },
                { error ->
                    Log.e(TAG, "Sign up failed", error)
                    // Views and dialogs are touched inside runOnUiThread.
                    runOnUiThread {
                        closeWaitDialog()
                        findViewById<TextView>(R.id.textViewRegUserIdMessage).text = "Sign up failed"
                        // The text from AppHelper.formatException goes into the alert, and
                        // exit=false means OK only dismisses it.
                        val errorMessage: String = AppHelper.formatException(error)
                        // Display alert
                        showDialogMessage("Sign up failed", errorMessage, false)
                    }
                }
            )
        }
    }

    //Registration confirmed
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for request 10 ends this screen. Any other result leaves the form open
        // for another try.
        if (requestCode == 10) {
            // The name comes from the returned intent, or null when it lacks "name". The !!
            // expects the confirm screen to always set a result intent.
            if (resultCode == RESULT_OK) {
                // Return user name and password to the caller
                exit(if (data!!.hasExtra("name")) {data.getStringExtra("name")} else {null}, userPasswd)
            }
        }
    }

    // Show message dialog
    private fun showDialogMessage(title: String, body: String, exit: Boolean) {
        val builder = AlertDialog.Builder(this)
        // With exit=true, the OK button finishes the activity with the stored username. The catch
        // repeats the exit, so a failing dismiss (for example a null userDialog) does not block
        // it.
        builder.setTitle(title).setMessage(body).setNeutralButton("OK") { _, _ ->
            try {
                userDialog!!.dismiss()
                if (exit) {
                    exit(usernameInput)
                }
            } catch (e: Exception) {
                if (exit) {
                    exit(usernameInput)
                }
            }
        }
        // Stored before showing so the OK handler can reach it.
        userDialog = builder.create()
        userDialog!!.show()
    }

    private fun showWaitDialog(message: String) {
        // Closes any earlier dialog first, so at most one is tracked.
        closeWaitDialog()
        waitDialog = ProgressDialog(this)
        waitDialog!!.setTitle(message)
        waitDialog!!.show()
    }

    private fun closeWaitDialog() {
        // The catch absorbs the NullPointerException when no dialog has been shown yet.
        try {
            waitDialog!!.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * Null arguments become empty strings, so the caller always receives both the "name" and
     * "password" extras.
     */
    private fun exit(uname: String? = null, password: String? = null) {
        val intent = Intent()
        // Pass result
        intent.putExtra("name", uname ?: "")
        intent.putExtra("password", password ?: "")
        // RESULT_OK is set before finish so the caller receives it along with this intent.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
