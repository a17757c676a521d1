/*
 * Shows the signed-in user's incoming invitations as a list and lets them answer one through a
 * context menu. onCreate reads the stored session and sends a user with no session to
 * MainActivity; otherwise it starts LoadInvitationsTask with the user id. That task posts to the
 * API, turns each returned user into a map of username and profile picture URL in the shared
 * invitationItems list, and binds that list to the ListView. Picking a menu item starts
 * RespondInvitationTask, which empties the list, posts the chosen action, and offers to reopen
 * this activity. The ad banner is loaded, paused, resumed and destroyed along with the activity
 * lifecycle.
 */
package com.syvonia.tool.arkadastakip;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import helper.ApiClient;
import helper.SessionReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationsActivity extends Activity {

    /**
     * deliveredText is made visible when the load returns invitations, and noInvitationsText when
     * the server reports none.
     */
    TextView versionText, deliveredText, noInvitationsText;
    ListView invitationList;
    /**
     * Shared by both tasks and the list adapter. Each row is a map with "username" and "photouri"
     * keys, and the adapter reads it by position, so clearing it on the UI thread is followed by
     * notifying the adapter.
     */
    ArrayList<HashMap<String, String>> invitationItems = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the "user" array from the most recent successful load response.
     */
    JSONArray usersArray = null;
    /**
     * Every request from this activity posts to this endpoint, and the "tag" parameter picks the
     * server operation.
     */
    private static String apiUrl = "http://www.api-host.example/android/index.php?";
    /**
     * Names the response field read as a numeric status. In both tasks "1" is handled as success
     * and "0" as failure.
     */
    private static String successKey = "success";
    private static String errorKey = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitations);
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#05374e")));
        deliveredText = (TextView) findViewById(R.id.gelendavetlertext);
        noInvitationsText = (TextView) findViewById(R.id.gelendavetyoktext);
        invitationItems = new ArrayList<HashMap<String, String>>();
        // The code treats a "success" value of "false" as no stored user, and otherwise reads the
        // user id from "uid".
        SessionReader sr = new SessionReader(getApplicationContext());
        HashMap<String, String> userCheck = sr.getUserDetails();
        if (userCheck.get("success").toString().equals("false")) {
            // CLEAR_TOP drops any activities above an existing MainActivity in the back stack, and
            // finish() keeps the back button from returning here.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            String usersId = userCheck.get("uid").toString();
            // The user id is the only parameter, and fetchInvitations reads it as params[0].
            new LoadInvitationsTask().execute(new String[]{
                    usersId
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_davet, menu);
        // Inflated each time a row's menu opens, whether from a long press or from the tap handler
        // set in showInvitations.
        invitationList.setLongClickable(isRestricted());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the row index, used to read that row's map back from the list and take
        // its "username".
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        // The username of the chosen item
        String sendToUserName = ((HashMap<String, String>) invitationList.getItemAtPosition(position)).get("username");
        SessionReader sr = new SessionReader(getApplicationContext());
        HashMap<String, String> userDetails = sr.getUserDetails();
        // The uid is read from the session again here rather than kept from onCreate.
        String usersId = userDetails.get("uid").toString();
        switch (item.getItemId()) {
            // The first menu item sends action code "1" and the second sends "2". Both pass the
            // values in the order postInvitationAction reads them: username, action code, user id.
            case R.id.davetkabul:
                new RespondInvitationTask().execute(new String[]{
                        sendToUserName,
                        "1",
                        usersId
                });
                break;
            case R.id.davetiptal:
                new RespondInvitationTask().execute(new String[]{
                        sendToUserName,
                        "2",
                        usersId
                });
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Posts an accept or reject action for one invitation and shows the result as a dialog whose
     * confirm button relaunches this activity.
     */
    private class RespondInvitationTask extends AsyncTask<Object, Integer, Object> {
        private SweetAlertDialog dialog;

        public RespondInvitationTask() {
            // The dialog is built in the constructor, so the task has to be created on the UI
            // thread while the activity exists.
            dialog = new SweetAlertDialog(InvitationsActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast to String[] holds because every caller passes a String array as the varargs
            // argument.
            return this.postInvitationAction((String[]) params);
        }

        protected void onPostExecute(Object result) {
            this.handleActionResponse((JSONObject) result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The rows are removed before the request is sent, and nothing in this task refills
            // them. The list only comes back when the activity is opened again.
            invitationItems.clear();
            ((BaseAdapter) invitationList.getAdapter()).notifyDataSetChanged();
            dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            dialog.setTitleText(getString(R.string.invitationsactivity_inprogress));
            dialog.setCancelable(false);
            // Showing is skipped while the activity is finishing, so no dialog is attached to a
            // closing window.
            if (!isFinishing()) {
                dialog.show();
            }
        }

        protected JSONObject postInvitationAction(String... params) {
            ApiClient jsonParser = new ApiClient();
            String destinationUser = params[0];
            String action = params[1];
            String userid = params[2];
            List<NameValuePair> paramss = new ArrayList<NameValuePair>();
            // Example body for the first menu item: tag=davetislem, islem=1, friendname=the row's
            // username, userid=the stored uid.
            paramss.add(new BasicNameValuePair("tag", "davetislem"));
            paramss.add(new BasicNameValuePair("islem", action));
            paramss.add(new BasicNameValuePair("friendname", destinationUser));
            paramss.add(new BasicNameValuePair("userid", userid));
            return jsonParser.post(apiUrl, paramss);
        }

        protected void handleActionResponse(JSONObject json) {
            // Dismissed before parsing, so the progress dialog closes whichever branch follows.
            if (!isFinishing()) {
                dialog.dismiss();
            }
            try {
                // A value of "1" shows the success dialog and "0" shows the error dialog. Any
                // other number shows nothing. A missing success field makes getString throw a
                // JSONException, which is handled below.
                if (json.getString(successKey) != null) {
                    String res = json.getString(successKey);
                    if ((Integer.parseInt(res)) == 1) {
                        new SweetAlertDialog(InvitationsActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Hey...").setContentText(getString(R.string.invitationsactivity_requestsent))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Confirming starts this activity again with CLEAR_TOP, so
                                        // the emptied invitation list can be loaded once more.
                                        Intent intent = new Intent(getApplicationContext(), InvitationsActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }).show();
                    }
                    if ((Integer.parseInt(res)) == 0) {
                        new SweetAlertDialog(InvitationsActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...").setContentText(getString(R.string.invitationsactivity_requesterror))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        Intent intent = new Intent(getApplicationContext(), InvitationsActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }).show();
                    }
                } else {
                    new SweetAlertDialog(InvitationsActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...").setContentText(getString(R.string.invitationsactivity_databaseerror))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    Intent intent = new Intent(getApplicationContext(), InvitationsActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            }).show();
                }
            } catch (JSONException e) {
                // Reached when a field is missing or has the wrong type. The error is logged and
                // reported to Crashlytics, and the user sees a generic toast.
                Crashlytics.log(1, "Invitations Activity - davetislem", e.toString());
                Crashlytics.logException(e);
                InvitationsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast),
                                Toast.LENGTH_LONG).show();
                    }
                });
            } catch (NullPointerException e) {
                // A null response object ends up here, because json.getString dereferences it.
                Crashlytics.log(1, "RegisterTask - nullpointer", e.toString());
                Crashlytics.logException(e);
                InvitationsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Fetches the current user's pending invitations and fills the ListView, or shows a dialog
     * when there are none or the response is unusable.
     */
    private class LoadInvitationsTask extends AsyncTask<Object, Integer, Object> {
        private SweetAlertDialog dialog;

        public LoadInvitationsTask() {
            dialog = new SweetAlertDialog(InvitationsActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.fetchInvitations((String[]) params);
        }

        protected void onPostExecute(Object result) {
            this.showInvitations((JSONObject) result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            versionText = (TextView) findViewById(R.id.vers);
            dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            dialog.setTitleText(getString(R.string.invitationsactivity_listloadingfromdatabase));
            dialog.setCancelable(false);
            if (!isFinishing()) {
                dialog.show();
            }
        }

        protected JSONObject fetchInvitations(String... params) {
            ApiClient jsonParser = new ApiClient();
            // The shared list is emptied before the request, so a reload never adds the same rows
            // twice.
            invitationItems.clear();
            String usersId = params[0];
            List<NameValuePair> paramss = new ArrayList<NameValuePair>();
            paramss.add(new BasicNameValuePair("tag", "gelendavetler"));
            paramss.add(new BasicNameValuePair("userid", usersId));
            return jsonParser.post(apiUrl, paramss);
        }

        protected void showInvitations(JSONObject json) {
            if (!isFinishing()) {
                dialog.dismiss();
            }
            try {
                // "1" builds the list and "0" means there are no pending invitations. A missing
                // field throws a JSONException, which is handled below.
                if (json.getString(successKey) != null) {
                    String res = json.getString(successKey);
                    if ((Integer.parseInt(res)) == 1) {
                        deliveredText.setVisibility(View.VISIBLE);
                        // Each entry needs "username" and "facebookid". A missing field throws a
                        // JSONException that stops the loop, and rows added before it are kept.
                        usersArray = json.getJSONArray("user");
                        for (int i = 0; i < usersArray.length(); i++) {
                            JSONObject c = usersArray.getJSONObject(i);
                            String username = c.getString("username");
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("photouri", "https://graph.facebook.com/" + c.getString("facebookid") + "/picture?type=large");
                            map.put("username", username);
                            invitationItems.add(map);
                            // The adapter, animation wrapper, menu registration and tap listener
                            // are rebuilt on every pass. The adapter reads the shared
                            // invitationItems list, so the binding made on the last pass shows
                            // every row.
                            invitationList = (ListView) findViewById(R.id.list);
                            SimpleAdapter adapter = new SimpleAdapter(InvitationsActivity.this, invitationItems,
                                    R.layout.listview_davetler, new String[]{"username"}, new int[]{R.id.vers}) {
                                @Override
                                public View getView(int position, View convertView,
                                                    ViewGroup parent) {
                                    View v = super.getView(position, convertView, parent);
                                    ImageView thumbnaill = (ImageView) v.findViewById(R.id.img_thumbnail);
                                    // Loads the row's photo URL into the thumbnail, showing the
                                    // user icon until it arrives, scaled to fit inside the view.
                                    Picasso.with(getApplicationContext()).load(invitationItems.get(position).get("photouri"))
                                            .placeholder(R.drawable.ic_usericon)
                                            .fit()
                                            .centerInside()
                                            .into(thumbnaill);
                                    return v;
                                }
                            };
                            // Wraps the adapter so rows animate in from the bottom. setAbsListView
                            // links the wrapper to the list before the list is given the adapter.
                            final SwingBottomInAnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(adapter);
                            animAdapter.setAbsListView(invitationList);
                            invitationList.setAdapter(animAdapter);
                            registerForContextMenu(invitationList);
                            invitationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // A plain tap opens the same context menu as a long press.
                                    invitationList.showContextMenuForChild(view);
                                }
                            });
                        }
                    }
                    if ((Integer.parseInt(res)) == 0) {
                        noInvitationsText.setVisibility(View.VISIBLE);
                        // Confirming opens DashboardActivity and finishes this screen, so the back
                        // button does not return to an empty list.
                        new SweetAlertDialog(InvitationsActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText(getString(R.string.invitationsactivity_nopendinginvitations))
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        sDialog.dismissWithAnimation();
                                        finish();
                                    }
                                }).show();
                    }
                } else {
                    new SweetAlertDialog(InvitationsActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...").setContentText(getString(R.string.invitationsactivity_databaseerror))
                            .setConfirmText("OK").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // This branch goes to UserList without finishing this activity, unlike
                            // the no-invitations case.
                            Intent intent = new Intent(getApplicationContext(), UserList.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            sDialog.dismissWithAnimation();
                        }
                    }).show();
                }
            } catch (JSONException e) {
                Crashlytics.log(1, "Invitations Activity - gelendavetler", e.toString());
                Crashlytics.logException(e);
                InvitationsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast),
                                Toast.LENGTH_LONG).show();
                    }
                });
            } catch (NullPointerException e) {
                Crashlytics.log(1, "RegisterTask - nullpointer", e.toString());
                Crashlytics.logException(e);
                InvitationsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        SharedPreferences sp = getSharedPreferences("arkadastakip", 0);
        // Ads load only when the "destek" preference is absent. When the key is present, the
        // banner is hidden.
        String noAds = sp.getString("destek", null);
        if (noAds == null) {
            // The keywords are sent with the ad request for targeting.
            AdRequest adRequest = new AdRequest.Builder()
                    .addKeyword("uygulama")
                    .addKeyword("oyun")
                    .addKeyword("alışveriş")
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The null check lets onPause run on a layout that has no ad view.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    //Called before the activity is destroyed
    @Override
    public void onDestroy() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The ad view is destroyed before super.onDestroy, while the view still exists.
        mAdView.destroy();
        super.onDestroy();
    }
}
