package com.honeywell.raesystems.proraeguardianviewer;

import static com.honeywell.raesystems.proraeguardianviewer.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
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

    static RAELogin loginAt(int port, String username, String password) {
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

    static Intent mainStartedBy(RAELogin login) throws InterruptedException {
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

    @Test
    public void loginPostsEncodedCredentialsWhenTheServerRefusesGet() throws Exception {
        try (StandInServer postServer = new StandInServer("post")) {
            RAELogin login = loginAt(postServer.port, "operator", "field2024");
            mainStartedBy(login);
            assertEquals("POST", login.getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE).getString("METHOD", ""));
        }
    }

    @Test
    public void loginChecksInputAndReportsRefusedAndUnreachableServers() throws Exception {
        RAELogin login = loginAt(server.port, "", "admin123");
        TextView failure = login.findViewById(R.id.loginFailure);
        assertEquals("Please enter username", failure.getText().toString());

        login = loginAt(server.port, "admin", "wrong");
        RAELogin refused = login;
        waitFor(() -> ((TextView) refused.findViewById(R.id.loginFailure)).getText().toString().equals("Invalid username or password"));
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        int closedPort;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        loginAt(closedPort, "admin", "admin123");
        assertEquals("Incompatible host or port.", noticeText());
    }

    @Test
    public void returnVisitLogsInWithTheStoredLogin() throws Exception {
        mainStartedBy(loginAt(server.port, "admin", "admin123"));
        RAELogin again = Robolectric.buildActivity(RAELogin.class).setup().get();
        mainStartedBy(again);
    }

    @Test
    public void forgotPasswordAsksTheServerToReset() throws Exception {
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        forgot.findViewById(R.id.verifyHost).performClick();
        Dialog host = ShadowDialog.getLatestDialog();
        ((EditText) host.findViewById(R.id.e_first_prghost)).setText("127.0.0.1");
        ((EditText) host.findViewById(R.id.e_port)).setText(String.valueOf(server.port));
        host.findViewById(R.id.b_savehost).performClick();

        forgot.findViewById(R.id.submit_btn).performClick();
        assertEquals("Username should not be empty", ((TextView) forgot.findViewById(R.id.loginFailure)).getText().toString());

        ((EditText) forgot.findViewById(R.id.username)).setText("admin");
        forgot.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> "Reset link to change password has been sent to your email address.".equals(latestNotice()));

        ((EditText) forgot.findViewById(R.id.username)).setText("nobody");
        forgot.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> "Invalid username".equals(latestNotice()));
    }

    @Test
    public void theScreenStaysFreeWhileTheServerChecksTheCredentials() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean asked = new AtomicBoolean();
        AtomicBoolean releasedInTime = new AtomicBoolean();
        try (ScriptedServer slow = new ScriptedServer(request -> {
            if (request.contains("username=")) {
                asked.set(true);
                try {
                    releasedInTime.set(release.await(5, TimeUnit.SECONDS));
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return "HTTP/1.1 200 OK\r\nContent-Length: 4\r\nConnection: close\r\n\r\nPass";
            }
            return request.equals("TLS") ? null : "HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
        })) {
            RAELogin login = loginAt(slow.port, "admin", "admin123");
            waitFor(asked::get);
            release.countDown();
            mainStartedBy(login);
            assertTrue(releasedInTime.get());
        }
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void forgotPasswordTriesHttpsOnceAfterAProtocolError() throws Exception {
        // Plain HTTP that redirects to itself without end, and a fatal TLS alert where the handshake
        // is expected; the JDK's TLS reports that alert as a protocol error (Robolectric's Conscrypt
        // as a handshake error).
        String redirect = "HTTP/1.1 302 Found\r\nLocation: /resetpassword\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
        String unexpected = "\u0015\u0003\u0003\u0000\u0002\u0002\n";
        try (ScriptedServer looping = new ScriptedServer(request -> request.equals("TLS") ? unexpected : redirect)) {
            RuntimeEnvironment.getApplication().getSharedPreferences("PRG", Context.MODE_PRIVATE).edit()
                    .putString("forgot_host", "127.0.0.1").putString("forgot_port", String.valueOf(looping.port)).commit();
            ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
            ((EditText) forgot.findViewById(R.id.username)).setText("admin");
            forgot.findViewById(R.id.submit_btn).performClick();
            waitFor(() -> "Incompatible host or port.".equals(latestNotice()));
        }
    }

    private static String latestNotice() {
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.please_enter);
        return notice == null ? null : notice.getText().toString();
    }

    @Test
    public void helpOverlayAndHostHelpOpen() {
        RAELogin login = Robolectric.buildActivity(RAELogin.class).setup().get();
        Dialog host = ShadowDialog.getLatestDialog();
        host.findViewById(R.id.prg_help).performClick();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.help_content);
        assertEquals(true, content.getText().toString().contains("Port"));

        long now = SystemClock.uptimeMillis();
        login.findViewById(R.id.black_help).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.ok).performClick();
        assertEquals(false, help.isShowing());
    }

    @Test
    public void loginWithoutNetworkSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        RAELogin login = loginAt(server.port, "admin", "admin123");
        assertEquals("No Internet Connection!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.exit)).getText().toString());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
