/*
 * Runs the login screen that connects to a server at a host and port the user types in, or that
 * the database holds. onCreate chooses one of three paths: an automatic login from the stored row,
 * the host dialog, or prefilled fields. The login button checks the input and calls checkServer,
 * which starts a LoginPathChecker to probe AndroidLoginpath, first over https at the root path.
 * The probe's reply sets the scheme, the folder and GET or POST, then either chains another probe
 * or calls loginCheck. loginCheck sends the credentials through UrlDataProvider on a worker
 * thread, and authorise or authorise_extra saves the row and opens RAEMain. State is shared
 * through instance fields, static fields and the "PRG", "PRGFOLDER" and "WEBUNAME" preference
 * files.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.localytics.android.Localytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The UI thread, the worker thread started by loginCheck and the AsyncTask subclasses below all
 * read and write these fields. LoginPathChecker must set protocol, reqMethod and the stored
 * WEBSERVER folder before loginCheck builds the credential request, because that request is made
 * only from those values.
 */
public class RAELogin extends Activity
{
    /**
     * e_first_prghost and e_portnumber stay null until show_prghost_dialog first builds the host
     * dialog, which is why the forgot-password handler checks both for null before reading them.
     */
    EditText e_username, e_password, e_first_prghost, e_portnumber;
    TextView t_copy, t_logo, t_version, t_viewer, t_loginFailure;
    /**
     * These are static, so the host and port last saved from the host dialog outlive this instance
     * and are seen by the fresh instance that onResume starts, as long as the process lives.
     */
    static String firsthost = "", firstport = "";
    /**
     * checkServer writes these static fields from one of three sources, chosen by the call type,
     * and builds the probe URL from them; loginCheck builds its own URL from host_ip and
     * portnumber instead.
     */
    static String host, Port;
    TextView hostFailure, t_verifyhost, forgot_pass;
    Button b_login;
    /**
     * loginStatus holds the last line of the server's reply to the credential request. authorise
     * acts on "Pass" and "Fail" and treats any other value, such as UrlDataProvider's default
     * "NO", as an incompatible host.
     */
    String loginStatus = "", url, username, password;
    /**
     * The changed_ values come from the changed_host extras or from the host dialog's save button;
     * "thirdlogin" probes read them and authorise_extra stores them in the database.
     */
    String changed_host = "", changed_username = "", changed_password = "", changed_port = "";
    Bundle extras, host_extras;
    /**
     * The db_ values are copied from the database records in onCreate; "secondlogin" probes, the
     * background login and the status-10 recovery read them. portnumber and host_ip are the pair
     * loginCheck puts into the credential URL.
     */
    String db_host = "", db_username = "", db_password = "", portnumber = "", db_port = "", host_ip = "";
    Intent intent = getIntent();
    List<FetchRecord> rec;
    /**
     * protocol stays "" until LoginPathChecker gets a 200 or 405 reply, then takes "http" or
     * "https" from the URL that answered; loginCheck puts it in front of the credential URL.
     */
    String protocol = "", host_new;
    /**
     * SettingsChanged is true when the activity starts with a changed_host extra and sends probes
     * to "thirdlogin". BackgroundEnter is true when onCreate starts an automatic login from the
     * stored row. isLoginuiOn is set after a timeout, unknown host or refused connection, so that
     * later background steps use the typed values instead of the stored ones.
     */
    boolean SettingsChanged = false, BackgroundEnter = false, isLoginuiOn = false;
    /**
     * pg is the "Authorizing" dialog that LoginPathChecker creates for the probes; help_pg and
     * help_pg_dialog are the two help popups, each rebuilt on every call.
     */
    Dialog pg, help_pg, help_pg_dialog;
    /**
     * counter counts the 404 replies this instance has received. Nothing in this class resets it,
     * so the limit of three in LoginPathChecker covers the whole life of the instance.
     */
    int counter;
    /**
     * myTask is the latest probe. onPause cancels it if it is still running.
     */
    LoginPathChecker myTask = null;
    Boolean valid_url;
    /**
     * isHttps records whether a 404 came from an https URL and is cleared after an SSL failure, so
     * retries choose the matching scheme. isSocketException is set on a timeout or unknown host,
     * stops checkProtocol from running, and is cleared after the status-10 dialog.
     */
    boolean isHttps = false, isSocketException = false;
    /**
     * progress is built by showDialog without being shown. The login button shows it, and the
     * probe and login paths dismiss it. prghost_dialog is the host dialog, rebuilt on each call to
     * show_prghost_dialog.
     */
    Dialog progress, prghost_dialog;
    /**
     * checkingProtocol is a one-shot flag: the next UrlDataProvider run takes the plain-fetch
     * branch and clears it.
     */
    boolean checkingProtocol = false;
    /**
     * reqMethod starts as GET and becomes POST when a probe gets 405, which switches
     * UrlDataProvider to the form-posting branch.
     */
    String reqMethod = "GET";
    /**
     * in is shared by the UrlDataProvider branches that read with HttpURLConnection, so each run
     * replaces the reader left by the run before.
     */
    BufferedReader in;
    LinearLayout ll_host, ll_port, ll_uname, ll_pass;
    /**
     * task is the credential request started on the extras path of loginCheck. A new login click,
     * onPause and the failure paths cancel it.
     */
    UrlDataProvider task;
    Typeface tfb;
    /**
     * isPauseCalled is set in onPause and makes onResume replace this instance with a fresh one.
     */
    boolean isPauseCalled;
    /**
     * temp_count is set to 1 after an SSL failure and to 2 after a 405 reply.
     */
    int temp_count;
    /**
     * in_focus is 1 after the host field is tapped and 0 after back, Done or save.
     */
    int in_focus = 0;
    boolean LogOut = false;
    Drawable draw;
    ImageView black_help;
    int width, height;
    /**
     * prefs is the private "PRG" file with the keys forgot_host, forgot_port, forgot_intent and
     * logout, which are read throughout onCreate and the dialogs.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rae_login);

        prefs = getApplicationContext().getSharedPreferences("PRG", Context.MODE_PRIVATE);
        // Writes every entry of the "PRG" file to the log.
        Log.i("RAELogin", "true" + prefs.getAll());

        // A LogOut extra restores the saved forgot_host and forgot_port into all three copies of
        // host and port (first, host_ip or portnumber, and changed). An empty saved value keeps
        // the static value from earlier in this process, which may itself be empty.
        LogOut = getIntent().getBooleanExtra("LogOut", false);
        if (LogOut)
        {
            if (!prefs.getString("forgot_host", "").equalsIgnoreCase(""))
            {
                firsthost = prefs.getString("forgot_host", "");
            }
            host_ip = firsthost;
            changed_host = firsthost;

            if (!prefs.getString("forgot_port", "").equalsIgnoreCase(""))
            {
                firstport = prefs.getString("forgot_port", "");
            }
            portnumber = firstport;
            changed_port = firstport;
            LogOut = true;
        }
        else
        {
            LogOut = false;
            Log.i("RAELogin", "false");
        }

        e_username = (EditText) findViewById(R.id.username);
        e_password = (EditText) findViewById(R.id.password);
        forgot_pass = (TextView) findViewById(R.id.forgot_pass);

        black_help = (ImageView) findViewById(R.id.black_help);
        ll_uname = (LinearLayout) findViewById(R.id.ll_uname);
        ll_pass = (LinearLayout) findViewById(R.id.ll_pass);

        // The password field gets the default typeface, because a password transformation with an
        // input type change can switch to a different font; the transformation still hides the
        // characters.
        e_password.setTypeface(Typeface.DEFAULT);
        e_password.setTransformationMethod(new PasswordTransformationMethod());
        // The visible-password variation keeps the username on one line as plain visible text.
        e_username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // This writes a private TextView field by reflection to apply the custom cursor drawable.
        // On platform versions without that field the exception is swallowed and the default
        // cursor stays.
        try
        {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(e_password, R.drawable.cursor);
            f.set(e_username, R.drawable.cursor);
        } catch (Exception e)
        {
        }
        // Any touch on the help icon opens the help dialog; returning false lets the touch go on
        // to the view.
        black_help.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent ev)
            {
                showHelpDialog();
                return false;
            }
        });
        // The forgot-password handler saves a host and port for the ForgotPassword screen. With
        // the Account extra it first writes the changed_ values, then overwrites them with the
        // host dialog's fields if that dialog has been built. Setting forgot_intent to "true"
        // makes the next onCreate skip both the database login and the host-dialog prompt.
        forgot_pass.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                isPauseCalled = false;
                Intent i = new Intent(RAELogin.this, ForgotPassword.class);
                SharedPreferences.Editor edit = prefs.edit();
                boolean Account = RAELogin.this.getIntent().getBooleanExtra("Account", false);
                if (Account)
                {
                    edit.putString("forgot_host", changed_host);
                    edit.putString("forgot_port", changed_port);
                }
                if (e_first_prghost != null && e_portnumber != null)
                {
                    edit.putString("forgot_host", e_first_prghost.getText().toString());
                    edit.putString("forgot_port", e_portnumber.getText().toString());
                }
                edit.putString("forgot_intent", "true");
                edit.apply();
                startActivity(i);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                return false;
            }
        });
        // Database Checking

        if (doesDatabaseExist(RAELogin.this, "rae_viewer") && prefs.getString("forgot_intent", "").equalsIgnoreCase(""))
        {
            extras = getIntent().getExtras();
            if (extras != null)
            {
                // A changed_host extra fills the host, port and credential fields from the intent
                // and sets SettingsChanged, so the next login click probes with "thirdlogin".
                if (getIntent().hasExtra("changed_host"))
                {
                    changed_host = extras.getString("changed_host");
                    changed_username = extras.getString("changed_username");
                    changed_password = extras.getString("changed_password");
                    changed_port = extras.getString("changed_port");
                    host_ip = changed_host;
                    portnumber = changed_port;
                    e_username.setText(changed_username);
                    e_password.setText(changed_password);
                    SettingsChanged = true;
                }
                else
                {
                    // Any other set of extras, with the database present, goes straight to RAEMain
                    // and clears the stack above it. finish() does not end onCreate, so the rest
                    // of the method still runs.
                    Intent intent = new Intent(this, RAEMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    finish();
                }
            }
            else
            {
                // Database value
                DataBaseHelper mdHelper = new DataBaseHelper(RAELogin.this);
                // Each record overwrites the db_ values, so the last record in the returned list
                // wins. An empty list leaves them as "", and the fields stay blank.
                rec = mdHelper.getAllContents();
                for (FetchRecord r : rec)
                {
                    db_host = r.getHost();
                    db_username = r.getUsername();
                    db_password = r.getPassword();
                    db_port = r.getPort();
                }
                e_username.setText(db_username);
                e_password.setText(db_password);
                rec.clear();
                mdHelper.close();
                // protocol is still "" here, because only LoginPathChecker sets it, so the
                // background login from the stored row always starts.
                if (protocol.equals(""))
                {
                    BackgroundEnter = true;
                    SharedPreferences pref_folder = RAELogin.this.getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
                    // The folder comes from the last probe: "prgviewer/" or "". An empty value
                    // becomes "/", and a missing key defaults to "/", so checkServer receives one
                    // of its two path forms.
                    String FOLDER = pref_folder.getString("WEBSERVER", "/");
                    if (FOLDER.equals(""))
                    {
                        FOLDER = "/";
                    }
                    checkServer("https", FOLDER, "secondlogin");
                }
            }
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Saves the screen size in pixels in width and height.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        String fontPathBold = "fonts/HoneywellSansWeb-Light.ttf";

        t_copy = (TextView) findViewById(R.id.copy);
        t_logo = (TextView) findViewById(R.id.logo);
        t_version = (TextView) findViewById(R.id.version);
        t_viewer = (TextView) findViewById(R.id.viewer);
        t_loginFailure = (TextView) findViewById(R.id.loginFailure);
        t_verifyhost = (TextView) findViewById(R.id.verifyHost);

        // Loads the light font from assets and applies it to the logo and title texts.
        tfb = Typeface.createFromAsset(this.getAssets(), fontPathBold);

        t_logo.setTypeface(tfb);
        t_viewer.setTypeface(tfb);

        // Builds the progress dialog that the login button and the LoginPathChecker callbacks show
        // and dismiss; it is not shown here.
        showDialog();

        e_username = (EditText) findViewById(R.id.username);
        e_password = (EditText) findViewById(R.id.password);

        e_password.setTypeface(Typeface.DEFAULT);
        e_password.setTransformationMethod(new PasswordTransformationMethod());

        // Loads the progress-bar drawable into the draw field.
        draw = getResources().getDrawable(R.drawable.custom_progressbar);

        // The verify-host link opens the host dialog and then overrides the prefill chosen inside
        // show_prghost_dialog.
        t_verifyhost.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                show_prghost_dialog();
                // The Account extra is removed after its first use, so later taps fall through to
                // the else branch. The host and port come from the intent's changed_host and
                // changed_port, with "" when they are missing.
                boolean Account = RAELogin.this.getIntent().getBooleanExtra("Account", false);
                if (Account)
                {
                    RAELogin.this.getIntent().removeExtra("Account");
                    e_first_prghost.setText(RAELogin.this.getIntent().getExtras().getString("changed_host", ""));
                    e_portnumber.setText(RAELogin.this.getIntent().getExtras().getString("changed_port", ""));
                }
                else
                {
                    // If this is not a logout return and no host is known yet, the dialog opens
                    // blank with port 80. Otherwise a saved forgot_host makes it show the changed_
                    // pair; failing that, it shows the static first pair.
                    if (!LogOut && firsthost.equalsIgnoreCase(""))
                    {
                        e_first_prghost.setText("");
                        e_portnumber.setText("80");
                    }
                    else if (!prefs.getString("forgot_host", "").equalsIgnoreCase(""))
                    {
                        e_first_prghost.setText(changed_host);
                        e_portnumber.setText(changed_port);
                    }
                    else
                    {
                        e_first_prghost.setText(firsthost);
                        e_portnumber.setText(firstport);
                    }
                }
            }
        });

        b_login = (Button) findViewById(R.id.login_btn);
        // The login click validates the typed credentials and starts the probe chain, which ends
        // in loginCheck.
        b_login.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {

                // Cancels any credential request still running from an earlier click before
                // starting a new attempt.
                if (task != null)
                {
                    task.cancel(true);
                }
                e_username.clearFocus();
                e_password.clearFocus();

                username = e_username.getText().toString();
                password = e_password.getText().toString();

                // Without an active network only the settings dialog appears and no field is
                // checked.
                if (isNetworkConnected())
                {

                    // Checks run in order: username empty, username starting with a space,
                    // password empty, password starting with a space. Only the first failure is
                    // shown, and only that field gets the red shadow. For example " bob" gives
                    // "Please enter valid username" even if the password is empty.
                    if (!e_username.getText().toString().equals(null) && !e_username.getText().toString().equals(""))
                    {
                        if (!e_username.getText().toString().startsWith(" "))
                        {
                            if (!e_password.getText().toString().equals(null) && !e_password.getText().toString().equals(""))
                            {
                                if (!e_password.getText().toString().startsWith(" "))
                                {
                                    ll_pass.setBackgroundResource(R.drawable.edit_text_shadow);
                                    ll_uname.setBackgroundResource(R.drawable.edit_text_shadow);
                                    t_loginFailure.setVisibility(View.INVISIBLE);
                                    // Both branches do the same thing: the probe always starts
                                    // with https at the root path. With SettingsChanged it uses
                                    // "thirdlogin" (the changed_ values); otherwise it clears
                                    // BackgroundEnter and uses "firstlogin", so the probe and
                                    // loginCheck take the typed values.
                                    if (protocol.equals(""))
                                    {
                                        progress.show();
                                        if (SettingsChanged)
                                        {
                                            checkServer("https", "/", "thirdlogin");
                                        }
                                        else
                                        {
                                            BackgroundEnter = false;
                                            checkServer("https", "/", "firstlogin");
                                        }

                                    }
                                    else
                                    {
                                        progress.show();
                                        if (SettingsChanged)
                                        {
                                            checkServer("https", "/", "thirdlogin");
                                        }
                                        else
                                        {
                                            BackgroundEnter = false;
                                            checkServer("https", "/", "firstlogin");
                                        }
                                    }
                                }
                                else
                                {
                                    t_loginFailure.setVisibility(View.VISIBLE);
                                    t_loginFailure.setText("Please enter valid password");
                                    ll_pass.setBackgroundResource(R.drawable.red_edittext_shadow);
                                    ll_uname.setBackgroundResource(R.drawable.edit_text_shadow);
                                }
                            }
                            else
                            {
                                t_loginFailure.setVisibility(View.VISIBLE);
                                t_loginFailure.setText("Please enter password");
                                t_verifyhost.setVisibility(View.VISIBLE);
                                ll_pass.setBackgroundResource(R.drawable.red_edittext_shadow);
                                ll_uname.setBackgroundResource(R.drawable.edit_text_shadow);
                            }
                        }
                        else
                        {
                            t_loginFailure.setVisibility(View.VISIBLE);
                            t_loginFailure.setText("Please enter valid username");
                            ll_uname.setBackgroundResource(R.drawable.red_edittext_shadow);
                            ll_pass.setBackgroundResource(R.drawable.edit_text_shadow);
                        }
                    }
                    else
                    {
                        t_loginFailure.setVisibility(View.VISIBLE);
                        t_loginFailure.setText("Please enter username");
                        t_verifyhost.setVisibility(View.VISIBLE);
                        ll_uname.setBackgroundResource(R.drawable.red_edittext_shadow);
                        ll_pass.setBackgroundResource(R.drawable.edit_text_shadow);
                    }
                }
                else
                {
                    show_internet_dialog();
                }
            }
        });

        // The host dialog is offered only when no forgot-password return is pending.
        if (prefs.getString("forgot_intent", "").equalsIgnoreCase(""))
        {
            // Extras without changed_host open the host dialog. When the database exists, that
            // case has already started RAEMain above.
            if (extras != null)
            {
                if (!getIntent().hasExtra("changed_host"))
                {
                    show_prghost_dialog();
                }
            }
            else
            {
                // With no extras, no background login and no logout, the host dialog opens, unless
                // the "logout" preference is true. In that case the saved forgot_host and
                // forgot_port are restored silently into all three copies.
                if (!BackgroundEnter && !LogOut)
                {
                    if (!prefs.getBoolean("logout", false))
                    {
                        show_prghost_dialog();
                    }
                    else
                    {
                        firsthost = prefs.getString("forgot_host", "");
                        host_ip = firsthost;
                        changed_host = firsthost;

                        firstport = prefs.getString("forgot_port", "");
                        portnumber = firstport;
                        changed_port = firstport;
                    }
                }
            }
        }
        // Clearing forgot_intent here means the flag set before opening ForgotPassword affects
        // only one onCreate.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("forgot_intent", "");
        edit.apply();
    }

    /**
     * onPause closes pg and cancels both tasks, which interrupts their threads. It also marks the
     * instance so that the next onResume rebuilds the screen.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        isPauseCalled = true;
        if (pg != null)
        {
            if (pg.isShowing())
            {
                pg.dismiss();
            }
        }
        if (myTask != null)
        {
            if (!myTask.isCancelled())
            {
                myTask.cancel(true);
            }
        }
        if (task != null)
        {
            if (!task.isCancelled())
            {
                task.cancel(true);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // After any pause this instance is replaced by a new RAELogin started with no extras, so
        // its onCreate takes the no-extras paths. Only the static host and port and the saved
        // preferences carry over.
        if (isPauseCalled)
        {
            startActivity(new Intent(RAELogin.this, RAELogin.class));
            finish();
        }
    }

    /**
     * Reuses the exit dialog layout with new texts: Cancel only closes it, and Settings closes it
     * and opens the system wireless settings.
     */
    public void show_internet_dialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        TextView exit = (TextView) dialog.findViewById(R.id.exit);
        TextView are_u_sure = (TextView) dialog.findViewById(R.id.are_u_sure);
        exit.setText("No Internet Connection!");
        are_u_sure.setText("Please check your Network Settings.");
        Button no = (Button) dialog.findViewById(R.id.no);
        no.setText("Cancel");
        Button yes = (Button) dialog.findViewById(R.id.yes);
        yes.setText("Settings");
        no.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        dialog.show();
    }

    /**
     * Picks protocol by fetching protocolChecker.jsp over plain http twice: once for the body
     * through UrlDataProvider and once for the status through UrlStatusChecker. It does nothing
     * while isSocketException is set, and leaves protocol unchanged when a task is interrupted or
     * fails.
     */
    private void checkProtocol(String hostName, String portNum)
    {
        // Set before the first task starts, so that the UrlDataProvider run takes its plain-fetch
        // branch, which clears the flag again.
        checkingProtocol = true;
        if (!isSocketException)
        {
            SharedPreferences sf = getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
            String FOLDER = sf.getString("WEBSERVER", "prgviewer");

            // The URL is built by plain concatenation of host, port, the stored folder and the
            // fixed page path.
            String ul = "http://" + hostName + ":" + portNum + "/" + FOLDER + "dashboard/protocolChecker.jsp";
            try
            {
                // get() blocks the calling thread until each task has finished.
                String resp = new UrlDataProvider().execute(ul).get();
                String chk = new UrlStatusChecker().execute(ul).get();
                // UrlStatusChecker returns "NO" for a 200 reply or an IOException and "YES" for
                // any other code. With "NO", a body of "NO" (nothing read) or one containing
                // "html" selects https, and any other body selects http. For example, 200 with
                // "<html>..." gives https, while 302 gives "YES" and therefore http.
                if (chk.equalsIgnoreCase("NO"))
                {
                    if (resp.equals("NO") || resp.contains("html"))
                    {
                        protocol = "https";
                    }
                    else
                    {
                        protocol = "http";
                    }
                }
                else
                {
                    protocol = "http";
                }
            }
            catch (InterruptedException e2)
            {
                e2.printStackTrace();
            }
            catch (ExecutionException e2)
            {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Each call rebuilds the host dialog and points e_first_prghost, e_portnumber, ll_host,
     * ll_port and hostFailure at its new views. The dialog cannot be cancelled, so only a save
     * that passes validation closes it.
     */
    private void show_prghost_dialog()
    {
        // The probe's "Authorizing" dialog is closed first so it does not sit over the host
        // dialog.
        if (pg != null)
        {
            if (pg.isShowing())
            {
                pg.dismiss();
            }
        }
        prghost_dialog = new Dialog(this);
        prghost_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        prghost_dialog.setContentView(R.layout.prg_host);
        prghost_dialog.setCancelable(false);
        e_first_prghost = (EditText) prghost_dialog.findViewById(R.id.e_first_prghost);
        TextView text = (TextView) prghost_dialog.findViewById(R.id.text);
        ll_host = (LinearLayout) prghost_dialog.findViewById(R.id.ll_host);
        ll_port = (LinearLayout) prghost_dialog.findViewById(R.id.ll_port);
        hostFailure = (TextView) prghost_dialog.findViewById(R.id.hostFailure);

        text.setTypeface(tfb);

        e_portnumber = (EditText) prghost_dialog.findViewById(R.id.e_port);
        // The host field gets the same input type and the same reflective cursor as the login
        // fields; a failure is only printed.
        e_first_prghost.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        try
        {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(e_first_prghost, R.drawable.cursor);
            f.set(e_portnumber, R.drawable.cursor);
        } catch (Exception ignored)
        {
            ignored.printStackTrace();
        }

        // Tapping the host field moves the dialog to the top of the window, leaving room for the
        // keyboard below it.
        e_first_prghost.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                in_focus = 1;
                prghost_dialog.getWindow().setGravity(Gravity.TOP);
            }
        });

        // Any focus change on the port field, whether gained or lost, also pins the dialog to the
        // top.
        e_portnumber.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                try
                {
                    prghost_dialog.getWindow().setGravity(Gravity.TOP);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Back moves the dialog back to the centre. Returning false lets the system still handle
        // the key, for example to close the keyboard.
        e_portnumber.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    in_focus = 0;
                    try
                    {
                        prghost_dialog.getWindow().setGravity(Gravity.CENTER);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // Same handling for the host field: back recentres the dialog and is not consumed.
        e_first_prghost.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    in_focus = 0;
                    try
                    {
                        prghost_dialog.getWindow().setGravity(Gravity.CENTER);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // Done on the port field recentres the dialog and hides the keyboard. Returning true
        // consumes the action, so the keyboard's default Done handling does not also run.
        e_portnumber.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    try
                    {
                        prghost_dialog.getWindow().setGravity(Gravity.CENTER);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if (e_portnumber != null)
                    {
                        try
                        {
                            InputMethodManager imm = (InputMethodManager) RAELogin.this.getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(e_portnumber.getWindowToken(), 0);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    in_focus = 0;
                    return true;
                }
                return false;
            }
        });

        // Prefill order: changed_ values first; then host_ip and portnumber, which are topped up
        // with defaults; then the saved forgot pair if the host is still empty.
        if (!changed_host.equalsIgnoreCase(""))
        {
            e_first_prghost.setText(changed_host);
            e_portnumber.setText(changed_port);
        }
        else
        {
            // In the foreground an empty port becomes "80" and an empty host stays empty. In the
            // background, empty values fall back to the stored row. For example, host "" and port
            // "" in the foreground give port "80"; if forgot_host then holds a value, the saved
            // pair is shown instead.
            if (!BackgroundEnter)
            {
                if (host_ip.equalsIgnoreCase(""))
                {
                    host_ip = "";
                }
                if (portnumber.equalsIgnoreCase(""))
                {
                    portnumber = "80";
                }
            }
            else
            {
                if (host_ip.equalsIgnoreCase(""))
                {
                    host_ip = db_host;
                }
                if (portnumber.equalsIgnoreCase(""))
                {
                    portnumber = db_port;
                }
            }
            if (host_ip.equalsIgnoreCase("") && !prefs.getString("forgot_host", "").equalsIgnoreCase(""))
            {
                e_first_prghost.setText(prefs.getString("forgot_host", ""));
                e_portnumber.setText(prefs.getString("forgot_port", ""));
            }
            else
            {
                e_first_prghost.setText(host_ip);
                e_portnumber.setText(portnumber);
            }
        }
        ImageView prg_help = (ImageView) prghost_dialog.findViewById(R.id.prg_help);
        prg_help.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showPRGDialogHelpDialog();
            }
        });
        // The dialog is shown before the save listener is attached. That is allowed, because the
        // listener is set on the UI thread before any click can be handled.
        prghost_dialog.show();

        Button dialogButton = (Button) prghost_dialog.findViewById(R.id.b_savehost);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The typed values are copied into all three host and port copies before
                // validation, so even rejected input replaces the previous host and port for later
                // probes.
                in_focus = 0;
                firsthost = e_first_prghost.getText().toString();
                host_ip = firsthost;
                changed_host = firsthost;

                firstport = e_portnumber.getText().toString();
                portnumber = firstport;
                changed_port = firstport;

                // An empty host gives "Please specify PRG Host." and only the host field turns
                // red.
                if ((firsthost.equalsIgnoreCase("") || firsthost == "" || firsthost == null))
                {
                    hostFailure.setVisibility(View.VISIBLE);
                    ll_host.setBackgroundResource(R.drawable.red_edittext_shadow);
                    ll_port.setBackgroundResource(R.drawable.edit_text_shadow);
                    hostFailure.setText("Please specify PRG Host.");
                }
                else
                {
                    // A host starting with a space is rejected; trailing spaces or spaces inside
                    // it are not checked here.
                    if (firsthost.startsWith(" "))
                    {
                        hostFailure.setVisibility(View.VISIBLE);
                        ll_host.setBackgroundResource(R.drawable.red_edittext_shadow);
                        ll_port.setBackgroundResource(R.drawable.edit_text_shadow);
                        hostFailure.setText("Please specify valid PRG Host.");
                    }
                    else
                    {
                        // The port must have at least two characters and must not start with a
                        // space. For example "8" is rejected, "80" and "8080" pass, and " 80" is
                        // rejected with the port field turned red.
                        if (!(firstport.equalsIgnoreCase("")) && firstport.length() >= 2)
                        {
                            if (firstport.startsWith(" "))
                            {
                                hostFailure.setVisibility(View.VISIBLE);
                                ll_host.setBackgroundResource(R.drawable.edit_text_shadow);
                                ll_port.setBackgroundResource(R.drawable.red_edittext_shadow);
                                hostFailure.setText("Please specify valid port number.");
                            }
                            else
                            {
                                ll_host.setBackgroundResource(R.drawable.edit_text_shadow);
                                ll_port.setBackgroundResource(R.drawable.edit_text_shadow);
                                hostFailure.setVisibility(View.GONE);
                                // A valid save only closes the dialog and starts no probe; the
                                // login button starts the probe with these values.
                                prghost_dialog.dismiss();
                            }
                        }
                        else
                        {
                            hostFailure.setVisibility(View.VISIBLE);
                            ll_host.setBackgroundResource(R.drawable.edit_text_shadow);
                            ll_port.setBackgroundResource(R.drawable.red_edittext_shadow);
                            hostFailure.setText("Please specify valid port number.");
                        }
                    }
                }
                // The verify-host link becomes visible after every save attempt, valid or not.
                t_verifyhost.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Joins the pairs as name=value separated by "&", with each name and value URL-encoded as
     * UTF-8. For example [("a","b c"),("d","e")] gives "a=b+c&d=e", and an empty list gives "".
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params)
        {
            if (first)
            {
                first = false;
            }
            else
            {
                result.append("&");
            }

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Returns the last line of a response body, or "NO" when nothing is read. The branch depends
     * on the shared checkingProtocol flag and reqMethod: a plain fetch, a GET with the credentials
     * in the query, or a POST of encoded form fields.
     */
    private class UrlDataProvider extends AsyncTask<String, Void, String>
    {
        String uname, pass;
        String ret = "NO";
        String inputLine;

        @Override
        protected String doInBackground(final String... args)
        {

            if (!checkingProtocol)
            {
                if (!reqMethod.equals("POST"))
                {

                    try
                    {

                        // Callers pass the URL without a query, then the username, then the
                        // password. String.valueOf turns a null into the text "null" before
                        // encoding.
                        String uri = args[0];
                        uname = args[1];
                        pass = args[2];
                        uri = uri + "?username=" + URLEncoder.encode(String.valueOf(uname), "UTF-8")
                                + "&password=" + URLEncoder.encode(String.valueOf(pass), "UTF-8");

                        URL u = new URL(uri);
                        HttpURLConnection ucon = (HttpURLConnection) u.openConnection();
                        ucon.setRequestMethod("GET");

                        in = new BufferedReader(new InputStreamReader(ucon.getInputStream()));
                        // Only the last line is kept, so the server's verdict must be on the final
                        // line. An empty body leaves "NO", and an IOException leaves whatever was
                        // read before it.
                        while ((inputLine = in.readLine()) != null)
                        {
                            ret = inputLine;
                        }
                        in.close();
                        ucon.disconnect();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // The POST branch sends the credentials and a device identifier as form
                    // fields, each first passed through encodeData.
                    String imei;
                    try
                    {
                        // Uses the telephony device id when there is one; otherwise it reads the
                        // ro.serialno system property by reflection. Any exception in either step,
                        // including one from missing phone-state permission, goes to the catch
                        // below.
                        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm.getDeviceId() != null)
                        {
                            imei = tm.getDeviceId();
                        }
                        else
                        {
                            Class<?> c = Class.forName("android.os.SystemProperties");
                            Method get = c.getMethod("get", String.class);
                            imei = (String) get.invoke(c, "ro.serialno");
                        }
                        // The identifier is stored in "WEBUNAME" under "IMEI", so other code can
                        // read the value that was sent.
                        SharedPreferences sp = getSharedPreferences("WEBUNAME", Context.MODE_PRIVATE);
                        SharedPreferences.Editor e = sp.edit();
                        e.putString("IMEI", imei);
                        e.apply();
                    } catch (Exception e)
                    {
                        // On any failure a fixed value is stored and sent instead, so the Uid
                        // field is never empty.
                        imei = "1234567890123456";
                        SharedPreferences.Editor e1 = getSharedPreferences("WEBUNAME", Context.MODE_PRIVATE).edit();
                        e1.putString("IMEI", imei);
                        e1.apply();
                    }
                    String uri = args[0];
                    uname = args[1];
                    pass = args[2];

                    // Encoding Username and password Values

                    String encode_username = encodeData(uname);
                    String encode_password = encodeData(pass);
                    String encode_imei = encodeData(imei);

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(uri);
                    try
                    {
                        List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                        {
                            nameValuePairs.add(new BasicNameValuePair("username", encode_username)); // to
                            // username
                            nameValuePairs.add(new BasicNameValuePair("password", encode_password)); // to
                            // password
                            nameValuePairs.add(new BasicNameValuePair("Uid", encode_imei)); // to
                            // IMEI
                        }
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        // A null entity stream is skipped and leaves "NO"; otherwise the last line
                        // of the reply is kept, as in the GET branch.
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity entity = response.getEntity();
                        InputStream is = entity.getContent();

                        if (is != null)
                        {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                            String line = null;
                            while ((line = reader.readLine()) != null)
                            {
                                ret = line;
                            }
                            reader.close();
                        }
                    } catch (ClientProtocolException e)
                    {
                        e.printStackTrace();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // A new client is built on each run, so its connection manager is shut down
                    // every time, whether or not the request succeeded.
                    httpclient.getConnectionManager().shutdown();

                }
            }
            else
            {
                // The flag is cleared first, so only this one run takes the plain-fetch branch.
                // The 10-second limit applies to the connect step.
                checkingProtocol = false;
                try
                {
                    URL u1 = new URL(args[0]);
                    HttpURLConnection pcon = (HttpURLConnection) u1.openConnection();
                    pcon.setConnectTimeout(10000);
                    pcon.connect();
                    in = new BufferedReader(new InputStreamReader(pcon.getInputStream()));
                    while ((inputLine = in.readLine()) != null)
                    {
                        ret = inputLine;
                    }
                } catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
        }
    }

    /**
     * Finishes a login started on the extras path of loginCheck. On "Pass" it saves the username
     * and the changed_ host row and opens RAEMain; any other result counts as wrong credentials.
     */
    public void authorise_extra()
    {
        if (loginStatus.equalsIgnoreCase("Pass"))
        {
            e_password.clearFocus();
            t_loginFailure.setVisibility(View.INVISIBLE);
            ll_pass.setBackgroundResource(R.drawable.edit_text_shadow);
            ll_uname.setBackgroundResource(R.drawable.edit_text_shadow);
            t_verifyhost.setVisibility(View.VISIBLE);
            // RAEMain is started with FLAG_ACTIVITY_CLEAR_TOP, and this activity finishes, so back
            // from the main screen does not return here.
            intent = new Intent(RAELogin.this, RAEMain.class);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The accepted username is kept in "WEBUNAME" under "uname".
            SharedPreferences pref_uname = getSharedPreferences("WEBUNAME", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor_uname = pref_uname.edit();
            editor_uname.putString("uname", username);
            editor_uname.apply();

            // Adding in Database

            DataBaseHelper mdHelper = new DataBaseHelper(RAELogin.this);
            try
            {
                // createDataBase is called before any query; an IOException is only printed and
                // the queries still run.
                mdHelper.createDataBase();
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            // Upsert keyed on host, username and password: a matching row is updated, otherwise a
            // row is inserted, both with id "0". A new host or user therefore adds a row, and
            // onCreate keeps the last record it reads.
            if (mdHelper.checkSettingsExist("login", new String[]{"host", "username", "password"}, new String[]{changed_host, username, password}))
            {
                mdHelper.updateValues("0", changed_host, username, password, changed_port);
            }
            else
            {
                mdHelper.insertValues("0", changed_host, username, password, changed_port);
            }
            mdHelper.close();
            // setting values to main menu
            intent.putExtra("new_host", host_new);
            intent.putExtra("protocol", protocol);
            startActivity(intent);
            finish();

        }
        else
        {
            t_loginFailure.setVisibility(View.VISIBLE);
            t_loginFailure.setText("Invalid username or password");
            ll_pass.setBackgroundResource(R.drawable.red_edittext_shadow);
            ll_uname.setBackgroundResource(R.drawable.red_edittext_shadow);
            t_verifyhost.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finishes a login started on the no-extras path of loginCheck. "Pass" saves the first host
     * row and opens RAEMain. "Fail" marks both fields. Anything else is treated as a wrong host or
     * port.
     */
    public void authorise()
    {
        if (loginStatus.equalsIgnoreCase("Pass"))
        {
            ll_pass.setBackgroundResource(R.drawable.edit_text_shadow);
            ll_uname.setBackgroundResource(R.drawable.edit_text_shadow);
            t_loginFailure.setVisibility(View.INVISIBLE);
            t_verifyhost.setVisibility(View.VISIBLE);
            DataBaseHelper mdHelper = new DataBaseHelper(RAELogin.this);
            try
            {
                mdHelper.createDataBase();
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            // Same upsert as in authorise_extra, but with firsthost and firstport, which the save
            // button or the background branch of loginCheck set.
            if (!mdHelper.checkSettingsExist("login", new String[]{"host", "username", "password"}, new String[]{firsthost, username, password}))
            {
                mdHelper.insertValues("0", firsthost, username, password, firstport);
            }
            else
            {
                mdHelper.updateValues("0", firsthost, username, password, firstport);
            }
            // Database Finished
            mdHelper.close();
            SharedPreferences pref_uname = getSharedPreferences("WEBUNAME", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor_uname = pref_uname.edit();
            editor_uname.putString("uname", username);
            editor_uname.apply();
            intent = new Intent(RAELogin.this, RAEMain.class);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("protocol", protocol);
            startActivity(intent);
            finish();
        }
        else if (loginStatus.equalsIgnoreCase("Fail"))
        {
            ll_pass.setBackgroundResource(R.drawable.red_edittext_shadow);
            ll_uname.setBackgroundResource(R.drawable.red_edittext_shadow);
            t_loginFailure.setVisibility(View.VISIBLE);
            t_loginFailure.setText("Invalid username or password");
            t_verifyhost.setVisibility(View.VISIBLE);
            // When the stored credentials fail during a background login, the progress dialog
            // closes and the host dialog opens, so the user can change the server as well as the
            // credentials.
            if (BackgroundEnter)
            {
                if (pg != null)
                {
                    if (pg.isShowing())
                    {
                        pg.dismiss();
                    }
                }
                show_prghost_dialog();

            }
        }
        else
        {
            if (task != null)
            {
                task.cancel(true);
            }
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alert);
            TextView notice = (TextView) dialog.findViewById(R.id.notice);
            TextView please_enter = (TextView) dialog.findViewById(R.id.please_enter);
            notice.setText("Notice");
            Button ok = (Button) dialog.findViewById(R.id.ok);
            please_enter.setText("Incompatible host or port.");
            ok.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                    startActivity(new Intent(RAELogin.this, RAELogin.class));
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            });
            dialog.show();
        }
    }

    /**
     * Only checks that the system reports an active network; it does not test whether the host can
     * be reached.
     */
    private boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null)
        {
            // There are no active networks.
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Checks only that the database file exists on disk; the database is not opened.
     */
    private static boolean doesDatabaseExist(ContextWrapper context, String dbName)
    {
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }

    /**
     * Chooses the host and port for the probe by type: "firstlogin" uses the typed first pair,
     * "secondlogin" the stored row, "thirdlogin" the changed_ pair. It then starts a
     * LoginPathChecker on the URL built from the scheme and path prefix. The protocol parameter
     * hides the field of the same name, so the field is not changed here.
     */
    public void checkServer(final String protocol, final String webwar, final String type)
    {
        if (type.equals("firstlogin"))
        {
            try
            {
                if (TextUtils.isEmpty(firsthost) || TextUtils.isEmpty(firstport))
                {
                    host = db_host;
                    Port = db_port;
                }
                else
                {
                    host = firsthost;
                    Port = firstport;
                }
            } catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }
        else if (type.equals("secondlogin"))
        {
            host = db_host;
            Port = db_port;
        }
        else if (type.equals("thirdlogin"))
        {
            host = changed_host;
            Port = changed_port;
        }
        // AndroidLoginPath Checker

        if (protocol.equals("http") && webwar.equals("prgviewer/"))
        {
            String ul = "http://" + host + ":" + Port + "/prgviewer/AndroidLoginpath";
            myTask = new LoginPathChecker();
            myTask.execute(ul);
        }
        else if (protocol.equals("https") && webwar.equals("prgviewer/"))
        {
            String ul = "https://" + host + ":" + Port + "/prgviewer/AndroidLoginpath";
            myTask = new LoginPathChecker();
            myTask.execute(ul);
        }
        else if (protocol.equals("http") && webwar.equals("/"))
        {
            String ul = "http://" + host + ":" + Port + "/AndroidLoginpath";
            myTask = new LoginPathChecker();
            myTask.execute(ul);
        }
        else if (protocol.equals("https") && webwar.equals("/"))
        {
            String ul = "https://" + host + ":" + Port + "/AndroidLoginpath";
            myTask = new LoginPathChecker();
            myTask.execute(ul);
        }
    }

    /**
     * One probe per instance. doInBackground sorts the reply into checkStatus: 1 or 2 for a 404
     * under prgviewer or at the root, 3 or 4 for an SSL failure, 7 or 8 for a 200 or 405 found, 9
     * for unreachable, 10 for timeout, unknown host or refused, 11 or 12 for a 400, 13 for a host
     * not verified, and 0 for anything else. onPostExecute chains another checkServer, calls
     * loginCheck or shows the notice dialog.
     */
    private class LoginPathChecker extends AsyncTask<String, Void, String>
    {

        String ret = "";
        int checkStatus;
        Boolean exception = false;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Only the first probe of this instance creates and shows pg; later probes find it set
            // and show nothing new.
            if (pg == null)
                showProgressDialog();
        }

        @Override
        protected String doInBackground(String... url)
        {
            HttpURLConnection con = null;
            final String urlString = url[0];

            // The PRGFOLDER editor receives the folder and method found by a successful probe;
            // loginCheck and onCreate read them back.
            final SharedPreferences pref = getApplicationContext().getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = pref.edit();
            try
            {
                // setFollowRedirects is static and applies to every HttpURLConnection in the
                // process. UrlStatusChecker turns it off, so it is turned back on before each
                // probe.
                HttpURLConnection.setFollowRedirects(true);
                URL loginPathUrl = new URL(urlString);
                con = (HttpURLConnection) loginPathUrl.openConnection();
                con.setRequestMethod("GET");
                con.setConnectTimeout(10000);
                Socket socket = new Socket();
                socket.setSoTimeout(5000);
                socket.close();

                // getResponseCode sends the request. Connection and TLS failures arrive as the
                // exceptions handled below.
                int responseCode = con.getResponseCode();
                // The order of the tests matters: every probe URL contains "/AndroidLoginpath", so
                // the prgviewer tests must come first, or every 404 and 400 would be taken as the
                // root form. For example ".../prgviewer/AndroidLoginpath" matches here and never
                // reaches the root test.
                if (responseCode == HttpURLConnection.HTTP_NOT_FOUND && con.getURL().toString().contains("prgviewer/AndroidLoginpath"))
                {
                    // Each 404 raises counter; isHttps follows the scheme of the URL that
                    // answered, so the retry in onPostExecute keeps the same scheme.
                    counter++;
                    checkStatus = 1;
                    if (con.getURL().toString().contains("https"))
                    {
                        isHttps = true;
                    }
                    return "done";
                }
                else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND && con.getURL().toString().contains("/AndroidLoginpath"))
                {
                    counter++;
                    checkStatus = 2;
                    if (con.getURL().toString().contains("https"))
                    {
                        isHttps = true;
                    }
                    return "done";
                }
                // A 400 at either path gives status 11 or 12, which ends in the incompatible-host
                // dialog.
                if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST && con.getURL().toString().contains("prgviewer/AndroidLoginpath"))
                {
                    //corrupted
                    checkStatus = 11;
                    return "done";
                }
                else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST && con.getURL().toString().contains("/AndroidLoginpath"))
                {
                    //corrupted
                    checkStatus = 12;
                    return "done";
                }
                else if (responseCode == HttpURLConnection.HTTP_BAD_METHOD && con.getURL().toString().contains("prgviewer/AndroidLoginpath"))
                {
                    editor.putString("WEBSERVER", "prgviewer/");
                    editor.putString("METHOD", "POST");
                    editor.apply();
                    if (con.getURL().toString().contains("https"))
                    {
                        protocol = "https";
                    }
                    else
                    {
                        protocol = "http";
                    }
                    reqMethod = "POST";
                    checkStatus = 7;
                    temp_count = 2;
                    return "done";
                }
                else if (responseCode == HttpURLConnection.HTTP_BAD_METHOD && con.getURL().toString().contains("/AndroidLoginpath"))
                {
                    editor.putString("WEBSERVER", "");
                    editor.putString("METHOD", "POST");
                    editor.apply();
                    if (con.getURL().toString().contains("https"))
                    {
                        protocol = "https";
                    }
                    else
                    {
                        protocol = "http";
                    }
                    reqMethod = "POST";
                    checkStatus = 8;
                    temp_count = 2;
                    return "done";
                }
                else if (responseCode == HttpURLConnection.HTTP_OK && con.getURL().toString().contains("prgviewer/AndroidLoginpath"))
                {
                    editor.putString("WEBSERVER", "prgviewer/");
                    reqMethod = "GET";
                    if (con.getURL().toString().contains("https"))
                    {
                        protocol = "https";
                    }
                    else
                    {
                        protocol = "http";
                    }

                    editor.apply();
                    checkStatus = 7;
                    return "done";
                }
                else if (responseCode == HttpURLConnection.HTTP_OK && con.getURL().toString().contains("/AndroidLoginpath"))
                {
                    editor.putString("WEBSERVER", "");
                    reqMethod = "GET";
                    if (con.getURL().toString().contains("https"))
                    {
                        protocol = "https";
                    }
                    else
                    {
                        protocol = "http";
                    }

                    editor.apply();
                    checkStatus = 8;
                    return "done";
                }

            } catch (SocketTimeoutException e)
            {
                isSocketException = true;
                exception = true;
                checkStatus = 10;
                isLoginuiOn = true;
                if (!BackgroundEnter)
                {
                    progress.dismiss();
                }
                con.disconnect();
                return null;
            } catch (UnknownHostException e)
            {
                isSocketException = true;
                exception = true;
                checkStatus = 10;
                isLoginuiOn = true;
                if (!BackgroundEnter)
                {
                    progress.dismiss();
                }
                con.disconnect();
                return null;
            } catch (IOException e)
            {
                // Other I/O errors are sorted by the text of the exception.
                exception = true;
                // An SSL handshake or peer failure gives 3 for a prgviewer URL and 4 otherwise,
                // because every URL contains "/". Clearing isHttps sends the retry over http.
                if ((e.toString().contains("SSLPeerUnverifiedException") || e.toString().contains("SSLHandshakeException")) && con.getURL().toString().contains("prgviewer"))
                {
                    checkStatus = 3;
                    temp_count = 1;
                    isHttps = false;
                    return null;
                }
                else if ((e.toString().contains("SSLPeerUnverifiedException") || e.toString().contains("SSLHandshakeException")) && con.getURL().toString().contains("/"))
                {
                    checkStatus = 4;
                    temp_count = 1;
                    isHttps = false;
                    return null;
                }
                else
                {
                    // A refused connection gives 10 and marks isLoginuiOn, an unreachable host
                    // gives 9, and a "was not verified" message gives 13. Any other text leaves
                    // status 0, which ends in the incompatible-host dialog.
                    if (e.toString().contains("ECONNREFUSED") && con.getURL().toString().contains("/"))
                    {
                        checkStatus = 10;
                        isLoginuiOn = true;
                    }
                    else if (e.toString().contains("ECONNREFUSED") && con.getURL().toString().contains("prgviewer"))
                    {
                        checkStatus = 10;
                        isLoginuiOn = true;
                    }
                    else if (e.toString().contains("EHOSTUNREACH") && (con.getURL().toString().contains("prgviewer") || con.getURL().toString().contains("/")))
                    {
                        checkStatus = 9;
                    }
                    else if (e.toString().contains("was not verified") && (con.getURL().toString().contains("was not verified") || con.getURL().toString().contains("/")))
                    {
                        checkStatus = 13;
                    }
                }
            } catch (Exception e)
            {
                // Other exceptions are only printed; checkStatus stays 0 and the notice dialog
                // follows.
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // In the foreground pg always closes when the probe ends. In the background it closes
            // only on 9 or 10, so it stays up while chained probes and the stored-row login go on.
            if (!BackgroundEnter)
            {
                pg.dismiss();
            }
            else
            {
                {
                    if ((checkStatus == 9 || checkStatus == 10))
                    {
                        pg.dismiss();
                    }
                }
            }
            if (checkStatus == 11 || checkStatus == 12)
            {
                {
                    if (pg != null)
                    {
                        if (pg.isShowing())
                        {
                            pg.dismiss();
                        }
                    }
                }
            }

            // Status 1, a 404 under prgviewer, retries the root path with the same scheme. The
            // mode picks the type: thirdlogin for changed settings, secondlogin for background,
            // firstlogin otherwise, and firstlogin in the background once isLoginuiOn is set.
            if (checkStatus == 1)
            {
                if (SettingsChanged)
                {
                    if (isHttps)
                    {
                        checkServer("https", "/", "thirdlogin");
                    }
                    else
                    {
                        checkServer("http", "/", "thirdlogin");
                    }
                }
                else if (BackgroundEnter)
                {
                    if (isHttps)
                    {
                        if (isLoginuiOn)
                        {
                            checkServer("https", "/", "firstlogin");
                        }
                        else
                        {
                            checkServer("https", "/", "secondlogin");
                        }
                    }
                    else
                    {
                        checkServer("http", "/", "secondlogin");
                    }
                }
                else
                {
                    if (isHttps)
                    {
                        checkServer("https", "/", "firstlogin");
                    }
                    else
                    {
                        checkServer("http", "/", "firstlogin");
                    }
                }
            }
            else if (checkStatus == 2)
            {
                if (SettingsChanged)
                {
                    if (isHttps)
                    {
                        if (counter < 3)
                        {
                            checkServer("https", "/", "thirdlogin");
                        }
                        else
                        {
                            progress.dismiss();
                            final Dialog dialog = new Dialog(RAELogin.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.alert);
                            TextView notice = (TextView) dialog.findViewById(R.id.notice);
                            TextView please_enter = (TextView) dialog.findViewById(R.id.please_enter);
                            notice.setText("Notice");
                            Button ok = (Button) dialog.findViewById(R.id.ok);
                            please_enter.setText("Incompatible host or port.");
                            ok.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                    show_prghost_dialog();
                                }
                            });
                            dialog.show();
                        }
                    }
                    else
                    {
                        if (counter < 3)
                        {
                            checkServer("http", "/", "thirdlogin");
                        }
                        else
                        {
                            progress.dismiss();
                            final Dialog dialog = new Dialog(RAELogin.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.alert);
                            TextView notice = (TextView) dialog.findViewById(R.id.notice);
                            TextView please_enter = (TextView) dialog.findViewById(R.id.please_enter);
                            notice.setText("Notice");
                            Button ok = (Button) dialog.findViewById(R.id.ok);
                            please_enter.setText("Incompatible host or port.");
                            ok.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                    show_prghost_dialog();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
                else if (BackgroundEnter)
                {
                    if (isHttps)
                    {
                        if (counter < 3)
                        {
                            checkServer("https", "/", "secondlogin");
                        }
                        else
                        {
                            progress.dismiss();
                            final Dialog dialog = new Dialog(RAELogin.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.alert);
                            TextView notice = (TextView) dialog.findViewById(R.id.notice);
                            TextView please_enter = (TextView) dialog.findViewById(R.id.please_enter);
                            notice.setText("Notice");
                            Button ok = (Button) dialog.findViewById(R.id.ok);
                            please_enter.setText("Incompatible host or port.");
                            ok.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                    show_prghost_dialog();
                                }
                            });
                            dialog.show();
                        }
                    }
                    else
                    {
                        if (counter < 3)
                        {
                            checkServer("http", "/", "secondlogin");
                        }
                        else
                        {
                            progress.dismiss();
                            final Dialog dialog = new Dialog(RAELogin.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.alert);
                            TextView notice = (TextView) dialog.findViewById(R.id.notice);
                            TextView please_enter = (TextView) dialog.findViewById(R.id.please_enter);
                            notice.setText("Notice");
                            Button ok = (Button) dialog.findViewById(R.id.ok);
                            please_enter.setText("Incompatible host or port.");
                            ok.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                    show_prghost_dialog();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
                else
                {
                    if (isHttps)
                    {
                        if (counter < 3)
                        {
                            checkServer("https", "/", "firstlogin");
                        }
                        else
                        {
                            progress.dismiss();
                            final Dialog dialog = new Dialog(RAELogin.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.alert);
                            TextView notice = (TextView) dialog.findViewById(R.id.notice);
                            TextView please_enter = (TextView) dialog.findViewById(R.id.please_enter);
                            notice.setText("Notice");
                            Button ok = (Button) dialog.findViewById(R.id.ok);
                            please_enter.setText("Incompatible host or port.");
                            ok.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                    show_prghost_dialog();
                                }
                            });
                            dialog.show();
                        }
                    }
                    else
                    {
                        if (counter < 3)
                        {
                            checkServer("http", "/", "firstlogin");
                        }
                        else
                        {
                            progress.dismiss();
                            final Dialog dialog = new Dialog(RAELogin.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.alert);
                            TextView notice = (TextView) dialog.findViewById(R.id.notice);
                            TextView please_enter = (TextView) dialog.findViewById(R.id.please_enter);
                            notice.setText("Notice");
                            Button ok = (Button) dialog.findViewById(R.id.ok);
                            please_enter.setText("Incompatible host or port.");
                            ok.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                    show_prghost_dialog();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            }
            else if (checkStatus == 7 || checkStatus == 8)
            {
                loginCheck();
            }
            else if (checkStatus == 11 || checkStatus == 12 || checkStatus == 0)
            {
                if (progress.isShowing())
                {
                    progress.dismiss();
                }
                final Dialog dialog = new Dialog(RAELogin.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alert);
                TextView notice = (TextView) dialog.findViewById(R.id.notice);
                TextView please_enter = (TextView) dialog.findViewById(R.id.please_enter);
                notice.setText("Notice");
                Button ok = (Button) dialog.findViewById(R.id.ok);
                please_enter.setText("Incompatible host or port.");
                ok.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                        show_prghost_dialog();
                    }
                });
                dialog.show();
            }

            if (exception)
            {
                if (checkStatus == 3)
                {
                    if (SettingsChanged)
                    {
                        checkServer("http", "/", "thirdlogin");
                    }
                    else if (BackgroundEnter)
                    {
                        if (isLoginuiOn)
                        {
                            checkServer("http", "/", "firstlogin");
                            progress.dismiss();
                        }
                        else
                        {
                            checkServer("http", "/", "secondlogin");
                        }

                    }
                    else
                    {
                        checkServer("http", "/", "firstlogin");
                    }
                }
                else if (checkStatus == 4)
                {
                    if (SettingsChanged)
                    {
                        checkServer("http", "/", "thirdlogin");
                    }
                    else if (BackgroundEnter)
                    {
                        checkServer("http", "/", "secondlogin");
                    }
                    else
                    {
                        checkServer("http", "/", "firstlogin");
                    }
                }
                else if (checkStatus == 9)
                {
                    if (progress.isShowing())
                    {
                        progress.dismiss();
                    }
                    final Dialog dialog = new Dialog(RAELogin.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.alert);
                    TextView notice = (TextView) dialog.findViewById(R.id.notice);
                    TextView please_enter = (TextView) dialog.findViewById(R.id.please_enter);
                    notice.setText("Notice");
                    Button ok = (Button) dialog.findViewById(R.id.ok);
                    please_enter.setText("Incompatible host or port.");
                    ok.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            show_prghost_dialog();
                            if (!BackgroundEnter)
                            {
                                progress.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
                else if (checkStatus == 10)
                {
                    if (progress.isShowing())
                    {
                        progress.dismiss();
                    }
                    final Dialog dialog = new Dialog(RAELogin.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.alert);
                    TextView notice = (TextView) dialog.findViewById(R.id.notice);
                    TextView please_enter = (TextView) dialog.findViewById(R.id.please_enter);
                    notice.setText("Notice");
                    Button ok = (Button) dialog.findViewById(R.id.ok);
                    please_enter.setText("Incompatible host or port.");
                    ok.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            show_prghost_dialog();
                        }
                    });
                    dialog.show();
                    exception = false;
                    isSocketException = false;
                    e_username.setText(db_username);
                    e_password.setText(db_password);
                }
                else if (checkStatus == 13)
                {
                    if (progress != null)
                    {
                        if (progress.isShowing())
                        {
                            progress.dismiss();
                        }
                        final Dialog dialog = new Dialog(RAELogin.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.alert);
                        TextView notice = (TextView) dialog.findViewById(R.id.notice);
                        TextView please_enter = (TextView) dialog.findViewById(R.id.please_enter);
                        notice.setText("Notice");
                        Button ok = (Button) dialog.findViewById(R.id.ok);
                        please_enter.setText("Incompatible host or port.");
                        ok.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View view)
                            {
                                dialog.dismiss();
                                show_prghost_dialog();
                            }
                        });
                        dialog.show();
                        exception = false;
                    }
                }

            }
        }
    }

    /**
     * Runs the credential request on a new thread: it builds the URL from protocol, host_ip,
     * portnumber and the stored folder, waits for UrlDataProvider with get(), and hands the result
     * to authorise_extra or authorise on the UI thread.
     */
    public void loginCheck()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SharedPreferences pref_folder = RAELogin.this.getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
                    String FOLDER = pref_folder.getString("WEBSERVER", "");
                    // The path depends on whether the activity's intent has any extras at all, not
                    // only changed_host. onNewIntent does not replace that intent.
                    host_extras = getIntent().getExtras();
                    if (host_extras != null)
                    {
                        url = protocol + "://" + host_ip + ":" + portnumber + "/" + FOLDER + "AndroidLoginpath";
                        // isValidUrl needs a known scheme prefix, so an empty protocol, which
                        // gives "://...", fails and leads to the notice dialog.
                        valid_url = URLUtil.isValidUrl(url);
                        if (valid_url)
                        {
                            task = new UrlDataProvider();
                            // The extras path sends the username and password captured at the
                            // login click. get() blocks only this worker thread, not the UI
                            // thread.
                            loginStatus = task.execute(url, username, password).get();
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    authorise_extra();
                                }
                            });
                        }
                        else
                        {
                            if (task != null)
                            {
                                task.cancel(true);
                            }
                            final Dialog dialog = new Dialog(RAELogin.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.alert);
                            TextView notice = (TextView) dialog.findViewById(R.id.notice);
                            TextView please_enter = (TextView) dialog.findViewById(R.id.please_enter);
                            notice.setText("Notice");
                            Button ok = (Button) dialog.findViewById(R.id.ok);
                            please_enter.setText("Not able to connect to intended Host.");
                            ok.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                    Intent i = new Intent(RAELogin.this, RAELogin.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                }
                            });
                            dialog.show();
                        }
                        progress.dismiss();
                    }
                    else
                    {
                        // A background login that has not fallen back to the typed values probes
                        // the stored row's host and port.
                        if (BackgroundEnter && !isLoginuiOn)
                        {
                            host_ip = db_host;
                            portnumber = db_port;
                        }

                        url = protocol + "://" + host_ip + ":" + portnumber + "/" + FOLDER + "AndroidLoginpath";
                        valid_url = URLUtil.isValidUrl(url);
                        if (valid_url)
                        {
                            // The typed credentials are read first. In the background they are
                            // kept only when isLoginuiOn is set, which also records the host so
                            // authorise saves it; otherwise the stored row's credentials and host
                            // are used.
                            username = e_username.getText().toString();
                            password = e_password.getText().toString();
                            if (BackgroundEnter)
                            {

                                if (isLoginuiOn)
                                {
                                    username = e_username.getText().toString();
                                    password = e_password.getText().toString();
                                    firsthost = host_ip;
                                    firstport = portnumber;
                                }
                                else
                                {
                                    username = db_username;
                                    password = db_password;
                                    firsthost = db_host;
                                    firstport = db_port;
                                }

                            }

                            // Unlike the extras path, this request is not kept in task, so a later
                            // login click or onPause does not cancel it.
                            loginStatus = new UrlDataProvider().execute(url, username, password).get();

                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    authorise();
                                    e_password.clearFocus();
                                }
                            });

                        }
                        else
                        {
                            if (task != null)
                            {
                                task.cancel(true);
                            }
                            final Dialog dialog = new Dialog(RAELogin.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.alert);
                            TextView notice = (TextView) dialog.findViewById(R.id.notice);
                            TextView please_enter = (TextView) dialog.findViewById(R.id.please_enter);
                            notice.setText("Notice");
                            Button ok = (Button) dialog.findViewById(R.id.ok);
                            please_enter.setText("Incompatible host or port.");
                            ok.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                    Intent i = new Intent(RAELogin.this, RAELogin.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                }
                            });
                            dialog.show();
                        }
                        progress.dismiss();
                    }
                } catch (InterruptedException e2)
                {
                    e2.printStackTrace();
                } catch (ExecutionException e2)
                {
                    e2.printStackTrace();
                }
                // Closes progress on every path after the request, including when get() was
                // interrupted or failed.
                if (progress.isShowing())
                    progress.dismiss();
            }
        }).start();
    }

    // Reverses the value and writes each character code followed by a separator.
    public String encodeData(String value)
    {
        // For example "ab" reverses to "ba" and becomes "98$9999#97$9999#"; an empty value gives
        // "".
        StringBuilder sb = new StringBuilder(value);
        String str = sb.reverse().toString();
        StringBuilder sb1 = new StringBuilder();
        for (char c : str.toCharArray())
        {
            sb1.append((int) c);
            sb1.append("$9999#");
        }
        return sb1.toString();
    }

    /**
     * Builds pg as a see-through, non-cancelable "Authorizing" dialog with a rotating icon and
     * shows it at once.
     */
    public void showProgressDialog()
    {

        pg = new Dialog(this);
        pg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pg.setContentView(R.layout.progress_dailog);
        pg.setCanceledOnTouchOutside(false);
        pg.setCancelable(false);
        ImageView loadingIcon = (ImageView) pg.findViewById(R.id.imageView1);
        TextView titleText = (TextView) pg.findViewById(R.id.title_text);
        titleText.setText("Authorizing");
        loadingIcon.setVisibility(View.VISIBLE);
        Animation rotation = AnimationUtils.loadAnimation(RAELogin.this, R.anim.progress_rotate);
        loadingIcon.startAnimation(rotation);
        pg.show();
    }

    /**
     * The help popup cannot be closed by back or an outside touch; only its OK button closes it.
     */
    public void showHelpDialog()
    {

        help_pg = new Dialog(this);
        help_pg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        help_pg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        help_pg.setContentView(R.layout.black_help);
        help_pg.setCancelable(false);
        help_pg.setCanceledOnTouchOutside(false);
        Button ok = (Button) help_pg.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                help_pg.dismiss();
            }
        });
        help_pg.show();
    }

    /**
     * Shows the host-dialog help, taken from an HTML string resource, in a scrollable text view;
     * only OK closes it.
     */
    public void showPRGDialogHelpDialog() {

        help_pg_dialog = new Dialog(this);
        help_pg_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        help_pg_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        help_pg_dialog.setContentView(R.layout.prghost_dialog_help);
        help_pg_dialog.setCancelable(false);
        help_pg_dialog.setCanceledOnTouchOutside(false);
        TextView help_content = (TextView) help_pg_dialog.findViewById(R.id.help_content);
        help_content.setMovementMethod(new ScrollingMovementMethod());
        help_content.setText(Html.fromHtml(getString(R.string.about_desc)));
        Button ok = (Button) help_pg_dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                help_pg_dialog.dismiss();
            }
        });
        help_pg_dialog.show();
    }

    /**
     * Builds the same kind of dialog as showProgressDialog but does not show it; the login button
     * shows it when a login starts.
     */
    public void showDialog()
    {
        progress = new Dialog(this);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.setContentView(R.layout.progress_dailog);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        ImageView loadingIcon = (ImageView) progress.findViewById(R.id.imageView1);
        TextView titleText = (TextView) progress.findViewById(R.id.title_text);
        titleText.setText("Authorizing");
        loadingIcon.setVisibility(View.VISIBLE);
        Animation rotation = AnimationUtils.loadAnimation(RAELogin.this, R.anim.progress_rotate);
        loadingIcon.startAnimation(rotation);
    }

    @Override
    public void onBackPressed()
    {
        // After the default back handling, the task moves to the background, this activity
        // finishes, and System.exit ends the process, which also clears the static host and port.
        super.onBackPressed();
        moveTaskToBack(true);
        finish();
        System.exit(0);
    }

    /**
     * Reports whether a HEAD request to the URL gets a reply other than 200. checkProtocol reads
     * the result.
     */
    private class UrlStatusChecker extends AsyncTask<String, Void, String>
    {
        String ret = "NO";

        @Override
        protected String doInBackground(final String... args)
        {
            try
            {
                String urlString = args[0];
                String ret_new = "NO";
                // Redirects are turned off for every HttpURLConnection in the process, so a 3xx
                // reply is seen as its own code and gives "YES". The next LoginPathChecker turns
                // redirects back on.
                HttpURLConnection.setFollowRedirects(false);
                URL url1 = new URL(urlString);

                HttpURLConnection con = (HttpURLConnection) url1.openConnection();
                // HEAD asks only for headers, so just the status code is used.
                con.setRequestMethod("HEAD");

                int responseCode = con.getResponseCode();

                // 200 gives "NO" and any other code gives "YES". An IOException also returns "NO",
                // the same result as 200.
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    ret_new = "NO";
                }
                else
                {
                    ret_new = "YES";
                }

                return ret_new;
            } catch (IOException e1)
            {
                e1.printStackTrace();
            }

            return ret;
        }
    }

    /**
     * A touch that no child view handles hides the keyboard. When nothing has focus,
     * getCurrentFocus returns null and the exception is swallowed. Returning true marks the touch
     * as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignored)
        {
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Passes the new intent to the Localytics library. getIntent() still returns the intent
        // this instance was started with, because setIntent is not called.
        Localytics.onNewIntent(this, intent);
    }
}
