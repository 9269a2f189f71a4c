package com.zalmefen.connect.credentials;

import android.support.v7.app.AppCompatActivity;

/** Sign-up. The home screen only reads its class name, as the extra that marks a first launch. */
public class ActivityNewUser extends AppCompatActivity {
}
