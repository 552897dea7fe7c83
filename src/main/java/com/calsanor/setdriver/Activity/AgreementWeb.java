package com.calsanor.setdriver.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.activity.AnActivity;
import com.calsanor.setdriver.managers.SettingManager;

/**
 * The user agreement. It is shown before anything else until the user accepts it; accepting
 * restarts the launcher, which then goes on as usual. Back (declining) closes the app.
 */
public class AgreementWeb extends AnActivity {
    /**
     * Preference key; once it is true, startIfNeed lets the launcher go on without showing this
     * screen.
     */
    private static final String ACCEPTED = "agreement_accepted";
    private static final String AGAIN = "again";

    /**
     * Starts this screen when the agreement has not been accepted yet, or always when again is
     * true (to read it once more). Returns true when it was started, and the caller should close.
     */
    public static boolean startIfNeed(Activity activity, boolean again) {
        // With again set, the screen opens even after the agreement was accepted.
        if (!again && SettingManager.get(ACCEPTED, false))
            return false;
        Intent intent = new Intent(activity, AgreementWeb.class);
        intent.putExtra(AGAIN, again);
        activity.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.a_agreement);

        WebView web = findViewById(R.id.web);
        // The agreement comes from a string resource, so it shows without a network connection.
        web.loadDataWithBaseURL(null, getString(R.string.agreement_html), "text/html", "utf-8", null);

        findViewById(R.id.buttonAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before anything is started, so SplashScreen's startIfNeed call returns
                // false and the launcher goes on.
                SettingManager.set(ACCEPTED, true);
                // Read again from inside the app: just go back there.
                if (!getIntent().getBooleanExtra(AGAIN, false))
                    startActivity(new Intent(AgreementWeb.this, SplashScreen.class));
                finish();
            }
        });
    }

    @Override
    public boolean shouldValidate() {
        // Shown before any car profile exists, so there is nothing to check.
        return false;
    }
}
