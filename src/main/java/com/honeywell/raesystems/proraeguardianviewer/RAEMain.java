/*
 * Runs the main viewer screen: it loads a grid of monitored instruments, a site map, a map and
 * per-instrument pages from a configured host into four web views held in a ViewFlipper, and it
 * polls that host for alarms. onCreate reads the protocol, the view settings (DatabaseHandler) and
 * the host, user and port (DataBaseHelper) and joins them into the query strings wv_params and
 * wv_params_sm. Page loads run as a chain: CheckwebUrl decides between html and jsp pages and
 * loads the map, the map's finish loads the grid, and the grid's finish loads the site map. Alarm
 * text comes from check(), which fills the shared alarm_data; dialogBox_alarm parses it into a
 * table dialog with a looping sound. Fields such as thread_run, is_disabled, Pagetype and the five
 * parallel alarm lists are shared by the callbacks, the polling runnables and the sort methods.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.localytics.android.Localytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.http.util.EncodingUtils;

/**
 * Registered as the listener for the alarm dialog's silence spinner, so onItemSelected below
 * handles those choices.
 */
public class RAEMain extends Activity implements AdapterView.OnItemSelectedListener{
	TextView tv,t_inst,t_status,t_fault,t_sn;
	TextView text_view_tablerow,text2_tablerow;
	Handler handler_alarm_background;
	ImageView close_button,i_alarm_disable,image_view_alarm,image_view_instruments,i_dinfo,i_grid,i_help,i_eula,i_settings,i_gmap,i_smap;
	ImageView icon1,icon2,icon3,i_alarm,i_exticon,i_dialog,i_nextview,i_logout;
	Bitmap inst_image_data;
	String fault1,fault1_sn;
	int height,width;
	TableLayout table_layout;
	SlidingDrawer slidingDrawer;
	LinearLayout slideHandleButton;
	WebView w_rae1,w_rae3,w_rae4;
	Context context;
	/**
	 * Index of the flipper child shown when an alarm row was tapped: 0 map, 1 site map, 2
	 * instrument pages, 3 grid.
	 */
	Integer i,display_webview;
	String alarm_data="";
	String[] alarm_rows,alarm_fields;
	MediaPlayer mp;
	Dialog progressBar1,alarm_pd,inst_pd,grid_pd,map_pd,smap_pd;
	String alarm_check;
	Boolean is_internet;
	Boolean is_disabled = true;
	/**
	 * Connection values come from the last DataBaseHelper record, and host_ip may first be set
	 * from the "new_host" extra. wv_params feeds the map, grid and instrument pages. wv_params_sm
	 * feeds the site map and adds zone, nroute and spanel.
	 */
	String host_ip, username, password, flag, portnumber,new_host,wv_params="",wv_params_sm="";
	List<FetchRecord> rec;
	static String FOLDER1;
	/**
	 * Gates the timed alarm recheck. The silence spinner and the bell's enable state set it true.
	 * Closing the dialog, tapping a row, pausing, stopping and disabling the bell set it false.
	 * Its value is saved and restored under the key "true".
	 */
	Boolean thread_run = true;
	Bundle extras;
	Integer k;
	String var_inst;
	String setting="",orgName="",zone_s;
	ViewFlipper drop_container;
	DatabaseHandler mdHandler;
	/**
	 * The site map view is held in a static field, so it outlives this activity instance until a
	 * new onCreate reassigns it.
	 */
	static HelpWebView w_rae2;
	List<Record> record;
	String records_s,language_s,df_s,tf_s,time_s,gps_s,rad_s,wind_s,temp_s,dev_default_s,nroute_s,spanel_s;
	/**
	 * Counts page finishes of the map view that saw alarms. The alarm dialog and sound open
	 * automatically only while it is 1.
	 */
	Integer count = 1;
	/**
	 * Five parallel lists filled by dialogBox_alarm, one entry per alarm row. Index i in each list
	 * describes the same row, so getSorted reorders them all by one index array. al_device stays
	 * empty when rows have four fields or fewer.
	 */
	ArrayList<String> al_instrument,al_status,al_fault,al_sn,al_device;
	LinearLayout internal,int_a,int_b,content,threeIcons;
    String alarm_s;
    UrlDataProvider udp = new UrlDataProvider();
    SharedPreferences prefs;
    /**
     * Bound to the main looper, so alarm_recheck posted from the silence choices runs on the UI
     * thread and may touch views.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    Runnable alarm_recheck;
    /**
     * The plain pair serves rows built by dialogBox_alarm and the "_new" pair serves rows rebuilt
     * after sorting. Each holds the tapped row's view id, the id highlighted before it, and a flag
     * that flips between 0 and 1 on each tap.
     */
    int current,current_new;
    int previous,previous_new;
	int touched,touched_new;
	int webviews_width;
	/**
	 * Holds the last alarm text seen. An empty string means no alarms, and the drawer listeners
	 * and polling use that to choose a flat colour or the flashing animation.
	 */
	String alarmData_check="",fault="",fault_sn="",snForWebview;
	/**
	 * One ascending/descending toggle per sortable column: 0 sorts ascending on the next header
	 * tap, then it becomes 1 and the following tap sorts descending.
	 */
	int alarm_sn_sort=0,alarm_fault_sort=0,alarm_status_sort=0,alarm_inst_sort=0;
	/**
	 * Replaced in onCreate by the saved or passed protocol, and every page and alarm URL begins
	 * with it.
	 */
	String protocol="http",protocol_extra="";
	String cookie_url = "";
	/**
	 * click toggles the device info icon between its two drawer layouts. prev_child names the last
	 * top-level view chosen ("gmap", "smap", "grid") so back can return to it.
	 */
	String click="",prev_child="",dinfo_child="";
	int Onetimehelp=0;
	/**
	 * Id of a row built by getSortedAlarmData whose colour is reset when any rebuilt row is
	 * tapped.
	 */
	int set_back=0;
	String nav_webview="";
	/**
	 * Set by CheckwebUrl: "html" makes every page load use GET with a query string. Any other
	 * value posts the parameters to the jsp page instead.
	 */
	String Pagetype="html";
	boolean isSmapLoaded;boolean isGridLoaded=false;
	Dialog dialogNew;
	CheckwebUrl pageTask;
	String[] separated;
	Spinner remind;
	float density;
	/**
	 * Set on every pause. CheckwebUrl ignores its result while this is true, and onResume uses it
	 * to restart the screen if the map never finished.
	 */
	boolean isPaused=false;
	boolean isgmapLoadfinish=false;
	/**
	 * Builds the alarm dialog, starts the alarm polling, and then, only with a network present,
	 * reads settings and credentials and wires the main screen. Without a network only a toast is
	 * shown, and slidingDrawer stays null, which keeps the polling runnable idle.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_dragdrop);
		// This "PRG" preferences file is where clearApplicationData later stores the logout host,
		// port and flag.
		prefs = getSharedPreferences("PRG", Context.MODE_PRIVATE);
		context=this;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

		drop_container = (ViewFlipper)findViewById(R.id.topleft);
		i_logout =(ImageView) findViewById(R.id.i_logout);
		// Restores thread_run from the bundle key "true" that onSaveInstanceState writes.
		if(savedInstanceState!=null){
			thread_run=savedInstanceState.getBoolean("true");

		}
	    // Web views get 97.8% of the screen width: on a 1080 px wide screen, (int)(0.978*1080) =
	    // (int)1056.24 = 1056. The grid touch handler also uses this value to place the extension
	    // icon.
	    webviews_width =(int)(0.978*width); 
		// The alarm dialog is built once here and reused. dialogBox_alarm only refills its table,
		// and the flags, background and content are fixed now. It cannot be cancelled by back, so
		// only its close button, the silence choices or code dismiss it.
		dialogNew = new Dialog(context);
		dialogNew.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogNew.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialogNew.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialogNew.setContentView(R.layout.alarm_dialogalert);
		dialogNew.setCancelable(false);
		Map<String, String> attributes = new HashMap<String, String>();
		// densityDpi is stored as a float. Row heights later compare it with DENSITY_XXXHIGH to
		// pick 100 px rather than 70 px cells.
		density = getResources().getDisplayMetrics().densityDpi;
		//Alarm Dialog..
		i_alarm_disable=(ImageView)dialogNew.findViewById(R.id.disable_alarm);
		close_button=(ImageView)dialogNew.findViewById(R.id.alarmClose);
		table_layout = (TableLayout)dialogNew.findViewById(R.id.tableLayout);
		t_inst = (TextView)dialogNew.findViewById(R.id.t_instrument);
		t_status = (TextView)dialogNew.findViewById(R.id.t_status);
		t_fault = (TextView)dialogNew.findViewById(R.id.t_fault);
		t_sn = (TextView)dialogNew.findViewById(R.id.t_sn);
		remind=(Spinner) dialogNew.findViewById(R.id.rb111);
		remind.setOnItemSelectedListener(this);
		internal = (LinearLayout) findViewById(R.id.internal_alarm);
		threeIcons=(LinearLayout)findViewById(R.id.ThreeLayouts);
		int_a = (LinearLayout) findViewById(R.id.internal_a);
		int_b =(LinearLayout) findViewById(R.id.internal_b);
		icon1 = (ImageView)findViewById(R.id.ThreeIcon1);
		icon2 = (ImageView)findViewById(R.id.ThreeIcon2);
		icon3 = (ImageView)findViewById(R.id.ThreeIcon3);
		content =(LinearLayout) findViewById(R.id.contentLayout);
		w_rae1 = (WebView) findViewById(R.id.rae_web1);
		w_rae2 = (HelpWebView)findViewById(R.id.rae_web2);
		w_rae3 = (WebView) findViewById(R.id.rae_web3);
		w_rae4 = (WebView) findViewById(R.id.rae_web4);


		/*Checks for alarms in the background, first after 20 seconds and then every 10 seconds*/
		handler_alarm_background = new Handler();
		handler_alarm_background.postDelayed(new Runnable(){
			public void run() {
				// The drawer is set up only when the main screen opens online with the login in force.
				if(slidingDrawer==null){
					return;
				}
				// check() waits for the alarm fetch to finish before returning. If the dialog is
				// already open, its table is rebuilt from the fresh text.
				alarmData_check = check();
				if(dialogNew.isShowing()){
					dialogBox_alarm();
				}
				if(alarmData_check.equalsIgnoreCase("")){
					internal.setBackgroundResource(R.color.drawer_clr);
					slideHandleButton.setBackgroundResource(R.color.drawer_clr);
				}else{
					if(slidingDrawer.isOpened()){
						internal.setBackgroundResource(R.drawable.drawer_transition);
						AnimationDrawable frameAnimation=(AnimationDrawable)internal.getBackground();
						frameAnimation.start();
					}else{
						slideHandleButton.setBackgroundResource(R.drawable.drawer_transition);
						AnimationDrawable frameAnimation=(AnimationDrawable)slideHandleButton.getBackground();
						frameAnimation.start();
					}
				}
				// The runnable reposts itself every 10,000 ms. Only onDestroy removes it, through
				// removeCallbacksAndMessages(null).
				handler_alarm_background.postDelayed(this, 10000);// set time here to refresh
			}
		}, 20000);
		// The spinner items come from R.array.silence. onItemSelected matches the chosen item's
		// text against fixed strings, so the array's wording must match those strings.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.silence, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		remind.setAdapter(adapter);
		// One MediaPlayer serves the whole activity. It is started with looping on alarms and
		// paused, never stopped, so it can be restarted later without preparing it again.
		mp=MediaPlayer.create(this, R.raw.alarm);
		is_internet=isNetworkConnected();
		if(is_internet){
			// The "new_host" extra overrides host_ip, but the DataBaseHelper loop below assigns
			// host_ip again from the stored records whenever any record exists.
			extras = getIntent().getExtras();
			if(extras!=null) {
				if (getIntent().hasExtra("new_host")) {
					new_host = extras.getString("new_host");
					host_ip = new_host;
				}
				if (getIntent().hasExtra("protocol")) {
					protocol_extra = extras.getString("protocol");
					SharedPreferences protocol_settings = getSharedPreferences("prefs_protocol", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor_protocol = protocol_settings.edit();
					editor_protocol.putString("protocol_save", protocol_extra);
					editor_protocol.apply();
				}
			}
			SharedPreferences get_protocol= getSharedPreferences("prefs_protocol", Context.MODE_PRIVATE);
			// The saved protocol wins. If none is saved, the extra read above is used, and if
			// neither exists protocol becomes "" rather than keeping its "http" start value.
			protocol = get_protocol.getString("protocol_save", protocol_extra);

			mdHandler = new DatabaseHandler(this);
			try {
				mdHandler.createDataBase();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			int num_rows=mdHandler.num_records();
			// An empty settings table gets a default row inserted. The first query strings then
			// carry only the user name and unique id, and the full setting values are used only on
			// a later start.
			if(num_rows==0) {
				SharedPreferences usettings = getSharedPreferences("WEBUNAME", Context.MODE_PRIVATE);
				String uname = usettings.getString("uname", "");
				String imnum = usettings.getString("IMEI", "");
				wv_params = "username=" + uname + "&uniqueid=" + imnum + "&name=" + imnum;
				wv_params_sm = "uniqueid=" + imnum + "&username=" + uname;
				mdHandler.insertSettingValues("1", "0", "0", "0", "50", "english", "0", "0", "local", "degree", "0", "0", "0", "0");
			}else {
				// If several settings rows exist, the loop leaves the values of the last one.
				record = mdHandler.getAllSettings();
				for (Record r : record) {
					alarm_s = r.getAlarm().trim();
					spanel_s=r.getSPanel().trim();
					nroute_s=r.getNRoute().trim();
					zone_s=r.getZone().trim();
					records_s= r.getRecords().trim();
					language_s = r.getLanguage().trim();
					df_s= r.getDateFormat().trim();
					tf_s= r.getTimeFormat().trim();
					time_s= r.getGMTLocal().trim();
					gps_s= r.getGPSFormat().trim();
					rad_s= r.getRadiation().trim();
					wind_s = r.getWind().trim();
					temp_s = r.getTemperature().trim();
					dev_default_s= r.getDevDefault().trim();
				}
				mdHandler.close();
				SharedPreferences usettings = getSharedPreferences("WEBUNAME", Context.MODE_PRIVATE);
				String uname = usettings.getString("uname", "");
				String imnum = usettings.getString("IMEI", "");
				// Settings are joined as key=value pairs separated by "&" with no leading "?".
				// That prefix is added later, just before an html page is loaded.
				wv_params="alarm="+alarm_s+"&records="+records_s+"&language="+language_s+"&df="+df_s+"&tf="+tf_s+"&time="+time_s+"&gps="+gps_s+"&rad="+rad_s+"&wind="+wind_s+"&temp="+temp_s+"&view="+dev_default_s+"&uniqueid="+imnum+"&username="+uname;
				wv_params_sm="alarm="+alarm_s+"&records="+records_s+"&language="+language_s+"&df="+df_s+"&tf="+tf_s+"&time="+time_s+"&gps="+gps_s+"&rad="+rad_s+"&wind="+wind_s+"&temp="+temp_s+"&zone="+zone_s+"&nroute="+nroute_s+"&spanel="+spanel_s+"&uniqueid="+imnum+"&username="+uname;
			}
			DataBaseHelper mdHelper = new DataBaseHelper(this);
			rec = mdHelper.getAllContents();
			mdHelper.close();
			// Each record overwrites the previous one, so the last record supplies host, user,
			// password, logout flag and port. flag stays null if there are none.
			for (FetchRecord r : rec) {
				host_ip = r.getHost();
				username = r.getUsername();
				password = r.getPassword();
				flag = r.getLogout();
				portnumber = r.getPort();
			}
			// Flag "0" builds the full main screen. Any other value is written back as "0", the
			// user is told that new account settings were applied, and the login screen opens with
			// the host and port prefilled.
			if (flag.equalsIgnoreCase("0")) {
				// This width is later replaced by MATCH_PARENT, just after the site map view is
				// configured.
				drop_container.setLayoutParams(new LayoutParams(webviews_width,LayoutParams.MATCH_PARENT));
				i_nextview = (ImageView)findViewById(R.id.i_nextview);
				i_settings = (ImageView)findViewById(R.id.i_settings);
				i_eula=(ImageView)findViewById(R.id.i_eula);
				i_gmap = (ImageView)findViewById(R.id.i_map);
				i_grid = (ImageView)findViewById(R.id.i_grid);
				i_dinfo = (ImageView)findViewById(R.id.i_dinfo);
				i_smap = (ImageView)findViewById(R.id.i_sitemap);
				i_help = (ImageView)findViewById(R.id.i_help);
				i_alarm = (ImageView)findViewById(R.id.i_alarm);
				i_exticon =(ImageView)findViewById(R.id.i_ext_icon);
				SharedPreferences pg1 = getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
				FOLDER1 = pg1.getString("WEBSERVER", "prgviewer/");
				// The default web folder "prgviewer/" gets the plain device info icon, and any
				// other folder gets the alternate one. The click handler below also branches on
				// this folder.
				if(FOLDER1.equalsIgnoreCase("prgviewer/")){
					i_dinfo.setBackgroundResource(R.drawable.device_info);
				}else {
					i_dinfo.setBackgroundResource(R.drawable.device_info3);
				}
				al_instrument = new ArrayList<String>();
				al_status = new ArrayList<String>();
				al_fault = new ArrayList<String>();
				al_sn = new ArrayList<String>();
				al_device = new ArrayList<String>();
				// Logging out clears all WebView cookies first, then wipes the app's data
				// directory and returns to the login screen.
				i_logout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					clearCookies(RAEMain.this);
						clearApplicationData();
					}
				});
				i_help.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						slidingDrawer.close();
						threeIcons.setVisibility(View.GONE);
						Intent i = new Intent(RAEMain.this, RAEInstruct.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				});
				// Flipper children are fixed by these handlers: 0 map, 1 site map, 2 instrument
				// pages (info, graph, detail), 3 grid. Each tap also sends an analytics event
				// through the shared attributes map.
				i_gmap.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						attributes.put("Google Map","Google Map");
						Localytics.tagEvent("Device Analytics",attributes);
						slidingDrawer.close();
						prev_child = "gmap";
						drop_container.setDisplayedChild(0);
						int cur =drop_container.getDisplayedChild();
						if(cur != 0){
							drop_container.setInAnimation(RAEMain.this,R.anim.in_from_right);
							drop_container.setOutAnimation(RAEMain.this, R.anim.out_to_left);
							drop_container.setDisplayedChild(0);
							i_exticon.setVisibility(View.GONE);
							threeIcons.setVisibility(View.GONE);
						}
					}
				});
				i_grid.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						attributes.put("Instrument Information","Instrument Information");
						Localytics.tagEvent("Device Analytics",attributes);
						// The loading spinner is shown only until the grid's first page finish
						// sets isGridLoaded.
						if(isGridLoaded==false){
							showGridDialog();
						}
						slidingDrawer.close();
						prev_child = "grid";
						int cur =drop_container.getDisplayedChild();
						if(cur != 3){
							drop_container.setInAnimation(RAEMain.this ,R.anim.in_from_right);
							drop_container.setOutAnimation(RAEMain.this, R.anim.out_to_left);
							drop_container.setDisplayedChild(3);
							i_exticon.setVisibility(View.GONE);
							threeIcons.setVisibility(View.GONE);
						}
					}
				});
				SharedPreferences pg = getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
				FOLDER1 = pg.getString("WEBSERVER", "prgviewer/");

				// In the default folder this shows child 2 and loads the device info page with
				// wv_params as it stands, which carries a "?" only after an instrument icon or the
				// html map load added one. Other folders open the drawer and toggle the panels
				// instead.
				i_dinfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						attributes.put("Device Details","Device Details");
						Localytics.tagEvent("Device Analytics",attributes);
						if (FOLDER1.equalsIgnoreCase("prgviewer/")) {
							drop_container.setDisplayedChild(2);
							w_rae3.loadUrl(protocol+"://" + host_ip + ":" + portnumber + "/" + FOLDER1 + "/dashboard/dinfo.html" + wv_params);
						} else {
							slidingDrawer.open();
							dinfo_child = "dinfo";
							// click is "" only at first and after every second tap. That state
							// hides the alarm panels and shows the three instrument icons, and the
							// next tap reverses it.
							if (click == "") {
								int_a.setVisibility(View.GONE);
								int_b.setVisibility(View.GONE);
								internal.setVisibility(View.GONE);
								threeIcons.setVisibility(View.VISIBLE);
								i_dinfo.setBackgroundResource(R.drawable.device_info);
								click = "second";
							} else {
								int_a.setVisibility(View.VISIBLE);
								int_b.setVisibility(View.VISIBLE);
								internal.setVisibility(View.VISIBLE);
								threeIcons.setVisibility(View.GONE);
								i_dinfo.setBackgroundResource(R.drawable.device_info3);
								click = "";
							}
						}
					}
				});
				i_smap.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						attributes.put("Site Map","Site Map");
						Localytics.tagEvent("Device Analytics",attributes);
						// Like the grid, the site map spinner shows only until the site map's
						// first page finish sets isSmapLoaded.
						if(isSmapLoaded==false){
							showSmapDialog();
						}
						slidingDrawer.close();
						prev_child = "smap";
						int cur =drop_container.getDisplayedChild();
						if(cur != 1){
							drop_container.setInAnimation(RAEMain.this, R.anim.in_from_right);
							drop_container.setOutAnimation(RAEMain.this, R.anim.out_to_left);
							drop_container.setDisplayedChild(1);
							i_exticon.setVisibility(View.GONE);
							threeIcons.setVisibility(View.GONE);
						}
					}
				});
				i_eula.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						slidingDrawer.close();
						threeIcons.setVisibility(View.GONE);
						Intent i = new Intent(RAEMain.this, AppEula.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				});
				i_settings.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						attributes.put("Settings","Settings");
						Localytics.tagEvent("Device Analytics",attributes);
						threeIcons.setVisibility(View.GONE);
						slidingDrawer.close();
						// Marks that settings were opened from here, before the settings screen
						// starts on top.
						setting="clickable";
						startActivity(new Intent(RAEMain.this, RAESettings.class).addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				});
				// The drawer is assigned only here. Until then the 20-second polling runnable
				// returns early, and in the logged-out or offline paths it never does anything.
				slideHandleButton = (LinearLayout) findViewById(R.id.slideHandleButton);
				slidingDrawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer);
				// While alarms exist, opening the drawer moves the flashing animation from the
				// handle to the inner alarm panel and flashes the content background. With no
				// alarms both get the plain drawer colour.
				slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					public void onDrawerOpened() {
						if(!alarmData_check.equalsIgnoreCase("")){
							internal.setBackgroundResource(R.drawable.drawer_transition);
							AnimationDrawable frameAnimation=(AnimationDrawable)internal.getBackground();
							frameAnimation.start();
							slideHandleButton.setBackgroundResource(R.color.drawer_clr);
							content.setBackgroundResource(R.drawable.stop_transition);
							AnimationDrawable frameAnimation1=(AnimationDrawable)content.getBackground();
							frameAnimation1.start();
						}else{
							internal.setBackgroundResource(R.color.drawer_clr);
							slideHandleButton.setBackgroundResource(R.color.drawer_clr);
						}
					}
				});
				// Closing mirrors opening: with alarms the handle flashes and the inner panel
				// turns plain.
				slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					public void onDrawerClosed() {
						if(!alarmData_check.equalsIgnoreCase("")){
							internal.setBackgroundResource(R.color.drawer_clr);
							slideHandleButton.setBackgroundResource(R.drawable.drawer_transition);
							AnimationDrawable frameAnimation=(AnimationDrawable)slideHandleButton.getBackground();
							frameAnimation.start();
							content.setBackgroundResource(R.drawable.stop_transition);
							AnimationDrawable frameAnimation1=(AnimationDrawable)content.getBackground();
							frameAnimation1.start();
						}else{
							internal.setBackgroundResource(R.color.drawer_clr);
							slideHandleButton.setBackgroundResource(R.color.drawer_clr);
						}
					}
				});
				i_alarm.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						slidingDrawer.close();
						attributes.put("Alarm","Alarm");
						Localytics.tagEvent("Device Analytics",attributes);
						// The alarm fetch runs on an AsyncTask. onPreExecute shows the loading
						// dialog on the UI thread before any network work starts.
						AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
							@Override
							protected void onPreExecute(){
								showAlarmDialog();
							}
							@Override
							protected Void doInBackground(Void... arg0) {
								udp=new UrlDataProvider();
								SharedPreferences pg = getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
								String FOLDER = pg.getString("WEBSERVER", "prgviewer/");

								try {
									// The nested UrlDataProvider runs on the thread pool because
									// this code is already inside an AsyncTask. On the default
									// serial executor the inner task would queue behind this one,
									// and get() would wait forever. If get() throws, alarm_data
									// keeps its previous text.
									alarm_data= udp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, protocol+"://" + host_ip + ":" + portnumber + "/" + FOLDER+"dashboard/alarm.jsp?u="+username+"&orgName="+orgName).get();
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
								}
								// An empty result with a network shows "No Alarming Instruments
								// found!" and stops the handle animation. Without a network only
								// the toast and the flat colour are applied.
								if(alarm_data.equalsIgnoreCase("")){
									if(isNetworkConnected()){
										runOnUiThread(new Runnable(){
											public void run(){
												Toast.makeText(RAEMain.this, "No Alarming Instruments found!",Toast.LENGTH_LONG).show();
												alarmData_check = "";
												slideHandleButton.setBackgroundResource(R.color.drawer_clr);
												slideHandleButton.setBackgroundResource(R.drawable.drawer_transition);
												AnimationDrawable frameAnimation=(AnimationDrawable)slideHandleButton.getBackground();
												frameAnimation.stop();
											}
										});
									}
									else{ runOnUiThread(new Runnable(){
										public void run(){
											Toast.makeText(RAEMain.this, "No Internet Connection found.",Toast.LENGTH_SHORT).show();
											slideHandleButton.setBackgroundResource(R.color.drawer_clr);
										}
									});

									}
								}else{
									runOnUiThread(new Runnable(){
										public void run(){
											try{
												slideHandleButton.setBackgroundResource(R.drawable.drawer_transition);
												AnimationDrawable frameAnimation=(AnimationDrawable)slideHandleButton.getBackground();
												frameAnimation.start();
											}catch(Exception e){
												e.printStackTrace();
											}
										}
									});

									// The alarm setting is re-read, and both outcomes show the
									// bell icon and set is_disabled to true.
									record = mdHandler.getAllSettings();
									for (Record r : record) {
										alarm_check = r.getAlarm().trim();
									}
									if (alarm_check.equalsIgnoreCase("0")) {
										runOnUiThread(new Runnable(){
											public void run(){
												i_alarm_disable.setImageResource(R.drawable.bell5);
												is_disabled = true;
											}
										});
									}else{
										runOnUiThread(new Runnable(){
											public void run(){
												i_alarm_disable.setImageResource(R.drawable.bell5);
												is_disabled = true;
											}
										});

									}
									// A pending silence recheck is removed so it cannot reopen the
									// dialog over the one being built. thread_run is dropped to
									// false at the same time.
									if(thread_run){
										handler.removeCallbacks(alarm_recheck);
										thread_run = false;
									}
									runOnUiThread(new Runnable(){
										public void run(){
											// Rows after the header are removed before the dialog
											// is rebuilt. dialogBox_alarm also removes every row
											// after index 0 before it parses new text.
											for (int n = 0; n < table_layout.getChildCount(); n++) {
												if(n!=0){
													table_layout.removeViews(n, table_layout.getChildCount() - 1);
												}
											}
											alarmData_check = check();
											dialogBox_alarm();
										}
									});

								}
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								if(alarm_pd!=null){
									alarm_pd.dismiss();
									if (!alarm_data.equalsIgnoreCase("")	) {
										mp.setLooping(true);
										mp.start();
										if(mp.isPlaying()){}
									}
								}
							}
						};
						task.execute();
						// Resetting the spinner to its first item lets the same silence choice
						// fire onItemSelected again later, because the spinner reports only
						// changes.
						remind.setSelection(0);
					}
				});
				// Web Settings
				showDialog();
				WebSettings webSettings2 = w_rae2.getSettings();
				webSettings2.setDomStorageEnabled(true);
				webSettings2.setJavaScriptEnabled(true);
				webSettings2.supportZoom();
				webSettings2.setBuiltInZoomControls(true);
				webSettings2.setUseWideViewPort(true);
				webSettings2
						.setDefaultZoom(WebSettings.ZoomDensity.FAR);
				w_rae2.setWebChromeClient(new WebChromeClient());
				// Links in the site map open inside the same view, not in an external browser.
				w_rae2.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						view.canZoomIn();
						view.canZoomOut();
						return true;

					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {

					}
					@Override
					public void onPageFinished(WebView view, String url) {
						// The first finished page marks the site map as loaded and hides its
						// spinner if one is showing.
						isSmapLoaded = true;
						if(smap_pd!=null && smap_pd.isShowing()){
							smap_pd.dismiss();
						}


					}
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						if(isNetworkConnected()){
							showProtocolerrorDialog(description);
						}else {
							showProtocolerrorDialog("No internet connection available");
						}
					}
					// The SSL error type picks a message: untrusted authority, expired, host
					// mismatch or not yet valid. Any other type keeps the generic text.
					// showSSLDialog then lets the user proceed or cancel through the handler.
					public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
						String message = "SSL Certificate error.";
						switch (error.getPrimaryError()) {
							case SslError.SSL_UNTRUSTED:
								message = "The certificate authority is not trusted.";
								break;
							case SslError.SSL_EXPIRED:
								message = "The certificate has expired.";
								break;
							case SslError.SSL_IDMISMATCH:
								message = "The certificate Hostname mismatch.";
								break;
							case SslError.SSL_NOTYETVALID:
								message = "The certificate is not yet valid.";
								break;
						}
						message += " Do you want to continue anyway?";
						showSSLDialog("SSL Certificate Error", message, handler);
					}
				});
				w_rae2.setVerticalScrollBarEnabled(true);
				w_rae2.setHorizontalScrollBarEnabled(true);
				w_rae2.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
				w_rae2.getSettings().setDomStorageEnabled(true);
				LinearLayout.LayoutParams vf = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				// The flipper now fills its parent. The map's page finish later narrows each web
				// view to the container width minus the drawer handle.
				drop_container.setLayoutParams(vf);

				// Instruments Grid Data..
				WebSettings webSettings4 = w_rae4.getSettings();
				webSettings4.setDomStorageEnabled(true);
				webSettings4.setJavaScriptEnabled(true);
				w_rae4.setWebChromeClient(new WebChromeClient());
				w_rae4.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon){
						// Grid loads show a spinner only when the grid is the visible child.
						// initialiseGridDialog makes sure grid_pd exists for the isShowing check,
						// and showGridDialog then replaces it with a dialog that is visible.
						if(drop_container.getDisplayedChild()==3){
							initialiseGridDialog();
							if(!grid_pd.isShowing()){
								showGridDialog();
							}
						}	}

					@Override
					public void onPageFinished(WebView view, String url) {
						// The organisation name comes from the page's cookies. For "a=1;
						// orgNameApp=Site1", split(";") gives " orgNameApp=Site1", and split("=")
						// gives "Site1". A cookie without a value leaves orgName as "".
						cookie_url = url;
						String cookies = CookieManager.getInstance().getCookie(url);
						try {
							// separated is reset to an empty array first. If there are no cookies,
							// cookies is null and split throws, and the loop below then runs zero
							// times instead of reusing the last page's entries.
							separated = new String[0];
							separated = cookies.split(";");
						}catch (Exception e){
							e.printStackTrace();
						}for (int i=0;i< separated.length;i++){
							if (separated[i].contains("orgNameApp")){
								String[] org_arr = separated[i].split("=");
								try{
									orgName = org_arr[1];
								}catch (Exception e){
									orgName= "";
								}
							}
						}
						// A fresh alarm check sets the drawer colour or animation the same way the
						// polling runnable does.
						alarmData_check = check();
						if(check().equalsIgnoreCase("")){
							internal.setBackgroundResource(R.color.drawer_clr);
							slideHandleButton.setBackgroundResource(R.color.drawer_clr);
						}else{
							if(slidingDrawer.isOpened()){
								internal.setBackgroundResource(R.drawable.drawer_transition);
								AnimationDrawable frameAnimation=(AnimationDrawable)internal.getBackground();
								frameAnimation.start();
							}else{
								slideHandleButton.setBackgroundResource(R.drawable.drawer_transition);
								AnimationDrawable frameAnimation=(AnimationDrawable)slideHandleButton.getBackground();
								frameAnimation.start();
							}
						}

						// Only after the grid finishes is the site map loaded, which is the last
						// step of the chain that starts with the map.
						isGridLoaded = true;
						if(grid_pd!=null && grid_pd.isShowing()){
							grid_pd.dismiss();
						}

						SharedPreferences pg = getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
						String FOLDER = pg.getString("WEBSERVER", "prgviewer/");
				try{
					if (Pagetype.equals("html")) {
						// The "?" is prepended once and kept in the field, so later html loads do
						// not add it again.
						if(!wv_params_sm.startsWith("?")) wv_params_sm="?"+wv_params_sm;
						w_rae2.loadUrl(protocol + "://" + host_ip + ":" + portnumber + "/" + FOLDER + "/dashboard/smap.html" + wv_params_sm);
					}else {
						w_rae2.postUrl(protocol+"://" + host_ip + ":" + portnumber + "/" + FOLDER + "dashboard/smap.jsp" , EncodingUtils.getBytes(wv_params_sm, "BASE64") );
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				}
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						if(isNetworkConnected()){
							showProtocolerrorDialog(description);
						}else {
							showProtocolerrorDialog("No internet connection available");
						}
					}

					@Override
					public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
						String message = "SSL Certificate error.";
						switch (error.getPrimaryError()) {
							case SslError.SSL_UNTRUSTED:
								message = "The certificate authority is not trusted.";
								break;
							case SslError.SSL_EXPIRED:
								message = "The certificate has expired.";
								break;
							case SslError.SSL_IDMISMATCH:
								message = "The certificate Hostname mismatch.";
								break;
							case SslError.SSL_NOTYETVALID:
								message = "The certificate is not yet valid.";
								break;
						}
						message += " Do you want to continue anyway?";
						showSSLDialog("SSL Certificate Error", message, handler);
					}
				});
				w_rae4.setVerticalScrollBarEnabled(true);
				w_rae4.setHorizontalScrollBarEnabled(true);
				w_rae4.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
				w_rae4.getSettings().setDomStorageEnabled(true);
				WebSettings webSettings = w_rae1.getSettings();
				webSettings.setDomStorageEnabled(true);
				webSettings.setJavaScriptEnabled(true);
				w_rae1.setWebChromeClient(new WebChromeClient());
				// The map view starts the load chain: its page finish resizes all four views,
				// loads the grid and decides whether the alarm dialog opens.
				w_rae1.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon){
						// Every new map page brings the "Rendering Mapview" spinner back if it is
						// hidden.
						if(!progressBar1.isShowing()) {
							showDialog();
						} }

					@Override
					public void onPageFinished(WebView view, String url) {
						cookie_url = url;
						String cookies = CookieManager.getInstance().getCookie(url);
						try {
							separated = new String[0];
							separated = cookies.split(";");
						}catch (Exception e){
							e.printStackTrace();
						}for(int i=0; i< separated.length; i++){
							if (separated[i].contains("orgNameApp")){
								String[] org_arr = separated[i].split("=");
								try{
									orgName = org_arr[1];
								}catch (Exception e){
									orgName= "";
								}
							}
						}
						// With no alarms the handle turns plain and any open alarm dialog is
						// closed. A failed dismiss is only logged.
						alarmData_check = check();
						if(check().equalsIgnoreCase("")){
							internal.setBackgroundResource(R.color.drawer_clr);
							slideHandleButton.setBackgroundResource(R.color.drawer_clr);
							try{
								dialogNew.dismiss();
							}catch(Exception e){
								e.printStackTrace();
							}

						}else{
							if(slidingDrawer.isOpened()){
								internal.setBackgroundResource(R.drawable.drawer_transition);
								AnimationDrawable frameAnimation=(AnimationDrawable)internal.getBackground();
								frameAnimation.start();
							}else{
								slideHandleButton.setBackgroundResource(R.drawable.drawer_transition);
								AnimationDrawable frameAnimation=(AnimationDrawable)slideHandleButton.getBackground();
								frameAnimation.start();
							}
						}

						// Marks that the map finished loading, which stops onResume from
						// restarting the screen after a pause.
						isgmapLoadfinish=true;
						// Each web view's width becomes the container width minus the drawer
						// handle. For a 1056 px container and a 60 px handle, each view gets 996
						// px.
						int sw = slideHandleButton.getWidth();
						int w1 = drop_container.getWidth();
						w_rae1.getLayoutParams().width = w1-sw;
						w_rae1.requestLayout();
						w_rae2.getLayoutParams().width = w1-sw;
						w_rae2.requestLayout();
						w_rae3.getLayoutParams().width = w1-sw;
						w_rae3.requestLayout();
						w_rae4.getLayoutParams().width = w1-sw;
						w_rae4.requestLayout();
						SharedPreferences pg = getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
						String FOLDER = pg.getString("WEBSERVER", "prgviewer/");
						// The map's page finish starts the grid load. Pagetype picks a GET of
						// grid.html with the query string or a POST to grid.jsp.
						if (Pagetype.equals("html")) {
							w_rae4.loadUrl(protocol+"://" + host_ip + ":" + portnumber + "/" + FOLDER + "/dashboard/grid.html" + wv_params);
						}else {
							w_rae4.postUrl(protocol+"://" + host_ip + ":" + portnumber + "/" + FOLDER + "/dashboard/grid.jsp" , EncodingUtils.getBytes(wv_params, "BASE64") );
						}

						// The help screen opens over the map at most once per activity, and only
						// while the map spinner is still showing and "show_help" is true (its
						// default). Onetimehelp counts each qualifying finish, so only the first
						// launches it.
						if (progressBar1.isShowing() && getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("show_help", true)){
							if(Onetimehelp==0){
								startActivityForResult(new Intent(RAEMain.this, RAEInstruct.class).addFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP), 10);
							}
							Onetimehelp++;
						}

						// The last settings row decides alarm_check, which the first-alarm rule
						// below uses.
						record = mdHandler.getAllSettings();
						for (Record r : record) {
							alarm_check = r.getAlarm().trim();
						}
						alarmData_check = check();
						if(!alarmData_check.equalsIgnoreCase("")){
							if(slidingDrawer.isOpened()){
								internal.setBackgroundResource(R.drawable.drawer_transition);
								AnimationDrawable frameAnimation=(AnimationDrawable)internal.getBackground();
								frameAnimation.start();
							}else{
								slideHandleButton.setBackgroundResource(R.drawable.drawer_transition);
								AnimationDrawable frameAnimation=(AnimationDrawable)slideHandleButton.getBackground();
								frameAnimation.start();
							}
							// When the stored alarm setting is "0" and the bell still reads
							// enabled, the first alarm only flips is_disabled and opens nothing.
							// Otherwise the dialog and looping sound open only while count is 1.
							// count grows only on finishes that saw alarms.
							if (alarm_check.equalsIgnoreCase("0") && is_disabled){
								is_disabled = false;
							}else if(count==1) {
								dialogBox_alarm();
								mp.setLooping(true);
								mp.start();
							}
							count++;
						}else{
							internal.setBackgroundResource(R.color.drawer_clr);
							slideHandleButton.setBackgroundResource(R.color.drawer_clr);
						}
						// The spinner is hidden last, after the help check above has read whether
						// it was showing.
						if(progressBar1.isShowing()) {
							progressBar1.dismiss();
						}
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						if(isNetworkConnected()){
							showProtocolerrorDialog(description);
						}else {
							showProtocolerrorDialog("No internet connection available");
						}
					}
					public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
						String message = "SSL Certificate error.";
						switch (error.getPrimaryError()) {
							case SslError.SSL_UNTRUSTED:
								message = "The certificate authority is not trusted.";
								break;
							case SslError.SSL_EXPIRED:
								message = "The certificate has expired.";
								break;
							case SslError.SSL_IDMISMATCH:
								message = "The certificate Hostname mismatch.";
								break;
							case SslError.SSL_NOTYETVALID:
								message = "The certificate is not yet valid.";
								break;
						}
						message += " Do you want to continue anyway?";
						showSSLDialog("SSL Certificate Error", message, handler);
					}
				});

				SharedPreferences prefs = getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
				String FOLDER = prefs.getString("WEBSERVER", "prgviewer/");

				w_rae1.setVerticalScrollBarEnabled(true);
				w_rae1.setHorizontalScrollBarEnabled(true);
				w_rae1.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

				WebSettings webSettings3 = w_rae3.getSettings();
				webSettings3.setDomStorageEnabled(true);
				webSettings3.setJavaScriptEnabled(true);
				w_rae3.setWebChromeClient(new WebChromeClient());
				// Until an instrument icon replaces it, this client returns true without loading,
				// so links tapped in the instrument view do nothing.
				w_rae3.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.canZoomIn();
						view.canZoomOut();
						return true;
					}
					@Override
					public void onPageFinished(WebView view, String url) {

					}
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						if(isNetworkConnected()){
							showProtocolerrorDialog(description);
						}else {
							showProtocolerrorDialog("No internet connection available");
						}
					}
					public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
						String message = "SSL Certificate error.";
						switch (error.getPrimaryError()) {
							case SslError.SSL_UNTRUSTED:
								message = "The certificate authority is not trusted.";
								break;
							case SslError.SSL_EXPIRED:
								message = "The certificate has expired.";
								break;
							case SslError.SSL_IDMISMATCH:
								message = "The certificate Hostname mismatch.";
								break;
							case SslError.SSL_NOTYETVALID:
								message = "The certificate is not yet valid.";
								break;
						}
						message += " Do you want to continue anyway?";
						showSSLDialog("SSL Certificate Error", message, handler);
					}
				});
				w_rae3.setVerticalScrollBarEnabled(true);
				w_rae3.setHorizontalScrollBarEnabled(true);
				w_rae3.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

				w_rae4.setLongClickable(true);

				try {
					inst_image_data = new UrlImageProvider(image_view_instruments).execute(protocol+"://"+host_ip + ":"+ portnumber + "/" + FOLDER + "/images/devices/" + var_inst).get();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (ExecutionException e1) {
					e1.printStackTrace();
				}

				// Each instrument icon installs a new client on w_rae3 and then loads its page.
				// The spinner is cancelled, and child 2 shown, only if the spinner is still up
				// when the page finishes.
				icon1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						slidingDrawer.close();
						nav_webview="dinfo";
						showInstrumentDialog("Loading Details");
						w_rae3.setWebChromeClient(new WebChromeClient());
						w_rae3.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								view.loadUrl(url);
								return true;
							}
							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon){

							}
							@Override
							public void onPageFinished(WebView view, String url) {
								if (inst_pd != null) {
									if(inst_pd.isShowing()){
										drop_container.setDisplayedChild(2);
										inst_pd.cancel();
									}
								}
							}
							@Override
							public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
								if(isNetworkConnected()){
									showProtocolerrorDialog(description);
								}else {
									showProtocolerrorDialog("No internet connection available");
								}
							}
							public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
								String message = "SSL Certificate error.";
								switch (error.getPrimaryError()) {
									case SslError.SSL_UNTRUSTED:
										message = "The certificate authority is not trusted.";
										break;
									case SslError.SSL_EXPIRED:
										message = "The certificate has expired.";
										break;
									case SslError.SSL_IDMISMATCH:
										message = "The certificate Hostname mismatch.";
										break;
									case SslError.SSL_NOTYETVALID:
										message = "The certificate is not yet valid.";
										break;
								}
								message += " Do you want to continue anyway?";
								showSSLDialog("SSL Certificate Error", message, handler);
							}
						});
						SharedPreferences pg = getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
						String FOLDER = pg.getString("WEBSERVER", "prgviewer/");

						w_rae3.setVerticalScrollBarEnabled(true);
						w_rae3.setHorizontalScrollBarEnabled(true);
						if (Pagetype.equals("html")) {
							// wv_params gets a "?" prefix stored in the field itself. The
							// startsWith test keeps later loads from adding a second one.
							if(!wv_params.startsWith("?")) wv_params="?"+wv_params;
							w_rae3.loadUrl(protocol+"://" + host_ip + ":" + portnumber + "/" + FOLDER + "/dashboard/dinfo.html" + wv_params);
						}else {
							// With jsp pages the same parameters are posted instead of sent as a
							// query string.
							w_rae3.postUrl(protocol+"://" + host_ip + ":" + portnumber + "/" + FOLDER + "/dashboard/dinfo.jsp" , EncodingUtils.getBytes(wv_params, "BASE64") );
						}

					}
				});
				// Same pattern as the device info icon, but it loads the graph page and sets
				// nav_webview to "graph" so back returns to the previous view.
				icon2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrumentDialog("Loading Graphs");
						slidingDrawer.close();
						nav_webview="graph";
						w_rae3.setWebChromeClient(new WebChromeClient());
						w_rae3.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								view.loadUrl(url);
								return true;
							}
							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon){

							}
							@Override
							public void onPageFinished(WebView view, String url) {
								if(inst_pd.isShowing()){
									drop_container.setDisplayedChild(2);
									inst_pd.cancel();
								}
							}
							@Override
							public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
								if(isNetworkConnected()){
									showProtocolerrorDialog(description);
								}else {
									showProtocolerrorDialog("No internet connection available");
								}
							}
							public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
								String message = "SSL Certificate error.";
								switch (error.getPrimaryError()) {
									case SslError.SSL_UNTRUSTED:
										message = "The certificate authority is not trusted.";
										break;
									case SslError.SSL_EXPIRED:
										message = "The certificate has expired.";
										break;
									case SslError.SSL_IDMISMATCH:
										message = "The certificate Hostname mismatch.";
										break;
									case SslError.SSL_NOTYETVALID:
										message = "The certificate is not yet valid.";
										break;
								}
								message += " Do you want to continue anyway?";
								showSSLDialog("SSL Certificate Error", message, handler);
							}
						});
						SharedPreferences pg = getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
						String FOLDER = pg.getString("WEBSERVER", "prgviewer/");

						w_rae3.setVerticalScrollBarEnabled(true);
						w_rae3.setHorizontalScrollBarEnabled(true);
						if (Pagetype.equals("html")) {
							if(!wv_params.startsWith("?")) wv_params="?"+wv_params;
							w_rae3.loadUrl(protocol+"://" + host_ip + ":" + portnumber + "/" + FOLDER + "/dashboard/graph.html" + wv_params);
						}else {
							w_rae3.postUrl(protocol+"://" + host_ip + ":" + portnumber + "/" + FOLDER + "/dashboard/graph.jsp" , EncodingUtils.getBytes(wv_params, "BASE64") );
						}
					}
				});
				// Same pattern again for the detail page. nav_webview "detail" also routes the
				// back key to onBackPressed.
				icon3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrumentDialog("Loading Details");
						slidingDrawer.close();
						nav_webview="detail";
						w_rae3.setWebChromeClient(new WebChromeClient());
						w_rae3.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								view.loadUrl(url);
								return true;
							}
							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon){

							}
							@Override
							public void onPageFinished(WebView view, String url) {
								if(inst_pd.isShowing()){
									drop_container.setDisplayedChild(2);
									inst_pd.cancel();
								}
							}
							@Override
							public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
								if(isNetworkConnected()){
									showProtocolerrorDialog(description);
								}else {
									showProtocolerrorDialog("No internet connection available");
								}
							}
							public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
								String message = "SSL Certificate error.";
								switch (error.getPrimaryError()) {
									case SslError.SSL_UNTRUSTED:
										message = "The certificate authority is not trusted.";
										break;
									case SslError.SSL_EXPIRED:
										message = "The certificate has expired.";
										break;
									case SslError.SSL_IDMISMATCH:
										message = "The certificate Hostname mismatch.";
										break;
									case SslError.SSL_NOTYETVALID:
										message = "The certificate is not yet valid.";
										break;
								}
								message += " Do you want to continue anyway?";
								showSSLDialog("SSL Certificate Error", message, handler);
							}
						});

						SharedPreferences pg = getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
						String FOLDER = pg.getString("WEBSERVER", "prgviewer/");
						w_rae3.setVerticalScrollBarEnabled(true);
						w_rae3.setHorizontalScrollBarEnabled(true);
						if (Pagetype.equals("html")) {
							if(!wv_params.startsWith("?")) wv_params="?"+wv_params;
							w_rae3.loadUrl(protocol+"://" + host_ip + ":" + portnumber + "/" + FOLDER + "/dashboard/detail.html" + wv_params);
						}else {
							w_rae3.postUrl(protocol+"://" + host_ip + ":" + portnumber + "/" + FOLDER + "/dashboard/detail.jsp" , EncodingUtils.getBytes(wv_params, "BASE64") );
						}
					}
				});

				// On finger-up the extension icon gets a left margin of webviews_width - 1230 and
				// a top margin at the touch height. For a 1056 px width the left margin is -174.
				// The icon is then hidden on every event, and returning false lets the WebView
				// still receive the touch.
				w_rae4.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								break;
							case MotionEvent.ACTION_UP:
								int touch_y = (int)event.getY();
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								lp.setMargins ((webviews_width - 1230),touch_y, 0, 0);
								i_exticon.setLayoutParams(lp);
								break;
						}
						i_exticon.setVisibility(View.GONE);
						return false;
					}
				});
				w_rae4.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
			}else {
				// Any logout flag other than "0" is reset to "0" with the same host, user,
				// password and port.
				mdHelper.updateValues("0", host_ip, username, password, portnumber);
				mdHelper.close();
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.alert);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				TextView notice= (TextView) dialog.findViewById(R.id.notice);
				TextView  please_enter= (TextView) dialog.findViewById(R.id.please_enter);
				notice.setText("Notice");
				Button ok = (Button) dialog.findViewById(R.id.ok);
				please_enter.setText("New Account settings applied.");
				ok.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The login screen is told this is an account change. It gets the host and
						// port but an empty user name and password, and this activity finishes.
						Intent i = new Intent(RAEMain.this, RAELogin.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("Account", true);
						i.putExtra("changed_host", host_ip);
						i.putExtra("changed_username", "");
						i.putExtra("changed_password", "");
						i.putExtra("changed_port", portnumber);
						startActivity(i);
						finish();
					}
				});
				dialog.show();
			}
			// The page type check, and so the whole page chain, runs only for the full main
			// screen.
			if (flag.equalsIgnoreCase("0")) {
				SharedPreferences prefs = getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
				String FOLDER = prefs.getString("WEBSERVER", "prgviewer/");
				pageTask = new CheckwebUrl();
				pageTask.execute(protocol+"://"+ host_ip + ":" + portnumber + "/" + FOLDER + "/dashboard/gmap.jsp");
			}
		}else{
			Toast.makeText(this, "No Internet Connection found.", Toast.LENGTH_LONG).show();
		}
	}//end on create

	/**
	 * Back returns to the last top-level view recorded in prev_child. An empty value means the
	 * map. nav_webview is cleared so the next back key shows the exit dialog, and all three
	 * instrument icons become visible again. The activity is never finished here.
	 */
	public void onBackPressed(){
		if(prev_child=="gmap" || prev_child ==""){

			prev_child ="gmap";
			drop_container.setDisplayedChild(0);
		} else if(prev_child == "smap"){
			prev_child ="smap";
			drop_container.setDisplayedChild(1);
		}else if (prev_child == "grid"){
			prev_child ="grid";
			drop_container.setDisplayedChild(3);
		}
		nav_webview="";
		icon1.setVisibility(View.VISIBLE);
		icon2.setVisibility(View.VISIBLE);
		icon3.setVisibility(View.VISIBLE);
	}

	public void zoomin(){
	}
	public void zoomout(){
	}
	/**
	 * When alarms were halted, the thread_run preference is written, thread_run becomes true
	 * again, and the sound resumes if the alarm dialog is still up. A pause before the map
	 * finished restarts this activity with CLEAR_TOP, because the page check was cancelled and its
	 * result would be ignored.
	 */
	protected void onResume(){
		if(!thread_run){
			loadPreferences();
			thread_run = true;
			if(dialogNew.isShowing()){
				mp.start();
			}
		}
		if(isPaused){
			if(isgmapLoadfinish==false){
				startActivity(new Intent(this, RAEMain.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				isPaused = false;
			}
		}
		super.onResume();
	}
	/**
	 * thread_run is saved under the key "true", which onCreate and onRestoreInstanceState read
	 * back.
	 */
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("true",thread_run);
		super.onSaveInstanceState(savedInstanceState);
	}
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		thread_run=savedInstanceState.getBoolean("true");
		super.onRestoreInstanceState(savedInstanceState); }

	/**
	 * Pausing hides the loading dialogs, pauses the sound only while thread_run is true (then sets
	 * it false), and cancels the page type check.
	 */
	public void onPause(){
		isPaused=true;
		if(progressBar1!=null){
			progressBar1.dismiss();
		}if(alarm_pd!=null){
			alarm_pd.dismiss();
		}if(inst_pd!=null){
			inst_pd.dismiss();
		}
		if(thread_run){
			thread_run=false;
			mp.pause();
		}
		if(pageTask!=null && !pageTask.isCancelled()){
			pageTask.cancel(true);
		}
		super.onPause();
	}
	protected void onDestroy(){
		// Passing null removes every callback and message on this handler, which ends the
		// 10-second alarm polling for good.
		handler_alarm_background.removeCallbacksAndMessages(null);
		if(progressBar1!=null){
			progressBar1.dismiss();
		}if(alarm_pd!=null){
			alarm_pd.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Sizes the alarm dialog to the full display, wires its controls, then rebuilds the table from
	 * alarm_data. Rows are split on "?" and fields on "|". A field ending in ".png" is a status
	 * icon (red or yellow) or an instrument image. Text fields 2 and 3 are the fault and serial
	 * number, and field 4 is the device type. Every field also adds a TextView, empty for images
	 * and for fields from index 4 on, so a row "i.png|red.png|Gas|123|Type" has children: image,
	 * blank, status, blank, "Gas" (4), "123" (5), blank.
	 */
	protected void dialogBox_alarm(){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display dy = wm.getDefaultDisplay();
		Point size = new Point();
		dy.getSize(size);
		width = size.x;
		height = size.y;
		dialogNew.getWindow().setLayout(width, height);
		// This recheck runs after a silence period. A stored alarm setting of "0" is switched to
		// "1" with a grey bell. The table is refilled and the dialog reopened only if thread_run
		// is true and the dialog is closed.
		alarm_recheck = new Runnable(){
			public void run(){
				record = mdHandler.getAllSettings();
				for (Record r: record) {
					alarm_check = r.getAlarm().trim();
				}
				if (alarm_check.equalsIgnoreCase("0")) {
					mdHandler.updateAlarmValues("1");
					i_alarm_disable.setImageResource(R.drawable.alarm_grey);
					is_disabled = true;
				}
				if(thread_run && !dialogNew.isShowing()) {
					for (int n = 0; n < table_layout.getChildCount()-1; n++) {
						if(n!=0){
							table_layout.removeViews(n, table_layout.getChildCount() - 1);
						}
					}

					check();
					dialogBox_alarm();
				}
			}
		};
		// The bell toggles the alarm. Disabling shows the off icon, pauses the sound, stores "0"
		// and stops rechecks. Enabling reverses each step and stores "1".
		i_alarm_disable.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				record = mdHandler.getAllSettings();
				for (Record r : record) {
					alarm_check = r.getAlarm().trim();
				}
					if (is_disabled) {
						i_alarm_disable.setImageResource(R.drawable.bell5_off);
						Toast.makeText(RAEMain.this, "Alarm Disabled",Toast.LENGTH_SHORT).show();
						thread_run = false;
						mp.pause();
						mdHandler.updateAlarmValues("0");
						is_disabled = false;
					} else {
						i_alarm_disable.setImageResource(R.drawable.bell5);
						is_disabled = true;
						thread_run = true;
						mp.start();
						mdHandler.updateAlarmValues("1");
						Toast.makeText(RAEMain.this, "Alarm Enabled", Toast.LENGTH_SHORT).show();
					}
				}
		});
		// Closing the dialog also pauses the sound and stops timed rechecks until a silence choice
		// or onResume sets thread_run again.
		close_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialogNew.dismiss();
				mp.pause();
				thread_run = false;
			}
		});
		// With no network and no stored text nothing happens. With a network but empty text the
		// dialog closes.
		if(isNetworkConnected() || !alarm_data.equalsIgnoreCase("")){
			if(alarm_data.equalsIgnoreCase("")){
				dialogNew.dismiss();
			}else {
				// Child 0 is the header row, so every row after it is removed. With 5 children,
				// removeViews(1, 4) leaves only the header.
				int count = table_layout.getChildCount();
				if(count>1)
				{
					table_layout.removeViews(1, count-1 );
				}
				al_instrument.clear();
				al_status.clear();
				al_fault.clear();
				al_sn.clear();
				al_device.clear();
				// Each "null" in the text becomes empty before parsing, so server nulls show as
				// blank cells.
				alarm_data = alarm_data.replace("null", "");
				alarm_rows = alarm_data.split("\\?");
				for( i = 0; i<alarm_rows.length ;i++){
					TableRow tr = new TableRow(this);
					tr.setClickable(true);
					tr.setSelected(true);
					alarm_fields=alarm_rows[i].split("\\|");
					for(k=0;k<alarm_fields.length;k++){
						tv = new TextView(this);
						image_view_alarm = new ImageView(this);
						image_view_instruments = new ImageView(this);
						if(alarm_fields[k].contains(".png")){
							if(alarm_fields[k].equals("red.png")){
								TableRow.LayoutParams layout_param = new TableRow.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT, 0.25f);
								// Status icons use the plain red or yellow image unless a fifth
								// field names a device type outside the five listed models, which
								// gets the person-shaped variant. That type is also recorded in
								// al_device.
								if(alarm_fields.length<=4){
									image_view_alarm.setImageDrawable(getResources().getDrawable(R.drawable.red));
								}else {
									if(alarm_fields[4].equalsIgnoreCase("AreaRAE") || alarm_fields[4].equalsIgnoreCase("AreaRAE Pro") || alarm_fields[4].equalsIgnoreCase("AreaRAE Plus") || alarm_fields[4].equalsIgnoreCase("MeshGuard") || alarm_fields[4].equalsIgnoreCase("RAELink3")){
										image_view_alarm.setImageDrawable(getResources().getDrawable(R.drawable.red));
									}else{
										image_view_alarm.setImageDrawable(getResources().getDrawable(R.drawable.red_man));
									}
									al_device.add(alarm_fields[4]);
								}
								layout_param.gravity=Gravity.CENTER_VERTICAL;
								layout_param.setMargins(0, 3, 0, 3);
								image_view_alarm.setLayoutParams(layout_param);
								tr.addView(image_view_alarm);
								al_status.add("red.png");
							}else if(alarm_fields[k].equals("yellow.png")){
								TableRow.LayoutParams layout_param = new TableRow.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT, 0.25f);
								if(alarm_fields.length<=4){
									image_view_alarm.setImageDrawable(getResources().getDrawable(R.drawable.yellow));
								}else {
									if(alarm_fields[4].equalsIgnoreCase("AreaRAE") || alarm_fields[4].equalsIgnoreCase("AreaRAE Pro") || alarm_fields[4].equalsIgnoreCase("AreaRAE Plus") || alarm_fields[4].equalsIgnoreCase("MeshGuard") || alarm_fields[4].equalsIgnoreCase("RAELink3")){
										image_view_alarm.setImageDrawable(getResources().getDrawable(R.drawable.yellow));
									}else{
										image_view_alarm.setImageDrawable(getResources().getDrawable(R.drawable.yellow_man));
									}
									al_device.add(alarm_fields[4]);
								}
								layout_param.gravity=Gravity.CENTER_VERTICAL;
								layout_param.setMargins(0, 3, 0, 3);
								image_view_alarm.setLayoutParams(layout_param);
								tr.addView(image_view_alarm);
								al_status.add("yellow.png");
							}else{
								// Any other ".png" is an instrument image fetched from the host's
								// devices folder. The code waits for each image in turn, and a
								// failed fetch leaves a null bitmap, so the cell stays empty.
								var_inst=alarm_fields[k];
								SharedPreferences pg = getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
								String FOLDER = pg.getString("WEBSERVER", "prgviewer/");
								try {
									inst_image_data = new UrlImageProvider(image_view_instruments).execute(protocol+"://"+host_ip + ":"+ portnumber + "/" + FOLDER + "/images/devices/" + var_inst).get();
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
								}
								image_view_instruments.setImageBitmap(inst_image_data);
								// Cell heights are 100 px on XXXHIGH screens and 70 px elsewhere.
								// Instrument cells weigh 0.28 and text and status cells 0.25.
								if(density==DisplayMetrics.DENSITY_XXXHIGH){
									TableRow.LayoutParams layout_param = new TableRow.LayoutParams(0,100, 0.28f);
									layout_param.gravity=Gravity.CENTER_VERTICAL;
									layout_param.setMargins(0, 3, 0, 3);
									image_view_instruments.setLayoutParams(layout_param);
								}else{
									TableRow.LayoutParams layout_param = new TableRow.LayoutParams(0,70, 0.28f);
									layout_param.gravity=Gravity.CENTER_VERTICAL;
									layout_param.setMargins(0, 3, 0, 3);
									image_view_instruments.setLayoutParams(layout_param);
								}
								tr.addView(image_view_instruments);
								al_instrument.add(var_inst);
							}
						}else if(k<4){
							tv.setText(alarm_fields[k]);
							if(density==DisplayMetrics.DENSITY_XXXHIGH){
								TableRow.LayoutParams layout_param_tv = new TableRow.LayoutParams(0,100, 0.25f);
								layout_param_tv.gravity=Gravity.CENTER_VERTICAL;
								layout_param_tv.setMargins(0, 3, 0, 3);
								tv.setLayoutParams(layout_param_tv);
							}else{
								TableRow.LayoutParams layout_param_tv = new TableRow.LayoutParams(0,70, 0.25f);
								layout_param_tv.gravity=Gravity.CENTER_VERTICAL;
								layout_param_tv.setMargins(0, 3, 0, 3);
								tv.setLayoutParams(layout_param_tv);
							}
							tv.setGravity(Gravity.CENTER);
							tv.setTextSize(12);
							// Only the fault (field 2) and serial number (field 3) texts go into
							// the sort lists.
							if (k==2){
								al_fault.add(alarm_fields[k]);
							}
							else if(k==3){
								al_sn.add(alarm_fields[k]);
							}
						}
						tr.addView(tv);
						// Row ids start at 20, so row i has id 20+i. The colour code depends on
						// this: even ids are white and odd ids grey.
						tr.setId(20+i);
						tr.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A tap greys the row, reads its fault and serial from children 4
								// and 5, and restores the previously tapped row to its parity
								// colour, or keeps it grey if it is the same row. Both values of
								// touched do the same and only flip the flag. thread_run then goes
								// false, so a pending recheck will not reopen the dialog.
								if(dialogNew.isShowing() ){
									if(touched ==0) {
										current = v.getId();
										text_view_tablerow=(TextView) tr.getChildAt(4);
										fault=text_view_tablerow.getText().toString();
										text2_tablerow=(TextView)tr.getChildAt(5);
										fault_sn=text2_tablerow.getText().toString();
										tr.setBackgroundResource(R.color.Gray);
										if (previous != 0) {
											TableRow row = (TableRow) dialogNew
													.findViewById(previous);
											if (previous % 2 != 0) {
												row.setBackgroundResource(R.color
														.dialog_grid_grey);
											}else{
												row.setBackgroundResource(R.color
														.White);
											}
											if (previous == current){
												row.setBackgroundResource(R.color
														.Gray);
											}
										}
										previous = current;
										touched = 1;
									} else if(touched == 1){
										current = v.getId();
										tr.setBackgroundResource(R.color.Gray);
										text_view_tablerow=(TextView) tr.getChildAt(4);
										fault=text_view_tablerow.getText().toString();
										text2_tablerow=(TextView)tr.getChildAt(5);
										fault_sn=text2_tablerow.getText().toString();
										if (previous != 0) {
											TableRow row = (TableRow) dialogNew
													.findViewById(previous);
											if (previous % 2 != 0) {
												row.setBackgroundResource(R.color
														.dialog_grid_grey);
											}else{
												row.setBackgroundResource(R.color
														.White);
											}
											if (previous == current){
												row.setBackgroundResource(R.color
														.Gray);
											}
										}
										previous = current;
										touched = 0;
									}
									thread_run = false;
									text_view_tablerow=(TextView) tr.getChildAt(5);
									snForWebview=text_view_tablerow.getText().toString();
									w_rae1.setVerticalScrollBarEnabled(true);
									w_rae1.setHorizontalScrollBarEnabled(true);
									display_webview=drop_container.getDisplayedChild();
									if (getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE).getString("WEBSERVER", null).equals(null)) {
									}
									if (display_webview == 0) {
										if (Pagetype.equals("html")) {
										}
									} else if (display_webview == 1) {
									} else if (display_webview == 2) {
									} else if (display_webview == 3) {
									}
								}
							}
						});
					}
					// alternating row background
					if (tr.getId() % 2 == 0) {
						tr.setBackgroundResource(R.color.White);
					} else {
						tr.setBackgroundResource(R.color.dialog_grid_grey);
					}
					table_layout.addView(tr,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
					// Each header tap clears every row after the header, reorders the lists by
					// that column, and rebuilds the rows from them. The listeners are set again
					// for every row, and the last setting stays.
					t_sn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							table_layout.removeViews(1, table_layout.getChildCount() - 1);
							getSorted("sn");
							getSortedAlarmData("sn");
						}
					});
					t_fault.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							table_layout.removeViews(1, table_layout.getChildCount() - 1);
							getSorted("fault");
							getSortedAlarmData("fault");
						}
					});
					t_status.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							table_layout.removeViews(1, table_layout.getChildCount() - 1);
							getSorted("status");
							getSortedAlarmData("status");
						}
					});
					t_inst.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							table_layout.removeViews(1, table_layout.getChildCount() - 1);
							getSorted("inst");
							getSortedAlarmData("inst");
						}
					});
				}
				// Any exception from show() is swallowed, and the looping sound starts either way.
				try {
					dialogNew.show();
				} catch (Exception e1) {

				}
				mp.setLooping(true);
				mp.start();
			}
		}
	}
	
	/**
	 * The silence choices close the dialog, store alarm setting "1", pause the sound and post a
	 * recheck after 60,000, 900,000 or 1,800,000 ms (1, 15 or 30 minutes). A new recheck runnable
	 * is made first, so removeCallbacks elsewhere targets this latest one. "Alarm Sound On" only
	 * sets thread_run to false.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		alarm_recheck = new Runnable(){
			public void run(){
				record = mdHandler.getAllSettings();
				for (Record r: record) {
					alarm_check = r.getAlarm().trim();
				}
				if (alarm_check.equalsIgnoreCase("0")) {
					mdHandler.updateAlarmValues("1");
					i_alarm_disable.setImageResource(R.drawable.alarm_grey);
					is_disabled = true;
				}
				if(thread_run && !dialogNew.isShowing()) {
					for (int n = 0; n < table_layout.getChildCount(); n++) {
						if(n!=0){
							table_layout.removeViews(n, table_layout.getChildCount() - 1);
						}
					}
					check();
					dialogBox_alarm();
				}
			}
		};
		final String rt = parent.getSelectedItem().toString();
		if(rt.equals("Alarm Sound On")){
			thread_run = false;
		}
		if(rt.equals("Silence for 1 min")){
			mdHandler.updateAlarmValues("1");
			dialogNew.dismiss();
			thread_run = true;
			remind.setSelection(0);
			if(mp!=null){mp.pause();}
			handler.postDelayed(alarm_recheck,60000);
		}else if(rt.equals("Silence for 15 min")){
			mdHandler.updateAlarmValues("1");
			dialogNew.dismiss();
			thread_run = true;
			remind.setSelection(0);
			if(mp!=null){mp.pause();}
			handler.postDelayed(alarm_recheck,900000);
		}else if(rt.equals("Silence for 30 min")){
			mdHandler.updateAlarmValues("1");
			dialogNew.dismiss();
			thread_run = true;
			remind.setSelection(0);
			if(mp!=null){mp.pause();}
			handler.postDelayed(alarm_recheck,1800000);
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/**
	 * Sorts one column and applies that order to all five lists. Each value gets its index
	 * appended, for example ["B7","A2"] becomes ["B7___0","A2___1"]. After sorting, the indexes
	 * [1,0] are parsed back out. Equal values are ordered by their index text, so index 10 comes
	 * before 2. Repeated taps on a column alternate ascending and descending.
	 */
	protected void getSorted(String tbl_header){
		if(!alarm_data.equalsIgnoreCase("")) {
			// The index array is sized from the serial list, so every list must hold the same
			// number of entries as al_sn.
			int[] indexes = new int[al_sn.size()];
			if (tbl_header.equalsIgnoreCase("sn")) {
				ArrayList<String> al_sn_temp1 = new ArrayList<String>();
				int sn = al_sn.size();
				for (int j = 0; j < sn; j++) {
					al_sn_temp1.add(al_sn.get(j) + "___" + j);
				}
				if (alarm_sn_sort == 0) {
					Collections.sort(al_sn_temp1);
					alarm_sn_sort = 1;
				} else {
					Collections.sort(al_sn_temp1, Collections.reverseOrder());
					alarm_sn_sort = 0;
				}
				int snt = al_sn_temp1.size();
				for (int n = 0; n < snt; n++) {
					indexes[n] = Integer.parseInt(al_sn_temp1.get(n).split("___")[1]);
				}
			} else if (tbl_header.equalsIgnoreCase("fault")) {
				ArrayList<String> al_fault_temp1 = new ArrayList<String>();
				int fal = al_fault.size();
				for (int j = 0; j < fal; j++) {
					al_fault_temp1.add(al_fault.get(j) + "___" + j);
				}
				if (alarm_fault_sort == 0) {
					Collections.sort(al_fault_temp1);
					alarm_fault_sort = 1;
				} else {
					Collections.sort(al_fault_temp1, Collections.reverseOrder());
					alarm_fault_sort = 0;
				}
				for (int n = 0; n < al_fault_temp1.size(); n++) {
					indexes[n] = Integer.parseInt(al_fault_temp1.get(n).split("___")[1]);
				}
			} else if (tbl_header.equalsIgnoreCase("status")) {
				ArrayList<String> al_status_temp1 = new ArrayList<String>();
				int stat = al_status.size();
				for (int j = 0; j < stat; j++) {
					al_status_temp1.add(al_status.get(j) + "___" + j);
				}
				if (alarm_status_sort == 0) {
					Collections.sort(al_status_temp1);
					alarm_status_sort = 1;
				} else {
					Collections.sort(al_status_temp1, Collections.reverseOrder());
					alarm_status_sort = 0;
				}
				int alstat = al_status_temp1.size();
				for (int n = 0; n < alstat; n++) {
					indexes[n] = Integer.parseInt(al_status_temp1.get(n).split("___")[1]);
				}
			} else if (tbl_header.equalsIgnoreCase("inst")) {
				ArrayList<String> al_inst_temp1 = new ArrayList<String>();
				int inst = al_instrument.size();
				for (int j = 0; j < inst; j++) {
					al_inst_temp1.add(al_instrument.get(j) + "___" + j);
				}
				if (alarm_inst_sort == 0) {
					Collections.sort(al_inst_temp1);
					alarm_inst_sort = 1;
				} else {
					Collections.sort(al_inst_temp1, Collections.reverseOrder());
					alarm_inst_sort = 0;
				}
				int tnst = al_inst_temp1.size();
				for (int n = 0; n < tnst; n++) {
					indexes[n] = Integer.parseInt(al_inst_temp1.get(n).split("___")[1]);
				}
			} else if (tbl_header.equalsIgnoreCase("device")) {
				ArrayList<String> al_device_temp1 = new ArrayList<String>();
				int inst = al_device.size();
				for (int j = 0; j < inst; j++) {
					al_device_temp1.add(al_device.get(j) + "___" + j);
				}
				if (alarm_inst_sort == 0) {
					Collections.sort(al_device_temp1);
					alarm_inst_sort = 1;
				} else {
					Collections.sort(al_device_temp1, Collections.reverseOrder());
					alarm_inst_sort = 0;
				}
				int tnst = al_device_temp1.size();
				for (int n = 0; n < tnst; n++) {
					indexes[n] = Integer.parseInt(al_device_temp1.get(n).split("___")[1]);
				}
			}
			// Copies are taken before the lists are cleared, and each list is then refilled in the
			// sorted order. al_device is reordered only when its size matches, and otherwise stays
			// empty.
			ArrayList<String> al_fault_temp = new ArrayList<String>(al_fault);
			ArrayList<String> al_inst_temp = new ArrayList<String>(al_instrument);
			ArrayList<String> al_status_temp = new ArrayList<String>(al_status);
			ArrayList<String> al_sn_temp = new ArrayList<String>(al_sn);
			ArrayList<String> al_device_temp = new ArrayList<String>(al_device);
			al_instrument.clear();
			al_status.clear();
			al_fault.clear();
			al_sn.clear();
			al_device.clear();
			int index = indexes.length;
			for (int i = 0; i < index; i++) {
				int pos = indexes[i];
				al_fault.add(al_fault_temp.get(pos));
			}
			for (int i = 0; i < index; i++) {
				int pos = indexes[i];
				al_instrument.add(al_inst_temp.get(pos));
			}
			for (int i = 0; i < index; i++) {
				int pos = indexes[i];
				al_status.add(al_status_temp.get(pos));
			}
			for (int i = 0; i < index; i++) {
				int pos = indexes[i];
				al_sn.add(al_sn_temp.get(pos));
			}
			for (int i = 0; i < index && al_device_temp.size() == index; i++) {
				int pos = indexes[i];
				al_device.add(al_device_temp.get(pos));
			}
		}
	}

	/**
	 * Rebuilds the table rows from the sorted lists. The rows have four children: instrument
	 * image, status icon, fault, serial. The row whose fault and serial match the last tapped row
	 * starts grey. Ids again start at 20, with alternating colours by index parity.
	 */
	protected void getSortedAlarmData(String tbl_header){
		int sn = al_sn.size();
		for (int i = 0; i < sn; i++) {
			TableRow tr_new = new TableRow(this);
			ImageView td_inst = new ImageView(this);
			ImageView td_status = new ImageView(this);
			TextView t3 = new TextView(this);
			TextView t4 = new TextView(this);
			Bitmap inst_bitmap = null;
			SharedPreferences prefs = getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
			String FOLDER = prefs.getString("WEBSERVER", "prgviewer/");
			try {
				// Each row fetches its instrument image again, and the code waits for it. A
				// failure is logged and leaves the cell empty.
				inst_bitmap = new UrlImageProvider(td_inst).execute(protocol + "://" + host_ip + ":" + portnumber + "/" + FOLDER + "/images/devices/" + al_instrument.get(i)).get();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			td_inst.setImageBitmap(inst_bitmap);
			if (density == DisplayMetrics.DENSITY_XXXHIGH) {
				TableRow.LayoutParams inst_lp = new TableRow.LayoutParams(0, 100, 0.28f);
				inst_lp.gravity = Gravity.CENTER_VERTICAL;
				inst_lp.setMargins(0, 3, 0, 3);
				td_inst.setLayoutParams(inst_lp);
			} else {
				TableRow.LayoutParams inst_lp = new TableRow.LayoutParams(0, 70, 0.28f);
				inst_lp.gravity = Gravity.CENTER_VERTICAL;
				inst_lp.setMargins(0, 3, 0, 3);
				td_inst.setLayoutParams(inst_lp);
			}
			tr_new.addView(td_inst);
			if (al_status.get(i).equalsIgnoreCase("yellow.png")) {
				TableRow.LayoutParams status_lp = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.25f);
				// An empty al_device, from rows with four fields or fewer, means plain status
				// icons for every row.
				if (al_device.size() == 0) {
					td_status.setImageDrawable(getResources().getDrawable(R.drawable.yellow));
				} else if (al_device.get(i).equalsIgnoreCase("AreaRAE") || al_device.get(i).equalsIgnoreCase("AreaRAE Pro") || al_device.get(i).equalsIgnoreCase("AreaRAE Plus") || al_device.get(i).equalsIgnoreCase("MeshGuard") || al_device.get(i).equalsIgnoreCase("RAELink3")) {
					td_status.setImageDrawable(getResources().getDrawable(R.drawable.yellow));
				} else {
					td_status.setImageDrawable(getResources().getDrawable(R.drawable.yellow_man));
				}
				status_lp.gravity = Gravity.CENTER_VERTICAL;
				status_lp.setMargins(0, 3, 0, 3);
				td_status.setLayoutParams(status_lp);
				tr_new.addView(td_status);
			} else {
				TableRow.LayoutParams status_lp = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.25f);
				if (al_device.size() == 0) {
					td_status.setImageDrawable(getResources().getDrawable(R.drawable.red));
				} else if (al_device.get(i).equalsIgnoreCase("AreaRAE") || al_device.get(i).equalsIgnoreCase("AreaRAE Pro") || al_device.get(i).equalsIgnoreCase("AreaRAE Plus") || al_device.get(i).equalsIgnoreCase("MeshGuard") || al_device.get(i).equalsIgnoreCase("RAELink3")) {
					td_status.setImageDrawable(getResources().getDrawable(R.drawable.red));
				} else {
					td_status.setImageDrawable(getResources().getDrawable(R.drawable.red_man));
				}
				status_lp.setMargins(0, 3, 0, 3);
				status_lp.gravity = Gravity.CENTER_VERTICAL;
				td_status.setLayoutParams(status_lp);
				tr_new.addView(td_status);
			}
			t3.setText(al_fault.get(i));
			if (density == DisplayMetrics.DENSITY_XXXHIGH) {
				TableRow.LayoutParams fault_lp = new TableRow.LayoutParams(0, 100, 0.25f);
				fault_lp.gravity = Gravity.CENTER_VERTICAL;
				fault_lp.setMargins(0, 3, 0, 3);
				t3.setLayoutParams(fault_lp);
			} else {
				TableRow.LayoutParams fault_lp = new TableRow.LayoutParams(0, 70, 0.25f);
				fault_lp.gravity = Gravity.CENTER_VERTICAL;
				fault_lp.setMargins(0, 3, 0, 3);
				t3.setLayoutParams(fault_lp);
			}
			t3.setGravity(Gravity.CENTER);
			t3.setTextSize(12);
			t4.setText(al_sn.get(i));
			if (density == DisplayMetrics.DENSITY_XXXHIGH) {
				TableRow.LayoutParams sn_lp = new TableRow.LayoutParams(0, 100, 0.25f);
				sn_lp.gravity = Gravity.CENTER_VERTICAL;
				sn_lp.setMargins(0, 3, 0, 3);
				t4.setLayoutParams(sn_lp);
			} else {
				TableRow.LayoutParams sn_lp = new TableRow.LayoutParams(0, 70, 0.25f);
				sn_lp.gravity = Gravity.CENTER_VERTICAL;
				sn_lp.setMargins(0, 3, 0, 3);
				t4.setLayoutParams(sn_lp);
			}
			t4.setGravity(Gravity.CENTER);
			t4.setTextSize(12);
			tr_new.addView(t3);
			tr_new.addView(t4);
			fault1 = (String) t3.getText();
			fault1_sn = (String) t4.getText();
			if (i % 2 == 0) {
				tr_new.setBackgroundResource(R.color.White);
			} else {
				tr_new.setBackgroundResource(R.color.dialog_grid_grey);
			}
			if (fault1_sn.equalsIgnoreCase(fault_sn) && fault1.equalsIgnoreCase(fault)) {
				tr_new.setBackgroundResource(R.color.Gray);
				set_back = i + 20;
			}
			set_back = i + 20;
			tr_new.setId(i + 20);
			// A tap first resets the row whose id is in set_back to its parity colour, then greys
			// the tapped row and restores the row tapped before it. It also sets thread_run to
			// false, like a tap on an unsorted row.
			tr_new.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogNew.isShowing()) {
						TableRow row2 = (TableRow) dialogNew.findViewById(set_back);
						if (set_back % 2 != 0) {
							row2.setBackgroundColor(getResources().getColor(R.color.dialog_grid_grey));
						} else {
							row2.setBackgroundColor(Color.WHITE);
						}
						if (touched_new == 0) {
							current_new = v.getId();
							tr_new.setBackgroundResource(R.color.Gray);
							if (previous_new != 0) {
								TableRow row = (TableRow) dialogNew
										.findViewById(previous_new);
								if (previous_new % 2 != 0) {
									row.setBackgroundResource(R.color
											.dialog_grid_grey);
								} else {
									row.setBackgroundResource(R.color
											.White);
								}
							}
							previous_new = current_new;
							touched_new = 1;
						} else if (touched_new == 1) {
							current_new = v.getId();
							tr_new.setBackgroundResource(R.color.Gray);
							if (previous_new != 0) {
								TableRow row = (TableRow) dialogNew
										.findViewById(previous_new);
								if (previous_new % 2 != 0) {
									row.setBackgroundResource(R.color
											.dialog_grid_grey);
								} else {
									row.setBackgroundResource(R.color
											.White);
								}
							}
							previous_new = current_new;
							touched_new = 0;
						}
						thread_run = false;
						text_view_tablerow = (TextView) tr_new.getChildAt(5);
					}
				}
			});
			table_layout.addView(tr_new, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public String check() {
		SharedPreferences pg = getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
		String FOLDER = pg.getString("WEBSERVER", "prgviewer/");
		try {
			if(isNetworkConnected()){
				if(URLUtil.isValidUrl(protocol + "://" + host_ip + ":" + portnumber + "/" + FOLDER+"dashboard/alarm.jsp?u="+username+"&orgName="+orgName)){
					// A new provider is made for every check because an AsyncTask instance can
					// only be executed once.
					udp = new UrlDataProvider();
					alarm_data = udp.execute(protocol + "://" + host_ip + ":" + portnumber + "/" + FOLDER+"dashboard/alarm.jsp?u="+username+"&orgName="+orgName).get();
				}else{
					alarm_data="";
				}
			}else{
				alarm_data="";
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();}
		return alarm_data;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventConsumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(nav_webview.equalsIgnoreCase("dinfo") || nav_webview.equalsIgnoreCase("graph") || nav_webview.equalsIgnoreCase("detail")){
				onBackPressed();
			}else{
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.exit_dialog);
				TextView exit = (TextView)dialog.findViewById(R.id.exit);
				TextView are_u_sure = (TextView)dialog.findViewById(R.id.are_u_sure);
				exit.setText("Exit");
				are_u_sure.setText("Are you sure?");
				Button no = (Button)dialog.findViewById(R.id.no);
				no.setText("No");
				Button yes  = (Button)dialog.findViewById(R.id.yes);
				yes.setText("Yes");
				no.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}});
				yes.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						moveTaskToBack(true);
						RAEMain.this.finish();
					}});
				try{
					dialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			eventConsumed = true;
		}
		if (!eventConsumed) {
			return super.onKeyDown(keyCode, event);
		} else {
			return eventConsumed;
		}
	}
	/**
	 * Stopping closes the alarm dialog, pauses the sound and sets thread_run to false, so no timed
	 * recheck reopens the dialog while the screen is hidden.
	 */
	protected void onStop() {
		super.onStop();
		if(dialogNew!=null){
			thread_run = false;
			dialogNew.dismiss();
			mp.pause();
		}
	}
	//checking network
	private boolean isNetworkConnected() {
		ConnectivityManager cm =  (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null;
	}
	/**
	 * Writes thread_run=true to the default preferences, separate from the field of the same name.
	 */
	public void loadPreferences() {
		SharedPreferences shared_pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit_pref = shared_pref.edit();
		edit_pref.putBoolean("thread_run", true);
		edit_pref.apply();

	}
	/**
	 * Each progress dialog follows the same pattern: untitled, transparent, not cancellable by
	 * back or an outside touch, with a rotating icon and a title. Every call makes a new Dialog
	 * and replaces the field, so only the newest one can be dismissed through it. This one covers
	 * map rendering.
	 */
	public void showDialog(){
		progressBar1 = new Dialog(this);
		progressBar1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressBar1.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		progressBar1.setContentView(R.layout.progress_dailog);
		progressBar1.setCanceledOnTouchOutside(false);
		progressBar1.setCancelable(false);

		ImageView loadingIcon = (ImageView)progressBar1.findViewById(R.id.imageView1);
		TextView title = (TextView)progressBar1.findViewById(R.id.title_text);
		title.setText("Rendering Mapview");
		loadingIcon.setVisibility(View.VISIBLE);

		Animation rotation = AnimationUtils.loadAnimation(this,
				R.anim.progress_rotate);
		loadingIcon.startAnimation(rotation);
		progressBar1.show();
	}
	/**
	 * Spinner for the alarm fetch, dismissed in that task's onPostExecute and on pause or destroy.
	 */
	public void showAlarmDialog(){
		alarm_pd = new Dialog(this);
		alarm_pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alarm_pd.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		alarm_pd.setContentView(R.layout.progress_dailog);
		alarm_pd.setCanceledOnTouchOutside(false);
		alarm_pd.setCancelable(false);

		ImageView loadingIcon = (ImageView)alarm_pd.findViewById(R.id.imageView1);
		TextView title = (TextView)alarm_pd.findViewById(R.id.title_text);
		title.setText("Loading Alarming Instruments");
		loadingIcon.setVisibility(View.VISIBLE);

		Animation rotation = AnimationUtils.loadAnimation(this,
				R.anim.progress_rotate);
		loadingIcon.startAnimation(rotation);
		alarm_pd.show();
	}
	/**
	 * Spinner for the instrument pages, with the caller's title. It is cancelled when the page
	 * finishes or dismissed on pause.
	 */
	public void showInstrumentDialog(String message){
		inst_pd = new Dialog(this);
		inst_pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inst_pd.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		inst_pd.setContentView(R.layout.progress_dailog);
		inst_pd.setCanceledOnTouchOutside(false);
		inst_pd.setCancelable(false);

		ImageView loadingIcon = (ImageView)inst_pd.findViewById(R.id.imageView1);
		TextView title = (TextView)inst_pd.findViewById(R.id.title_text);
		title.setText(message);
		loadingIcon.setVisibility(View.VISIBLE);

		Animation rotation = AnimationUtils.loadAnimation(this,
				R.anim.progress_rotate);
		loadingIcon.startAnimation(rotation);
		inst_pd.show();
	}
	public void showMapDialog(String message){
		map_pd = new Dialog(this);
		map_pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		map_pd.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		map_pd.setContentView(R.layout.progress_dailog);
		map_pd.setCanceledOnTouchOutside(false);
		map_pd.setCancelable(false);

		ImageView loadingIcon = (ImageView)map_pd.findViewById(R.id.imageView1);
		TextView title = (TextView)map_pd.findViewById(R.id.title_text);
		title.setText(message);
		loadingIcon.setVisibility(View.VISIBLE);

		Animation rotation = AnimationUtils.loadAnimation(this,
				R.anim.progress_rotate);
		loadingIcon.startAnimation(rotation);
		map_pd.show();
	}
	/**
	 * Grid spinner, dismissed by the grid's first page finish.
	 */
	public void showGridDialog(){
		grid_pd = new Dialog(this);
		grid_pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		grid_pd.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		grid_pd.setContentView(R.layout.progress_dailog);
		grid_pd.setCanceledOnTouchOutside(false);
		grid_pd.setCancelable(false);

		ImageView loadingIcon = (ImageView)grid_pd.findViewById(R.id.imageView1);
		TextView title = (TextView)grid_pd.findViewById(R.id.title_text);
		title.setText("Loading Instruments List");
		loadingIcon.setVisibility(View.VISIBLE);

		Animation rotation = AnimationUtils.loadAnimation(this,
				R.anim.progress_rotate);
		loadingIcon.startAnimation(rotation);
		grid_pd.show();
	}
	/**
	 * Site map spinner, dismissed by the site map's page finish.
	 */
	public void showSmapDialog(){
		smap_pd = new Dialog(this);
		smap_pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		smap_pd.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		smap_pd.setContentView(R.layout.progress_dailog);
		smap_pd.setCanceledOnTouchOutside(false);
		smap_pd.setCancelable(false);

		ImageView loadingIcon = (ImageView)smap_pd.findViewById(R.id.imageView1);
		TextView title = (TextView)smap_pd.findViewById(R.id.title_text);
		title.setText("Loading SiteMap");
		loadingIcon.setVisibility(View.VISIBLE);

		Animation rotation = AnimationUtils.loadAnimation(this,
				R.anim.progress_rotate);
		loadingIcon.startAnimation(rotation);
		smap_pd.show();
	}
	//Async task for fetching an instrument image..
	protected class UrlImageProvider extends AsyncTask<String, Void, Bitmap> {
		ImageView instImage;
		public UrlImageProvider(ImageView bmImage) {
			instImage = bmImage;
		}

		protected Bitmap doInBackground(String... image_url) {
			String urldisplay = image_url[0];
			Bitmap instrument_image = null;
			try {
				InputStream in = new java.net.URL(urldisplay).openStream();
				instrument_image = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return instrument_image;
		}
	}


	//checks whether the server serves the jsp pages or the html ones
	private class CheckwebUrl
			extends AsyncTask<String, Void, String> {

		ProgressDialog pg;
		String ret = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Requests the map's gmap.jsp and reports "html" for a 404, also stored under WEBVIEWURL,
		 * or "jsp" for a 200. The request method comes from the METHOD preference (default GET).
		 * The second timeout call replaces the first, so connects wait 20,000 ms. Other codes,
		 * timeouts and IO errors return "", which onPostExecute treats like "jsp".
		 */
		@Override
		protected String doInBackground(String... url) {
			HttpURLConnection con = null;
			SharedPreferences pref = getApplicationContext().getSharedPreferences("WEBURL", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();

			try {
				String method = getApplicationContext().getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE).getString("METHOD","GET");
				// setFollowRedirects is static and changes redirect handling for every
				// HttpURLConnection in the process.
				HttpURLConnection.setFollowRedirects(true);
				con = (HttpURLConnection) new URL(url[0]).openConnection();
				con.setConnectTimeout(10000);
				if(method.equals("POST")){
					con.setRequestMethod("POST");
				}else{
					con.setRequestMethod("GET");
				}
				con.setConnectTimeout(20000);

				if(con.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND){
					editor.putString("WEBVIEWURL", "html");
					editor.apply();
					ret = "html";
					return ret;
				}else if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
					ret = "jsp";
					return ret;
				}
			}catch (SocketTimeoutException e){
				con.disconnect();
				return ret;
			}catch(IOException e){
				if(e.toString().contains("EOF") && con.getURL().toString().contains("prgviewer/")){
				}else if(e.toString().contains("EOF") && con.getURL().toString().contains("carecenter")){
				}
			}finally{
				if(con!=null) con.disconnect();
			}
			return ret;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!isPaused) {
				isPaused = false;
				Pagetype = result;
				SharedPreferences pg = getSharedPreferences("PRGFOLDER", Context.MODE_PRIVATE);
				String FOLDER = pg.getString("WEBSERVER", "prgviewer/");
				if (Pagetype.equals("html")) {
					if(!wv_params.startsWith("?")) wv_params = "?" + wv_params;
					w_rae1.loadUrl(protocol + "://" + host_ip + ":" + portnumber + "/" + FOLDER + "dashboard/gmap.html" + wv_params);
				} else {
					w_rae1.postUrl(protocol + "://" + host_ip + ":" + portnumber + "/" + FOLDER + "/dashboard/gmap.jsp", wv_params.getBytes());
				}
			}
		}
	}
	/**
	 * Shows the SSL message with Cancel and Connect buttons. Cancel calls handler.cancel() and
	 * Connect calls handler.proceed(), each after closing the dialog.
	 */
	public void showSSLDialog(String title, String message, final SslErrorHandler handler){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ssl_dialog);
		TextView notice_ssl = (TextView)dialog.findViewById(R.id.notice_ssl);
		TextView are_u_sure = (TextView)dialog.findViewById(R.id.are_u_sure_ssl);
		notice_ssl.setText(title);
		are_u_sure.setText(message);
		Button cancel_ssl = (Button)dialog.findViewById(R.id.cancel_ssl);
		cancel_ssl.setText("Cancel");
		Button connect_ssl  = (Button)dialog.findViewById(R.id.connect_ssl);
		connect_ssl.setText("Connect");
		cancel_ssl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				handler.cancel();
			}});
		connect_ssl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				handler.proceed();
			}});
		dialog.show();
	}


	/**
	 * Uses CookieSyncManager to flush the cookie removal. It removes all cookies and then session
	 * cookies.
	 */
	public void clearCookies(Context context)
	{
		CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
		cookieSyncMngr.startSync();
		CookieManager cookieManager=CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieManager.removeSessionCookie();
		cookieSyncMngr.stopSync();
		cookieSyncMngr.sync();
	}
	/**
	 * Builds the grid spinner exactly like showGridDialog but does not show it, so grid_pd is
	 * non-null before its isShowing check.
	 */
	public void initialiseGridDialog(){
		grid_pd = new Dialog(this);

		grid_pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		grid_pd.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		grid_pd.setContentView(R.layout.progress_dailog);
		grid_pd.setCanceledOnTouchOutside(false);
		grid_pd.setCancelable(false);

		ImageView loadingIcon = (ImageView)grid_pd.findViewById(R.id.imageView1);
		TextView title = (TextView)grid_pd.findViewById(R.id.title_text);
		title.setText("Loading Instruments List");
		loadingIcon.setVisibility(View.VISIBLE);

		Animation rotation = AnimationUtils.loadAnimation(this,
				R.anim.progress_rotate);
		loadingIcon.startAnimation(rotation);
	}
	/**
	 * Shows a notice with the given text and an OK button that only closes it.
	 */
	public void showProtocolerrorDialog(String desc){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert);
		TextView  notice= (TextView) dialog.findViewById(R.id.notice);
		TextView  please_enter= (TextView) dialog.findViewById(R.id.please_enter);
		notice.setText("Notice");
		Button ok = (Button) dialog.findViewById(R.id.ok);
		please_enter.setText(desc);
		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The cache directory's parent is the app's data directory. Every entry in it except "lib" is
	 * deleted recursively. The login host, port and a logout flag are then saved to "PRG", and the
	 * login screen opens with the LogOut extra. Nothing happens if that directory does not exist.
	 */
	public void clearApplicationData() {
		File cache = getCacheDir();
		File appDir = new File(cache.getParent());
		if(appDir.exists()){
			String[] children = appDir.list();
			for(String s : children){
				if(!s.equals("lib")){
					deleteDir(new File(appDir, s));
				}
			}
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("forgot_host", RAELogin.host);
			edit.putString("forgot_port", RAELogin.Port);
			edit.putBoolean("logout", true);
			edit.apply();
			Intent i = new Intent(this, RAELogin.class);
			i.putExtra("LogOut", true);
			startActivity(i);
			RAEMain.this.finish();
			overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
		}
	}

	/**
	 * Deletes depth-first. It stops and returns false at the first child that cannot be deleted,
	 * leaving the rest. A plain file is deleted directly.
	 */
	public boolean deleteDir(File dir) {
		if (dir!= null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	//reads a URL and keeps its last line
	private class UrlDataProvider extends AsyncTask<String, Void, String> {
		String inputLine;
		String ret = "NO";

		@Override
		protected String doInBackground(String... url) {
			try {
				URL url1 = new URL(url[0]);
				BufferedReader in = new BufferedReader(new InputStreamReader(url1.openStream()));
				while ((inputLine = in.readLine()) != null) {
					ret = inputLine;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return ret;
		}
	}


}
