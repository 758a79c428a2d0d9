/*
 * Runs the app's entry screen, which either sends an already logged-in user straight onward or
 * shows a full-screen login page with a rotating onboarding carousel and a Facebook login button.
 * After a successful login, the user id and profile fields are saved to preferences and appended
 * to a backend query string, which signup then sends through Volley. The user's Facebook friends
 * are then read page by page, and each friend id is registered with the backend. Each path ends in
 * launchMain, which opens the filter onboarding grid or the main screen depending on the stored
 * filter string. getFacebookData must run before signup, because signup sends whatever loginString
 * holds at that moment.
 */
package com.lanrolin;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.Utility;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Login extends AppCompatActivity {
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private LoginButton loginButton;
    private ProfileTracker profileTracker;
    private static final String TAG = "Activity_Main";
    /**
     * Carousel page index, stepping 0, 1, 2 and back to 0. Because it is static, it keeps its
     * value across activity instances in the same process.
     */
    private static int position = 0;

    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";
    private static final String ID = "id";
    private static final String BIRTHDAY = "birthday";
    private static final String GENDER = "gender";
    private static final String LOCATION = "location";
    private static final String PROFILE_PIC = "profile_pic";
    /**
     * Read at the start of onCreate to decide whether to skip the login UI, and set to true as
     * soon as Facebook login succeeds.
     */
    private static final String IS_LOGGED_IN = "is_logged_in";
    private ViewPager mViewPager;
    /**
     * Base backend login query, which grows by appending. getFacebookData adds the id and each
     * profile field present, and signup requests the result.
     */
    private String loginString = "https://www.shop-backend.example/WindowShop/login.php?";
    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Drawable ids for the carousel adapter. The three entries match the three positions the
     * carousel runnable cycles through.
     */
    private ArrayList<Integer> ImagesArray = new ArrayList<>();
    preferenceManager pref;
    Handler handler;
    Runnable runnable;
    private LogManager logManager;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private boolean isReceiverRegistered;
    /**
     * Ensures this instance starts the registration service at most once.
     */
    private boolean isGcmRegDone;
    private preferenceManager preferences;
    /**
     * Set to true once the friend paging reaches a page with no new next URL to follow.
     */
    private boolean obtainedAllFriends=false;
    /**
     * Shared by every follow-up page request, so each page's handler can schedule the next page
     * with the same callback.
     */
    private GraphRequest.Callback friendRequestCallback;
    /**
     * Last next-page URL requested. A next URL equal to it is not followed again, so a repeated
     * paging link ends the chain.
     */
    private String oldFriendsPageRequest;
    private Tracker mTracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication application =(MainApplication) getApplication();
        mTracker=application.getDefaultTracker();
        mTracker.setScreenName("Image~ Login");
        // Reports a screen view for the login screen on every creation, including the logged-in
        // pass-through.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        pref = new preferenceManager(getApplicationContext());

        int flags = getIntent().getFlags();

        // Fresh launch from the launcher: reset the category selection
        if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0 && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction()!=null && getIntent().getAction().equals(Intent.ACTION_MAIN))
        {
            pref.setPreference("category","");
            pref.setPreference("subcategory","");
            pref.setPreference("subsubcategory","");
            pref.removePref("brand");
        }

        // A logged-in user gets no layout. The activity only starts another screen, and none of
        // the login-branch fields are set.
        boolean isLoggedIn = pref.getBooleanPreference(IS_LOGGED_IN);
        if (isLoggedIn) {
            String purpose = getIntent().getStringExtra("purpose");
            // Coming from registration, the serialized "friend" extra is forwarded to the friend
            // profile screen, which the flags make the root of a new task.
            if(purpose!=null && purpose.equalsIgnoreCase("registration")) {
                Intent friend = new Intent(Activity_Login.this,Activity_FriendProfile.class);
                friend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                friend.putExtra("friend",getIntent().getSerializableExtra("friend"));
                startActivity(friend);
                // Removing the extra means a later read of this intent no longer carries the
                // friend.
                getIntent().removeExtra("friend");
            } else {
                launchMain();
            }
        } else {
            logManager = new LogManager(this);
            // This receiver has an empty onReceive. It is registered for REGISTRATION_COMPLETE
            // here and in onResume, and unregistered in onPause.
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
            registerReceiver();
            // checkPlayServices returns false when services are missing, and it may also finish
            // the activity. In that case no registration service is started.
            if (checkPlayServices()) {
                if (!isGcmRegDone) {
                    isGcmRegDone = true;
                    // Start IntentService to register this application with GCM.
                    Intent intent = new Intent(this, RegistrationIntentService.class);
                    startService(intent);
                }
            }
            ImagesArray.add(R.drawable.onbaording1);
            ImagesArray.add(R.drawable.onboarding2);
            ImagesArray.add(R.drawable.onboarding3);

            // For full screen
            try {
                // Window features must be requested before setContentView further down, otherwise
                // the framework throws. If the platform call throws, the support-library variant
                // is tried instead.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } catch (Exception e) {

                supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // The SDK is initialized and the callback manager created before the layout containing
            // the LoginButton is inflated. The callback manager later receives results in
            // onActivityResult.
            FacebookSdk.sdkInitialize(getApplicationContext());
            callbackManager = CallbackManager.Factory.create();
            setContentView(R.layout.activity_login);
            try {
                // A missing or unreadable font asset is only logged, and the title keeps its
                // default typeface.
                Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/GoodDelicate.otf");
                TextView tv = (TextView) findViewById(R.id.lanrolin_text);
                tv.setTypeface(custom_font);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mViewPager = (ViewPager) findViewById(R.id.windowshopping_images);
            mViewPager.setAdapter(new Adapter_SlidingImage(Activity_Login.this, ImagesArray));

            preferences = new preferenceManager(getApplicationContext());

            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(
                        AccessToken oldAccessToken,
                        AccessToken currentAccessToken) {
                }
            };

            // Started here and stopped in onDestroy. Its change handler does nothing.
            accessTokenTracker.startTracking();
            loginButton = (LoginButton) findViewById(R.id.login_button);
            // The email, birthday and friends fields requested later are returned only if these
            // read permissions were granted.
            loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));

            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(final LoginResult loginResult) {
                    logManager.createLog("success", "Activity_Login");
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("LoginSuccesful").build());
                    // The id and the logged-in flag are stored before the profile request. A later
                    // launch therefore takes the logged-in path even if the profile fetch fails.
                    String user_id = loginResult.getAccessToken().getUserId();
                    preferences.setPreference(ID, user_id);
                    preferences.setPreference(IS_LOGGED_IN, true);

                    // Shown while the profile request runs, and dismissed in its completion
                    // handler.
                    final ProgressDialog progressDialog = new ProgressDialog(Activity_Login.this);

                    progressDialog.setMessage("Logging in...");
                    progressDialog.show();

                    // handling Facebook login response

                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    // Order matters here: getFacebookData fills loginString,
                                    // signup sends it, and getFriendsData then pages through
                                    // friends and ends in launchMain.
                                    getFacebookData(object);
                                    progressDialog.dismiss();
                                    signup();


                                    getFriendsData(loginResult.getAccessToken());
                                }

                            });

                    Bundle parameters = new Bundle();
                    // These names match the keys that getFacebookData checks with has(). A field
                    // the user did not grant is simply absent from the response.
                    parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location ");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException e) {
                    // Login errors are logged both locally and through LogManager, and the user
                    // sees a connectivity message. The activity stays on the login screen.
                    Log.d("game:", e.getMessage().toString());

                    logManager.createLog(e.toString(), "Activity_Log");
                    Toast.makeText(Activity_Login.this, "Cannot connect to the internet. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                }
            });

            // Created on the main thread, so the carousel runnable posts to the main looper.
            handler = new Handler();
            // Cycles the onboarding images every 3.5 seconds
            runnable = new Runnable() {

                @Override

                public void run() {

                    // The page index wraps after position 2. Starting from 0, successive runs show
                    // 1, 2, 0, 1, and so on.
                    if (position >= 2) {

                        position = 0;

                    } else {

                        position = position + 1;

                    }

                    mViewPager.setCurrentItem(position, true);

                    // Reschedules itself every 3500 ms. onPause removes the pending callback to
                    // stop the loop.
                    handler.postDelayed(runnable, 3500);

                }

            };

            // The first run moves the pager immediately, for example from page 0 to page 1.
            runnable.run();
        }
    }

    private void getFriendsData(AccessToken token) {
        // StrictMode to make API calls to facebook

        StrictMode.ThreadPolicy policy
                = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // A permit-all thread policy lifts StrictMode restrictions for the main thread from this
        // point on.
        StrictMode.setThreadPolicy(policy);
        // Handles every page after the first. It reads the "friends" object, registers each listed
        // id, and follows the paging link if it is new, otherwise it calls launchMain.
        friendRequestCallback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = response.getJSONObject();
                // A response without JSON (for example, a failed request) goes straight to
                // launchMain without any friends being registered.
                if (object == null) {
                    launchMain();
                    return;
                }

                try {
                    JSONObject objectFriends = object.getJSONObject("friends");
                    JSONArray arrayFriends = objectFriends.getJSONArray("data");

                    AddFriendsToList(arrayFriends);

                    // getJSONObject and getString throw when "paging" or "next" is missing. The
                    // catch below then calls launchMain, after this page's friends were already
                    // sent.
                    JSONObject pagingresult = objectFriends.getJSONObject("paging");
                    String nextURL=null;
                    GraphRequest nextPageRequest=null;
                    if(pagingresult!=null) {
                        nextURL = pagingresult.getString("next");
                        // A next URL is followed only if it is non-empty and differs from the one
                        // requested last. It is recorded so the same link cannot be requested
                        // twice in a row.
                        if ((!Utility.isNullOrEmpty(nextURL))&&(nextURL!=null&&!nextURL.equals(oldFriendsPageRequest))) {
                            nextPageRequest = new GraphRequest(token, nextURL);
                            oldFriendsPageRequest = nextURL;
                        }
                    }
                    if(nextPageRequest!=null){
                        obtainedAllFriends=false;
                        nextPageRequest.setCallback(friendRequestCallback);
                        nextPageRequest.executeAsync();
                    }else {
                        obtainedAllFriends=true;
                        launchMain();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    launchMain();
                }

            }
        };

        // The first request asks /me for its friends edge. Later pages are fetched through
        // friendRequestCallback.
        GraphRequest request = GraphRequest.newMeRequest(
                token, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        JSONObject responseObject = response.getJSONObject();
                        if (responseObject == null) {
                            launchMain();
                            return;
                        }
                        try {
                            JSONObject objectFriends = responseObject.getJSONObject("friends");
                            JSONArray arrayFriends = objectFriends.getJSONArray("data");

                            AddFriendsToList(arrayFriends);

                            JSONObject pagingresult = objectFriends.getJSONObject("paging");
                            String nextURL = null;
                            GraphRequest nextPageRequest = null;
                            if (pagingresult != null) {
                                nextURL = pagingresult.getString("next");
                            }
                            // This is the same stop rule as in the paging callback: follow a
                            // non-empty next URL only if it differs from the last one requested.
                            if ((!Utility.isNullOrEmpty(nextURL))&&(nextURL!=null&&!nextURL.equals(oldFriendsPageRequest))) {
                                nextPageRequest = new GraphRequest(token, nextURL);
                                oldFriendsPageRequest = nextURL;
                            }
                            if(nextPageRequest!=null){
                                obtainedAllFriends=false;
                                nextPageRequest.setCallback(friendRequestCallback);
                                nextPageRequest.executeAsync();
                            }else {
                                obtainedAllFriends = true;
                                launchMain();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            launchMain();
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Requests only the friends edge. Its "data" array holds the friend entries and its
        // "paging" object holds the next link.
        parameters.putString("fields", "friends");
        request.setParameters(parameters);

        request.executeAsync();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the login activity result to the Facebook callback manager. Without this call,
        // the LoginButton callbacks registered in onCreate would not fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // registerReceiver checks isReceiverRegistered, and onPause clears it, so resume and pause
        // stay paired.
        registerReceiver();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        // handler is null when onCreate took the logged-in branch.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onDestroy() {
        // The tracker exists only when onCreate took the login branch.
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        super.onDestroy();
    }

    // Private method to handle facebook login response
    private void getFacebookData(JSONObject object) {
        try {
            String id = object.getString("id");
            // The id is stored before sendGcmTokenToServer runs, because that method reads the id
            // back from preferences to build its URL.
            preferences.setPreference(ID, object.getString("id"));
            sendGcmTokenToServer();
            // The id is appended as is, while later fields are URL-encoded as UTF-8. For example,
            // a first name "Mary Ann" becomes "&first_name=Mary+Ann".
            loginString = loginString + "id=" + object.getString("id");
            // Profile picture address built from the id with a 200 by 150 size, and stored for
            // other screens to read.
            String profile_pic = "https://graph.facebook.com/" + id + "/picture?width=200&height=150";
            preferences.setPreference(PROFILE_PIC, profile_pic);
            if (object.has("first_name")) {
                preferences.setPreference(FIRST_NAME, object.getString("first_name"));
                loginString = loginString + "&first_name=" + URLEncoder.encode(object.getString("first_name"), "UTF-8");
            }
            if (object.has("last_name")) {
                preferences.setPreference(LAST_NAME, object.getString("last_name"));
                loginString = loginString + "&last_name=" + URLEncoder.encode(object.getString("last_name"), "UTF-8");

            }
            if (object.has("email")) {
                preferences.setPreference(EMAIL, object.getString("email"));
                loginString = loginString + "&email=" + URLEncoder.encode(object.getString("email"), "UTF-8");

            }
            if (object.has("gender")) {
                preferences.setPreference(GENDER, object.getString("gender"));
                loginString = loginString + "&gender=" + URLEncoder.encode(object.getString("gender"), "UTF-8");

            }
            if (object.has("birthday")) {
                preferences.setPreference(BIRTHDAY, object.getString("birthday"));
                loginString = loginString + "&birthday=" + URLEncoder.encode(object.getString("birthday"), "UTF-8");

            }
            if (object.has("location")) {
                // getString gives the value's text form, so an object value for location is stored
                // and sent as its JSON text.
                preferences.setPreference(LOCATION, object.getString("location"));
                loginString = loginString + "&location=" + URLEncoder.encode(object.getString("location"), "UTF-8");

            }
        } catch (Exception e) {
            // Any failure stops further appends. Fields added before the failure stay in
            // loginString and are still sent by signup.
            e.printStackTrace();
        }
    }

    // Server signup call
    private void signup() {
        Log.d("shop:", loginString);
        JsonObjectRequest jsonrequest = new JsonObjectRequest(Request.Method.GET, loginString, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A "success" result leads to no further action. Navigation is driven by the
                // friends flow instead.
                if (response.opt("result").toString().equals("success")) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Activity_Login.this, "Cannot connect to internet.", Toast.LENGTH_SHORT).show();
            }
        });
        // A 30-second socket timeout, with Volley's default retry count and backoff multiplier.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonrequest.setRetryPolicy(policy);

        // Queued on the shared request queue, so it runs alongside the friend registration
        // requests.
        MyRequestQueue.getInstance(this).addToRequestQueue(jsonrequest);

    }

    private void launchMain() {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("MainActivityLaunched").build());
        String fil=pref.getFilters();
        boolean Is_Filter_Set=false;
        // The filter string is read as two 10-digit numbers. For example, "0000000000" followed by
        // "0000000000" parses to 0 and 0, so no filter is set and the onboarding grid opens.
        // parseInt throws if the string is shorter than 20 characters or not numeric.
        if(Integer.parseInt(fil.substring(0,10))==0&&Integer.parseInt(fil.substring(10, 20))==0){
            Is_Filter_Set=false;
        }else{
            Is_Filter_Set=true;
        }

        if(!Is_Filter_Set){
            launchSetFilter();
        }else {

            // The Share flag from the incoming intent is passed on to the main screen.
            boolean returnFromShare = getIntent().getBooleanExtra("Share",false);

            Intent m = new Intent(Activity_Login.this, Activity_Main.class);
            m.putExtra("Share",returnFromShare);
            m.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(m);
            try {
                // Counts main-screen launches. For example, a stored "4" becomes "5", while a
                // missing or non-numeric value makes parsing throw and resets the count to "1".
                int count = Integer.parseInt(pref.getStringPreference("launchcount"));
                count++;
                pref.setPreference("launchcount", "" + count);
            } catch (Exception e) {
                pref.setPreference("launchcount", "1");
            }
        }
    }

    private void launchSetFilter() {

        Intent m= new Intent(Activity_Login.this, Activity_OnBoardingGrid.class);
        // cancelOn is passed as false to the onboarding grid.
        m.putExtra("cancelOn",false);
        m.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(m);
    }
    /**
     * Sends one backend request for each friend entry that has an id. Entries whose id cannot be
     * read are skipped without notice.
     */
    private void AddFriendsToList(JSONArray jsonArray){
        for(int i=0;i<jsonArray.length();i++){
            try {
                String Id=jsonArray.getJSONObject(i).getString("id");
                RegisterFriend(Id);
            }catch(Exception e){

            }

        }
    }
    private void RegisterFriend(String id){
        // Links the stored user id to the friend id. Both are inserted into the query unencoded.
        String url="https://shop-backend.example/WindowShop/setfriends.php?fb_id="+pref.getStringPreference(ID)+"&friend="+id;
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {


            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }

        });
        MyRequestQueue.getInstance(this).addToRequestQueue(jsonRequest);
    }
    private void registerReceiver() {
        // The flag prevents registering the same receiver twice when onCreate and onResume both
        // call this method.
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
            isReceiverRegistered = true;
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable problem shows the
     * fix-it dialog, any other problem finishes the activity, and both cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {

                finish();
            }
            return false;
        }
        return true;
    }
    private void sendGcmTokenToServer() throws UnsupportedEncodingException {
        // Replaces the preferences field with one built on the activity context. Later writes in
        // getFacebookData go through this new instance.
        preferences = new preferenceManager(this);
        // No token yet (GCM registration failed or has not finished): nothing to send
        if (preferences.getStringPreference("GCM_TOKEN") == null) {
            return;
        }
        // The user id is inserted unencoded, while the token is URL-encoded as UTF-8.
        String url = "https://shop-backend.example/WindowShop/gcmRegistration.php?id=" + preferences.getStringPreference(ID) + "&token=" + URLEncoder.encode(preferences.getStringPreference("GCM_TOKEN"),"UTF-8");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The result is checked but not acted on, and any exception from
                            // reading it is ignored.
                            response.getString("result").equalsIgnoreCase("success");
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // An 8-second timeout with 5 retries gives the token upload more attempts than the
        // default.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.getInstance(this).addToRequestQueue(jsonRequest);
    }

}
