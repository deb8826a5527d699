package com.oblalix.freevpnmaster.SplashExit.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.oblalix.freevpnmaster.R;

/**
 * Thank-you screen: thanks the user, then closes the whole app after a short delay.
 */
public class S_ThankyouActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_thankyou);
        // Runs on the main looper after 2000 ms. The screen stays up until then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closes this activity and every activity below it that shares its task affinity,
                // not just this screen.
                finishAffinity();
            }
        }, 2000);
    }
}
