/*
 * Declares an activity that adds nothing to AppCompatActivity's own behaviour.
 */
package com.quarovan.profile;

import android.support.v7.app.AppCompatActivity;

public class ProfileActivity extends AppCompatActivity {
}
