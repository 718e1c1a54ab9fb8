/*
 * Loads the saved user into Utils, then picks the next screen by whether a user id was stored.
 */
package com.quarovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quarovan.login.LoginActivity;

/**
 * Routes a saved user to MainActivity and anyone else to LoginActivity.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.getUserDetail(this);
        // A stored id that is the empty string is treated the same as no saved user.
        if (TextUtils.isEmpty(Utils.userId)) {
            startActivity(new Intent(SplashScreen.this, LoginActivity.class));
        } else {
            startActivity(new Intent(SplashScreen.this, MainActivity.class));
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
