/*
 * Shows which of the signed-in user's Facebook friends also have accounts on the app's backend,
 * and lets the user send each of them a friend invitation. onCreate calls loadFriends, which
 * fetches /me/friends through the Facebook SDK, posts the collected ids to the backend, and fills
 * the ListView from the backend's reply. Tapping a row's add icon asks for confirmation and then
 * runs AddFriendTask, whose result sends a Parse push to the friend and shows a result dialog.
 * nameToIdMap is shared state: the Graph callback fills it with name-to-id pairs, the backend
 * reply reads it to recover Facebook names, and AddFriendTask writes to it and reads it too. The
 * lifecycle methods load, pause, resume and destroy the banner ad, or hide it when a support flag
 * is stored.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.crashlytics.android.Crashlytics;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;

import helper.ApiClient;
import helper.SessionReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendsList extends Activity {

	/**
	 * Bound in onCreate; no other code in this class reads these two views.
	 */
	TextView receivedInvitesText;
	TextView noInvitesText;
	
    /**
     * Read once when the activity object is built, so a session opened later is not picked up
     * here; loadFriends registers this same object as the active session again.
     */
    private Session session = Session.getActiveSession();
    //Listelerde gostermek icin
    ArrayList<HashMap<String, String>> displayedFriends = new ArrayList<HashMap<String, String>>();  
    //facebook ids
    ArrayList<HashMap<String, String>> friendIdList = new ArrayList<HashMap<String, String>>();
    //names of facebook
    ArrayList<HashMap<String, String>> nameMapList = new ArrayList<HashMap<String, String>>();
    //for store name and ids for displayed in listview
    HashMap<String, String> nameToIdMap = new HashMap<String, String>();
    /**
     * Looked up inside the backend reply loop, so it stays null until at least one matched friend
     * arrives.
     */
    ListView friendsList;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_friends_list);
		
		//Custom Action Bar//////////////////////////////////////////
        ActionBar ab = getActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#05374e")));
		
		receivedInvitesText = (TextView) findViewById(R.id.gelendavetlertext);
        noInvitesText = (TextView) findViewById(R.id.gelendavetyoktext);
                
		// Loading starts on every creation, including the restart that AddFriendTask's success
		// dialog triggers.
		loadFriends();
	}

	
	
	/**
	 * Chains two network calls: the Graph friends request, and inside its callback the backend
	 * lookup. The spinner shown here is dismissed by whichever path ends the chain: backend
	 * success or failure, a caught exception, or a missing session.
	 */
	private void loadFriends() {
		
		//Dialog
		final SweetAlertDialog dialog = new SweetAlertDialog(FacebookFriendsList.this, SweetAlertDialog.PROGRESS_TYPE);
		dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		dialog.setTitleText(getString(R.string.facebookfriendslist_dialog_titletextloading));
		// Not cancelable, so the user cannot close the spinner while the two requests are in
		// flight.
		dialog.setCancelable(false);
		
		// Every show and dismiss in this class is guarded by the same isFinishing check.
		if (!isFinishing()){
			dialog.show();
	    }
        
        
        Session.setActiveSession(session);

        final AsyncHttpClient client = new AsyncHttpClient();
        // Without a session no request is made, and the else branch at the end only dismisses the
        // spinner, leaving the list empty.
        if (session != null) {
		    
		    new Request(session, "/me/friends", null, HttpMethod.GET, new Request.Callback() {
		        @Override
		        public void onCompleted(Response response) {
		            try{
		                // A JSONException from a missing data array or field, or a
		                // NullPointerException from a null anywhere along this chain, lands in the
		                // outer catches below.
		                JSONObject jsonStrObj = response.getGraphObject().getInnerJSONObject();
		                JSONArray data = jsonStrObj.getJSONArray("data");
		                if (data.length() == 0){
		                }
		                
		                 for(int i = 0; i < data.length(); i++){
		                     HashMap<String, String> fbFriendMap = new HashMap<String, String>(); //for listed ids
		                     JSONObject friend = data.getJSONObject(i);
		                     String friendId = friend.getString("id");
		                     String friendName = friend.getString("name");
		                         
	                         fbFriendMap.put("id", friendId);
	                         // Keyed by display name, so two friends with the same name keep only
	                         // the later id here, while friendIdList still holds both ids.
	                         nameToIdMap.put(friendName, friendId);
	                         
	 
	        		    	 friendIdList.add(fbFriendMap);
	                   	     nameMapList.add(nameToIdMap);

		                 }
		                 
		                 // friendIdList.toString() gives text like [{id=11}, {id=22}]; stripping
		                 // the brackets, the {id= prefix, the closing braces and the spaces leaves
		                 // 11,22, the comma-separated form sent as facebookids. With no friends,
		                 // [] becomes an empty string.
		                 String onlyids = friendIdList.toString().replace("[", "").replace("]", "").replace("{id=", "").replace("}", "").replace(" ", "").trim(); 
			              
						 RequestParams params = new RequestParams();
						 params.put("tag", "facebookyenikatilan");
					 	 // Throws NullPointerException if the stored user details have no name;
					 	 // the outer catch then dismisses the spinner and shows the toast.
					 	 params.put("username", new SessionReader(getApplicationContext()).getUserDetails().get("name").toString());
					 	 params.put("facebookids",onlyids);
						 
						 client.post("http://www.app-backend.example/android/index.php?",params, new JsonHttpResponseHandler() {
			                @Override
			                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						 
			                	// The spinner is dismissed before parsing, so the inner catches
			                	// below only need to log and show a toast.
			                	if (!isFinishing()){ dialog.dismiss(); }
			                	try {
			                		// Each element is expected to carry facebookid and name. An
			                		// empty array leaves the list without any adapter.
			                		JSONArray id_captures = response.getJSONArray("id");
			                		
			                    	for(int i = 0; i < id_captures.length(); i++){
			                    		JSONObject id_data = id_captures.getJSONObject(i);
			                    		
			                    		
			                    		//Find name from nameTomapId in facebook
			                    		String name = "Hata oluştu";
			                    		// Linear scan for the Facebook name whose id matches this
			                    		// facebookid. If several names map to the id, the last one
			                    		// iterated wins; with no match, the default text set just
			                    		// above stays.
			                    		for( Map.Entry<String, String> entry : nameToIdMap.entrySet() ){
			                    			if( entry.getValue().equals(id_data.getString("facebookid")) ){ 
			                    				System.out.println(entry.getKey());
			                    				name = entry.getKey().toString();
			                    				}
			                    			}
			                    		
			                    		
			                    		HashMap<String, String> displayedFriend = new HashMap<String, String>();
			                    		// friendname is the backend's name for this account and
			                    		// realname is the Facebook name; AddFriendTask receives
			                    		// both in that order.
			                    		displayedFriend.put("friendname", id_data.getString("name"));
			                    		displayedFriend.put("realname", name);
			                    		
			                    		// Profile picture URL built from the Graph picture
			                    		// endpoint for this id; Picasso loads it per row in
			                    		// getView.
			                    		displayedFriend.put("photouri", "https://graph.facebook.com/" + id_data.getString("facebookid") + "/picture?type=large");
			                    		displayedFriends.add(displayedFriend);
			                    		friendsList = (ListView) findViewById(R.id.list);
			                    		
												
			                  	// Built inside the loop, so it is recreated and reattached on
			                  	// every pass; after the last pass it covers all of
			                  	// displayedFriends. The two keys fill the two text views of the
			                  	// row layout in the order listed.
			                  	SimpleAdapter simpleAdapter = new SimpleAdapter (FacebookFriendsList.this, displayedFriends, R.layout.listview_facebookfriends,
			                        	new String[] {"friendname", "realname"}, new int[] {R.id.lastlocationinput, R.id.lastupdatedinput}){
			                          
			                    	  @Override
			                    	    public View getView(final int position, View convertView, ViewGroup parent) {
			                    	        // super binds the two texts; because rows are
			                    	        // recycled, the photo and click listener below are set
			                    	        // again on every bind.
			                    	        View v = super.getView(position, convertView, parent);
			                    	        ImageView photoview = (ImageView) v.findViewById(R.id.img_thumbnail);
			                    	        // Shows the placeholder icon until the image arrives,
			                    	        // then scales it to the view size and crops it to
			                    	        // fill.
			                    	        Picasso.with(getApplicationContext()).load(displayedFriends.get(position).get("photouri"))
			                    						.placeholder(R.drawable.ic_usericon).fit().centerCrop().into(photoview);
			                    	        
			                    	        ImageView addFriend = (ImageView) v.findViewById(R.id.arkadasekle);
			                    	        
			                    	        // The listener captures this row's position, so the
			                    	        // confirmed task uses the entry shown in that row.
			                    	        addFriend.setOnClickListener(new View.OnClickListener() {
			                    				
			                    				@Override
			                    				public void onClick(View v) {
			                    					SweetAlertDialog contextdialog = new SweetAlertDialog(FacebookFriendsList.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
			        								.setTitleText("Hey!")
			        								.setCustomImage(R.drawable.ic_adduser)
			        								.setContentText(getString(R.string.facebookfriendslist_dialog_sendinvitecontexttext))
			        								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

			        									@Override
			        									public void onClick(SweetAlertDialog sDialog) {
			                    							
			                    							
			                    							//AsyncTask Arkadas Ekleme	    		        								
			                    							new AddFriendTask().execute(displayedFriends.get(position).get("friendname"),displayedFriends.get(position).get("realname"));
			                    							
			        										sDialog.dismissWithAnimation();

			        									}
			        								})
			        								.setCancelText(getString(R.string.KonumService_dialogrefresh_cancel))
			                                        .showCancelButton(true)
			                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			                                            @Override
			                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
			                                                // Cancels the dialog, then runs the closing
			                                                // animation.
			                                                sweetAlertDialog.cancel();
			                                                sweetAlertDialog.dismissWithAnimation();
			                                            }
			                                        });
			                    							contextdialog.show();

			                    							

			                    				}
			                    	        });
			                    	        
											return v;
			                    	    }
			                        };
			                        
			                        //Animasyonlu Listview////////////////////
									SwingLeftInAnimationAdapter animationAdapterLeft = new SwingLeftInAnimationAdapter(simpleAdapter);
									// Gives the animation adapter the list it animates; it wraps
									// simpleAdapter, which still supplies the rows.
									animationAdapterLeft.setAbsListView(friendsList);
									friendsList.setAdapter(animationAdapterLeft);
									
			                    }
			                    		
			                	}catch (JSONException e) {
			                        // Logs the parse error to Crashlytics and shows the generic
			                        // error toast; the spinner is already gone.
			                        Crashlytics.log(1, "FacebookFriendsList Activity - facebookarkadaslarilistele", e.toString());
			                        Crashlytics.logException(e);
			                        runOnUiThread(new Runnable() {
			                            @Override
			                            public void run() {
			                                Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
			                            }
			                        });
			                    }catch (NullPointerException e) {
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
			                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			                	if (!isFinishing()){ dialog.dismiss(); }
			                	Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
			                }

			                @Override
			                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			                	// Non-JSON error bodies are routed to the JSON overload with a
			                	// null body, so both failure kinds dismiss the spinner and show
			                	// the same toast.
			                	onFailure(statusCode, headers, throwable, (JSONObject) null);
			                }
			            });}catch (JSONException e) {
	                        // Covers errors before the backend call is made. Unlike the inner
	                        // catches, these dismiss the spinner, because the backend callbacks
	                        // that would do so never run.
	                        Crashlytics.log(1, "Dashboard Activity - facebookarkadaslarilistele", e.toString());
	                        Crashlytics.logException(e);
	                        if (!isFinishing()){ dialog.dismiss(); }
	                        runOnUiThread(new Runnable() {
	                            @Override
	                            public void run() {
	                                Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
	                            }
	                        });
	                    }catch (NullPointerException e) {
	                        Crashlytics.log(1, "Dashboard Activity - dacebookarkadaslaristele", e.toString());
	                        Crashlytics.logException(e);
	                        if (!isFinishing()){ dialog.dismiss(); }
	                        runOnUiThread(new Runnable() {
	                            @Override
	                            public void run() {
	                                Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
	                            }
	                        });
	                    }
			      }
			  }).executeAsync();
			} else if (!isFinishing()){
			    // No session: only the spinner is closed.
			    dialog.dismiss();
			}

	}
	
	

    /**
     * Sends one invitation. The progress dialog is shown on the UI thread, the backend post runs
     * in doInBackground, and the reply is handled back on the UI thread. Arguments are the backend
     * name, then the Facebook name.
     */
    public class AddFriendTask extends AsyncTask<String, Void, JSONObject> {
        
        /**
         * Created with the task object, so each execution owns its own dialog.
         */
        private SweetAlertDialog progressDialog = new SweetAlertDialog(FacebookFriendsList.this, SweetAlertDialog.PROGRESS_TYPE);
        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs on the background thread; the JSON reply is passed to onPostExecute.
            return addFriendRequest(args);
        }
 
        @Override
        protected void onPostExecute(JSONObject result) {
            // Runs on the UI thread, so handleAddResult can show dialogs directly.
            handleAddResult(result);
        }
 
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Same look and non-cancelable setting as the loading spinner in loadFriends.
            progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
    		progressDialog.setTitleText(getString(R.string.userlist_dialog_addingfriend));
    		progressDialog.setCancelable(false);
    		if (!isFinishing()){
    			progressDialog.show();
    	    }
        }

        /**
         * Records realname to friendname in nameToIdMap, then posts the addfriend request with the
         * current user's id and name. handleAddResult later compares the lowercased server
         * friendname with these map values, so the stored value matches only if friendname is
         * already lowercase.
         */
        protected JSONObject addFriendRequest(String... arrayarguments){
            ApiClient apiClient = new ApiClient();
            
            String friendname = arrayarguments[0];
            String realname = arrayarguments[1];
            nameToIdMap.put(realname, friendname);
            HashMap<String, String> userdetails = new SessionReader(getApplicationContext()).getUserDetails();
        	String uid = userdetails.get("uid").toString();
            String username = userdetails.get("name").toString();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("tag", "addfriend"));
            nameValuePairs.add(new BasicNameValuePair("userid", uid));
            nameValuePairs.add(new BasicNameValuePair("friendname", friendname));
            nameValuePairs.add(new BasicNameValuePair("username", username));
            // A null reply from ApiClient reaches handleAddResult and is caught there as a
            // NullPointerException.
            return apiClient.post("http://www.app-backend.example/android/index.php?", nameValuePairs);
            
        }
        
        
        /**
         * Reads the success and error codes from the reply: success 1 sends a push and a
         * confirmation, and error codes 1, 2 and 3 each show their own error dialog. Both fields
         * are read before any check, so a reply missing either key goes to the JSONException
         * catch.
         */
        protected void handleAddResult(JSONObject json) {
            
        	// The spinner is closed first, so each outcome below starts with no dialog on screen.
        	if (!isFinishing()){progressDialog.dismiss();}
        	
            try {
                if (json.getString("success") != null) {
                    String res = json.getString("success");
                    String red = json.getString("error");
                    if (Integer.parseInt(res) == 1) {
                    	
                    	//Parse kanalina push gondermek icin arkadasin username'ini almak
                    	String friendname = json.getString("friendname").toLowerCase();
                    			HashMap<String, String> userdetails = new SessionReader(getApplicationContext()).getUserDetails();
                    	        	String username = userdetails.get("name").toString();
                    	
                    	//UserId'ye gore userName aliniyor

                    	        for( Map.Entry<String, String> entry : nameToIdMap.entrySet() ){
                    	        	if( entry.getValue().equals(friendname) ){ 
                    	        		System.out.println(entry.getKey());
                    	        		String kullaniciadi = entry.getKey().toString();
                    	        	}
                    	        }

                    	        //Parse Push Otmasyonu/////////////////////////////////////////////////////
                    	        ParseQuery<ParseInstallation> query = ParseInstallation.getQuery();
                    	        // Targets only installations subscribed to the invitation channel
                    	        // whose stored username equals the friend's name; if none match,
                    	        // the push reaches nobody.
                    	        query.whereEqualTo("channels", "ArkadaslikDavet");
                    	        query.whereEqualTo("username", friendname);
                    		 
                    	        // Send push notification to query
                    	        ParsePush push = new ParsePush();
                    	        push.setQuery(query); // Set our Installation query
                    	        // Message is the localized invitation text followed by the
                    	        // sender's own name.
                    	        push.setMessage(getString(R.string.facebookfriendslist_parsepushinvite_message) + username);
                    	        // Sent without waiting for a result, so the success dialog appears
                    	        // whether or not the push is delivered.
                    	        push.sendInBackground();
                    			SweetAlertDialog related = new SweetAlertDialog(FacebookFriendsList.this, SweetAlertDialog.SUCCESS_TYPE) 
    							.setTitleText("Hey!")
    							.setContentText(getString(R.string.userlist_invitationsentsuccess))
    							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
    								//SweetAlert
    								@Override
    								public void onClick(SweetAlertDialog sDialog) {
    	    							
    									Intent intent = new Intent(getApplicationContext(), FacebookFriendsList.class);
    									// CLEAR_TOP with this same class finishes this instance
    									// and any activities above it and recreates the screen,
    									// which reloads the friends list from scratch.
    									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					                startActivity(intent);
    									
                                        sDialog.dismissWithAnimation();
    								}
    							});
    							related.show();
                    }
                    // Checked independently of the success branch, so a reply with success 1 and a
                    // nonzero error code would show both dialogs.
                    if (Integer.parseInt(red) == 2) {
                    	SweetAlertDialog norecordfound = new SweetAlertDialog(FacebookFriendsList.this, SweetAlertDialog.ERROR_TYPE) 
						.setTitleText("Oops...")
						.setContentText(getString(R.string.userlist_toast_norecordfounded));
						norecordfound.show();
                    }
                    if (Integer.parseInt(red) == 1) {
                    	SweetAlertDialog record = new SweetAlertDialog(FacebookFriendsList.this, SweetAlertDialog.ERROR_TYPE) 
    					.setTitleText("Oops...")
    					.setContentText(getString(R.string.userlist_toast_alreadyaddedorinvitationnotaccepted));
    					record.show();
                    }
                    if (Integer.parseInt(red) == 3) {
                    	SweetAlertDialog knownerror = new SweetAlertDialog(FacebookFriendsList.this, SweetAlertDialog.ERROR_TYPE) 
						.setTitleText("Oops...")
						.setContentText(getString(R.string.userlist_toast_knownerror));
						knownerror.show();
                    }
                    
                } else {
                	SweetAlertDialog unknownerror = new SweetAlertDialog(FacebookFriendsList.this, SweetAlertDialog.ERROR_TYPE) 
					.setTitleText("Oops...")
					.setContentText(getString(R.string.userlist_toast_unknownerror));
					unknownerror.show();
                }
            } catch (JSONException e) {
                // onPostExecute already runs on the UI thread, so runOnUiThread here only queues
                // the toast.
                Crashlytics.log(1, "Dashboard Activity - ArkadasEkle", e.toString());
                Crashlytics.logException(e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (NullPointerException e) {
                // Covers a null reply from ApiClient or missing user details.
                Crashlytics.log(1, "Dashboard Activity Arkadasekle - nullpointer", e.toString());
                Crashlytics.logException(e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
}
	
	
	/**
	 * Runs every time the screen returns to the foreground, so the ad request is repeated each
	 * time.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		SharedPreferences settings = getSharedPreferences("arkadastakip", 0);
        String destek = settings.getString("destek", null);
	      // True only when no destek value is stored: then the banner loads with three fixed
	      // keywords. Any stored value hides the banner instead.
	      Boolean yenileme = (destek == null) ? true : false;
	      
	      if (yenileme == true) {
          	AdView mAdView = (AdView) findViewById(R.id.adView);
  		    AdRequest adRequest = new AdRequest.Builder()
  		    	    .addKeyword("uygulama").addKeyword("oyun").addKeyword("alışveriş")
  		    		.build();
  		    mAdView.loadAd(adRequest);

		  }else {
		      AdView ads = (AdView) findViewById(R.id.adView);
		      ads.setVisibility(View.GONE);
          }
	}
	
	@Override
	protected void onStop() {
        // Only forwards to the superclass.
        super.onStop();
    }

  @Override
  public void onPause() {
        
    	AdView ads = (AdView) findViewById(R.id.adView);
    	 // Pauses the ad before the superclass pause; the null check covers layouts that have no
    	 // ad view.
    	 if(ads != null) { ads.pause(); }

        super.onPause();
    }
  
   @Override
   public void onResume() {
        super.onResume();
       
        AdView ads = (AdView) findViewById(R.id.adView);
   	 // Resumes the ad after the superclass resume, the reverse of the order in onPause.
   	 if(ads != null) { ads.resume(); }   

    }

  @Override
  public void onDestroy() {
   	 AdView ads = (AdView) findViewById(R.id.adView);
   	 // Releases the ad view before the activity itself is torn down.
   	 if(ads != null) { ads.destroy(); } 
      
        super.onDestroy();
   }  

}
