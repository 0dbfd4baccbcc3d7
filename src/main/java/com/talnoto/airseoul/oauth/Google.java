/*
 * Signs in with Google and reports the account as a profile map. The constructor builds a sign-in
 * client that also asks for the email and registers a result launcher. login remembers the
 * listener and launches the sign-in screen. signInResult reads the returned intent and answers
 * that listener with either the profile or a status text. Because registration happens in the
 * constructor, the object has to exist before the activity starts.
 */
package com.talnoto.airseoul.oauth;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;

public class Google extends OAuth {
    private final GoogleSignInClient client;
    private final ActivityResultLauncher<Intent> signInLauncher;
    /**
     * Replaced on each login, so if a second login starts before the first result arrives, only
     * the newer listener is answered.
     */
    private OnResultListener listener;

    /**
     * Must be made while the activity is being created, as it registers for the sign-in result.
     */
    public Google(AppCompatActivity activity) {
        super(activity);

        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        client = GoogleSignIn.getClient(activity, options);
        // Results come back to signInResult on the activity, not to a callback passed to launch.
        signInLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::signInResult);
    }

    @Override
    public void login(OnResultListener listener) {
        this.listener = listener;
        signInLauncher.launch(client.getSignInIntent());
    }

    private void signInResult(ActivityResult result) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, so the success
            // line below runs only with a real account.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(result.getData()).getResult(ApiException.class);
            listener.succeeded(profile(account.getId(), account.getEmail(), account.getDisplayName()));

        } catch (ApiException exception) {
            // The status code becomes readable text; for example, code 12501 gives "Sign in action
            // cancelled".
            listener.failed(GoogleSignInStatusCodes.getStatusCodeString(exception.getStatusCode()));
        }
    }
}
