/*
 * Signs in with the entered email and password through `SignInService` and stores the returned
 * account and its token in `UserSession`. It then opens the home screen with a true extra, keyed
 * by this class's name, that marks the arrival from sign-in.
 */
package com.zalmefen.connect.credentials;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.zalmefen.connect.common.UserSession;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.services.SignInService;
import com.zalmefen.vodentertainer.R;

import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity {

    private EditText etEmail;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }

    private void signIn() {
        // The email is trimmed, but the password is kept exactly as typed.
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();
        // Both fields are checked before the return, so every empty field shows its error at the
        // same time.
        if (email.isEmpty()) {
            etEmail.setError(getString(R.string.field_required));
        }
        if (password.isEmpty()) {
            etPassword.setError(getString(R.string.field_required));
        }
        if (email.isEmpty() || password.isEmpty()) {
            return;
        }
        try {
            JSONObject account = SignInService.signIn(email, password);
            // The token is taken out of the account object, so the saved user holds no token and
            // the token is kept under its own key.
            String token = (String) account.remove("token");
            UserSession.saveUser(this, account, token);
            Intent intent = new Intent(this, HomeFragmentActivity.class);
            intent.putExtra(ActivityLogin.class.getName(), true);
            startActivity(intent);
            // `finish` takes the login screen off the back stack, so pressing back from home does
            // not return here.
            finish();
        } catch (Exception e) {
            // Any failure in the call or in saving leaves the user on this screen with no message
            // shown.
            e.printStackTrace();
        }
    }
}
