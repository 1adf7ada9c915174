/*
 * Base screen for the app's activities: on creation it asks TestToolbox whether the launching
 * intent requests tests and, if so, runs MasterTest with the application context.
 */
package com.peldano;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.privotec.MasterTest;
import com.privotec.TestToolbox;

public class BaseActivity extends FragmentActivity {
    public static final String TAG = "BaseActivity";


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        if( TestToolbox.ShouldTestsBeRun( getIntent() ) ) {
            MasterTest.Test( getApplicationContext() );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
