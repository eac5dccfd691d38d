package com.honeywell.raesystems.proraeguardianviewer;

import static com.honeywell.raesystems.proraeguardianviewer.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    private static RAELogin loginAt(int port, String username, String password) {
        RAELogin login = Robolectric.buildActivity(RAELogin.class).setup().get();
        Dialog host = ShadowDialog.getLatestDialog();
        ((EditText) host.findViewById(R.id.e_first_prghost)).setText("127.0.0.1");
        ((EditText) host.findViewById(R.id.e_port)).setText(String.valueOf(port));
        host.findViewById(R.id.b_savehost).performClick();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    private static Intent mainStartedBy(RAELogin login) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(RAEMain.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static String noticeText() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.please_enter) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.please_enter)).getText().toString();
    }

    @Test
    public void loginFallsBackToHttpAndStoresTheLogin() throws Exception {
        RAELogin login = loginAt(server.port, "admin", "admin123");
        assertEquals("http", mainStartedBy(login).getStringExtra("protocol"));
        List<FetchRecord> stored = new DataBaseHelper(login).getAllContents();
        assertEquals(1, stored.size());
        assertEquals("127.0.0.1", stored.get(0).getHost());
        assertEquals("admin", stored.get(0).getUsername());
        assertEquals(String.valueOf(server.port), stored.get(0).getPort());
        assertEquals("0", stored.get(0).getLogout());
    }
}
