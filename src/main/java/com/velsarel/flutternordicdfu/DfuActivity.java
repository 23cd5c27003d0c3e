/*
 * Screenless trampoline for the DFU notification: it starts the app's launch activity when needed
 * and always finishes itself.
 */
package com.velsarel.flutternordicdfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DfuActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened from a DFU notification: with no app screen behind it, bring up the app first.
        if (isTaskRoot()) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // Null when the package declares no launcher activity; then the activity only
            // finishes.
            if (intent != null) {
                startActivity(intent);
            }
        }
        finish();
    }
}
