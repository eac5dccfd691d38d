/*
 * Drives RAEMain under Robolectric after a real login against a StandInServer. It checks the order
 * in which the web views load their pages, the icon bar, and the alarm dialog with its sorting,
 * sound and snooze. It also covers the clock-driven background check, logout, exit, the licence
 * and instruction screens, the no-network path and the certificate prompt. Each test logs in first
 * through LoginTest's helpers, so the login row and the intent RAELogin built exist. A test that
 * needs other answers points the stored login at its own local HttpServer. Timed behaviour is
 * checked by advancing the main looper's clock, not by sleeping.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import static com.honeywell.raesystems.proraeguardianviewer.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TableRow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Started once for the class and closed after the last test, so every test's login reaches the
     * same port.
     */
    private static StandInServer server;
    /**
     * Set again before each test. It is the intent RAELogin started, so it carries the extras
     * RAELogin put on it, such as protocol.
     */
    private Intent mainIntent;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** Logs in against the stand-in as the app does, and keeps the intent that opens RAEMain. */
    @Before
    public void logIn() throws Exception {
        // A device's codecs would read the alarm sound; Robolectric needs to be told about it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // mainStartedBy waits until RAELogin has started RAEMain, so the login row is stored
        // before any test builds the main screen.
        mainIntent = LoginTest.mainStartedBy(LoginTest.loginAt(server.port, "admin", "admin123"));
    }

    /**
     * The first URL may not be set yet when setup returns, so this polls until w_rae1 has loaded
     * one.
     */
    private RAEMain openMain() throws InterruptedException {
        RAEMain main = Robolectric.buildActivity(RAEMain.class, mainIntent).setup().get();
        waitFor(() -> shadowOf(main.w_rae1).getLastLoadedUrl() != null);
        return main;
    }

    /** What a loaded page does in the app: the page sets the organisation cookie, then the client's onPageFinished runs. */
    private static void finishPage(WebView view, String organisation) {
        // The cookie is set before onPageFinished is called, so the client finds it already in
        // place, as it would on a device.
        String url = shadowOf(view).getLastLoadedUrl();
        CookieManager.getInstance().setCookie(url, "orgNameApp=" + organisation);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    /**
     * Each call takes one started intent off the shadow's queue. A second call returns the next
     * one or null, which tests use to show that nothing else was started.
     */
    private static Intent nextStarted(RAEMain main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void pagesLoadInTurnWithTheSettingsAndIconsSwitchThem() throws Exception {
        RAEMain main = openMain();
        // base already ends in a slash, and later pages add another, so their expected URLs
        // contain a double slash.
        String base = "http://127.0.0.1:" + server.port + "/";
        assertEquals(base + "dashboard/gmap.html?username=admin&uniqueid=&name=", shadowOf(main.w_rae1).getLastLoadedUrl());
        // Because the first URL is an .html page, the page type stored under WEBVIEWURL is html.
        assertEquals("html", main.getSharedPreferences("WEBURL", Context.MODE_PRIVATE).getString("WEBVIEWURL", ""));

        // Pages load one after another: finishing w_rae1 starts the grid page in w_rae4, and the
        // site map in w_rae2 is checked only after w_rae4 has finished twice.
        finishPage(main.w_rae1, "NorthPlant");
        assertTrue(shadowOf(main.w_rae4).getLastLoadedUrl().startsWith(base + "/dashboard/grid.html?username=admin"));
        finishPage(main.w_rae4, "NorthPlant");
        finishPage(main.w_rae4, "NorthPlant");
        assertEquals(base + "/dashboard/smap.html?uniqueid=&username=admin", shadowOf(main.w_rae2).getLastLoadedUrl());

        // The icons switch the child shown in drop_container: grid shows child 3, site map child
        // 1, map child 0.
        main.findViewById(R.id.i_grid).performClick();
        assertEquals(3, main.drop_container.getDisplayedChild());
        main.findViewById(R.id.i_sitemap).performClick();
        assertEquals(1, main.drop_container.getDisplayedChild());
        main.findViewById(R.id.i_map).performClick();
        assertEquals(0, main.drop_container.getDisplayedChild());

        // The device-info icon only reveals the bar of three icons. Each of those reloads w_rae3
        // with the same query string, and pressing the first one again loads its page anew.
        main.findViewById(R.id.i_dinfo).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ThreeLayouts).getVisibility());
        String params = "?username=admin&uniqueid=&name=";
        main.findViewById(R.id.ThreeIcon1).performClick();
        assertEquals(base + "/dashboard/dinfo.html" + params, shadowOf(main.w_rae3).getLastLoadedUrl());
        main.findViewById(R.id.ThreeIcon2).performClick();
        assertEquals(base + "/dashboard/graph.html" + params, shadowOf(main.w_rae3).getLastLoadedUrl());
        main.findViewById(R.id.ThreeIcon3).performClick();
        assertEquals(base + "/dashboard/detail.html" + params, shadowOf(main.w_rae3).getLastLoadedUrl());
        main.findViewById(R.id.ThreeIcon1).performClick();
        assertEquals(base + "/dashboard/dinfo.html" + params, shadowOf(main.w_rae3).getLastLoadedUrl());
    }

    /** Makes the stored login's server one that answers every request with 200 and this body. */
    private static HttpServer storedServerAnswering(String body) throws Exception {
        // Port 0 on the loopback address lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The length sent is the byte count of the UTF-8 body, so sendResponseHeaders gives a
            // fixed Content-Length.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        DataBaseHelper login = new DataBaseHelper(RuntimeEnvironment.getApplication());
        // updateValues rewrites every login row, so a RAEMain built after this talks to this
        // server instead of the class server. The caller must stop the server.
        login.updateValues("0", "127.0.0.1", "admin", "admin123", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    @Test
    public void aServerThatServesJspPagesGetsThemPosted() throws Exception {
        // Every request is answered with a plain 200, so RAEMain settles on the jsp page type and
        // w_rae1 records no loaded URL.
        HttpServer jspServer = storedServerAnswering("ok");
        try {
            RAEMain main = Robolectric.buildActivity(RAEMain.class, mainIntent).setup().get();
            waitFor(() -> "jsp".equals(main.Pagetype));
            assertNull(shadowOf(main.w_rae1).getLastLoadedUrl());
        } finally {
            // Stopped in finally so a failing assertion does not leave the port bound for later
            // tests.
            jspServer.stop(0);
        }
    }

    @Test
    public void alarmIconListsAlarmsSortsThemAndPlaysTheSound() throws Exception {
        RAEMain main = openMain();
        main.findViewById(R.id.i_alarm).performClick();
        // Row 0 is the header, so four children means three alarms.
        waitFor(() -> main.dialogNew.isShowing() && main.table_layout.getChildCount() == 4);
        assertTrue(main.mp.isPlaying());
        TableRow first = (TableRow) main.table_layout.getChildAt(1);
        assertEquals("High Alarm", ((TextView) first.getChildAt(4)).getText().toString());
        assertEquals("M01-100231", ((TextView) first.getChildAt(5)).getText().toString());
        assertTrue(main.inst_image_data != null);

        // Each header toggles its order. The first fault click puts Gas Over Range first and Low
        // Battery last, and the second click reverses them. The serial column likewise goes
        // ascending, then descending.
        main.t_fault.performClick();
        assertEquals("Gas Over Range", cell(main, 1, 2));
        assertEquals("Low Battery", cell(main, 3, 2));
        main.t_fault.performClick();
        assertEquals("Low Battery", cell(main, 1, 2));
        main.t_sn.performClick();
        assertEquals("M01-100231", cell(main, 1, 3));
        main.t_sn.performClick();
        assertEquals("M03-300052", cell(main, 1, 3));
        // The status and instrument sorts are checked only by where particular serials land.
        main.t_status.performClick();
        assertEquals("M02-200417", cell(main, 3, 3));
        main.t_inst.performClick();
        assertEquals("M01-100231", cell(main, 1, 3));
        assertEquals("M02-200417", cell(main, 3, 3));

        // The disable icon flips the stored alarm setting between "0" and "1" and stops or
        // restarts the sound to match.
        main.i_alarm_disable.performClick();
        assertEquals("0", storedAlarm(main));
        assertFalse(main.mp.isPlaying());
        main.i_alarm_disable.performClick();
        assertEquals("1", storedAlarm(main));
        assertTrue(main.mp.isPlaying());

        // Closing the dialog also stops the sound, even though the alarm setting was left at "1".
        main.close_button.performClick();
        assertFalse(main.dialogNew.isShowing());
        assertFalse(main.mp.isPlaying());
    }

    @Test
    public void alarmsWithoutADeviceTypeSortToo() throws Exception {
        // Rows are split on '?' and cells on '|'. These rows carry only four cells, and sorting by
        // serial still puts M04-400001 first and Low Battery in the second row.
        HttpServer rows = storedServerAnswering("b.png|yellow.png|Low Battery|M05-500002?a.png|red.png|High Alarm|M04-400001");
        try {
            RAEMain main = Robolectric.buildActivity(RAEMain.class, mainIntent).setup().get();
            main.findViewById(R.id.i_alarm).performClick();
            // Three children here: the header plus two alarms.
            waitFor(() -> main.dialogNew.isShowing() && main.table_layout.getChildCount() == 3);
            main.t_sn.performClick();
            assertEquals("M04-400001", cell(main, 1, 3));
            assertEquals("Low Battery", cell(main, 2, 2));
        } finally {
            rows.stop(0);
        }
    }

    /**
     * Row 0 is the header, so row 1 is the first alarm. Column indexes count the views inside the
     * TableRow.
     */
    private static String cell(RAEMain main, int row, int column) {
        return ((TextView) ((TableRow) main.table_layout.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    /**
     * Reads the setting from the database through a new handler, so the result shows what was
     * actually written.
     */
    private static String storedAlarm(RAEMain main) {
        return new DatabaseHandler(main).getAllSettings().get(0).getAlarm();
    }

    @Test
    public void silencingTheAlarmBringsItBackLater() throws Exception {
        // As on a device, the spinner tells its listener of a new selection when it is laid out.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            RAEMain main = openMain();
            finishPage(main.w_rae1, "NorthPlant");
            waitFor(() -> main.dialogNew.isShowing());
            assertTrue(main.mp.isPlaying());

            // Choosing item 1 of remind hides the dialog and stops the sound. Idling the looper
            // lets the selection callback run first.
            main.remind.setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(main.dialogNew.isShowing());
            assertFalse(main.mp.isPlaying());
            // After 59 s the dialog is still hidden, and 2 s more bring it back, so this snooze
            // choice ends between 59 and 61 seconds after selection.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
            assertFalse(main.dialogNew.isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(main.dialogNew.isShowing());
            assertTrue(main.mp.isPlaying());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void backgroundCheckMarksTheDrawerAfterTwentySecondsAndThenEveryTen() throws Exception {
        RAEMain main = openMain();
        // The drawer handle starts unmarked. After 20 s on the clock it carries an
        // AnimationDrawable. The test then resets it to a plain colour to see the mark return 10 s
        // later.
        assertFalse(main.slideHandleButton.getBackground() instanceof AnimationDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(main.slideHandleButton.getBackground() instanceof AnimationDrawable);
        main.slideHandleButton.setBackgroundResource(R.color.drawer_clr);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(main.slideHandleButton.getBackground() instanceof AnimationDrawable);

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the next ten-second check leaves the handle unmarked. Restoring
        // the saved NetworkInfo brings the mark back on the following check.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(main.slideHandleButton.getBackground() instanceof AnimationDrawable);
        shadowOf(cm).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(main.slideHandleButton.getBackground() instanceof AnimationDrawable);
    }

    @Test
    public void noAlarmingInstrumentsIsSaid() throws Exception {
        RAEMain main = openMain();
        // With SouthPlant as the organisation, the alarm icon gives a toast instead of opening the
        // dialog.
        finishPage(main.w_rae1, "SouthPlant");
        main.findViewById(R.id.i_alarm).performClick();
        waitFor(() -> "No Alarming Instruments found!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.dialogNew.isShowing());
    }

    @Test
    public void logoutClearsDataAndReturnsToLoginKeepingTheHost() throws Exception {
        RAEMain main = openMain();
        // The host and port survive in the PRG preferences under forgot_host and forgot_port even
        // though the rae_viewer database is deleted. Those are the keys ForgotPassword reads in
        // LoginTest.
        main.findViewById(R.id.i_logout).performClick();
        Intent login = nextStarted(main);
        assertEquals(RAELogin.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("LogOut", false));
        assertNull(nextStarted(main));
        assertFalse(main.getDatabasePath("rae_viewer").exists());
        assertEquals("127.0.0.1", main.getSharedPreferences("PRG", Context.MODE_PRIVATE).getString("forgot_host", ""));
        assertEquals(String.valueOf(server.port), main.getSharedPreferences("PRG", Context.MODE_PRIVATE).getString("forgot_port", ""));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        RAEMain main = openMain();
        // onKeyDown is called directly. Answering no keeps the activity running, while yes
        // finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", ((TextView) exit.findViewById(R.id.are_u_sure)).getText().toString());
        exit.findViewById(R.id.no).performClick();
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void eulaShowsTheBundledLicenceAndCloses() throws Exception {
        RAEMain main = openMain();
        main.findViewById(R.id.i_eula).performClick();
        Intent eulaIntent = nextStarted(main);
        assertEquals(AppEula.class.getName(), eulaIntent.getComponent().getClassName());
        // AppEula is built from the intent RAEMain started. The read check makes sure the bundled
        // legal_en.html asset has at least one byte.
        AppEula eula = Robolectric.buildActivity(AppEula.class, eulaIntent).setup().get();
        WebView page = eula.findViewById(R.id.wv_eula);
        assertEquals("file:///android_asset/legal_en.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(eula.getAssets().open("legal_en.html").read() != -1);
        eula.findViewById(R.id.ic_dialog_close).performClick();
        assertTrue(eula.isFinishing());
    }

    @Test
    public void instructionsOpenFromHelpAndOnceAtStart() throws Exception {
        RAEMain main = openMain();
        // The first page finish opens RAEInstruct once, and a second finish starts nothing. The
        // help icon still opens it afterwards.
        finishPage(main.w_rae1, "NorthPlant");
        assertEquals(RAEInstruct.class.getName(), nextStarted(main).getComponent().getClassName());
        finishPage(main.w_rae1, "NorthPlant");
        assertNull(nextStarted(main));

        main.findViewById(R.id.i_help).performClick();
        Intent instruct = nextStarted(main);
        assertEquals(RAEInstruct.class.getName(), instruct.getComponent().getClassName());
        RAEInstruct screen = Robolectric.buildActivity(RAEInstruct.class, instruct).setup().get();
        // An ACTION_UP on the root view reaches RAEInstruct.onTouchEvent, which finishes the
        // screen.
        screen.findViewById(android.R.id.content).getRootView().dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutNetworkTheMainScreenSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, RAEMain shows a toast at start. Idling 20 s then runs the background
        // check without a network, and it must not throw.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(RAEMain.class, mainIntent).setup();
        assertEquals("No Internet Connection found.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    }

    @Test
    public void certificateErrorAsksToProceedOrCancel() throws Exception {
        RAEMain main = openMain();
        // answered[0] records proceed and answered[1] records cancel, so the call each button
        // makes on the handler can be checked.
        boolean[] answered = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answered[0] = true;
            }

            @Override
            public void cancel() {
                answered[1] = true;
            }
        };
        String url = shadowOf(main.w_rae1).getLastLoadedUrl();
        // The client is called directly with a null certificate. SSL_UNTRUSTED produces the
        // untrusted-authority text, and connect_ssl answers with proceed.
        shadowOf(main.w_rae1).getWebViewClient().onReceivedSslError(main.w_rae1, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("SSL Certificate Error", ((TextView) dialog.findViewById(R.id.notice_ssl)).getText().toString());
        assertEquals("The certificate authority is not trusted. Do you want to continue anyway?", ((TextView) dialog.findViewById(R.id.are_u_sure_ssl)).getText().toString());
        dialog.findViewById(R.id.connect_ssl).performClick();
        assertTrue(answered[0]);

        // SSL_EXPIRED opens the same dialog, and cancel_ssl answers with cancel.
        shadowOf(main.w_rae1).getWebViewClient().onReceivedSslError(main.w_rae1, handler, new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, url));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_ssl).performClick();
        assertTrue(answered[1]);
    }
}
