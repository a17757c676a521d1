/*
 * Runs the main screen shown after login. It checks for a stored session, keeps a repeating
 * location alarm scheduled, and shows the user's last reported location, remaining update credit
 * and Facebook link state. onCreate wires the views and starts two AsyncTasks, LocationFetchTask
 * and FacebookLinkCheckTask, which post to SERVER_URL off the UI thread and fill views in
 * onPostExecute; when the location task finishes it also reveals the share and social icons. A
 * Facebook UiLifecycleHelper receives the activity's lifecycle calls and routes session changes to
 * onFacebookSessionChanged, which pulls the friend list and posts it to the same server. Premium
 * status from FriendsClient is stored as the destek preference, which onStart reads to decide
 * whether a banner ad loads, and both logout paths clear the session and cancel the location alarm
 * before returning to MainActivity.
 */
package com.syvonia.tool.arkadastakip;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import backgroundservices.KonumAlarm;
import backgroundservices.KonumService;
import backgroundservices.util.FriendsClient;
import backgroundservices.util.ServerResponse;
import backgroundservices.util.PermissionResponse;
import backgroundservices.tooleapactivities.TooleapUserlist;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.apptentive.android.sdk.Apptentive;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.parse.ParseInstallation;
import com.readystatesoftware.viewbadger.BadgeView;
import com.skyfishjy.library.RippleBackground;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.tooleap.sdk.Tooleap;
import com.tooleap.sdk.TooleapPersistentMiniApp;

import de.psdev.licensesdialog.LicensesDialog;

