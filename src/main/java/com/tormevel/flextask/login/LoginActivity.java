/*
 * Shows a login form and checks that the username and password are not blank. It then passes them
 * to util_Login, started with execute(), which reports back through loginResult via
 * Interface_LoginComplete. A ViewFlipper shows child 1 for the form and child 0 while a login is
 * pending. An intent extra forceLogout set to true makes the activity finish.
 */
package com.tormevel.flextask.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.StartPage;
import com.tormevel.utilities.Interface_LoginComplete;
import com.tormevel.utilities.util_Login;

import java.util.Locale;

public class LoginActivity extends Activity implements Interface_LoginComplete {

    public static final String TAG = LoginActivity.class
            .getSimpleName();

    EditText mUsername, mPassword;
    Button mLoginButton;
    ViewFlipper flipper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean logout = extras.getBoolean("forceLogout", false);
            // finish() does not end onCreate, so the layout and the listener below are still set
            // up before the activity is torn down.
            if(logout){
                finish();
            }
        }

        flipper = (ViewFlipper) findViewById(R.id.flipper);
        // Start on the form; child 0 is kept for the time a login request is running.
        flipper.setDisplayedChild(1);

        mUsername = (EditText) findViewById(R.id.customer_id);
        mPassword = (EditText) findViewById(R.id.customer_passcode);
        mLoginButton = (Button) findViewById(R.id.customer_setup_button);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String _username, _password;
                // Both checks trim first, so a field of only spaces counts as empty. The username
                // is checked first, so at most one toast shows and focus goes to the first empty
                // field.
                if (mUsername.getText().toString().trim().length() == 0) {
                    Toast.makeText(getApplication(),
                            "Username cannot be empty", Toast.LENGTH_SHORT)
                            .show();
                    mUsername.requestFocus();
                }
                else if (mPassword.getText().toString().trim().length() == 0) {
                    Toast.makeText(getApplication(),
                            "Password cannot be empty", Toast.LENGTH_SHORT)
                            .show();
                    mPassword.requestFocus();
                } else {
                    // The username is trimmed and lowercased with the default locale, so " Bob "
                    // becomes "bob". The password is passed exactly as typed, spaces included.
                    _username = mUsername.getText().toString().trim().toLowerCase(Locale.getDefault());
                    _password = mPassword.getText().toString();
                    if (_username.length() > 0 && _password != null) {
                        // Switch away from the form before the request starts, so the button
                        // cannot be pressed again while it runs.
                        flipper.setDisplayedChild(0);
                        util_Login login = new util_Login(LoginActivity.this, _username, _password);
                        login.execute();
                    }
                }
            }
        });

	}

    /**
     * The form is always shown again, so after a failure the user can retry. On success StartPage
     * opens and this activity finishes, so Back does not return to the login screen.
     */
    @Override public void loginResult(Boolean success){
        Log.i("LOG", "in");
        flipper.setDisplayedChild(1);
        if(success){
            Intent _newPage = new Intent(this, StartPage.class);
            startActivity(_newPage);
            finish();
        }
    }


}
