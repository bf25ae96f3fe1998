package com.Login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.Dortetec.R

/**
 * Takes the reset code sent for the user in extra "name" ("destination" and "deliveryMed" tell where and how it
 * went) and a new password, and hands both back to LoginActivity, which confirms the reset.
 */
class ForgotPasswordActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        findViewById<TextView>(R.id.textViewForgotPasswordInfo).text = getString(R.string.forgot_password_code_sent,
                intent.getStringExtra("destination") ?: "", intent.getSerializableExtra("deliveryMed") ?: "",
                intent.getStringExtra("name") ?: "")
        findViewById<View>(R.id.buttonForgotPasswordSet).setOnClickListener { setNewPassword() }
    }

    private fun setNewPassword() {
        val code = findViewById<EditText>(R.id.editTextForgotPasswordCode).text.toString()
        val newPass = findViewById<EditText>(R.id.editTextForgotPasswordNewPass).text.toString()
        val message = findViewById<TextView>(R.id.textViewForgotPasswordMessage)
        when {
            code.isEmpty() -> message.setText(R.string.forgot_password_code_empty)
            newPass.isEmpty() -> message.setText(R.string.forgot_password_pass_empty)
            else -> {
                setResult(RESULT_OK, Intent().putExtra("newPass", newPass).putExtra("code", code)
                        .putExtra("name", intent.getStringExtra("name")))
                finish()
            }
        }
    }
}