import helper.ApiClient;
import helper.RegistrationApi;
import helper.SessionReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class DashboardActivity extends Activity {

	/**
	 * Single endpoint for every server call in this class; each request chooses its action with a
	 * tag parameter such as konumson, facebooklinkcheck or facebookyenikatilan.
	 */
	private static String SERVER_URL = "http://www.app-server.example/android/index.php?";
	/**
	 * JSON keys read by both AsyncTasks; their values arrive as numeric strings that are parsed
	 * with Integer.parseInt and compared with 1.
	 */
	private static String SUCCESS_KEY = "success";
	private static String ERROR_KEY = "error";

	/**
	 * These view fields are assigned only in the logged-in branch of onCreate. LocationFetchTask
	 * later writes lastLocationView and lastUpdatedView, and the Facebook /me callback may
	 * overwrite versionView.
	 */
	TextView versionView;
	TextView nicknameView;
	TextView lastUpdatedView;
	RelativeTimeTextView lastLocationView;
	TextView locationShareView;

	/**
	 * Its clear method is the session-wiping step shared by both logout confirmations.
	 */
	RegistrationApi sessionHelper;
	FriendsClient friendsClient;

	/**
	 * Must receive this activity's onCreate, onResume, onPause, onDestroy and onActivityResult
	 * calls; the overrides below forward each one.
	 */
	private UiLifecycleHelper facebookHelper;
	/**
	 * Both logout handlers reassign this from Session.getActiveSession() just before closing it,
	 * so the value captured at construction is not the one they close.
	 */
	Session facebookSession = Session.getActiveSession();
	/**
	 * When true, fetchFacebookFriends requests the friend list even if the session lacks the
	 * user_friends permission.
	 */
	private boolean forceFriendsSync = false;

	/**
	 * Bound to this activity at construction; pause, resume, restart and key events are forwarded
	 * to it from the lifecycle methods below.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * Handed to UiLifecycleHelper, so every Facebook session state change is delivered to
	 * onFacebookSessionChanged.
	 */
	private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception e) {
			onFacebookSessionChanged(session, state, e);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#05374e")));
		setContentView(R.layout.activity_dashboard);

		// Startapp
		StartAppSDK.init(this,
				"YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		
		
		StartAppAd.showSlider(this);

		// Check network state.
		if (!isNetworkAvailable()) {
			final SweetAlertDialog dialogerror = new SweetAlertDialog(
					DashboardActivity.this, SweetAlertDialog.WARNING_TYPE);
			dialogerror
					.setTitleText(getString(R.string.isnetworkconnected_titletext))
					.setContentText(getString(R.string.isnetworkconnected_contexttext))
					.setConfirmText(getString(R.string.isnetworkconnected_confirmtext))
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog pDialog) {
							Intent settingsIntent = new Intent(
									"android.settings.DATA_ROAMING_SETTINGS");
							startActivity(settingsIntent);
							pDialog.dismissWithAnimation();
							finish();
						}
					}).setCancelable(false);
			// Showing a dialog on an activity that is finishing can fail with a bad window token,
			// so the dialog is shown only while the activity is alive.
			if (!DashboardActivity.this.isFinishing()) {
				dialogerror.show();
			}
		}
		SessionReader sessionReader = new SessionReader(getApplicationContext());
		final HashMap<String, String> userDetails = sessionReader.getUserDetails();
		// A stored success value of false means there is no saved login, and the user is sent to
		// MainActivity. CLEAR_TOP removes any activities that sit above an existing MainActivity
		// in the task.
		String sessionSuccess = userDetails.get("success").toString();
		if (sessionSuccess.equals("false")) {
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

		SharedPreferences.Editor editor = getSharedPreferences("Arkadas Takip",
				MODE_PRIVATE).edit();
		SharedPreferences prefs2 = getSharedPreferences("Arkadas Takip",
				MODE_PRIVATE);
		// ilkgirismi2 is null only until the first run writes it. The first run checks the
		// location providers; every later run instead makes sure the location alarm is scheduled.
		String firstLogin = prefs2.getString("ilkgirismi2", null);
		if (firstLogin == null) {
			editor.putString("ilkgirismi2", "hayir");
			editor.apply();
			// Only on that first run: if neither GPS nor network location is enabled, a blocking
			// dialog opens the location settings and finishes this activity.
			if (isLocationEnabled() != true) {
				final SweetAlertDialog dialogerror = new SweetAlertDialog(
						DashboardActivity.this, SweetAlertDialog.WARNING_TYPE);
				dialogerror
						.setTitleText(getString(R.string.islocationenabled_dialogtitle))
						.setContentText(getString(R.string.islocationenabled_dialog_content))
						.setConfirmText(getString(R.string.islocationenabled_dialog_confirmtext))
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog pDialog) {
								Intent gpsOptionsIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(gpsOptionsIntent);
								pDialog.dismissWithAnimation();
								finish();
							}
						}).setCancelable(false);
				if (!DashboardActivity.this.isFinishing()) {
					dialogerror.show();
				}
			}
		} else {
			Intent alarmIntent = new Intent(getApplicationContext(),
					KonumAlarm.class);
			// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this tells
			// whether a KonumAlarm broadcast with request code 1 is already registered. Scheduling
			// below and both logout cancellations use the same request code and intent, so all of
			// them refer to one alarm.
			boolean alarmRunning = (PendingIntent.getBroadcast(
					getApplicationContext(), 1, alarmIntent,
					PendingIntent.FLAG_NO_CREATE) != null);
			if (!alarmRunning) {
				if (sessionSuccess.equals("false")) {
					Intent intent = new Intent(getApplicationContext(),
							MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					// guncelleme holds the repeat interval as a string of milliseconds, the unit
					// setInexactRepeating expects. For example, 900000 repeats roughly every 15
					// minutes. A non-numeric value makes Long.parseLong throw.
					String guncellemeresponse2 = userDetails.get("guncelleme")
							.toString();
					AlarmManager alarmtime = (AlarmManager) this
							.getSystemService(Context.ALARM_SERVICE);
					Intent alarmIntent2 = new Intent(getApplicationContext(),
							KonumAlarm.class);
					PendingIntent alarm2 = PendingIntent.getBroadcast(
							getApplicationContext(), 1, alarmIntent2, 0);
					// RTC_WAKEUP with the current time as the first trigger fires at once and can
					// wake the device; the inexact repeat lets the system batch later deliveries.
					alarmtime.setInexactRepeating(AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis(),
							Long.parseLong(guncellemeresponse2), alarm2);
				}
			}
		}

		// Add the Tooleap mini app if it hasn't been added yet
		String tooleapAppId = prefs2.getString("tooleap-genel", null);
		// tooleap-genel stores the id returned by addMiniApp as a decimal string. Because of this
		// the floating mini app, which opens TooleapUserlist, is added only while that key is
		// absent.
		if (tooleapAppId == null) {
			Intent i = new Intent(this, TooleapUserlist.class);
			TooleapPersistentMiniApp miniApp = new TooleapPersistentMiniApp(
					this, i);
			miniApp.contentTitle = getString(R.string.dashboard_tooleap_title);
			miniApp.notificationText = getString(R.string.dashboard_tooleap_notiftext);
			miniApp.allowUserToDismiss(true);
			miniApp.setIcon(this, R.drawable.ic_showonmap);
			long miniAppId = Tooleap.getInstance(this).addMiniApp(miniApp);
			SharedPreferences.Editor editor2 = this
					.getSharedPreferences("Arkadas Takip", MODE_PRIVATE)
					.edit();
			editor2.putString("tooleap-genel", String.valueOf((miniAppId)));
			editor2.apply();
		}

		// Two preference files are in play: Arkadas Takip holds the first-run and mini app keys,
		// while arkadastakip holds destek, the premium flag that onStart reads.
		final SharedPreferences.Editor prefsEditor = getSharedPreferences(
				"arkadastakip", Context.MODE_PRIVATE).edit();
		SharedPreferences prefs = getSharedPreferences("arkadastakip",
				Context.MODE_PRIVATE);
		String x = prefs2.getString("destek", null);
		// The support text and icon are always made visible, and tapping either one opens
		// DestekActivity.
		final TextView destekView = (TextView) findViewById(R.id.destek);
		ImageView destekButton = (ImageView) findViewById(R.id.destekbuton);
		destekView.setVisibility(View.VISIBLE);
		destekButton.setVisibility(View.VISIBLE);
		destekView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						DestekActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		destekButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						DestekActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// The token comes from a string resource. loadFriends is requested only after connect
		// reports success, and the data callback acts only when the response has no error.
		String token = getString(R.string.bune);
		friendsClient = new FriendsClient(this, token);

		friendsClient.connect(new FriendsClient.ConnectCallback() {
			@Override
			public void onConnect(ServerResponse connectResponse) {
				if (connectResponse.isSuccess()) {
					FriendsClient.FriendsDataCallback dataCallback = new FriendsClient.FriendsDataCallback() {
						@Override
						public void onFriendsData(
								ServerResponse serverResponse,
								PermissionResponse permissionResponse) {
							if (!serverResponse.hasError()) {
								// Any one of these five permission codes marks the user as
								// premium.
								Boolean premiumlite = permissionResponse
										.hasPermission("10001");
								Boolean premiumnormal = permissionResponse
										.hasPermission("10002");
								Boolean premiumlite2014 = permissionResponse
										.hasPermission("10003");
								Boolean premiumplus2014 = permissionResponse
										.hasPermission("10004");
								Boolean premiumpro2014 = permissionResponse
										.hasPermission("10005");
								if (premiumlite | premiumlite2014
										| premiumnormal | premiumplus2014
										| premiumpro2014) {
									// Premium Destekçi.
									// Update installation in Parse
									destekView
											.setText(getString(R.string.dashboard_addremove_text));
									// Premium stores destek=1 so the next onStart hides the banner
									// ad, and sets a destek field on the Parse installation, which
									// is saved in the background.
									prefsEditor.putString("destek", "1");
									prefsEditor.apply();
									ParseInstallation currentInstallation = ParseInstallation
											.getCurrentInstallation();
									currentInstallation.put("destek", "destek");
									currentInstallation.saveInBackground();
								} else {
									ParseInstallation currentInstallation = ParseInstallation
											.getCurrentInstallation();
									currentInstallation.remove("destek");
									currentInstallation.saveInBackground();
									// Non-premium removes the destek field from the installation
									// and drops the preference; commit writes synchronously, and
									// without the key onStart loads ads again.
									prefsEditor.remove("destek").commit();
								}
							}
						}
					};
					friendsClient.loadFriends(dataCallback);
				}
			}
		});

		// Facebook Stuff
		facebookHelper = new UiLifecycleHelper(this, sessionCallback);
		// The helper is created and given the saved state before the login branch, because
		// onPause, onResume, onDestroy and onActivityResult call it on every path.
		facebookHelper.onCreate(savedInstanceState);

		sessionHelper = new RegistrationApi();
		// Only a logged-in user gets the dashboard wiring below; otherwise the final else hands
		// off to MainActivity and finishes.
		if (sessionHelper.isUserLoggedIn(getApplicationContext())) {
			d.a.a.a_2.a(this)
					.a(getString(R.string.apprate_text))
					.a(600000L) // 10 minutes
					.a(25)
					.a(d.a.a.d_2.EXPONENTIAL).a(true).a();
			final Button buttonArkadasListesi = (Button) findViewById(R.id.buttonArkadasListesi);
			final Button buttonArkadaslarimiGoster = (Button) findViewById(R.id.buttonArkadaslarimiGoster);
			final Button fblinkbutton = (Button) findViewById(R.id.buttonfacebooklink);
			final Button fbfriendsbutton = (Button) findViewById(R.id.buttonfacebookarkadas);
			ImageView kontor = (ImageView) findViewById(R.id.kontorbilgi);
			lastLocationView = (RelativeTimeTextView) findViewById(R.id.lastlocationinput);
			lastUpdatedView = (TextView) findViewById(R.id.lastupdatedinput);
			versionView = (TextView) findViewById(R.id.vers);
			nicknameView = (TextView) findViewById(R.id.nickname);
			locationShareView = (TextView) findViewById(R.id.konumpaylas);
			ImageView fbshare = (ImageView) findViewById(R.id.fbshare);

			RippleBackground rippleBackground = (RippleBackground) findViewById(R.id.content);
			ImageView imageView = (ImageView) findViewById(R.id.centerImage);
			// The ripple keeps animating until setupSocialButtons stops and hides it; that happens
			// when LocationFetchTask delivers its result.
			rippleBackground.startRippleAnimation();

			lastUpdatedView.setSelected(true);

			// The stored user name fills both the header and the nickname line; if a Facebook
			// session is open, the /me callback may later replace the header with the Facebook
			// name.
			final HashMap<String, String> result = sessionReader.getUserDetails();
			versionView.setText(result.get("name").toString());
			nicknameView.setText(getString(R.string.dashboard_nickname)
					+ result.get("name").toString());

			// Both tasks post to the server off the UI thread and update views in onPostExecute on
			// the main thread; LocationFetchTask runs again on every onResume that finds a
			// network.
			LocationFetchTask task = new LocationFetchTask();
			task.execute();

			FacebookLinkCheckTask fblinktask = new FacebookLinkCheckTask();
			fblinktask.execute();

			buttonArkadaslarimiGoster.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							HaritaActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			buttonArkadasListesi.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							UserList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			fblinkbutton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							FacebookAccountLinkActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});

			fbshare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Builds a Facebook share dialog with fixed link, texts and picture. present()
					// returns a pending call that facebookHelper tracks, so the result comes back
					// through onActivityResult.
					FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
							DashboardActivity.this)
							.setLink("http://share.example/app")
							.setName(
									getString(R.string.fbshare_dialog_setname))
							.setCaption(
									getString(R.string.fbshare_dialog_setcaption))
							.setPicture(
									"http://cdn.example/share.png")
							.setDescription(
									getString(R.string.fbshare_dialog_setdescription))
							.build();
					facebookHelper.trackPendingDialogCall(shareDialog
							.present());
				}
			});

			// This logout closes the Facebook session but keeps its token, whereas the menu logout
			// also clears the token. Both clear the stored session and cancel the request-code-1
			// KonumAlarm so scheduled location updates stop.
			locationShareView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SweetAlertDialog dialogerror = new SweetAlertDialog(
							DashboardActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
					dialogerror
							.setCustomImage(R.drawable.ic_logout)
							.setTitleText(getString(R.string.dashboard_konumkapat_dialog_titletext))
							.setContentText(getString(R.string.dashboard_konumkapat_dialog_contexttext))
							.setConfirmText(getString(R.string.KonumService_dialogrefresh_confirm))
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog pDialog) {
									pDialog.dismissWithAnimation();
									sessionHelper
											.clear(getApplicationContext());
									facebookSession = Session.getActiveSession();
									if (facebookSession != null){
										facebookSession.close();
									}
									AlarmManager alarmtimekonumalmiyor = (AlarmManager) getApplicationContext()
											.getSystemService(ALARM_SERVICE);
									Intent alarmIntentkonumalmiyor = new Intent(
											getApplicationContext(),
											KonumAlarm.class);
									// Flags 0 yields a PendingIntent equal to the scheduled one,
									// which is what AlarmManager.cancel matches on.
									PendingIntent alarmkonumalmiyor = PendingIntent
											.getBroadcast(
													getApplicationContext(),
													1, alarmIntentkonumalmiyor,
													0);
									alarmtimekonumalmiyor
											.cancel(alarmkonumalmiyor);
									Intent loginIntent = new Intent(
											getApplicationContext(),
											MainActivity.class);
									loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(loginIntent);
									finish();
								}
							})
							.setCancelText(getString(R.string.KonumService_dialogrefresh_cancel))
							.showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog pDialog) {
									pDialog.cancel();
									pDialog.dismissWithAnimation();
								}
							}).show();
				}
			});
			
			// Opens a fixed explanation of update credits; the remaining credit count itself is
			// written by FacebookLinkCheckTask.
			kontor.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					SweetAlertDialog dialogerror = new SweetAlertDialog(
							DashboardActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
					dialogerror
							.setCustomImage(R.drawable.ic_about)
							.setTitleText("G\u00fcncelleme Kredisi nedir?")
							.setContentText("Takiple\u015fti\u011fin ki\u015filerin konumlar\u0131 15 dakikada bir otomatik olarak \u00fccretsiz olarak g\u00fcncellenir. E\u011fer ki\u015finin durum bilgisini bu s\u00fcreler dolmadan almak istersen ki\u015filerin \u00fczerine t\u0131klad\u0131\u011f\u0131nda a\u00e7\u0131lan men\u00fcden 'g\u00fcncel konum bilgisi al' se\u00e7ene\u011fine t\u0131klayarak o anki konumlar\u0131n\u0131 an\u0131nda g\u00f6rebilirsin. Kay\u0131t olurken sana 100 kredi verilir, bu kredilerin bitti\u011finde yak\u0131nda eklenecek olan uygulama i\u00e7i sat\u0131n alma ile s\u0131n\u0131rs\u0131z krediye sahip olabilirsin. ")
							.setConfirmText(getString(R.string.dashboard_dialog_about_confirm))
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog pDialog) {
									pDialog.dismissWithAnimation();
								}
							}).show();
				}
			});
		} else {
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Reports only that some active network exists; it does not check whether that network is
	 * connected or reaches the server.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Returns true if either the GPS or the network provider is enabled. An exception from either
	 * check is swallowed, and that provider counts as disabled.
	 */
	private boolean isLocationEnabled() {
		LocationManager locationManager = null;
		boolean gps_enabled = false;
		boolean network_enabled = false;
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		try {
			gps_enabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		return gps_enabled || network_enabled;

	}

	/**
	 * The share icon is made visible only when the Facebook share dialog can be presented on this
	 * device. This is called at the start of LocationFetchTask.showLocation.
	 */
	private void showFacebookShareButton() {
		FacebookDialog.ShareDialogBuilder shareDialog = new FacebookDialog.ShareDialogBuilder(
				this);

		if (shareDialog.canPresent()) {
			ImageView fbshare = (ImageView) findViewById(R.id.fbshare);
			fbshare.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * Callback for facebook session status
	 */
	private void onFacebookSessionChanged(Session session,
			SessionState state, Exception exception) {
		// For an open session, the friend sync runs and the /me request replaces versionView's
		// text with the Facebook name; a closed session does nothing. This is reached from the
		// status callback and from onResume.
		if (session.isOpened()) {
			Session activeSession = Session.getActiveSession();

			fetchFacebookFriends();

			// make request to the /me API
			Request.executeMeRequestAsync(activeSession,
					new Request.GraphUserCallback() {
						// callback after Graph API response with user object
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null) {
								String userName = user.getName();
								versionView.setText(userName);
							}
						}
					});
		} else if (session.isClosed()) {
		}
	}

	/**
	 * Both helper overloads are called: the first completes session logins, and the second
	 * resolves the pending share dialog calls tracked by the fbshare handler. Its result callbacks
	 * ignore success and error.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		facebookHelper.onActivityResult(requestCode, resultCode, data);
		facebookHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {
					@Override
					public void onError(FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data) {
					}

					@Override
					public void onComplete(
							FacebookDialog.PendingCall pendingCall, Bundle data) {
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.menu_dashboard, menu);
		return true;
	}

	/**
	 * Every branch, including unknown items, returns true, so the menu event is always treated as
	 * handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_ayarlar:
			Intent intent2 = new Intent(getApplicationContext(),
					SettingsActivity.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			break;
		// Confirming starts KonumService once; the repeating KonumAlarm schedule is left as it is.
		case R.id.action_refreshlocation:
			SweetAlertDialog dialogerror = new SweetAlertDialog(DashboardActivity.this,
					SweetAlertDialog.CUSTOM_IMAGE_TYPE);
			dialogerror
					.setCustomImage(R.drawable.ic_refresh)
					.setTitleText(getString(R.string.KonumService_dialogrefresh_title))
					.setContentText(getString(R.string.KonumService_dialogrefresh_content))
					.setConfirmText(getString(R.string.KonumService_dialogrefresh_confirm))
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog pDialog) {
							pDialog.dismissWithAnimation();
							Intent intent = new Intent(getApplicationContext(),
									KonumService.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startService(intent);
						}
					})
					.setCancelText(getString(R.string.KonumService_dialogrefresh_cancel))
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog pDialog) {
							pDialog.cancel();
							pDialog.dismissWithAnimation();
						}
					}).show();
			break;
		// Same steps as the location-share logout, except that closeAndClearTokenInformation also
		// drops the cached Facebook token.
		case R.id.action_logout:
			SweetAlertDialog dialogerror2 = new SweetAlertDialog(DashboardActivity.this,
					SweetAlertDialog.CUSTOM_IMAGE_TYPE);
			dialogerror2
					.setCustomImage(R.drawable.ic_logout)
					.setTitleText(getString(R.string.dashboard_logout_dialog_titletext))
					.setContentText(getString(R.string.dashboard_logout_dialog_contenttext))
					.setConfirmText(getString(R.string.KonumService_dialogrefresh_confirm))
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog pDialog) {
							pDialog.dismissWithAnimation();
							sessionHelper.clear(getApplicationContext());
							facebookSession = Session.getActiveSession();
							if (facebookSession != null){
								facebookSession.closeAndClearTokenInformation();
							}
							AlarmManager alarmtimekonumalmiyor = (AlarmManager) getApplicationContext()
									.getSystemService(ALARM_SERVICE);
							Intent alarmIntentkonumalmiyor = new Intent(
									getApplicationContext(), KonumAlarm.class);
							PendingIntent alarmkonumalmiyor = PendingIntent
									.getBroadcast(getApplicationContext(), 1,
											alarmIntentkonumalmiyor, 0);
							alarmtimekonumalmiyor.cancel(alarmkonumalmiyor);
							Intent loginIntent = new Intent(getApplicationContext(),
									MainActivity.class);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(loginIntent);
							finish();
						}
					})
					.setCancelText(getString(R.string.KonumService_dialogrefresh_cancel))
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog pDialog) {
							pDialog.cancel();
							pDialog.dismissWithAnimation();
						}
					}).show();
			break;
		}
		return true;
	}

	/**
	 * Returns true when every element of subset is in superset, and true for an empty subset.
	 * Example: [user_friends] checked against [public_profile, user_friends] gives true.
	 */
	private boolean containsAll(Collection<String> subset, Collection<String> superset) {
		for (String p : subset) {
			if (!superset.contains(p)) {
				return false;
			}
		}
		return true;
	}

	/*
	 * Fetch facebook friends start
	 */
	private void fetchFacebookFriends() {
		final Session activeSession = Session.getActiveSession();
		if (activeSession != null) {
			List<String> permissions = activeSession.getPermissions();
			List<String> subset = Arrays.asList("user_friends");
			// Runs only with the user_friends permission or the forceFriendsSync flag; with no
			// active session, nothing happens.
			if (containsAll(subset, permissions) || forceFriendsSync) {
				try {
					Request.Callback friendsRequest = new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							try {
								String facebookfirstids;
								// A missing graph object or data array ends in the catch blocks
								// below, which log to Crashlytics and show a generic toast.
								JSONArray jarray = response.getGraphObject()
										.getInnerJSONObject()
										.getJSONArray("data");
								// An empty friend list sends nothing to the server and leaves the
								// friends button hidden.
								if (jarray.length() != 0) {
									List<HashMap<String, String>> frdlist = new ArrayList<HashMap<String, String>>();
									for (int i = 0; i < jarray.length(); i++) {
										JSONObject friend = jarray
												.getJSONObject(i);
										String h_id = friend.getString("id");
										HashMap<String, String> h = new HashMap<String, String>();
										h.put("id", h_id);
										frdlist.add(h);
									}
									// Flattens the list of maps into comma-separated ids. For
									// example, [{id=11}, {id=22}] loses its brackets, the {id=
									// prefixes, the closing braces and the spaces, leaving 11,22.
									facebookfirstids = frdlist
											.toString()
											.replace("[", "")
											.replace("]", "")
											.replace("{id=", "")
											.replace("}", "")
											.replace(" ", "").trim();

									SessionReader sessionReader = new SessionReader(
											getApplicationContext());
									final HashMap<String, String> userDetails = sessionReader
											.getUserDetails();
									String username = userDetails.get("name")
											.toString();

									AsyncHttpClient client = new AsyncHttpClient();
									RequestParams params = new RequestParams();
									params.put("tag", "facebookyenikatilan");
									params.put("facebookids", facebookfirstids);
									params.put("username", username);
									client.post(SERVER_URL, params,
											new JsonHttpResponseHandler() {
												@Override
												public void onSuccess(
														int statusCode,
														Header[] headers,
														JSONObject json) {
													try {
														int thesize = Integer
																.parseInt(json
																		.getString("sayi"));
														// Only a count above zero changes the UI; zero
														// leaves the button hidden.
														if (thesize > 0) {
															final Button button = (Button) findViewById(R.id.buttonfacebookarkadas);
															button.setVisibility(View.VISIBLE);

															View target = findViewById(R.id.buttonfacebookarkadas);
															// The badge shows the raw sayi text and slides in
															// from 100 pixels to the left with a bounce over 2.5
															// seconds.
															BadgeView badge = new BadgeView(
																	DashboardActivity.this,
																	target);
															badge.setText(json
																			.getString("sayi"));
															TranslateAnimation anim = new TranslateAnimation(
																	-100, 0,
																	0, 0);
															anim.setInterpolator(new BounceInterpolator());
															anim.setDuration(2500);
															badge.show(anim);
															button.setOnClickListener(new OnClickListener() {
																public void onClick(
																		View v) {
																	Intent intent = new Intent(
																			getApplicationContext(),
																			FacebookFriendsList.class);
																	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																	startActivity(intent);
																}
															});
														}
													} catch (JSONException e) {
														// Parse failures in the server reply are logged to
														// Crashlytics at priority 1, and the user sees the
														// generic async error toast.
														Crashlytics.log(
																1,
																"Dashboard Activity - Listfacebookfriends",
																e.toString());
														Crashlytics
																.logException(e);
														runOnUiThread(new Runnable() {
															public void run() {
																Toast.makeText(
																		getApplicationContext(),
																		getString(R.string.dashboard_asycn_toast),
																		Toast.LENGTH_LONG)
																		.show();
															}
														});
													} catch (NullPointerException e) {
														Crashlytics.log(
																1,
																"Dashboard Activity - nullpointer",
																e.toString());
														Crashlytics
																.logException(e);
														runOnUiThread(new Runnable() {
															public void run() {
																Toast.makeText(
																		getApplicationContext(),
																		getString(R.string.dashboard_asycn_toast),
																		Toast.LENGTH_LONG)
																		.show();
															}
														});
													}
												}
											});
								}

							} catch (JSONException e) {
								Crashlytics.log(1,
										"Dashboard Activity - Listfacebookfriends",
										e.toString());
								Crashlytics.logException(e);
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(
												getApplicationContext(),
												getString(R.string.dashboard_asycn_toast),
												Toast.LENGTH_LONG).show();
									}
								});
							} catch (NullPointerException e) {
								Crashlytics.log(1,
										"Dashboard Activity - nullpointer",
										e.toString());
								Crashlytics.logException(e);
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(
												getApplicationContext(),
												getString(R.string.dashboard_asycn_toast),
												Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					};
					// The request runs asynchronously, and friendsRequest above handles its
					// response.
					Request request = new Request(activeSession,
							"/me/friends", null, HttpMethod.GET,
							friendsRequest);
					request.executeAsync();
				} catch (Exception ex) {
					// Errors while building or starting the request are logged and reported with
					// the same generic toast.
					Crashlytics.log(1,
							"Dashboard Activity - Listfacebookfriends",
							ex.toString());
					Crashlytics.logException(ex);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									getString(R.string.dashboard_asycn_toast),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}

	/**
	 * Runs after each LocationFetchTask result, whether or not it succeeded. It stops and hides
	 * the ripple, reveals the social and info icons and attaches their handlers. Because the task
	 * also runs in onResume, each call replaces the listeners set by the previous one.
	 */
	public void setupSocialButtons() {
		RippleBackground rippleBackground = (RippleBackground) findViewById(R.id.content);
		ImageView imageView = (ImageView) findViewById(R.id.centerImage);
		rippleBackground.stopRippleAnimation();
		rippleBackground.setVisibility(View.GONE);

		// TWITTER
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.twitter_share_text));
		shareIntent.setType("text/plain");
		// Looks for a plain-text share target whose package starts with com.twitter.android. If
		// one is found, the intent is pinned to that activity and the tweet icon appears;
		// otherwise the icon stays hidden.
		List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(
				shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean twitterInstalled = false;
		for (ResolveInfo resInfo : resInfoList) {
			if (resInfo.activityInfo.packageName
					.startsWith("com.twitter.android")) {
				twitterInstalled = true;
				shareIntent.setClassName(resInfo.activityInfo.packageName,
						resInfo.activityInfo.name);
				break;
			}
		}
		if (twitterInstalled) {
			ImageView twttershare = (ImageView) findViewById(R.id.twittershare);
			twttershare.setVisibility(View.VISIBLE);
			twttershare.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(shareIntent);
				}
			});
		}

		ImageView fblike = (ImageView) findViewById(R.id.fblike);
		fblike.setVisibility(View.VISIBLE);

		ImageView twitterpage = (ImageView) findViewById(R.id.twitterpage);
		twitterpage.setVisibility(View.VISIBLE);

		ImageView email = (ImageView) findViewById(R.id.email);
		email.setVisibility(View.VISIBLE);

		ImageView duyurular = (ImageView) findViewById(R.id.duyurular);
		duyurular.setVisibility(View.VISIBLE);

		ImageView about = (ImageView) findViewById(R.id.hakkinda);
		about.setVisibility(View.VISIBLE);

		fblike.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// The installed Facebook app's version code selects the link form: at or above
					// 3002850 the facewebmodal URI is used, below it the fb page URI. If the app
					// is missing, NameNotFoundException falls back to the web page in a browser.
					int versionCode = getPackageManager().getPackageInfo(
							"com.facebook.katana", 0).versionCode;
					if (versionCode >= 3002850) {
						// Start fb app
						Uri uri = Uri
								.parse("fb://facewebmodal/f?href="
										+ "https://www.facebook.com/pages/Sample-Page/100000000000000");
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} else {
						// open page in facebook app
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("fb://page/"
										+ "100000000000000"));
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						startActivity(intent);
					}
				} catch (PackageManager.NameNotFoundException e) {
					// Facebook is not installed. Open the browser
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://www.facebook.com/pages/Sample-Page/100000000000000")));
				}
			}
		});
		// Follow twitter
		twitterpage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Attempting to open in app
				try {
					// If no app handles the twitter URI, startActivity throws, and the catch opens
					// the web profile instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("twitter://user?screen_name=sample_account")));
				} catch (Exception e) {
					// Opening in app failed, open in browser.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://twitter.com/#!/sample_account")));
				}
			}
		});

		// Mail
		email.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The mail icon opens the Apptentive message center instead of an email intent.
				Apptentive.showMessageCenter(DashboardActivity.this);
			}
		});

		// Duyurular
		duyurular.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						DuyuruActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// Hakkinda
		about.setOnClickListener(new OnClickListener() {
			// The about dialog's cancel button carries the tutorial label and opens the
			// open-source licenses dialog built from R.raw.opensource.
			public void onClick(View arg0) {
				SweetAlertDialog dialogerror = new SweetAlertDialog(
						DashboardActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
				dialogerror
						.setCustomImage(R.drawable.ic_showonmap)
						.setTitleText(getString(R.string.dashboard_dialog_about_title))
						.setContentText(getString(R.string.dashboard_dialog_about_context))
						.setConfirmText(getString(R.string.dashboard_dialog_about_confirm))
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog pDialog) {
								pDialog.dismissWithAnimation();
							}
						})
						.setCancelText(getString(R.string.dashboard_dialog_about_tutorial))
						.showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog pDialog) {
								pDialog.cancel();
								pDialog.dismissWithAnimation();
								new LicensesDialog.Builder(DashboardActivity.this)
								.setNotices(R.raw.opensource)
								.build().show();
							}
						}).show();
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);

	    // Each time the window regains focus, the main_activity_focused event is sent to
	    // Apptentive.
	    if (hasFocus)
	    	Apptentive.engage(this, "main_activity_focused");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows an exit confirmation and is consumed because true is returned. Confirming
		// only finishes the activity and leaves the session and alarm in place; other keys go to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SweetAlertDialog dialogerror = new SweetAlertDialog(DashboardActivity.this,
					SweetAlertDialog.CUSTOM_IMAGE_TYPE);
			dialogerror
					.setCustomImage(R.drawable.ic_logout)
					.setTitleText(getString(R.string.dashboard_logout_dialog_titletext))
					.setContentText(getString(R.string.dashboard_logout_dialog_contenttext))
					.setConfirmText(getString(R.string.KonumService_dialogrefresh_confirm))
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog pDialog) {
							finish();
						}
					})
					.setCancelText(getString(R.string.KonumService_dialogrefresh_cancel))
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog pDialog) {
							pDialog.cancel();
							pDialog.dismissWithAnimation();
						}
					}).show();
		}
		// This runs for every key that reaches onKeyDown, before the return.
		startAppAd.onBackPressed();
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();

		SharedPreferences prefs = this.getSharedPreferences("arkadastakip",
				Context.MODE_PRIVATE);
		// The banner loads with three keywords only while destek is absent from arkadastakip; once
		// premium is recorded, the ad view is hidden.
		String x = prefs.getString("destek", null);
		// Show small ad on dashboard if user hasn't purchased anything.
		if (x == null) {
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(new AdRequest.Builder()
					.addKeyword("uygulama")
					.addKeyword("oyun")
					.addKeyword("alışveriş")
					.build());
		} else {
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
		}
		Apptentive.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Apptentive.onStop(this);
	}

	@Override
	public void onPause() {
		// The ad, the Facebook helper and the StartApp ad are paused before super.onPause.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		if (adView != null) {
			adView.pause();
		}
		facebookHelper.onPause();
		startAppAd.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// With no network, the same blocking settings dialog as in onCreate appears, and none of
		// the resume steps in the else branch run.
		if (!isNetworkAvailable()) {
			final SweetAlertDialog dialogerror2 = new SweetAlertDialog(
					DashboardActivity.this, SweetAlertDialog.WARNING_TYPE);
			dialogerror2
					.setTitleText(getString(R.string.isnetworkconnected_titletext))
					.setContentText(getString(R.string.isnetworkconnected_contexttext))
					.setConfirmText(getString(R.string.isnetworkconnected_confirmtext))
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog pDialog) {
							Intent settingsIntent = new Intent(
									"android.settings.DATA_ROAMING_SETTINGS");
							startActivity(settingsIntent);
							pDialog.dismissWithAnimation();
							finish();
						}
					}).setCancelable(false);
			if (!DashboardActivity.this.isFinishing()) {
				dialogerror2.show();
			}
		} else {
			AdView adView = (AdView) this.findViewById(R.id.adView);
			if (adView != null) {
				adView.resume();
			}
			// Refetches the last location on every resume, so the dashboard reflects updates made
			// while the activity was in the background.
			LocationFetchTask task = new LocationFetchTask();
			task.execute();
			startAppAd.onResume();
			Session session = Session.getActiveSession();
			// Only a session that is opened or closed is replayed to onFacebookSessionChanged; an
			// open one triggers the friend sync and name lookup again.
			if (session != null && (session.isOpened() || session.isClosed())) {
				onFacebookSessionChanged(session, session.getState(), null);
			}
			facebookHelper.onResume();
		}
	}

	@Override
	public void onDestroy() {
		// The ad view is destroyed and the Facebook helper is released before super.onDestroy.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		if (adView != null) {
			adView.destroy();
		}
		facebookHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		startAppAd.onBackPressed();
		super.onRestart();
	}

	/**
	 * Fetches the user's last reported location by posting tag konumson with the stored user name;
	 * onPostExecute hands the JSON reply to showLocation.
	 */
	public class LocationFetchTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			ApiClient apiClient = new ApiClient();
			SessionReader sessionReader = new SessionReader(
					DashboardActivity.this);
			HashMap<String, String> session = sessionReader.getUserDetails();
			// Without a stored name, the task cancels itself and returns null, so AsyncTask calls
			// onCancelled instead of onPostExecute and no views change.
			if (!session.containsKey("name")) {
				// in case session not exists
				cancel(true);
				return null;
			}
			String username = session.get("name").toString();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "konumson"));
			params.add(new BasicNameValuePair("username", username));
			return apiClient.post(SERVER_URL, params);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			showLocation(jsonObject);
		}

		protected void showLocation(JSONObject jsonObject) {
			// The share check runs first, and setupSocialButtons runs after the try block, so the
			// icons appear whatever the reply held; a null reply ends in the NullPointerException
			// catch.
			showFacebookShareButton();
			try {
				String success = jsonObject.getString(SUCCESS_KEY);
				if (success != null) {
					// success 1 means the reply carries zaman and lokasyon; any other number shows
					// the location and update error texts instead.
					Integer confirm = Integer.parseInt(success);
					if (confirm == 1) {
						// zaman is read as wall time in GMT+02:00. For example, 12:00:00 there is
						// the instant 10:00:00 UTC; on a device in UTC+3 it is formatted as
						// 13:00:00 and parsed back in that same zone, giving the same instant.
						String yeniformat1 = jsonObject.getString("zaman");
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						dateFormat.setTimeZone(TimeZone
								.getTimeZone("GMT+02:00"));
						// If zaman fails to parse, gmttime stays 0, so the relative-time view is
						// given the epoch as its reference.
						long gmttime = 0;
						try {
							gmttime = dateFormat.parse(yeniformat1).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						sdf.setTimeZone(TimeZone.getDefault());
						String text = sdf.format(new Date(gmttime));
						SimpleDateFormat dateFormat2 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						dateFormat2.setTimeZone(TimeZone
								.getDefault());
						long gmttime2 = gmttime;
						try {
							gmttime2 = dateFormat2.parse(text).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// RelativeTimeTextView turns this millisecond reference into relative text
						// such as a number of minutes ago.
						lastLocationView.setReferenceTime(gmttime2);
						// lokasyon is shown as received in the last-location text view.
						lastUpdatedView.setText(jsonObject.getString("lokasyon"));
					} else {
						lastUpdatedView.setText(getString(R.string.dashboard_location_error));
						lastLocationView.setText(getString(R.string.dashboard_guncelleme_error));
						// The scrolling movement method lets a long error message scroll inside
						// the view.
						lastUpdatedView
								.setMovementMethod(new ScrollingMovementMethod());
					}
				}
			} catch (JSONException e) {
				// JSON errors are logged to Crashlytics under the Konumal tag and shown to the
				// user as the generic toast.
				Crashlytics.log(1, "Dashboard Activity - Konumal",
						e.toString());
				Crashlytics.logException(e);
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.dashboard_asycn_toast),
								Toast.LENGTH_LONG).show();
					}
				});
			} catch (NullPointerException e) {
				Crashlytics.log(1, "Dashboard Activity - nullpointer",
						e.toString());
				Crashlytics.logException(e);
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.dashboard_asycn_toast),
								Toast.LENGTH_LONG).show();
					}
				});
			}
			setupSocialButtons();
		}
	}

	/**
	 * Posts tag facebooklinkcheck with the user name. The reply carries the remaining update
	 * credit, a success flag for a linked Facebook id, and an error flag that reveals the link
	 * button.
	 */
	public class FacebookLinkCheckTask extends
			AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			ApiClient apiClient = new ApiClient();
			SessionReader sessionReader = new SessionReader(DashboardActivity.this);
			HashMap<String, String> user = sessionReader.getUserDetails();
			String username = user.get("name").toString();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "facebooklinkcheck"));
			params.add(new BasicNameValuePair("username", username));
			return apiClient.post(SERVER_URL, params);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			applyFacebookLinkStatus(jsonObject);
		}

		protected void applyFacebookLinkStatus(JSONObject jsonObject) {
			try {
				// success, error and kontor must all be present; getString throws JSONException
				// for a missing key, which skips every update below that point.
				String success = jsonObject.getString(SUCCESS_KEY);
				if (success != null) {
					String functionResult = jsonObject.getString(SUCCESS_KEY);
					String errorResult = jsonObject.getString(ERROR_KEY);
					// kontor, the remaining update credit, is written before the success check, so
					// it is shown even when no Facebook account is linked.
					String kalankontor = jsonObject.getString("kontor");
					TextView kontor = (TextView) findViewById(R.id.guncellemekrediinput);
					kontor.setText(kalankontor);
					Integer confirm = Integer.parseInt(functionResult);
					// success 1 means a Facebook id is linked. Picasso loads its large profile
					// picture into the thumbnail, showing the user icon until the picture arrives.
					if (confirm == 1) {
						String facebookid = jsonObject.getString("facebookid");
						ImageView thumb_image = (ImageView) findViewById(R.id.img_thumbnail);
						Picasso.with(getApplicationContext())
								.load("https://graph.facebook.com/"
										+ facebookid + "/picture?type=large")
								.placeholder(R.drawable.ic_usericon).fit().into(thumb_image);
					}
					// error 1 makes the link button visible and clickable; its listener, set in
					// onCreate, opens FacebookAccountLinkActivity.
					if (Integer.parseInt(errorResult) == 1) {
						final Button button = (Button) findViewById(R.id.buttonfacebooklink);
						button.setVisibility(View.VISIBLE);
						button.setClickable(true);
					}
					Integer.parseInt(errorResult);
				}
			} catch (JSONException e) {
				Crashlytics.log(1,
						"Dashboard Activity - Checkfacebooklogin", e.toString());
				Crashlytics.logException(e);
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.dashboard_asycn_toast),
								Toast.LENGTH_LONG).show();
					}
				});
			} catch (NullPointerException e) {
				// A null reply from the background post lands here and is reported with the
				// generic toast.
				Crashlytics.log(1, "RegisterTask - nullpointer",
						e.toString());
				Crashlytics.logException(e);
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.dashboard_asycn_toast),
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
}
