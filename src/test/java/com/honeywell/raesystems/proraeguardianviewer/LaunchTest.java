/*
 * Checks the first launch. The launcher intent resolves to RAELogin, which opens a host dialog
 * with port 80 prefilled. The dialog's save button checks host and port before closing, and each
 * rejected save shows its message in the same hostFailure view.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchAsksForHostAndChecksIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest must declare RAELogin as the launcher activity, or this resolve gives
        // another name.
        assertEquals(RAELogin.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name);
        Robolectric.buildActivity(RAELogin.class, launcher).setup();
        // setup runs the full lifecycle, so the host dialog is already showing when the latest
        // dialog is fetched.
        Dialog host = ShadowDialog.getLatestDialog();
        assertTrue(host.isShowing());
        assertEquals("80", ((EditText) host.findViewById(R.id.e_port)).getText().toString());
        host.findViewById(R.id.b_savehost).performClick();
        TextView failure = host.findViewById(R.id.hostFailure);
        assertEquals(View.VISIBLE, failure.getVisibility());
        assertEquals("Please specify PRG Host.", failure.getText().toString());

        EditText hostName = host.findViewById(R.id.e_first_prghost);
        // A single leading space makes the host invalid rather than missing, so the message
        // changes from "specify" to "specify valid".
        hostName.setText(" 127.0.0.1");
        host.findViewById(R.id.b_savehost).performClick();
        assertEquals("Please specify valid PRG Host.", failure.getText().toString());
        hostName.setText("127.0.0.1");
        ((EditText) host.findViewById(R.id.e_port)).setText("8");
        host.findViewById(R.id.b_savehost).performClick();
        assertEquals("Please specify valid port number.", failure.getText().toString());
        ((EditText) host.findViewById(R.id.e_port)).setText("8080");
        host.findViewById(R.id.b_savehost).performClick();
        // Only a save that passes both checks dismisses the dialog.
        assertFalse(host.isShowing());
    }
}
