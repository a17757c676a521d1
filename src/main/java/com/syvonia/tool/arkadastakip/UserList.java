/*
 * Shows the signed-in user's friend list with each friend's last reported position, and sends
 * friend actions, invitations and location-update pings to one server endpoint. After the session
 * check, UserListTask posts a getusers request. Its handleResponse turns each konumbilgisi entry
 * into a row map in locations and binds the rows through a SimpleAdapter wrapped for fade-in
 * animation. Tapping or long-pressing a row opens a context menu whose choices run
 * FriendActionTask, and the add-friend menu dialog runs AddFriendTask; both reload or restart the
 * list when the server answers. Every list load also sets the invitation count that drives the
 * menu badge, through a static counter and a menu rebuild.
 */
package com.syvonia.tool.arkadastakip;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import backgroundservices.HttpHelper;
import backgroundservices.KonumService;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import helper.ApiClient;
import helper.SessionReader;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

/**
 * Implements the swipe-refresh and search-text callbacks itself. Neither is active until
 * handleResponse hands this activity to the SwipeRefreshLayout and onPrepareOptionsMenu hands it
 * to the SearchView.
 */
public class UserList extends Activity implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener{

    /**
     * Cleared by UserListTask and FriendActionTask just before each request is posted.
     */
    ArrayList<HashMap<String, String>> users = new ArrayList<HashMap<String, String>>();
    /**
     * One map per friend row, keyed friendname, nickname, enlem, boylam, zaman, lokasyon, uzaklik,
     * takip, photouri and accuracy. It is the adapter's backing list, and getView and the map
     * buttons read it by position. It is cleared and refilled on the main thread in
     * handleResponse, the same thread that reads it.
     */
    ArrayList<HashMap<String,String>> locations = new ArrayList<HashMap<String,String>>();
    /**
     * Raw konumbilgisi array from the last load that reported error 0; it is replaced on each such
     * load.
     */
    JSONArray locationArray = null;

    /**
     * Single endpoint for every request in this activity; the tag parameter picks the server
     * operation: getusers, arkadasislem, addfriend or kontorguncelle.
     */
    private static String serverUrl = "http://www.api-host.example/android/index.php?";
    /**
     * JSON field names every response handler reads first. Their values arrive as strings and are
     * compared after Integer.parseInt, so a non-numeric value throws NumberFormatException rather
     * than JSONException.
     */
    private static String successKey = "success";
    private static String errorKey = "error";

    SweetAlertDialog sweetDialog;

    ListView listView;
    /**
     * Holds the inner SimpleAdapter. Search filtering calls its filter directly, while the
     * ListView holds the animation wrapper built around it.
     */
    BaseAdapter listAdapter;
    TextView versionView;
    SearchView searchView;
    MenuItem searchMenuItem;

    /**
     * Plays the refresh sound on each pull-to-refresh; created once in onCreate and released in
     * onDestroy.
     */
    MediaPlayer mediaPlayer;

    /**
     * Assigned and given its listener only when handleResponse builds at least one row.
     */
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MediaPlayer.create returns null if the raw resource can't be prepared, which is why
        // onDestroy checks for null before releasing.
        mediaPlayer = MediaPlayer.create(this, R.raw.refresh);
        setContentView(R.layout.activity_user_list);
        // Starts the StartApp ad SDK before its slider is shown on this activity.
        StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
        StartAppAd.showSlider(this);
        ActionBar ab = getActionBar();
        // Colors the action bar and turns on the up arrow that onOptionsItemSelected handles as
        // android.R.id.home.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#05374e"));
        ab.setBackgroundDrawable(colorDrawable);
        ab.setDisplayHomeAsUpEnabled(true);

        users = new ArrayList<HashMap<String, String>>();
        locations = new ArrayList<HashMap<String, String>>();

