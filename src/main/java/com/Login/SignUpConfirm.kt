/*
 * Confirms a pending sign-up. onCreate reads the user name from the extra, shows it, and binds the
 * button to confirm, which sends the typed code through Amplify Auth. Both Amplify callbacks
 * switch back to the UI thread. Success returns RESULT_OK with the name, and an error shows the
 * text from AppHelper.formatException.
 */
package com.Login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.Dortetec.R
import com.amplifyframework.core.Amplify

/**
 * Confirms the sign-up of the user in extra "name" with the code sent to them, then hands the name back to
 * RegisterUser.
 */
class SignUpConfirm : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_confirm)

        // A missing extra becomes an empty name, and that empty name is still what confirmSignUp
        // receives.
        val name = intent.getStringExtra("name") ?: ""
        findViewById<TextView>(R.id.textViewConfirmInfo).text = getString(R.string.sign_up_confirm_info, name)
        findViewById<View>(R.id.buttonConfirmSignUp).setOnClickListener { confirm(name) }
    }

    private fun confirm(name: String) {
        val code = findViewById<EditText>(R.id.editTextConfirmCode).text.toString()
        val message = findViewById<TextView>(R.id.textViewConfirmMessage)
        // An empty code is caught here, before any call to Amplify.
        if (code.isEmpty()) {
            message.setText(R.string.sign_up_confirm_code_empty)
            return
        }
        // Amplify may answer off the UI thread.
        Amplify.Auth.confirmSignUp(name, code,
                { result ->
                    runOnUiThread {
                        // If the result is not complete, the screen stays open and shows no
                        // message.
                        if (result.isSignUpComplete) {
                            setResult(RESULT_OK, Intent().putExtra("name", name))
                            finish()
                        }
                    }
                },
                { error -> runOnUiThread { message.text = AppHelper.formatException(error) } })
    }
}
