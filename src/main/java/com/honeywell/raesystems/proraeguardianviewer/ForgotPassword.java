/*
 * Screen where a user asks the server to send a password reset link for a username, with dialogs
 * to set the host and port that the request goes to. The submit button checks the username and
 * calls resetPassword. resetPassword reads host and port from the private "PRG" preferences and
 * sends one GET through a new Volley queue while a spinner dialog shows. A body of "0" counts as
 * success and any other body is shown as an invalid username; network errors either retry over
 * https or show a notice whose OK button opens the host dialog. The host dialog checks its fields
 * and writes the "forgot_host" and "forgot_port" keys that resetPassword reads, and leaving by
 * back or the action bar home button opens RAELogin with LogOut set to true.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Field;
import java.util.List;

public class ForgotPassword extends Activity
{
    EditText username;
    TextView t_verifyhost, login_failure, hostFailure;
    Button submit;
    Dialog prghost_dialog;
    EditText e_first_prghost, e_portnumber;
    /**
     * Private "PRG" preferences, where the host dialog writes and resetPassword reads the
     * forgot_host and forgot_port keys.
     */
    SharedPreferences prefs;
    LinearLayout ll_forgot_uname, ll_host, ll_port;
    /**
     * URL of the latest reset request, rebuilt on each resetPassword call, including the https
     * retry.
     */
    String forgot_url;
    /**
     * Spinner for the request in flight; each showProgressDialog call replaces it, and both Volley
     * callbacks dismiss whichever one is current.
     */
    Dialog pg;
    List<FetchRecord> rec;
    Intent intent;
    TextView forgot_text;
    Dialog help_pg_dialog;
    /**
     * Light typeface loaded once from the app assets in onCreate and reused for the host dialog's
     * heading.
     */
    Typeface tfb;
    RelativeLayout loginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which throws if they come
        // later; the action bar is requested so its home button can act as the Back control.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.forgot_password);

        username = (EditText) findViewById(R.id.username);
        submit = (Button) findViewById(R.id.submit_btn);
        t_verifyhost = (TextView) findViewById(R.id.verifyHost);
        login_failure = (TextView)findViewById(R.id.loginFailure);
        ll_forgot_uname = (LinearLayout) findViewById(R.id.ll_forgot_uname);
        forgot_text = (TextView) findViewById(R.id.forgot_text);
        loginLayout = (RelativeLayout) findViewById(R.id.loginlayout);
        String fontPathBold = "fonts/HoneywellSansWeb-Light.ttf";
        tfb = Typeface.createFromAsset(this.getAssets(),fontPathBold);
        forgot_text.setTypeface(tfb);
        prefs = getSharedPreferences("PRG", MODE_PRIVATE);
        getActionBar().setTitle("Back");

        // The visible password variation, combined with the text class, typically stops the
        // keyboard from offering suggestions or auto-correcting the username.
        username.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        getActionBar().setHomeButtonEnabled(true);

        // Apply the custom cursor drawable through the hidden TextView field
        try
        {
            // If the field lookup or the set fails on a given platform version, the exception is
            // swallowed and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(username, R.drawable.cursor);
        }
        catch (Exception ignored)
        {
        }


        // The verify host text opens the host dialog so the user can set where the reset request
        // is sent.
        t_verifyhost.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                show_prghost_dialog();
            }

        });
        submit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The keyboard is hidden first so it does not cover the error text or the
                    // spinner; a failure here is only logged and the submit goes on.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(submit.getWindowToken(), 0);
                }
                catch (Exception e)
                {
                    Log.i("ForgotPassword", ""+e);
                }
                String email = username.getText().toString();
                // Rejects an empty username and one that starts with a space; other whitespace,
                // such as trailing spaces, passes and is sent as typed.
                if (email.equalsIgnoreCase(""))
                {
                    login_failure.setVisibility(View.VISIBLE);
                    ll_forgot_uname.setBackgroundResource(R.drawable.red_edittext_shadow);
                    login_failure.setText("Username should not be empty");
                }
                else if (email.startsWith(" "))
                {
                    login_failure.setVisibility(View.VISIBLE);
                    ll_forgot_uname.setBackgroundResource(R.drawable.red_edittext_shadow);
                    login_failure.setText("Invalid username");
                }
                else
                {
                    login_failure.setVisibility(View.GONE);
                    ll_forgot_uname.setBackgroundResource(R.drawable.edit_text_shadow);
                    // Host and port come from preferences, not from the dialog fields, so only
                    // values saved with the host dialog's save button are used; both default to an
                    // empty string.
                    resetPassword("http", prefs.getString("forgot_host", ""), prefs.getString("forgot_port", ""));
                }
            }
        });
    }

    public void resetPassword(final String protocol, String host, String port)
    {
        forgot_url = protocol + "://" + host + ":" + port + "/resetpassword?username=" + Uri.encode(username.getText().toString());
        final RequestQueue que = Volley.newRequestQueue(getApplicationContext());
        // The spinner is created before the request is queued, so pg is set by the time either
        // callback dismisses it.
        showProgressDialog();
        StringRequest stringRequest = new StringRequest(Method.GET, forgot_url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                pg.dismiss();
                que.stop();
                try
                {
                    // An exact "0", compared ignoring case, means the link was sent and clears the
                    // username; any other body, an empty one included, is shown as an invalid
                    // username.
                    if (response.equalsIgnoreCase("0"))
                    {
                        username.setText("");
                        ll_forgot_uname.setBackgroundResource(R.drawable.edit_text_shadow);
                        alert("Reset link to change password has been sent to your email address.");
                    }
                    else
                    {
                        ll_forgot_uname.setBackgroundResource(R.drawable.red_edittext_shadow);
                        alert("Invalid username");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                pg.dismiss();
                que.stop();
                // A protocol error over http means the host expects https, so retry once with it
                if (protocol.equals("http") && error.toString().contains("ProtocolException"))
                {
                    // The retry reads host and port from preferences again and shows a new
                    // spinner; because this branch needs protocol http, a failure of the https
                    // attempt goes to the notice branch instead of retrying again.
                    resetPassword("https", prefs.getString("forgot_host", ""), prefs.getString("forgot_port", ""));
                }
                else
                {
                    ll_forgot_uname.setBackgroundResource(R.drawable.edit_text_shadow);
                    // Any other error, such as a timeout or a refused connection, is reported as a
                    // host or port problem, and OK opens the host dialog so the user can correct
                    // both.
                    final Dialog d = new Dialog(ForgotPassword.this);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(R.layout.alert);
                    TextView t = (TextView) d.findViewById(R.id.notice);
                    TextView t1 = (TextView) d.findViewById(R.id.please_enter);
                    t.setText("Notice");
                    Button b = (Button) d.findViewById(R.id.ok);
                    t1.setText("Incompatible host or port.");
                    b.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            d.dismiss();
                            show_prghost_dialog();
                        }
                    });
                    d.show();
                }
            }
        });
        // A 30 second first timeout plus one retry means a host that never answers keeps the
        // spinner up for at least a minute before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        que.add(stringRequest);
    }

    /**
     * Builds a new host and port dialog on each call, prefilled with the saved values, and points
     * the host, port and error view fields at its views. Since it is not cancelable, back and
     * outside touches do not close it; only a save that passes every check dismisses it.
     */
    private void show_prghost_dialog()
    {
        prghost_dialog = new Dialog(this);
        prghost_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        prghost_dialog.setContentView(R.layout.prg_host);
        prghost_dialog.setCancelable(false);
        e_first_prghost = (EditText) prghost_dialog.findViewById(R.id.e_first_prghost);
        TextView initialpoint_textview = (TextView) prghost_dialog.findViewById(R.id.text);
        ll_host = (LinearLayout) prghost_dialog.findViewById(R.id.ll_host);
        ll_port = (LinearLayout) prghost_dialog.findViewById(R.id.ll_port);
        hostFailure = (TextView) prghost_dialog.findViewById(R.id.hostFailure);
        initialpoint_textview.setTypeface(tfb);
        e_portnumber = (EditText) prghost_dialog.findViewById(R.id.e_port);
        e_first_prghost.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        e_first_prghost.setText(prefs.getString("forgot_host", ""));
        e_portnumber.setText(prefs.getString("forgot_port", ""));
        // Tapping the host field moves the dialog to the top of the screen; the back key on either
        // field and the Done action on the port field move it back to the center.
        e_first_prghost.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                prghost_dialog.getWindow().setGravity(Gravity.TOP);
            }
        });
        // Runs both when the port field gains focus and when it loses it, so either change moves
        // the dialog to the top.
        e_portnumber.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                try
                {
                    prghost_dialog.getWindow().setGravity(Gravity.TOP);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
        e_portnumber.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Returning false leaves the back key to its normal handling; only the gravity
                // changes here, and the dialog stays open because it is not cancelable.
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    try
                    {
                        prghost_dialog.getWindow().setGravity(Gravity.CENTER);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                return false;
            }
        });

        e_first_prghost.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    try
                    {
                        prghost_dialog.getWindow().setGravity(Gravity.CENTER);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                return false;
            }
        });
        ImageView prg_help = (ImageView) prghost_dialog.findViewById(R.id.prg_help);
        prg_help.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showPRGDialogHelpDialog();
            }
        });
        e_portnumber.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Done on the port field hides the keyboard and re-centers the dialog but saves
                // nothing, so the save button must still be pressed; returning true marks the
                // action as consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    try
                    {
                        prghost_dialog.getWindow().setGravity(Gravity.CENTER);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if (e_portnumber != null)
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(e_portnumber.getWindowToken(), 0);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        try
        {
            // Same hidden-field cursor change as in onCreate, applied to both dialog fields; any
            // failure leaves the default cursor.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(e_first_prghost, R.drawable.cursor);
            f.set(e_portnumber, R.drawable.cursor);
        }
        catch (Exception ignored)
        {
        }
        prghost_dialog.show();
        final Button dialogButton = (Button) prghost_dialog.findViewById(R.id.b_savehost);
        dialogButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Host checks run before port checks, and only the first check that fails is
                // shown, with the red border on the field at fault and the normal border on the
                // other.
                if (e_first_prghost.getText().toString().equalsIgnoreCase("") || e_first_prghost.getText().toString() == "" || e_first_prghost.getText().toString() == null)
                {
                    hostFailure.setVisibility(View.VISIBLE);
                    ll_host.setBackgroundResource(R.drawable.red_edittext_shadow);
                    ll_port.setBackgroundResource(R.drawable.edit_text_shadow);
                    hostFailure.setText("Please specify PRG Host.");
                }
                else if (e_first_prghost.getText().toString().startsWith(" "))
                {
                    hostFailure.setVisibility(View.VISIBLE);
                    ll_host.setBackgroundResource(R.drawable.red_edittext_shadow);
                    ll_port.setBackgroundResource(R.drawable.edit_text_shadow);
                    hostFailure.setText("Please specify valid PRG Host.");
                }
                else
                {
                    if (e_portnumber.getText().toString().equalsIgnoreCase(""))
                    {
                        hostFailure.setVisibility(View.VISIBLE);
                        ll_host.setBackgroundResource(R.drawable.edit_text_shadow);
                        ll_port.setBackgroundResource(R.drawable.red_edittext_shadow);
                        hostFailure.setText("Please specify valid port number.");
                    }
                    else if (e_portnumber.getText().toString().length() < 2)
                    {
                        hostFailure.setVisibility(View.VISIBLE);
                        ll_host.setBackgroundResource(R.drawable.edit_text_shadow);
                        ll_port.setBackgroundResource(R.drawable.red_edittext_shadow);
                        hostFailure.setText("Please specify valid port number.");
                    }
                    else
                    {
                        if (e_portnumber.getText().toString().startsWith(" "))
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
                            // The dialog closes before the values are written; apply writes to
                            // disk in the background but updates the in-memory preferences at
                            // once, so a submit right after sees the new host and port.
                            prghost_dialog.dismiss();
                            SharedPreferences prefs = getSharedPreferences("PRG", MODE_PRIVATE);
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putString("forgot_host", e_first_prghost.getText().toString());
                            edit.putString("forgot_port", e_portnumber.getText().toString());
                            edit.apply();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a one-button notice dialog with the given message; OK only dismisses it.
     */
    private void alert(String msg)
    {
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.alert);
        TextView t = (TextView) d.findViewById(R.id.notice);
        TextView t1 = (TextView) d.findViewById(R.id.please_enter);
        t.setText("Notice");
        Button b = (Button) d.findViewById(R.id.ok);
        t1.setText(msg);
        b.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                d.dismiss();
            }
        });
        d.show();

    }

    /**
     * The home button, enabled in onCreate and titled Back, opens RAELogin with LogOut set to true
     * without finishing this activity; the item is still passed to the superclass, whose result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                Intent intent = new Intent(this, RAELogin.class);
                intent.putExtra("LogOut", true);
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Intent intent = new Intent(this, RAELogin.class);
        intent.putExtra("LogOut", true);
        startActivity(intent);
        finish();
    }

    /**
     * Shows a transparent spinner dialog titled Processing and stores it in pg so the request
     * callbacks can dismiss it. Outside touches do not close it, but it stays cancelable by the
     * back key, which does not stop the request.
     */
    public void showProgressDialog()
    {

        pg = new Dialog(ForgotPassword.this);
        pg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pg.setContentView(R.layout.progress_dailog);
        pg.setCanceledOnTouchOutside(false);
        ImageView loadingIcon = (ImageView) pg.findViewById(R.id.imageView1);
        TextView title_txt = (TextView) pg.findViewById(R.id.title_text);
        title_txt.setText("Processing");
        loadingIcon.setVisibility(View.VISIBLE);
        Animation rotation = AnimationUtils.loadAnimation(ForgotPassword.this, R.anim.progress_rotate);
        loadingIcon.startAnimation(rotation);
        pg.show();
    }

    /**
     * Shows the host help text, built from an HTML string resource, in a view that scrolls when
     * the text is long; it is not cancelable, so only OK closes it.
     */
    public void showPRGDialogHelpDialog()
    {
        help_pg_dialog = new Dialog(ForgotPassword.this);
        help_pg_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        help_pg_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        help_pg_dialog.setContentView(R.layout.prghost_dialog_help);
        help_pg_dialog.setCancelable(false);
        help_pg_dialog.setCanceledOnTouchOutside(false);
        TextView help_desc_textview = (TextView) help_pg_dialog.findViewById(R.id.help_content);
        help_desc_textview.setMovementMethod(new ScrollingMovementMethod());
        help_desc_textview.setText(Html.fromHtml(getString(R.string.about_desc)));
        Button help_button = (Button) help_pg_dialog.findViewById(R.id.ok);
        help_button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                help_pg_dialog.dismiss();
            }
        });
        help_pg_dialog.show();
    }

    /**
     * Receives touches that no view in the layout consumed and hides the keyboard for whichever
     * view has focus, doing nothing when none has; returning true marks the touch as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (focused != null)
        {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
        return true;
    }
}