        SessionReader session = new SessionReader(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        // The session map stores success as the text false when nobody is signed in. In that case
        // the user is sent to MainActivity with CLEAR_TOP, this activity finishes, and no list
        // request is made. Otherwise the uid is the only argument the list request needs.
        String loginState = user.get("success").toString();
        if(loginState.equals("false"))
        {
            Intent myIntent = new Intent (getApplicationContext(), MainActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            finish();
        }
        else{
            String userid = user.get("uid").toString();
            new UserListTask().execute(userid);
        }
    }

    @Override
    public void onRefresh() {
        // Plays the sound at once, then waits 1000 ms on the main thread before stopping the
        // spinner and starting a new load. The uid is read from the session again each time rather
        // than kept from onCreate.
        mediaPlayer.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                SessionReader session = new SessionReader(getApplicationContext());
                HashMap<String, String> user = session.getUserDetails();
                String userid = user.get("uid").toString();
                new UserListTask().execute(userid);
            }
        }, 1000);

    }

    /**
     * Called by showDialog. Id 0 is the only id this activity uses, from the add-friend menu item;
     * any other id yields null. The activity keeps the dialog returned for id 0 and shows that
     * same instance on later showDialog(0) calls.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialogDetails = null;
        switch (id) {
            case 0:
                dialogDetails = createAddFriendDialog();
                break;
            default:
                dialogDetails = null;
                break;
        }
        return dialogDetails;
    }

    /**
     * Builds the add-friend dialog from dialog_addfriend. OK runs three checks on the typed name
     * and starts AddFriendTask only when all pass; Cancel just dismisses.
     */
    public Dialog createAddFriendDialog() {
        //Prepare the dialog box
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_addfriend);
        dialog.setTitle(getString(R.string.userlist_dialog_addfriend_title));
        //Prepare dialog box buttons
        Button button = (Button) dialog.findViewById(R.id.addFriendOK);
        Button cancelButton = (Button) dialog.findViewById(R.id.addFriendCancel);

        //Set OK button action
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Session values are read at click time, so each attempt uses the current session
                // rather than the one at dialog creation.
                SessionReader session = new SessionReader(getApplicationContext());
                HashMap<String, String> userDetails = session.getUserDetails();
                String userId = userDetails.get("uid").toString();
                String username = userDetails.get("name").toString();

                EditText txtaddFriend = (EditText) dialog.findViewById(R.id.txtaddFriend);
                // The trimmed text is what is sent to the server.
                String addfriendname = txtaddFriend.getText().toString().trim();

                //basic validation of entered strings
                if(txtaddFriend.getText().toString().trim().isEmpty())
                {
                    // setError leaves the dialog open, because dismiss is reached only in the last
                    // branch.
                    txtaddFriend.setError(getString(R.string.userlist_addfirend_error));
                }
                else{
                    // Compares the raw, untrimmed field text with the session name, exactly and
                    // case-sensitively.
                    if(txtaddFriend.getText().toString().equals(userDetails.get("name").toString())){
                        txtaddFriend.setError(getString(R.string.userlist_dialog_friendnameselfitisyou));
                    }
                    else{
                        // Accepted trimmed lengths are 5 to 20 inclusive. For example, a
                        // 4-character or a 21-character name sets the length error and keeps the
                        // dialog open, while 5 characters passes.
                        if (txtaddFriend.getText().toString().trim().length() < 5 || txtaddFriend.getText().toString().trim().length() > 20) {
                        txtaddFriend.setError(getString(R.string.userlist_usernamelength));
                        }
                        else{
                            // Arguments go in the order AddFriendTask.performRequest expects:
                            // friend name, own uid, own name. The field is cleared before
                            // dismissing because the same dialog instance is shown again next
                            // time.
                            new AddFriendTask().execute(addfriendname, userId,username);
                            txtaddFriend.setText("");
                            dialog.dismiss();

                        }

                    }
                }
            }
        });
        //Set Cancel button action
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu from setBadgeCount, so the badge text is
        // redrawn from the static unreadCount every time the menu is rebuilt.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_user_list, menu);

        //get the actionview
        MenuItem menuItem = menu.findItem(R.id.badge);
        // The badge item uses a custom action view. Taps on such a view don't reach
        // onOptionsItemSelected, so the view gets its own listener below that opens
        // InvitationsActivity directly.
        View actionView = menuItem.getActionView();
        //get the button from the actionview
        badgeButton = (Button) actionView.findViewById(R.id.notif_count);
        badgeButton.setText(String.valueOf(unreadCount));

        menu.findItem(R.id.badge).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent (getApplicationContext(), InvitationsActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        });
        return true;
    }

    // Joined after the menu restores the search view's text, so that restoring filters nothing
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Fetched again on every prepare, because the menu, and the SearchView inside it, is
        // rebuilt after each invalidateOptionsMenu.
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        return super.onPrepareOptionsMenu(menu);
    }

    Button badgeButton;

    /**
     * Static, so the count outlives activity recreation and is shared by every UserList instance
     * in the process. onCreateOptionsMenu reads it when it draws the badge.
     */
    static int unreadCount =0;


    /**
     * The badge text changes only when the menu is rebuilt, since onCreateOptionsMenu is where the
     * badge button gets its text. Storing the count and invalidating the menu is therefore how a
     * new count reaches the screen.
     */
    private void setBadgeCount(int count){

        //let's update the count variable
        unreadCount = count;
        //redraw the options menu
        invalidateOptionsMenu();
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        // Collapsing the view and clearing the query also passes an empty string to
        // onQueryTextChange, which resets the filter so all rows show again. Returning false
        // leaves the default submit handling to SearchView.
        searchMenuItem.collapseActionView();
        searchView.setQuery("", false);
        return false;
    }

    /**
     * Filters as the user types through SimpleAdapter's built-in filter. It keeps rows where a
     * bound value (nickname, zaman, lokasyon, uzaklik or takip), or a space-separated word within
     * it, starts with the typed text, ignoring case. An empty string restores every row.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        ((SimpleAdapter)listAdapter).getFilter().filter(s);
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch ends by returning true, including unknown ids, so no item is passed on to
        // the superclass.
        switch (item.getItemId()){

            case android.R.id.home:
                // Goes to this activity's parent activity, matching the up arrow enabled in
                // onCreate.
                NavUtils.navigateUpFromSameTask(this);
                break;

            case R.id.action_refreshlocation:

                // Asks for confirmation first. KonumService is started only from the confirm
                // button, and the cancel button just closes the dialog.
                new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setCustomImage(R.drawable.ic_refresh)
                        .setTitleText(getString(R.string.KonumService_dialogrefresh_title))
                        .setContentText(getString(R.string.KonumService_dialogrefresh_content))
                        .setConfirmText(getString(R.string.KonumService_dialogrefresh_confirm))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                Intent Live = new Intent(getApplicationContext(), KonumService.class);
                                Live.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startService(Live);
                            }
                        })
                        .setCancelText(getString(R.string.KonumService_dialogrefresh_cancel))
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                sDialog.cancel();
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();


                break;



            case R.id.badge:
                // Opens invitations the same way the badge's action view does.
                Intent myIntent = new Intent (getApplicationContext(), InvitationsActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);

                break;

            case R.id.action_addfriend:
                // Shows dialog id 0, which onCreateDialog builds on the first call and the
                // activity reuses afterwards.
                showDialog(0);

                break;
            default:
                return true;
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Runs for a long press, through the registration made in handleResponse, and also for a
        // plain row tap, through showContextMenuForChild.
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_userlist, menu);

        menu.setHeaderTitle(getString(R.string.userlist_context_header));

        listView.setLongClickable(isRestricted());

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info's position indexes the ListView, whose item there is the row map. Its
        // friendname is the key every friend action sends to the server.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int listPosition = info.position;

        String values=listView.getItemAtPosition(listPosition).toString();

        String[] stringvalues = values.split("=");
        final String friendname = ((HashMap<String, String>) listView.getItemAtPosition(listPosition)).get("friendname");

        SessionReader session = new SessionReader(getApplicationContext());
        HashMap<String, String> userDetails = session.getUserDetails();
        // The signed-in user's name travels with each action as the username parameter.
        final String username = userDetails.get("name").toString();

        // Action codes sent as islem: 1 from arkadassil after confirmation, 2 from arkadastakip, 3
        // from arkadasnick with the typed nickname as a fourth argument, and 4 from
        // arkadaskonumguncelle. FriendActionTask reads the fourth argument only for code 3.
        switch(item.getItemId()) {
            case R.id.arkadastakip:
                new FriendActionTask().execute(friendname, "2", username
                );
                break;
            case R.id.arkadaskonumguncelle:
                new FriendActionTask().execute(friendname, "4", username);
                break;
            case R.id.arkadasnick:
                // A plain EditText is the whole content of the nickname dialog.
                final EditText input = new EditText(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.userlist_choose_nickname))
                        .setMessage(getString(R.string.userlist_choose_nickname_text))
                        .setView(input)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String value = input.getText().toString();

                                // The nickname must be 1 to 15 characters and is not trimmed. For
                                // example, 16 characters only sets the field error and sends
                                // nothing.
                                if(input.getText().toString().isEmpty() || input.getText().toString().length() > 15){
                                    input.setError(getString(R.string.userlist_choose_nickname_error));
                                }
                                else{
                                    new FriendActionTask().execute(friendname, "3", username, value);
                                }
                            }
                        })

                        .setNegativeButton(getString(R.string.userlist_choose_nickname_cancel) ,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //dismiss dialog
                            }
                        })
                        .show();

                break;
            case R.id.arkadassil:

                // Deletion waits for this confirmation. The task is started before the dialog
                // animates away.
                new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setTitleText("Hey!")
                        .setCustomImage(R.drawable.ic_cancel)
                        .setContentText(getString(R.string.userlist_deletefriend_concent))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                new FriendActionTask().execute(friendname, "1", username);
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .setCancelText(getString(R.string.KonumService_dialogrefresh_cancel))
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                sDialog.cancel();
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();

                break;
            default:
                break;
        }
        // Returns the superclass result after handling the choice, in every case.
        return super.onContextItemSelected(item);


    }

    /**
     * Loads the friend list. onPreExecute shows a progress dialog, the request runs off the main
     * thread, and handleResponse rebuilds locations and the ListView on the main thread. The
     * progress dialog also works as a cancel control: dismissing it abandons the load and leaves
     * the activity.
     */
    private class UserListTask extends AsyncTask<String, Void, JSONObject> implements DialogInterface.OnDismissListener {
        /**
         * Each load gets its own dialog, and this task is its dismiss listener.
         */
        SweetAlertDialog progressDialog = new SweetAlertDialog(UserList.this, SweetAlertDialog.PROGRESS_TYPE);

        @Override
        protected JSONObject doInBackground(String... params) {
            return performRequest(params);
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            handleResponse(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            versionView = (TextView) findViewById(R.id.vers);
            progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressDialog.setTitleText(getString(R.string.Userlist_listloadingfromdatabae));
            // Any dismissal of this dialog runs onDismiss, for example the back key, since the
            // dialog is left cancelable.
            progressDialog.setOnDismissListener(this);
            // Skipped while the activity is finishing, so no dialog is attached to a window that
            // is going away.
            if(!isFinishing()){progressDialog.show();}
        }

        /**
         * Runs on the background thread. It posts tag getusers with the uid and returns what
         * ApiClient.post gives back; handleResponse turns a null result into the
         * NullPointerException branch.
         */
        protected JSONObject performRequest(String... params) {
            //Create a new instance of API client class
            ApiClient apiClient = new ApiClient();
            users.clear();
            String userId = params[0];
            List<NameValuePair> apiParams = new ArrayList<NameValuePair>();
            apiParams.add(new BasicNameValuePair("tag", "getusers"));
            apiParams.add(new BasicNameValuePair("userid", userId));
            return apiClient.post(serverUrl, apiParams);
        }

        protected void handleResponse(JSONObject response) {

            locations.clear(); //Clears list view after pull to refresh

            try {
                // The invitation count is applied to the badge before any branch, so it updates
                // even when the load reports no friends or an error. A response without invitation
                // throws here and ends in the JSONException toast.
                if (response.getString(successKey) != null) {
                    String success = response.getString(successKey);
                    String error = response.getString(errorKey);
                    Integer invitation = response.getInt("invitation");
                    setBadgeCount(invitation);  //Bildirim sayisi
                    //Success
                    if (Integer.parseInt(success) == 1) {

                        // success 1 with error 1 means there are no rows to show. The dialog text
                        // is the same either way; only the confirm target depends on invitation.
                        // Above 0 it leads to InvitationsActivity, exactly 0 leads to
                        // DashboardActivity, and both finish this activity.
                        if(Integer.parseInt(error) == 1){
                            if(Integer.parseInt(response.getString("invitation")) > 0){
                                new SweetAlertDialog(UserList.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Oops...")
                                        .setContentText(getString(R.string.userlist_dialog_listerror_konumbilgisiyollayanarkadasyok))
                                        .setConfirmText("OK")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                Intent myIntent = new Intent (getApplicationContext(), InvitationsActivity.class);
                                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(myIntent);
                                                sDialog.hide();
                                                finish();

                                            }
                                        })
                                        .show();
                            }
                            else if(Integer.parseInt(response.getString("invitation")) == 0){
                                new SweetAlertDialog(UserList.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Oops...")
                                        .setContentText(getString(R.string.userlist_dialog_listerror_konumbilgisiyollayanarkadasyok))
                                        .setConfirmText("OK")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                Intent myIntent = new Intent (getApplicationContext(), DashboardActivity.class);
                                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(myIntent);
                                                sDialog.hide();
                                                finish();

                                            }
                                        })
                                        .show();

                            }
                        }

                        else if(Integer.parseInt(error) == 0) {


                                // error 0 is the only case that builds rows.
                                locationArray = response.getJSONArray("konumbilgisi");


                                //looping through All array
                                for (int i = 0; i < locationArray.length(); i++) {
                                    // Each entry needs every field read below; a missing one
                                    // throws JSONException, the rest of the loop is skipped, and
                                    // rows added before it stay in locations.
                                    JSONObject c = locationArray.getJSONObject(i);

                                    //Storing JSON item in a variable
                                    String username = c.getString("username");
                                    String enlem = c.getString("enlem");
                                    String boylam = c.getString("boylam");
                                    String facebookid = c.getString("facebookid");
                                    String nickname = c.getString("nickname");
                                    String lokasyon = c.getString("lokasyon");
                                    // Decoded twice, so a value that was encoded twice comes out
                                    // plain: %2520 becomes %20 and then a space. The one-argument
                                    // decode uses the platform default charset.
                                    lokasyon = URLDecoder.decode(URLDecoder.decode(lokasyon));
                                    String user_accuracy = c.getString("accuracy");

                                    // Server timestamp, expected in dd-MM-yy HH:mm form.
                                    String zaman = c.getString("zaman");

                                    // Stays 0, the epoch, if the timestamp can't be parsed, and
                                    // the row's relative time is then measured from that instant.
                                    long millies = 0;
                                    SimpleDateFormat sdf6 = new SimpleDateFormat("dd-MM-yy HH:mm");

                                    // Read with a fixed GMT+02:00 offset and no daylight saving. A
                                    // timestamp showing 14:30 therefore becomes the instant 12:30
                                    // UTC, whatever zone the device is in.
                                    sdf6.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
                                    try {
                                        Date date2 = sdf6.parse(zaman);
                                        millies = date2.getTime();
                                        Log.e("ms", String.valueOf(millies));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }


                                    // Formats the instant in the device zone and parses it back in
                                    // that same zone, which gives the same instant to the second;
                                    // millies is then overwritten with that value.
                                    SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    simpledateformat.setTimeZone(TimeZone.getDefault());
                                    Date date = new Date(millies);
                                    String formateddate = simpledateformat.format(date);


                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    sdf.setTimeZone(TimeZone.getDefault());
                                    try {
                                        Date date1 = sdf.parse(formateddate);
                                        millies = date1.getTime();
                                        Log.e("ms", String.valueOf(millies));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // A RelativeTimeTextView from the activity layout is used as a
                                    // formatter. After setReferenceTime its text holds the
                                    // relative phrase for that instant, and that text is copied
                                    // into the row as zaman. The row therefore stores text fixed
                                    // at load time, not a live timestamp.
                                    RelativeTimeTextView textViewCustom = (RelativeTimeTextView) findViewById(R.id.lastlocationinput2);
                                    textViewCustom.setReferenceTime(millies);
                                    String zaman2 = textViewCustom.getText().toString();

                                    // Default distance text, kept when the two points are under
                                    // 300 m apart.
                                    String uzaklik = getString(R.string.userlist_uzaklik);

                                    // getString turns a JSON null into the string null. If either
                                    // userenlem or userboylam is null, the fallback text is used.
                                    // Otherwise the distance is measured from the
                                    // userenlem/userboylam point to the entry's enlem/boylam
                                    // point.
                                    if (!c.getString("userenlem").equals("null")&& !c.getString("userboylam").equals("null")) {
                                        Location loc1 = new Location("");
                                        loc1.setLatitude(Double.parseDouble(c.getString("userenlem")));
                                        loc1.setLongitude(Double.parseDouble(c.getString("userboylam")));

                                        Location loc2 = new Location("");
                                        loc2.setLatitude(Double.parseDouble(c.getString("enlem")));
                                        loc2.setLongitude(Double.parseDouble(c.getString("boylam")));

                                        // distanceTo returns meters. The buckets are under 300,
                                        // under 1500, under 10001, and above 10001. For example,
                                        // 800 m selects tooleapuserlist_uzaklik_birbucuk and 12000
                                        // m selects tooleapuserlist_uzaklik_ondanfazla.
                                        if (loc1.distanceTo(loc2) < 300) {
                                            // closer than 300 m: the default distance text stays
                                        }
                                        else if(loc1.distanceTo(loc2) < 1500){
                                            uzaklik = getString(R.string.tooleapuserlist_uzaklik_birbucuk);
                                        }
                                        else if (loc1.distanceTo(loc2) < 10001) {
                                            uzaklik = getString(R.string.tooleapuserlist_uzaklik_on);
                                        }
                                        else if(loc1.distanceTo(loc2) > 10001)  {
                                            uzaklik = getString(R.string.tooleapuserlist_uzaklik_ondanfazla);
                                        }


                                    }
                                    else
                                    {
                                        uzaklik = getString(R.string.tooleapuserlist_uzaklik);
                                    }

                                    // takip 1 maps to the first label and any other value to the
                                    // second. getView compares with that exact first label to pick
                                    // the star icon, so the two strings must change together.
                                    String takip = c.getString("takip");
                                    if (takip.equals("1")) {
                                        takip = "Takip ediliyor";
                                    } else {
                                        takip = "Takip edilmiyor";
                                    }

                                    HashMap<String, String> location = new HashMap<String, String>();

                                    location.put("friendname",username);
                                    location.put("nickname", nickname);
                                    location.put("enlem",enlem);
                                    location.put("boylam",boylam);
                                    location.put("zaman",zaman2);
                                    location.put("lokasyon",lokasyon);
                                    location.put("uzaklik",uzaklik);
                                    location.put("takip",takip);
                                    // Profile picture URL built from facebookid; getView loads it
                                    // with Picasso.
                                    location.put("photouri", "https://graph.facebook.com/" + facebookid + "/picture?type=large");
                                    location.put("accuracy", user_accuracy);

                                    // adding location to locations list
                                    locations.add(location);

                                    // The adapter, animation wrapper, refresh listener and click
                                    // handlers are rebuilt on each pass of the loop over the same
                                    // locations list, so after the last entry the ListView shows
                                    // every row. With an empty array, no adapter is set here.
                                    listView = (ListView) findViewById(R.id.list);

                                    // The from keys map to view ids by position: nickname to vers,
                                    // zaman to lastlocationinput, lokasyon to lastupdatedinput,
                                    // uzaklik to uzaklik, and takip to takipdurumu.
                                    listAdapter = new SimpleAdapter(UserList.this, locations, R.layout.listview_userlist,
                                            new String[] {"nickname","zaman","lokasyon", "uzaklik", "takip"},
                                            new int[] {R.id.vers, R.id.lastlocationinput, R.id.lastupdatedinput, R.id.uzaklik, R.id.takipdurumu})
                                    {

                                        @Override
                                        public View getView(final int position, View convertView, ViewGroup parent)
                                        {
                                            // Return the view of the list item from super class
                                            View view = super.getView(position, convertView, parent);

                                            // Row data is read from locations by position, the
                                            // same list the adapter was built on.
                                            if (locations.get(position).get("takip").equals("Takip ediliyor")) {
                                                ImageView imgView = (ImageView) view.findViewById(R.id.takipicon);
                                                imgView.setImageResource(R.drawable.ic_fab_star_selected);
                                            } else {
                                                ((ImageView) view.findViewById(R.id.takipicon)).setImageResource(android.R.drawable.star_big_off);
                                            }

                                            // Picasso shows ic_usericon until the image arrives
                                            // and fits it to the view. Loading into a recycled
                                            // ImageView replaces any earlier request for that
                                            // view.
                                            ImageView imgthumb = (ImageView) view
                                                    .findViewById(R.id.img_thumbnail);

                                            //load the profile picture from URL
                                            Picasso.with(getApplicationContext())
                                                    .load(locations.get(position).get("photouri"))
                                                    .placeholder(R.drawable.ic_usericon)
                                                    .fit()
                                                    .centerInside()
                                                    .into(imgthumb);

                                            // latest position button action
                                            ImageView showLastOnMapButton = (ImageView) view.findViewById(R.id.showlastonmap);
                                            ImageView showAllOnMapButton = (ImageView) view.findViewById(R.id.showallonmap);

                                            // Listeners are set again on every getView call, so a
                                            // recycled row always acts on its current position.
                                            // This button passes the row's stored fields,
                                            // including the relative zaman text, to
                                            // HaritaLastSolo.
                                            showLastOnMapButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent myIntent = new Intent (getApplicationContext(), HaritaLastSolo.class);
                                                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    myIntent.putExtra("enlem", locations.get(position).get("enlem"));
                                                    myIntent.putExtra("boylam", locations.get(position).get("boylam"));
                                                    myIntent.putExtra("username", locations.get(position).get("friendname"));
                                                    myIntent.putExtra("zaman", locations.get(position).get("zaman"));
                                                    myIntent.putExtra("nickname", locations.get(position).get("nickname"));
                                                    myIntent.putExtra("photouri", locations.get(position).get("photouri"));
                                                    myIntent.putExtra("lokasyon", locations.get(position).get("lokasyon"));
                                                    myIntent.putExtra("accuracy", locations.get(position).get("accuracy"));
                                                    startActivity(myIntent);
                                                }
                                            });

                                            // HaritaLastAll receives only the friend's name and
                                            // nickname.
                                            showAllOnMapButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent myIntent = new Intent (getApplicationContext(), HaritaLastAll.class);
                                                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    myIntent.putExtra("username", locations.get(position).get("friendname"));
                                                    myIntent.putExtra("nickname", locations.get(position).get("nickname"));
                                                    startActivity(myIntent);
                                                }
                                            });

                                            //Return list item view
                                            return view;
                                        }

                                    };

                                    // The wrapper needs the ListView reference to run its fade-in
                                    // animation, and it is what the ListView holds; listAdapter
                                    // keeps the inner adapter for filtering.
                                    AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(listAdapter);
                                    animAdapter.setAbsListView(listView);

                                    listView.setAdapter(animAdapter);

                                    // Pull-to-refresh is connected only here, once at least one
                                    // row exists.
                                    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
                                    refreshLayout.setOnRefreshListener(UserList.this);
                                    refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                                            android.R.color.holo_green_light,
                                            android.R.color.holo_orange_light,
                                            android.R.color.holo_red_light);

                                    // Rows open the context menu on a long press, through
                                    // registerForContextMenu, and on a single tap, through
                                    // showContextMenuForChild.
                                    registerForContextMenu(listView);
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                            listView.showContextMenuForChild( v );

                                        }
                                    });

                                }
                        }
                    }
                    //Success 0 - Show a message
                     if(Integer.parseInt(success) == 0) {
                        // Checked on its own, not as an else of the success 1 branch. success 0
                        // shows the no-friends dialog and reveals the arkadasyoktext view.
                        new SweetAlertDialog(UserList.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText(getString(R.string.userlist_nofriend))
                                .show();
                         TextView textView = (TextView) findViewById(R.id.arkadasyoktext);
                         textView.setVisibility(View.VISIBLE);
                    }

                }
                else {
                    return;
                }
            }
            catch (JSONException e) {
                // A malformed or incomplete response is logged to Crashlytics and reported to the
                // user with a toast.
                Crashlytics.log(1, "Userlist Activity - Jsonparse", e.toString());
                Crashlytics.logException(e);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();

                    }
                });

            } catch (NullPointerException e)
            {
                // A null response from ApiClient reaches this handler as a NullPointerException
                // from the first getString call.
                Crashlytics.log(1, "RegisterTask - nullpointer", e.toString());
                Crashlytics.logException(e);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();

                    }
                });
            }
            // hide, unlike dismiss, doesn't fire the dismiss listener, so normal completion never
            // triggers onDismiss's cancel-and-leave path. This step also runs after either catch
            // block.
            if(!isFinishing()){progressDialog.hide();}
        }

        /**
         * Runs whenever the progress dialog is dismissed. cancel(true) makes AsyncTask skip
         * onPostExecute; the user then sees a toast, DashboardActivity is opened with CLEAR_TOP,
         * and this activity finishes.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            cancel(true);
            Toast.makeText(getApplicationContext(), getString(R.string.global_cancel_asynctask), Toast.LENGTH_LONG).show();
            Intent myIntent = new Intent(getApplicationContext(), DashboardActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            finish();
        }
    }

    /**
     * Posts one friend action with tag arkadasislem and shows the outcome, under a progress dialog
     * that can't be cancelled.
     */
    private class FriendActionTask extends AsyncTask<String, Void, JSONObject> {
        SweetAlertDialog progressDialog = new SweetAlertDialog(UserList.this, SweetAlertDialog.PROGRESS_TYPE);


        @Override
        protected JSONObject doInBackground(String... params) {
            return performRequest(params);
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            handleResponse(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressDialog.setTitleText(getString(R.string.invitationsactivity_inprogress));
            // Not cancelable, so the back key can't close it; handleResponse closes it.
            progressDialog.setCancelable(false);
            //Start progress dialog
            if(!isFinishing()){progressDialog.show();}
        }



        protected JSONObject performRequest(String... params) {
            //Create a new instance of API client class
            ApiClient apiClient = new ApiClient();
            users.clear();

            String friendname = params[0];
            String islem = params[1];
            String username = params[2];
            // Stays empty for every code except 3, but the nickname field is always sent.
            String nickname = "";

            if (islem.equals("3")) {
                nickname = params[3];
            }

            List<NameValuePair> apiParams = new ArrayList<NameValuePair>();
            apiParams.add(new BasicNameValuePair("tag", "arkadasislem"));
            apiParams.add(new BasicNameValuePair("islem", islem));
            apiParams.add(new BasicNameValuePair("friendname", friendname));
            apiParams.add(new BasicNameValuePair("username", username));
            apiParams.add(new BasicNameValuePair("nickname", nickname));

            return apiClient.post(serverUrl, apiParams);
        }

        /**
         * Closes the progress dialog first, then shows the success or failure dialog. Code 4
         * additionally checks the kontor balance in the response.
         */
        protected void handleResponse(JSONObject response) {

            //Dismiss Dialog
            if(!isFinishing()){progressDialog.cancel();}

            try {

                //Getting response from response object
                if (response.getString(successKey) != null) {
                    String success = response.getString(successKey);
                    // islem is read before any branch, so a response without it ends in the
                    // JSONException toast with no dialog.
                    String islem = response.getString("islem");

                    //Success
                    if (Integer.parseInt(success) == 1) {
                        // Confirming finishes this activity and starts UserList again with
                        // CLEAR_TOP, which reloads the list through onCreate.
                        new SweetAlertDialog(UserList.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Hey...")
                                .setContentText(getString(R.string.invitationsactivity_requestsent))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        finish();
                                        Intent myIntent = new Intent (getApplicationContext(), UserList.class);
                                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(myIntent);

                                    }
                                })
                                .show();
                    }

                    //Success 0 - Show a message
                    if(Integer.parseInt(success) == 0) {
                        // The failure dialog restarts the activity the same way the success dialog
                        // does.
                        new SweetAlertDialog(UserList.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText(getString(R.string.invitationsactivity_requesterror))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        finish();
                                        Intent myIntent = new Intent (getApplicationContext(), UserList.class);
                                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(myIntent);

                                    }
                                })
                                .show();
                    }


                    // Handled apart from the dialogs above. A positive kontor sends the push and
                    // the decremented balance, for example kontor 3 leads to 2 being posted back;
                    // 0 or less offers the store page instead.
                    if(Integer.parseInt(islem) == 4){

                        String kontor = response.getString("kontor");

                        if(Integer.parseInt(kontor) > 0) {
                            // Lowercased before it is used as the push target's username.
                            String arkadasname = response.getString("arkadasname").toLowerCase();
                            sendKonumUpdateRequest(kontor, arkadasname);
                        }

                        else{
                            new SweetAlertDialog(UserList.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Maalesef kredin kalmamış :(")
                                    .setContentText("Kredi satın almak ister misin?")
                                    .setConfirmText("Evet")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            // This activity finishes before the browser opens, so
                                            // going back from the browser doesn't return to this
                                            // list.
                                            finish();
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.store-host.example"));
                                            startActivity(browserIntent);
                                        }
                                    })
                                    .setCancelText("Hayır")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                        }
                    }

                } //Response Null ise görüntülenen uyarı
                else {
                    new SweetAlertDialog(UserList.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...")
                            .setContentText(getString(R.string.invitationsactivity_databaseerror))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {

                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .show();

                }

            } catch (JSONException e) {
                // Logged under its own tag, followed by the same toast the other tasks use.
                Crashlytics.log(1, "userlist Activity - arkadasislem", e.toString());
                Crashlytics.logException(e);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();

                    }
                });

            } catch (NullPointerException e)
            {
                Crashlytics.log(1, "RegisterTask - nullpointer", e.toString());
                Crashlytics.logException(e);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();

                    }
                });
            }
        }
    }


    /**
     * Sends an invitation for a typed user name with tag addfriend. On success it pushes a
     * notification to that user's installations, then offers to reload the list.
     */
    public class AddFriendTask extends AsyncTask<String, Void, JSONObject> {
        SweetAlertDialog progressDialog = new SweetAlertDialog(UserList.this, SweetAlertDialog.PROGRESS_TYPE);


        @Override
        protected JSONObject doInBackground(String... params) {
            return performRequest(params);
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            handleResponse(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressDialog.setTitleText(getString(R.string.userlist_dialog_addingfriend));
            progressDialog.setCancelable(false);
            //Start progress dialog
            if(!isFinishing()){progressDialog.show();}
        }

        /**
         * Arguments arrive in the order friend name, own uid, own name, as the add-friend dialog
         * builds them.
         */
        protected JSONObject performRequest(String... params) {
            //Create a new instance of API client class
            ApiClient apiClient = new ApiClient();
            String addfriendname = params[0];
            String userId = params[1];
            String username = params[2];

            List<NameValuePair> apiParams = new ArrayList<NameValuePair>();
            apiParams.add(new BasicNameValuePair("tag", "addfriend"));
            apiParams.add(new BasicNameValuePair("userid", userId));
            apiParams.add(new BasicNameValuePair("friendname", addfriendname));
            apiParams.add(new BasicNameValuePair("username", username));

            return apiClient.post(serverUrl, apiParams);
        }

        /**
         * Dismisses the progress dialog, then reads success and error as separate codes. success 1
         * pushes and confirms; error 2, 1 and 3 each add their own error dialog.
         */
        protected void handleResponse(JSONObject response) {

            //Dismiss Dialog
            if(!isFinishing()){progressDialog.dismiss();}

            try {
                //Getting response from response object
                if (response.getString(successKey) != null) {
                    String success = response.getString(successKey);
                    String error = response.getString(errorKey);

                    //Success
                    if (Integer.parseInt(success) == 1) {

                        // The friendname the server returns is lowercased before being used as the
                        // push target.
                        String addfriendname = response.getString("friendname").toLowerCase();

                        SessionReader session = new SessionReader(getApplicationContext());
                        HashMap<String, String> userDetails = session.getUserDetails();
                        String username = userDetails.get("name").toString();

                        // Targets installations subscribed to channel ArkadaslikDavet whose
                        // username matches. sendInBackground doesn't block, and its result isn't
                        // checked.
                        ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
                        pushQuery.whereEqualTo("channels", "ArkadaslikDavet");
                        pushQuery.whereEqualTo("username", addfriendname);
                        ParsePush push = new ParsePush();
                        push.setQuery(pushQuery); // Set our Installation query
                        // The message is a localized prefix followed by the sender's own name.
                        push.setMessage(getString(R.string.userlist_parsepush) + username);
                        push.sendInBackground();

                        //Success dialog
                        new SweetAlertDialog(UserList.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Hey!")
                                .setContentText(getString(R.string.userlist_invitationsentsuccess))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        SessionReader session = new SessionReader(getApplicationContext());
                                        HashMap<String, String> user = session.getUserDetails();
                                        String userid = user.get("uid").toString();
                                        // Confirming reloads the list in place without restarting
                                        // the activity, and that load also refreshes the
                                        // invitation badge.
                                        new UserListTask().execute(userid);
                                    }
                                })
                                .show();
                    }

                    // Error values other than 1, 2 and 3 add no dialog here.
                    if (Integer.parseInt(error) == 2) {
                        new SweetAlertDialog(UserList.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText(getString(R.string.userlist_toast_norecordfounded))
                                .show();
                    }

                    if (Integer.parseInt(error) == 1) {
                        new SweetAlertDialog(UserList.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText(getString(R.string.userlist_toast_alreadyaddedorinvitationnotaccepted))
                                .show();
                    }

                    if (Integer.parseInt(error) == 3) {
                        new SweetAlertDialog(UserList.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText(getString(R.string.userlist_toast_knownerror))
                                .show();
                    }

                    //Null response
                } else {
                    new SweetAlertDialog(UserList.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...")
                            .setContentText(getString(R.string.userlist_toast_unknownerror))
                            .show();
                }
            } catch (JSONException e) {
                Crashlytics.log(1, "userlist Activity - arkadasekle", e.toString());
                Crashlytics.logException(e);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();

                    }
                });

            } catch (NullPointerException e)
            {
                Crashlytics.log(1, "RegisterTask - nullpointer", e.toString());
                Crashlytics.logException(e);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();

                    }
                });
            }
        }
    }

    /**
     * Spends one kontor on a location-update request. It shows an info dialog, pushes an empty
     * data payload to the friend's KonumGuncelle installations, then posts the decremented
     * balance. kontor must be an integer string; FriendActionTask calls this only when it is above
     * 0, so the posted value is at least 0.
     */
    public void sendKonumUpdateRequest(String kontor, String arkadasname){


        //Success dialog
        new SweetAlertDialog(UserList.this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Hey!")
                .setContentText(getString(R.string.userlist_konumguncelle_bilgi))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                    }
                })
                .show();

        SessionReader session = new SessionReader(getApplicationContext());
        HashMap<String, String> userDetails = session.getUserDetails();
        final String username = userDetails.get("name").toString();

        // Empty object: the push carries no fields, only the signal itself.
        JSONObject location = new JSONObject();
        ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
        pushQuery.whereEqualTo("channels", "KonumGuncelle");
        pushQuery.whereEqualTo("username", arkadasname);
        ParsePush push = new ParsePush();
        push.setQuery(pushQuery); // Set our Installation query
        push.setData(location);
        push.sendInBackground();

        // Computed on the device from the balance the server just reported, for example 5 becomes
        // 4, and sent as kontor with tag kontorguncelle.
        Integer newkontor = Integer.parseInt(kontor) -1;

        final RequestParams params = new RequestParams();
        params.put("tag", "kontorguncelle");
        params.put("kontor", newkontor);
        params.put("username", username);

        // Asynchronous. Both outcomes are only logged through HttpHelper.logResponse, failures
        // also go to Crashlytics, and the UI doesn't wait for either.
        HttpHelper.post(serverUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                HttpHelper.logResponse("Kontor Güncelle", "sendLocationDataToWebsite - success", serverUrl, params, responseBody, headers, statusCode, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                HttpHelper.logResponse("Kontor Güncelle", "sendLocationDataToWebsite - failure", serverUrl, params, responseBody, headers, statusCode, e);
                Crashlytics.logException(e);

            }
        });


    }


    @Override
    protected void onStart(){
        super.onStart();

    }

    @Override
    protected void onStop(){
        super.onStop();
        // Cancels sweetDialog when it has been set; the same check runs in onPause.
        if (sweetDialog != null){
            sweetDialog.cancel();
        }
    }
    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first
        if (sweetDialog != null){
            sweetDialog.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
    }

    @Override
    public void onDestroy() {
        super.onDestroy();  // Always call the superclass method first
        // Releases the player created in onCreate; the null check covers a create that failed.
        if (mediaPlayer != null){
            mediaPlayer.release();
        }
    }

}
