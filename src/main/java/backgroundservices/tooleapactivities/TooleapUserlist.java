/*
 * Shows the signed-in user's friends as a list inside a Tooleap activity, with each friend's last
 * reported place, how long ago it was reported, how far they are from the user, and whether they
 * are followed. onCreate and onRestart read the stored session; with no signed-in user they send
 * the user to MainActivity, otherwise they start UserListTask with the user id. The task posts a
 * "getusers" request off the UI thread and turns the JSON reply into one map per friend in
 * userItems, which backs a SimpleAdapter. Each row's two map buttons open HaritaLastSolo or
 * HaritaLastAll with that friend's values, and tapping a row opens the list's context menu.
 */
package backgroundservices.tooleapactivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.squareup.picasso.Picasso;
import com.syvonia.tool.arkadastakip.DashboardActivity;
import com.syvonia.tool.arkadastakip.HaritaLastAll;
import com.syvonia.tool.arkadastakip.HaritaLastSolo;
import com.syvonia.tool.arkadastakip.MainActivity;
import com.syvonia.tool.arkadastakip.R;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.tooleap.sdk.TooleapActivities;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import helper.ApiClient;
import helper.SessionReader;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TooleapUserlist extends TooleapActivities.Activity {
    /**
     * Endpoint that fetchUserList posts to; the "tag" and "userid" form fields choose the server
     * action and the user.
     */
    private static String serverUrl = "http://www.app-backend.example/android/index.php?";
    private static String successKey = "success";
    private static String errorKey = "error";

    /**
     * Emptied at the start of each fetch; nothing in this class adds to it.
     */
    ArrayList<HashMap<String, String>> loadedUsers = new ArrayList<HashMap<String, String>>();
    /**
     * Backing list for the SimpleAdapter: one map per friend, keyed "friendname", "nickname",
     * "enlem", "boylam", "zaman", "lokasyon", "uzaklik", "takip", "photouri" and "accuracy", and
     * read again by position in getView and its click listeners.
     */
    ArrayList<HashMap<String, String>> userItems = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the "konumbilgisi" array from the last reply whose success is 1 and error is 0.
     */
    JSONArray locationInfo = null;
    ListView listView;
    TextView versionView;

    BaseAdapter adapter;
    /**
     * Session check first: a stored "success" of "false" means no signed-in user, so the login
     * screen is opened and this activity finished before any request is made.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tooleap_userlist);
        // Both lists are recreated so a new instance starts with no rows.
        loadedUsers = new ArrayList<HashMap<String, String>>();
        userItems = new ArrayList<HashMap<String, String>>();
        SessionReader sessionReader = new SessionReader(getApplicationContext());
        HashMap<String, String> userDetails = sessionReader.getUserDetails();
        if(userDetails.get("success").toString().equals("false"))
        {
            Intent loginIntent = new Intent(getApplicationContext(), MainActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
            finish();
        } else {
            String uid = userDetails.get("uid").toString();
            // The uid goes in as element 0 of a String[], which fetchUserList reads as params[0].
            new UserListTask().execute(new String[]{uid});

        }

    }
    @Override
    protected void onStart()
    {    super.onStart();

    }
    /**
     * Repeats the session check and the reload from onCreate each time the activity comes back
     * from being stopped, so the list is fetched again; the work is done before super.onRestart().
     */
    @Override
    protected void onRestart()
    {
        SessionReader sessionReader = new SessionReader(getApplicationContext());
        HashMap<String, String> userDetails = sessionReader.getUserDetails();
        if(userDetails.get("success").toString().equals("false"))
        {
            Intent loginIntent = new Intent(getApplicationContext(), MainActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
            finish();
        } else {
            String uid = userDetails.get("uid").toString();
            new UserListTask().execute(new String[]{uid});

        }
        super.onRestart();

    }
    @Override
    protected void onStop()
    {

        super.onStop();
    }
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    /**
     * Raw AsyncTask: doInBackground runs fetchUserList on a worker thread, and onPostExecute
     * passes its JSONObject to populateUsers on the UI thread.
     */
    private class UserListTask extends AsyncTask
            implements DialogInterface.OnDismissListener {

        @Override
        protected Object doInBackground(Object[] objects) {
            // The Object[] received is the very String[] given to execute, so casting it to
            // String[] works.
            return fetchUserList((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            populateUsers((JSONObject) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Looked up on the UI thread before the background work starts.
            versionView = (TextView) findViewById(R.id.vers);
        }



        /**
         * Builds the form pairs tag=getusers and userid=<uid> and returns ApiClient's parsed reply
         * to the POST as it is.
         */
        protected JSONObject fetchUserList(String... params) {
            ApiClient apiClient = new ApiClient();
            loadedUsers.clear();
            String user = params[0];
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("tag", "getusers"));
            nameValuePairs.add(new BasicNameValuePair("userid", user));
            return apiClient.post(serverUrl, nameValuePairs);
        }

        protected void populateUsers(JSONObject response) {
            // Rows from an earlier load are dropped so a reload does not show friends twice.
            userItems.clear();
            try {
                if (response.getString(successKey) != null) {
                    String hasarkdas = response.getString(successKey);
                    String arkadaslarlabagli = response.getString(errorKey);
                    // success 1 with error 0 means the reply has friend rows; success 0 means the
                    // user has no friends and is handled below; any other mix adds no rows.
                    if (Integer.parseInt(hasarkdas) == 1) {

                        if (Integer.parseInt(arkadaslarlabagli) != 1) {

                            if (Integer.parseInt(arkadaslarlabagli) == 0) {

                                locationInfo = response.getJSONArray("konumbilgisi");


                            // For each friend object the fields are read, turned into display
                            // text, and added to userItems as one map.
                            for(int i = 0; i < locationInfo.length(); i++){
                                JSONObject c = locationInfo.getJSONObject(i);
                                String friendname = c.getString("username");
                                String enlem = c.getString("enlem");
                                String boylam = c.getString("boylam");
                                String fbid = c.getString("facebookid");
                                String nicknameinfo = c.getString("nickname");
                                String lokasyonbilgisi = c.getString("lokasyon");
                                // Decoding twice turns a doubly encoded value into plain text; for
                                // example "%2520" becomes "%20" after the first pass and a space
                                // after the second.
                                lokasyonbilgisi = URLDecoder.decode(lokasyonbilgisi);
                                lokasyonbilgisi = URLDecoder.decode(lokasyonbilgisi);
                                String gidenaccuracy  = c.getString("accuracy");
                                String lastupdateinfo = c.getString("zaman");

                                //Aradaki zaman farkını değiştirme

                                SimpleDateFormat date = new SimpleDateFormat("dd-MM-yy HH:mm");
                                // The "zaman" text, such as "05-03-21 14:30", is read as GMT+02:00
                                // wall time, so that example gives 12:30 UTC in milliseconds.
                                date.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
                                long dateMillis = 0;
                                try {
                                    // If the text cannot be parsed, dateMillis stays 0, the start
                                    // of the epoch, and the relative time is measured from there.
                                    dateMillis = date.parse(lastupdateinfo).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // The instant is written out in the device's time zone and then
                                // parsed back in that same zone, which brings back the same
                                // minute-precision millisecond value.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                sdf.setTimeZone(TimeZone.getDefault());
                                String dd = sdf.format(new Date(dateMillis));
                                SimpleDateFormat date2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                date2.setTimeZone(TimeZone.getDefault());

                                try {
                                    dateMillis = date2.parse(dd).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // The RelativeTimeTextView in the activity layout is used to
                                // format the time: setting the reference time fills its text with
                                // an "ago" phrase, and that text is copied into the row once, so
                                // the row text does not change while the list is showing.
                                RelativeTimeTextView rtt = (RelativeTimeTextView) findViewById(R.id.lastlocationinput2);
                                rtt.setReferenceTime(dateMillis);

                                lastupdateinfo = rtt.getText().toString();
                                String uzaklik = getString(R.string.tooleapuserlist_uzaklik);
                                // Android's org.json returns the text "null" for a JSON null, so
                                // the distance is only worked out when both of the user's
                                // coordinates are present; otherwise the default text from
                                // tooleapuserlist_uzaklik stays.
                                if (!"null".equals(c.getString("userenlem")) && !"null".equals(c.getString("userboylam"))) {
                                    Location loc1 = new Location("");
                                    loc1.setLatitude(Double.parseDouble(c.getString("userenlem")));
                                    loc1.setLongitude(Double.parseDouble(c.getString("userboylam")));
                                    Location loc2 = new Location("");
                                    loc2.setLatitude(Double.parseDouble(c.getString("enlem")));
                                    loc2.setLongitude(Double.parseDouble(c.getString("boylam")));
                                    // Distance in metres between the user and the friend picks the
                                    // text: under 300 keeps the default, 300 to under 1500 gives
                                    // the one-and-a-half band, 1500 to under 10001 the ten band,
                                    // and over 10001 the beyond-ten band; a value of exactly 10001
                                    // m matches none of these and keeps the default.
                                    if (loc1.distanceTo(loc2) < 300) {
                                        // closer than 300 m: the default distance text stays
                                    } else if (loc1.distanceTo(loc2) < 1500) {
                                        uzaklik = getString(R.string.tooleapuserlist_uzaklik_birbucuk);
                                    } else if (loc1.distanceTo(loc2) < 10001) {
                                        uzaklik = getString(R.string.tooleapuserlist_uzaklik_on);
                                    } else if (loc1.distanceTo(loc2) > 10001) {
                                        uzaklik = getString(R.string.tooleapuserlist_uzaklik_ondanfazla);
                                    }
                                }
                                String takip = c.getString("takip");
                                // Server value "1" becomes the Turkish text for followed; getView
                                // later compares against this exact text to pick the star icon, so
                                // the two strings have to match.
                                if (takip.equals("1")) {
                                    takip = "Takip ediliyor";

                                } else {
                                    takip = "Takip edilmiyor";
                                }
                                // Only the nickname, zaman, lokasyon, uzaklik and takip keys are
                                // shown through the adapter's view bindings; the rest are read by
                                // getView and the click listeners.
                                HashMap<String, String> userItem = new HashMap<String, String>();

                                userItem.put("friendname", friendname);
                                userItem.put("nickname", nicknameinfo);
                                userItem.put("enlem", enlem);
                                userItem.put("boylam", boylam);
                                userItem.put("zaman", lastupdateinfo);
                                userItem.put("lokasyon", lokasyonbilgisi);
                                userItem.put("uzaklik", uzaklik);
                                userItem.put("takip", takip);
                                // Profile picture address from the Facebook Graph picture endpoint
                                // for the friend's "facebookid", requested in the large size.
                                userItem.put("photouri", "https://graph.facebook.com/" + fbid + "/picture?type=large");
                                userItem.put("accuracy", gidenaccuracy);
                               

                                userItems.add(userItem);
                                // The list view, adapter and listeners are set up again inside the
                                // loop for every friend, each time over the whole userItems list,
                                // so after the last pass the list shows every row.
                                listView = (ListView) findViewById(R.id.list);

                                // Keys are bound to the views in order: nickname to vers, zaman to
                                // lastlocationinput, lokasyon to lastupdatedinput, uzaklik to
                                // uzaklik, and takip to takipdurumu.
                                adapter = new SimpleAdapter(TooleapUserlist.this,
                                        userItems, R.layout.tooleap_userlist_listitem,
                                        new String[] { "nickname", "zaman", "lokasyon", "uzaklik", "takip" },
                                        new int[] { R.id.vers, R.id.lastlocationinput, R.id.lastupdatedinput, R.id.uzaklik, R.id.takipdurumu }) {

                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        // Recycled row views are passed in as convertView, so the
                                        // star is set in both branches to keep a reused row from
                                        // showing the previous friend's state.
                                        if( userItems.get(position).get("takip").equals("Takip ediliyor") )
                                        {

                                            ImageView takipicon = (ImageView) view.findViewById(R.id.takipicon);

                                            takipicon.setImageResource(R.drawable.ic_fab_star_selected);

                                        } else {
                                            ((ImageView) view.findViewById(R.id.takipicon)).setImageResource(android.R.drawable.star_big_off);
                                        }
                                        ImageView thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
                                        // Picasso loads the friend's picture into the thumbnail,
                                        // showing ic_usericon until it arrives and scaling it to
                                        // fit inside the view's bounds.
                                        Picasso.with(getApplicationContext())
                                                .load(userItems.get(position).get("photouri"))
                                                .placeholder(R.drawable.ic_usericon)
                                                .fit()
                                                .centerInside()
                                                .into(thumbnail);
  
                                        ImageView asolo = (ImageView) view.findViewById(R.id.showlastonmap);
                                        ImageView aall = (ImageView) view.findViewById(R.id.showallonmap);
                                        // The listener captures this row's position and reads the
                                        // values when it is tapped, passing coordinates, names,
                                        // relative time, place text, picture address and accuracy
                                        // to the single-friend map.
                                        asolo.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent soloMapIntent = new Intent(getApplicationContext(), HaritaLastSolo.class);
                                                soloMapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                soloMapIntent.putExtra("enlem", userItems.get(position).get("enlem"));

                                                soloMapIntent.putExtra("boylam", userItems.get(position).get("boylam"));

                                                soloMapIntent.putExtra("username", userItems.get(position).get("friendname"));

                                                soloMapIntent.putExtra("zaman", userItems.get(position).get("zaman"));

                                                soloMapIntent.putExtra("nickname", userItems.get(position).get("nickname"));

                                                soloMapIntent.putExtra("photouri", userItems.get(position).get("photouri"));

                                                soloMapIntent.putExtra("lokasyon", userItems.get(position).get("lokasyon"));

                                                soloMapIntent.putExtra("accuracy", userItems.get(position).get("accuracy"));

                                                startActivity(soloMapIntent);

                                            }
                                        });
                                        // The all-locations map is given only the friend's
                                        // username and nickname.
                                        aall.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent allMapIntent = new Intent(getApplicationContext(), HaritaLastAll.class);

                                                allMapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                allMapIntent.putExtra("username", userItems.get(position).get("friendname"));

                                                allMapIntent.putExtra("nickname", userItems.get(position).get("nickname"));

                                                startActivity(allMapIntent);

                                            }
                                        });
                                        return view;
                                        }
                                 
                                };
                                // The animation adapter wraps the SimpleAdapter and needs the list
                                // view set on it before it is attached.
                                AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
                                animationAdapter.setAbsListView(listView);
                                listView.setAdapter(animationAdapter);
                                // Registering the list lets showContextMenuForChild below open a
                                // context menu for a tapped row.
                                registerForContextMenu(listView);
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                                        // A plain tap opens the same context menu that a long
                                        // press would.
                                        listView.showContextMenuForChild(view);
                                    }

                                });



                               }
                            }
                        }
                    }

                        // Checked apart from the friend branch: a success value of 0 shows the
                        // no-friends text instead of a list.
                        if (Integer.parseInt(hasarkdas) == 0) {
                            TextView arkadasyoktext = (TextView) findViewById(R.id.arkadasyoktext);
                            arkadasyoktext.setVisibility(View.VISIBLE);
                        }

                }
            } catch (JSONException e) {
                // A reply missing any expected key, or holding a JSON type other than the one
                // expected, lands here; the error is sent to Crashlytics and a toast is shown.
                Crashlytics.log(1, "Userlist Activity - Jsonparse", e.toString());
                Crashlytics.logException(e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
                    }
                });

            }catch (NullPointerException e) {
                // A null reply from ApiClient, or a view id not found in the layout, gets here as
                // a NullPointerException and is handled like the JSON failure.
                Crashlytics.log(1, "RegisterTask - nullpointer", e.toString());
                Crashlytics.logException(e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
                    }
                });

            }

        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // When the dialog this task listens to is dismissed, the task is cancelled, a cancel
            // toast is shown, and the user is sent back to the dashboard while this activity is
            // finished.
            cancel(true);
            Toast.makeText(getApplicationContext(), getString(R.string.global_cancel_asynctask), Toast.LENGTH_LONG).show();
            Intent dashboardIntent = new Intent(getApplicationContext(), DashboardActivity.class);
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(dashboardIntent);
            finish();
        }

    }

}
