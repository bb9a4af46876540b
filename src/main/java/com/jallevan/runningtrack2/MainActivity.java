/*
 * Runs a finger-swiping running game with three modes on one custom scroll view: distance counts
 * forward swipes, speed measures swipe velocity, and accuracy auto-scrolls a lane of footprints
 * that must be tapped. Menu buttons set the shared level, texture and counters, then start Handler
 * loops that repost themselves to append track tiles, add footprint rows, tick a seconds counter
 * and redraw the readout. popupBitmap and myfinish stop those loops, and repeat resets everything
 * and slides the menu back in. Most clicks are gated by the yesClick flag, which is cleared when
 * an animated transition starts and set again when it ends. Unlocked tracks, bonuses and a present
 * cooldown are kept as strings in SharedPreferences, where an empty value means unset, and results
 * are captured as a bitmap for sharing while interstitial and rewarded video ads run between
 * rounds.
 */
package com.jallevan.runningtrack2;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.vk.sdk.dialogs.VKShareDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

/**
 * The activity listens to its own scroll view so it can undo backward scrolls, and to video ad
 * callbacks so a watched video can resume a lost round.
 */
public class MainActivity extends ActionBarActivity implements MyScrollView.OnScrollChangedListener, IUnityAdsListener {
	
	
	private String VK_ID = "";
	/**
	 * Permissions requested whenever VK authorization is started, both when a token expires and
	 * when postVKWall finds no usable session.
	 */
	private static final String[] sMyScope = new String[] {
         "wall",
         "photos",
    };
	/**
	 * Callbacks from the VK SDK. An expired token starts authorization again, and a captcha error
	 * opens the SDK's captcha dialog.
	 */
	private final VKSdkListener sdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {
            new VKCaptchaDialog(captchaError).show();
        }
        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            VKSdk.authorize(sMyScope);
        }
        @Override
        public void onAccessDenied(final VKError authorizationError) {
        }
        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
        	// A fresh token retries the pending post by running postVKWall 200 ms later, so a
        	// share that had to log in first still goes out. vkHandler and vkRunnable are declared
        	// further down, but this runs only as a callback after construction, when both fields
        	// are already set.
        	vkHandler.postDelayed(vkRunnable, 200);
        }
        @Override
        public void onAcceptUserToken(VKAccessToken token) {
        }
    };
	private File imageFile;
	/**
	 * Square capture of the result track built by shareBitmap; popupBitmap, myfinish and
	 * shareButtons all read it, and shareButtons("sh") replaces it with the logo until the next
	 * capture.
	 */
	Bitmap bitmap_share;
	/**
	 * The VK post content is kept in fields rather than passed along, so the delayed retry after
	 * authorization posts the same image and text.
	 */
	private Bitmap vk_bitmap;
	private String vk_text = "";
	private String vk_title = "";
	private String vk_link = "";
	/**
	 * Milliseconds after which the loading screen is hidden even if no interstitial has loaded.
	 */
	private final int AD_WAITING = 5000;
	private String share_link = "";
	
	private SharedPreferences sPref;
	private int height;
	MyScrollView scroll;
	/**
	 * Counts passes through hideLoad's reveal; the menu buttons animate in only while it is zero,
	 * so later ad loads do not replay the reveal.
	 */
	private int startApp = 0;
	private int repCnt = 0;
	/**
	 * Current swipe speed in pixels per millisecond, scaled by bonusRatio and 0.75; fingerOutRun
	 * resets it to zero when no finger is on the track.
	 */
	float speed = 0;
	/**
	 * Highest speed seen in the run; it only ever rises inside scrollSpeedRun and is the value
	 * written to the shared readout.
	 */
	float newSpeed = 0;
	/**
	 * Distance counter, raised on each forward swipe release by 1 or 2 plus the bonus extra, so
	 * with a 1.25 bonus it holds fractions.
	 */
	float meters = 0;
	private VelocityTracker mVelocityTracker = null;
	/**
	 * Holds one of the three literals "distance", "speed" or "accuracy", set by the three menu
	 * buttons; every mode check in the class compares against the same literals.
	 */
	String level = "distance";
	/**
	 * True while the result popup is up; the touch listener then consumes every event so the track
	 * cannot move.
	 */
	boolean endGame = false;
	/**
	 * True when the last scroll moved forward; onScrollChanged clears it on a backward or zero
	 * move, and swipes count only while it is set.
	 */
	boolean direction = false;
	/**
	 * True while the menu is showing; the scroll-stopped listener ends a round only when it is
	 * false.
	 */
	boolean mainScreen = true;
	String mydistance = "";
	String myspeed = "";
	String mynewSpeed = "";
	String myaccuracy = "";
	/**
	 * Tracks whether the finger has been lifted; scrollSpeedRun uses it to schedule or cancel
	 * fingerOutRun.
	 */
	boolean fingerOut = true;
	/**
	 * True when the start jingle should play at the next start; stopMusic sets it back so each new
	 * round opens with the jingle.
	 */
	boolean startGame = true;
	/**
	 * Number of choose_trackN views, numbered 1 to 12; loops build their ids by name with this
	 * bound.
	 */
	private int tracksCount = 12;
	/**
	 * Drawable id of the tile that addScrollRun appends; the mode buttons and track buttons set it
	 * by resource name.
	 */
	private int texture = 0;
	private MediaPlayer startTrack;
	private MediaPlayer stopTrack;
	private MediaPlayer runTrack;
	private MediaPlayer workTrack;
	private MediaPlayer workTrack2;
	private MediaPlayer presentTrack;
	/**
	 * Selects which of the two step players musicRun starts next.
	 */
	boolean musicTrack = true;
	/**
	 * Milliseconds between alternating starts of the two step players once the loop is running.
	 */
	int musicDelay = 5320;
	int setGameAD = 0;
	/**
	 * Click gate: set false before a sliding transition and back to true in its onAnimationEnd, so
	 * buttons ignore taps while a transition is running.
	 */
	private boolean yesClick = true;
	public Tracker newTracker;
	boolean unityAD = false;
	/**
	 * Set by onVideoCompleted and read in onHide; a true value leaves the round ended.
	 */
	boolean skipVideo;
	boolean surprise = false;
	int gloobalID = 0;
	int newId = 0;
	int superGlobalId = 0;
	/**
	 * Multiplier from the chosen bonus: 1 means none, and bonuses 0, 1 and 2 give 1.25, 1.5 and 2.
	 */
	float bonusRatio = 1;
	/**
	 * Present cooldown in milliseconds; 300000 is shown by convertDate as 05:00.
	 */
	int timeFirst = 300000;
	/**
	 * Alternates the kind of present; starting true makes the first present a track, the next a
	 * bonus.
	 */
	boolean pres = true;
	/**
	 * Seconds survived in accuracy mode, raised once per second by timerRun.
	 */
	int accuracyTime = 0;
	/**
	 * Row counter for footprints; its parity decides whether a left or right footprint is added.
	 */
	int countFoots = 0;
	/**
	 * Number of footprint rows scrolled out of view, estimated by checkFootRun and compared with
	 * linesCount to detect a miss.
	 */
	int linesHide = 0;
	/**
	 * Footprints tapped in the current accuracy round.
	 */
	int linesCount = 0;
	/**
	 * Milliseconds the auto-scroll takes per view height; it starts at 2000 and drops by 100 every
	 * fifth tap while above 1000, so it reaches 1000 after 50 taps.
	 */
	private int scrollPeriod = 2000;
	private int scrollOffsetY;
	private CountDownTimer scrollTimer;
	/**
	 * Popup images for bonuses, indexed like the bonus0 to bonus2 keys.
	 */
	ArrayList<Integer> presents;
	/**
	 * Popup images for tracks, indexed by track number; the two entries at index 0 and 1 pad the
	 * list so track 2 reads index 2 and track 12 reads index 12.
	 */
	ArrayList<Integer> presentsTrack;
	ArrayList<Integer> presents_inner;
	/**
	 * Lives in accuracy mode; each tap on a blank slot or missed footprint costs one, and the
	 * heart image is chosen as "heart" plus this value.
	 */
	int heartLife = 3;
	/**
	 * Game-over popups shown since the last return to the menu; after one continue the next game
	 * over goes straight to myfinish.
	 */
	int countGames = 0;
	/**
	 * Finished rounds; its parity decides whether myfinish or repeat shows the interstitial.
	 */
	int allCount = 0;
	/**
	 * Height of one footprint row, set to 17% of the track image's height once layout has run.
	 */
	int blockHeight;
	int bonusWidth;
	int bonusHeight;
	CountDownTimer startPresent;
	private RelativeLayout rellayout;
	public InterstitialAd interstitial;
	 
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	
    	// The title bar must be removed before the content view is set, which is why this comes
    	// ahead of setContentView.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_main);
    	   	
    	share_link = getResources().getString(R.string.share_link);
    	interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.banner_inter));

        // Create ad request.
        AdRequest.Builder builder = new AdRequest.Builder();
        // Each id in the testersId array is registered as a test device, for both the interstitial
        // and the banner requests.
        String[] testers = getResources().getStringArray(R.array.testersId);
        for (int i = 0; i < testers.length; i++) {
			 builder.addTestDevice(testers[i]);
		 }
        
        final AdRequest adRequest = builder.build();
        
        // Closing an interstitial loads the next one at once so a later show has an ad ready, and
        // the first loaded ad ends the loading screen.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitial.loadAd(adRequest);
            }
            
            @Override
            public void onAdLoaded() {
                hideLoad();
            }
        });
        
        // Begin loading the interstitial.
        interstitial.loadAd(adRequest);

        // Banner ad.
        AdView ad = (AdView) this.findViewById(R.id.adVi);

		AdRequest.Builder builder2 = new AdRequest.Builder();
		for (int i = 0; i < testers.length; i++) {
			 builder2.addTestDevice(testers[i]);
		 }
		
		 AdRequest adRequest2 = builder2.build();
		
		ad.loadAd(adRequest2);
		
		// Hide the loading screen even if no interstitial arrives.
		Handler adHdl = new Handler();
	    // Fallback for when no interstitial loads: after AD_WAITING ms the loading screen is
	    // hidden anyway; hideLoad's startApp check keeps this from revealing the menu twice.
	    Runnable adRun = new Runnable()
	    {
	    	@Override
	        public void run() 
	        {
	    		hideLoad();
   
	        }
	    };
	    adHdl.postDelayed(adRun, AD_WAITING);

		// Registers this activity as the listener for rewarded video callbacks, which drive onHide
		// and onVideoCompleted.
		UnityAds.init(this, "YOUR_UNITY_GAME_ID", this);
		UnityAds.setListener(this);
        
        Calendar c = Calendar.getInstance();
		// Second of the current minute plus 1000, so it lies between 1000 and 1059.
		gloobalID = c.get(Calendar.SECOND)+1000;
		
		
		presentsTrack = new ArrayList<Integer>();
		
		presentsTrack.add(R.drawable.t_001);
		presentsTrack.add(R.drawable.t_001);
		presentsTrack.add(R.drawable.popup_present_02);
		presentsTrack.add(R.drawable.popup_present_03);
		presentsTrack.add(R.drawable.popup_present_04);
		presentsTrack.add(R.drawable.popup_present_05);
		presentsTrack.add(R.drawable.popup_present_06);
		presentsTrack.add(R.drawable.popup_present_07);
		presentsTrack.add(R.drawable.popup_present_08);
		presentsTrack.add(R.drawable.popup_present_09);
		presentsTrack.add(R.drawable.popup_present_010);
		presentsTrack.add(R.drawable.popup_present_011);
		presentsTrack.add(R.drawable.popup_present_012);
        
		// Indexed by bonus number 0 to 2, matching presents_inner below, which supplies the small
		// bonus icon shown during play.
		presents = new ArrayList<Integer>();
		presents.add(R.drawable.popup_present_1);
		presents.add(R.drawable.popup_present_2);
		presents.add(R.drawable.popup_present_3);
		
        presents_inner = new ArrayList<Integer>();
        presents_inner.add(R.drawable.present_1);
        presents_inner.add(R.drawable.present_2);
        presents_inner.add(R.drawable.present_3);
 
        // Obtain the shared Tracker instance.
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        newTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        newTracker.send(new HitBuilders.AppViewBuilder().build());
        
        
        
        // VK
        
      VK_ID = getResources().getString(R.string.vk_id);
      // The VK helper is given this activity here and on resume, destroy and activity results, so
      // its dialogs and login flow have a host.
      VKUIHelper.onCreate(this);
      VKSdk.initialize(sdkListener, VK_ID);
      vk_link = "https://play.google.com/store/apps/details?id="+this.getPackageName();
        
      rellayout = (RelativeLayout)findViewById(R.id.rootView);
		rellayout.setKeepScreenOn(true);
	      
	      
	      DisplayMetrics displaymetrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		    height = displaymetrics.heightPixels;
		    Log.d("viewheight", String.valueOf(height));
	    
	    
	    		scroll = (MyScrollView) findViewById(R.id.scrollView);
	      		// Six players are created once and reused for the whole activity; onDestroy
	      		// releases them. Both step players load the same sound so one can start while the
	      		// other is still playing.
	      		startTrack = MediaPlayer.create(this, R.raw.starttrack);
	      		stopTrack = MediaPlayer.create(this, R.raw.stoptrack);
	      		runTrack = MediaPlayer.create(this, R.raw.runtrack);
	      		workTrack = MediaPlayer.create(this, R.raw.steps0);
	      		workTrack2 = MediaPlayer.create(this, R.raw.steps0);        
	      		presentTrack = MediaPlayer.create(this, R.raw.present);        

	      		
	      		
	      		// Paints the lock state of tracks and bonuses from stored values before the menu
	      		// is first shown.
	      		setTracks();
	      		
			   	
	      		  // One-element arrays let the anonymous listener write the measured sizes, since
	      		  // captured locals must be final.
	      		  final int[] finalHeight = new int[1];
	      		  final int[] finalWidth = new int[1];
	      		  ViewTreeObserver vto = findViewById(R.id.menu).getViewTreeObserver(); 
	      		  vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 

	      		    @Override 
	      		    public boolean onPreDraw() { 
	      		    	// The listener removes itself first so the sizing below runs only on the
	      		    	// first draw; returning true lets that draw go ahead.
	      		    	findViewById(R.id.menu).getViewTreeObserver().removeOnPreDrawListener(this);
	      		        finalHeight[0] = findViewById(R.id.menu).getMeasuredHeight(); 
	      		       finalWidth[0] = findViewById(R.id.menu).getMeasuredWidth(); 
	      		       
	      		     RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) findViewById(R.id.share_layout).getLayoutParams(); 
	      		     	// The share area's height becomes the menu width minus its own top and
	      		     	// bottom margins.
	      		     	findViewById(R.id.share_layout).getLayoutParams().height = finalWidth[0]-lp2.topMargin-lp2.bottomMargin;
	      		     	Log.d("share", String.valueOf(findViewById(R.id.share_layout).getWidth()));
	      		     	
	      		     	((TextView)findViewById(R.id.trackdigts)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (finalWidth[0]*0.07));
	      		     	((TextView)findViewById(R.id.trackdigts_share)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (finalWidth[0]*0.07));
	      		     	
	      		     	((TextView)findViewById(R.id.timer)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (finalWidth[0]*0.06));
	      		     	
	      		     	RelativeLayout.LayoutParams timer_size = (RelativeLayout.LayoutParams) findViewById(R.id.timer).getLayoutParams(); 
	      		     	timer_size.rightMargin = (int) (finalWidth[0]*0.17);
	      		     	findViewById(R.id.timer).setLayoutParams(timer_size);
	      		     	
	      		     	findViewById(R.id.popup_layout).getLayoutParams().width = (int) (finalWidth[0]*0.9);
	      		     	findViewById(R.id.popup_layout).getLayoutParams().height = (int) (finalWidth[0]*0.9);
	      		     	
	      		     // Track and bonus buttons are square at a quarter of the menu width, 270 px
	      		     // for a 1080 px menu.
	      		     int trackSize = (int) (finalWidth[0]*0.25);
	      		     	findViewById(R.id.scroll_track).getLayoutParams().height = trackSize;	
	      		     	findViewById(R.id.scroll_bonus).getLayoutParams().height = trackSize;	
	      		     	// Ids are looked up by name, so the layout must contain choose_track1 to
	      		     	// choose_track12 and choose_bonus0 to choose_bonus2.
	      		     	for (int i = 1; i <= tracksCount; i++) {	
	      		     	int allTracks = getResources().getIdentifier("choose_track"+i, "id", getPackageName());
	      		     			findViewById(allTracks).getLayoutParams().width = trackSize;
	      		     			findViewById(allTracks).getLayoutParams().height = trackSize;
	      		     		  }
	      		     	
	      		     	for (int i = 0; i < 3; i++) {	
	      		     	int allBonus = getResources().getIdentifier("choose_bonus"+i, "id", getPackageName());
	      		     			findViewById(allBonus).getLayoutParams().width = trackSize;
	      		     			findViewById(allBonus).getLayoutParams().height = trackSize;
	      		     		  }
	      		     	
	      		     	findViewById(R.id.new_track_inner).getLayoutParams().width = (int) (finalWidth[0]*0.5);	
	      		     	findViewById(R.id.new_track_inner).getLayoutParams().height = (int) (finalWidth[0]*0.5);	
	      		     	
	      		  		Log.d("finalWidth", String.valueOf(finalWidth[0]));

	      		        return true; 
	      		    } 
	      		});
	      		 
	      		  
	      		  final int[] finalHeight2 = new int[1];
	      		  final int[] finalWidth2 = new int[1];
	      		  // A second one-shot pre-draw listener sizes the play area from the measured
	      		  // height of the track image.
	      		  ViewTreeObserver vto2 = findViewById(R.id.runtrack).getViewTreeObserver(); 
	      		  vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
	
	      		    @Override 
	      		    public boolean onPreDraw() { 
	      		    	findViewById(R.id.runtrack).getViewTreeObserver().removeOnPreDrawListener(this);
	      		        finalHeight2[0] = findViewById(R.id.runtrack).getMeasuredHeight(); 
	      		       finalWidth2[0] = findViewById(R.id.runtrack).getMeasuredWidth(); 
	      		       
	      		     Log.d("finalWidth2", String.valueOf(finalWidth2[0]));
	      		       
	      		       RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
	    		     	// The scroll view sits 28% down the track image and takes 34.5% of its
	    		     	// height as width and 59.5% as height: a 1600 px image gives a top margin
	    		     	// of 448, width 552 and height 952.
	    		     	params.setMargins(0, (int) (finalHeight2[0]*0.28), 0, 0); // left, top
	      		     	params.width = (int) (finalHeight2[0]*0.345);
	      		     	params.height = (int) (finalHeight2[0]*0.595);
	      		     	
	      		     	scroll.setLayoutParams(params);
	      		     	
	      		     // The same LayoutParams object is set on the outline view, so it always
	      		     // matches the scroll view's box.
	      		     findViewById(R.id.shape_track).setLayoutParams(params);
	      		     	
	      			     RelativeLayout.LayoutParams params34 = (RelativeLayout.LayoutParams) findViewById(R.id.layout_hearts).getLayoutParams();
	      			     	params34.setMargins(0, (int) (finalHeight2[0]*0.08), 0, 0); // left, top
	      			     	params34.width = (int) (finalHeight2[0]*0.46);
	      			     	// The hearts strip is 46% by 7% of the image height, and both icons
	      			     	// inside it are 7% squares.
	      			     	params34.height = (int) (finalHeight2[0]*0.07);
	      			     	findViewById(R.id.layout_hearts).setLayoutParams(params34);
	      			     	
	      			     	RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) findViewById(R.id.hearts).getLayoutParams();
	      			     	params3.width = (int) (finalHeight2[0]*0.07);
	      			     	params3.height = (int) (finalHeight2[0]*0.07);
	      			     	findViewById(R.id.hearts).setLayoutParams(params3);
	      			     	
	      			     	RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) findViewById(R.id.bonuses).getLayoutParams();
	      			     	params4.width = (int) (finalHeight2[0]*0.07);
	      			     	params4.height = (int) (finalHeight2[0]*0.07);
	      			     	findViewById(R.id.bonuses).setLayoutParams(params4);
	      			     	
	      			     	
	     		     		
	      		     	// A 1600 px image gives rows 272 px high; addFootRun and checkFootRun both
	      		     	// depend on this value.
	      		     	blockHeight = (int)(finalHeight2[0]*0.17);
	      		     	
	      		     // Phones push the readout down 8.2% of the image height and large screens
	      		     // 7.5%; the share copy of the readout gets the same parameters.
	      		     if(!isTablet(getApplicationContext())){

	      				RelativeLayout.LayoutParams params2_1 = (RelativeLayout.LayoutParams) findViewById(R.id.trackdigts).getLayoutParams();
	      				params2_1.setMargins(0, (int)(finalHeight2[0]*0.082), 0, 0); // left, top
			   			findViewById(R.id.trackdigts).setLayoutParams(params2_1);
			   			findViewById(R.id.trackdigts_share).setLayoutParams(params2_1);
			   			  		     	
	
	      		      	  }
	      				else
	      				{
	      		
	      					RelativeLayout.LayoutParams params2_2 = (RelativeLayout.LayoutParams) findViewById(R.id.trackdigts).getLayoutParams();
			   				params2_2.setMargins(0, (int)(finalHeight2[0]*0.075), 0, 0); // left, top
			   			findViewById(R.id.trackdigts).setLayoutParams(params2_2);
			   			findViewById(R.id.trackdigts_share).setLayoutParams(params2_2);
	      				}

	      		        return true; 
	      		    } 
	      		});
	      		    

		     		scroll.setOnTouchListener(new View.OnTouchListener() {
	
		    			@Override
		    			public boolean onTouch(View v, MotionEvent event) {
		    				// Consuming the event stops the scroll view from handling it, so no
		    				// swipe moves the track while the result popup is up.
		    				if (endGame)
		    				{
		    					return true;
	    				
		    				}
		    				
		    				// Accuracy mode blocks finger scrolling entirely; only the timed
		    				// auto-scroll moves the lane.
		    				if ((level == "accuracy") )
		    				{
		    					return true;
	    				
		    				}
		    				
		    				
		    				
		    				final int index = event.getActionIndex();
		                    final int action = event.getActionMasked();
		                    // The pointer id belongs to the finger that caused this event, so
		                    // velocity is read for that finger.
		                    final int pointerId = event.getPointerId(index);
		                    
		                    
		                    
		                    switch (action) {
		    				
		    					case MotionEvent.ACTION_MOVE:
		    						Log.d("direction", String.valueOf(direction));
		   						// Speed is measured only while the scroll is moving forward in
		   						// speed mode.
		   						if ((direction)&&(level == "speed"))
			    						{
			    						mVelocityTracker.addMovement(event);
			                            // computeCurrentVelocity(1) gives pixels per millisecond;
			                            // a 4 px/ms swipe with a 1.5 bonus becomes 4 × 1.5 × 0.75
			                            // = 4.5.
			                            mVelocityTracker.computeCurrentVelocity(1);
			                            
			                            Log.d("myspeed", String.valueOf(Math.abs(VelocityTrackerCompat.getYVelocity(mVelocityTracker, pointerId))));
			                            speed = (float) (Math.abs(VelocityTrackerCompat.getYVelocity(mVelocityTracker, pointerId))*bonusRatio*0.75);
			                            Log.d("newspeed", String.valueOf(speed));
			                            }
		    				
		    					    break;
		    					
		    					
		    				case MotionEvent.ACTION_UP:
		    					fingerOut = true;
		    					
		    				// A forward swipe in distance mode adds 1 or 2 at random plus the
		    				// bonus extra: with a 2x bonus and a roll of 2 that is 3.
		    				if ((direction)&&(level == "distance")){
		    					Random rand = new Random();
		    	    			int n = rand.nextInt(2) + 1;
		    	    		    
		    					meters = meters+n; 
		    					
		    					meters = meters+(bonusRatio-1);
		    					}
		    					
		    					
		    						scroll.startScrollerTask();

		    					Log.d("MyScrollView", "start");
		    	    		    break;
		    					
		    				case MotionEvent.ACTION_DOWN:
	
		    					
		    					
		    					// The first touch of a round plays the start jingle, then after
		    					// one second starts the first step player and queues musicRun to
		    					// take over 5250 ms later.
		    					if (startGame)
		    					{
		    						
		    						// Pausing and seeking to zero restarts the sound from its
		    						// beginning even if it is still playing.
		    						if (startTrack.isPlaying())
		      		      		  		{ 
		      		      		  			startTrack.pause();
		      		      		  		}
		    		      	  		
		    		      	  		startTrack.seekTo(0);
		    		        	  startTrack.start();
		    		        	  musicHdl.postDelayed(new Runnable() {
		    		        		   @Override
		    		        		   public void run() {
		    		        			   if (workTrack.isPlaying())
		  		      		      		  		{
		  		      		      		  			workTrack.pause();
				  		      		      		  		
		  		      		      		  		}
		  		    		      	  		
		  		    		        	  workTrack.seekTo(0);
		  		    		        	  workTrack.start();
		  		    		        	musicHdl.postDelayed(musicRun, 5250);
		  		    		        	musicTrack = true;
		    		        		   }
		    		        		}, 1000);
		    		        	  startGame = false;

		    					}
		    					
		    					                    	
	                            fingerOut = false;
	                            direction = true;
	                            // The tracker is obtained once and cleared on each later press;
	                            // ACTION_CANCEL recycles it and sets it to null so the next press
	                            // obtains a new one.
	                            if(mVelocityTracker == null) {
	                                
	                            	mVelocityTracker = VelocityTracker.obtain();
	                            }
	                            else {
	                            	mVelocityTracker.clear();
	                            }
	                            mVelocityTracker.addMovement(event);
		    					
		    					break;
		    					
		    				case MotionEvent.ACTION_CANCEL:
		    					if (mVelocityTracker != null)
		    					{
		    	                mVelocityTracker.recycle();
		    	                mVelocityTracker = null;
		    					}
		    	            break;					
		    				
		    				
		    				
		    				}
		    				
		    				// Returning false lets the scroll view process the touch, so the
		    				// finger drives the scroll in distance and speed modes.
		    				return false;
		    			}
		     			}); 
			    		scroll.setOnScrollStoppedListener(new MyScrollView.OnScrollStoppedListener(){

			    			@Override
			    			public void onScrollStopped(){
			    			
			    			// When scrolling comes to rest during a round and no transition is
			    			// running, the round ends with the popup.
			    			if (!mainScreen)
			    			{
			    				if (yesClick)
		      		      		{
			    					popupBitmap();
			    					
		      		      		}
			    			}
			    			
			    	    	  Log.d("MyScrollView", "stop");
			    	        }
			    				

			    			});
			    	    scroll.setOnScrollChangedListener(this); 
			    	 
			    	    // Empty listeners on overlay views absorb taps so they do not reach the
			    	    // views underneath.
			    	    findViewById(R.id.popup).setOnClickListener(new View.OnClickListener() {
			    	    	
			    			@Override
			    			public void onClick(View v) {
			    			}
			    		});
			   
			    	    // Continue offers a rewarded video; the round resumes only from onHide
			    	    // after the video closes.
			    	    findViewById(R.id.popup_continue).setOnClickListener(new View.OnClickListener() {
			    	    	
			    			@Override
			    			public void onClick(View v) {
			    				showAd();
			    			}
			    		});
			    	    
			    	    
			    	    

			    	    findViewById(R.id.popup_finish).setOnClickListener(new View.OnClickListener() {
			    	    	
			    			@Override
			    			public void onClick(View v) {
			    				myfinish();
			    				// myfinish already cancels the timer when it runs; this also
			    				// cancels it when myfinish is skipped because a transition is in
			    				// progress.
			    				if (scrollTimer != null){
			    					scrollTimer.cancel();}
			    			}
			    		});
			    	    
			    	    findViewById(R.id.popup_present).setOnClickListener(new View.OnClickListener() {
			    	    	
			    			@Override
			    			public void onClick(View v) {
			    				getPresent();
			    			}
			    		});
			    	    
			    	    findViewById(R.id.new_track).setOnClickListener(new View.OnClickListener() {
			    	    	
			    			@Override
			    			public void onClick(View v) {
			    				if (yesClick)
					    	    	{
			    					findViewById(R.id.new_track).setVisibility(View.INVISIBLE);
					    	    	}
			    			}
			    		});
			    	    
			    	    // Each share button passes one of four literals that shareButtons tests
			    	    // for with the same literals.
			    	    ImageView vk = (ImageView) findViewById(R.id.vk);
			    	    vk.setOnClickListener(new View.OnClickListener() {
			    	    	
			    			@Override
			    			public void onClick(View v) {
			    				if (yesClick)
					    	    	{
			    					shareButtons("vk");
					    	    	}
			    			}
			    		});
			    	    
			    	    
			    	    findViewById(R.id.sh).setOnClickListener(new View.OnClickListener() {
			    	    	
			    			@Override
			    			public void onClick(View v) {
			    				if (yesClick)
					    	    	{
			    					shareButtons("sh");
					    	    	}
			    			}
			    		});
			    	    
			    	    findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			    	    	
			    			@Override
			    			public void onClick(View v) {
			    				if (yesClick)
					    	    	{
			    					shareButtons("share");
					    	    	}
			    			}
			    		});
			    	    
			    	    findViewById(R.id.in).setOnClickListener(new View.OnClickListener() {
			    	    	
			    			@Override
			    			public void onClick(View v) {
			    				if (yesClick)
					    	    	{
			    					shareButtons("in");
					    	    	}
			    			}
			    		});
			    	    
			    	  	findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			    	    	
			    			@Override
			    			public void onClick(View v) {
			    				repeat();
			    			}
			    		});
			    	  	
			    	  	findViewById(R.id.choose_back).setOnClickListener(new View.OnClickListener() {
			    	    	
			    			@Override
			    			public void onClick(View v) {
			    				repeat();
			    			}
			    		});
			    	  	
			    	  	// Saving is the one share action not gated by yesClick.
			    	  	findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			    	    	
			    			@Override
			    			public void onClick(View v) {
			    			shareButtons("save");	
			    						    				
			    			}
			    		});
			    		
			    	  	
			    	  //RATE start
						
						findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
							  public void onClick(View v) {
					    		  
					    		  newTracker.send(new HitBuilders.EventBuilder()
					    		  	.setCategory("Click button")
					    		   	.setAction("Rate")
					    		  		.build());
						    	    try {
						    	        // The market scheme opens the store app; if no activity
						    	        // handles it, the same page is opened through the web
						    	        // address.
						    	        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
						    	    } catch (ActivityNotFoundException e) {
						    	        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
						    	    }
					    		  
					    		   }});		
				//RATE finish   		
			    	  	
			    	  	
			    	  	// Swallow clicks on overlay layouts
						  findViewById(R.id.loading).setOnClickListener(new View.OnClickListener() {
						    public void onClick(View v) {
							    	}});
			    	  	findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
						    public void onClick(View v) {
							    	}});
			    	  	
			    	  	findViewById(R.id.inner).setOnClickListener(new View.OnClickListener() {
						    public void onClick(View v) {
							    	}});
			    	  	findViewById(R.id.choose_layout).setOnClickListener(new View.OnClickListener() {
						    public void onClick(View v) {
							    	}});		      	  		
			      	  	
			      	  	//BUTTON 1 start
						  
			      	  	findViewById(R.id.button1_start).setOnClickListener(new View.OnClickListener() {
			      	  		
						    // Distance mode: selects track 1's texture, shows the track and bonus
						    // chooser, zeroes the distance and starts the readout loop, which
						    // keeps running until repeat removes it. Tiles only start scrolling in
						    // once choose_start is tapped.
						    public void onClick(View v) {
						    	  if (yesClick)
						    	  {
						    	  newTracker.send(new HitBuilders.EventBuilder()
						    		  	.setCategory("Click button")
						    		   	.setAction("Duration")
						    		  		.build());
						    	  yesClick = false;
						    		scrollSpeedHdl.postDelayed(scrollSpeedRun, 100);
								    // The 10 ms slide places the play area and chooser on screen
								    // immediately, underneath the menu that slides out over 500
								    // ms.
								    YoYo.with(Techniques.SlideInLeft).duration(10).playOn(findViewById(R.id.inner));
								   
								    findViewById(R.id.choose_layout).setVisibility(View.VISIBLE);
								    findViewById(R.id.hearts).setVisibility(View.INVISIBLE);
								    
								    texture = getResources().getIdentifier("t_01", "drawable", getPackageName());
								    
								    YoYo.with(Techniques.SlideInLeft).duration(10).playOn(findViewById(R.id.choose_layout));
									
									    	endGame = false;
									
								  	meters = 0;
								  	level = "distance";
								  	
								  	((ImageView) findViewById(R.id.runtrack)).setImageResource(R.drawable.duration_cm);
								  	
								  	((TextView) findViewById(R.id.trackdigts)).setText("0");
									((TextView) findViewById(R.id.trackdigts_share)).setText("0");
											     
									YoYo.with(Techniques.SlideOutLeft).duration(500).withListener(new Animator.AnimatorListener() {
												@Override
											    public void onAnimationStart(Animator animation) {


											    }

											    @Override
											    public void onAnimationEnd(Animator animation) {
											    	
											    	// The menu is hidden only after its slide finishes,
											    	// and clicks are accepted again from that point.
											    	yesClick = true;
											    	findViewById(R.id.menu).setVisibility(View.INVISIBLE);
										    		
											    }

											    @Override
											    public void onAnimationCancel(Animator animation) {

											    }

											    @Override
											    public void onAnimationRepeat(Animator animation) {

											    }
											}).playOn(findViewById(R.id.menu));
						    		
			      	  }}});
			      	  	
			    	  	//BUTTON 1 finish
						  
						  
			    	  	
			    	  	//BUTTON 2 start
						  findViewById(R.id.button2_start).setOnClickListener(new View.OnClickListener() {
						    	
							  // Speed mode: the same setup as distance mode, but it zeroes both
							  // speed values and shows the speed image with a 0.00 readout.
							  public void onClick(View v) {
							    	  if (yesClick)
							    	  {
							    	  newTracker.send(new HitBuilders.EventBuilder()
							    		  	.setCategory("Click button")
							    		   	.setAction("Speed")
							    		  		.build());
							    	  
			                          yesClick = false;
			                          scrollSpeedHdl.postDelayed(scrollSpeedRun, 100);
		      		    		
					      		  texture = getResources().getIdentifier("t_01", "drawable", getPackageName());
								    YoYo.with(Techniques.SlideInLeft).duration(10).playOn(findViewById(R.id.inner));

								    
								    
								    findViewById(R.id.choose_layout).setVisibility(View.VISIBLE);
								    findViewById(R.id.hearts).setVisibility(View.INVISIBLE);
										    		
									YoYo.with(Techniques.SlideInLeft).duration(10).playOn(findViewById(R.id.choose_layout));
								    
									    	endGame = false;
								    
				      		      			speed = 0;
										  	newSpeed = 0;
										  	
										  	level = "speed";
										  	
										  	((ImageView) findViewById(R.id.runtrack)).setImageResource(R.drawable.speed_01);
										  	
										  	((TextView) findViewById(R.id.trackdigts)).setText("0.00");
											((TextView) findViewById(R.id.trackdigts_share)).setText("0.00");
											    			
											  	YoYo.with(Techniques.SlideOutLeft).duration(500).withListener(new Animator.AnimatorListener() {
													@Override
												    public void onAnimationStart(Animator animation) {
												    	

												    }

												    @Override
												    public void onAnimationEnd(Animator animation) {

												    	yesClick = true;
											    		findViewById(R.id.menu).setVisibility(View.INVISIBLE);
											    		
												    }

												    @Override
												    public void onAnimationCancel(Animator animation) {

												    }

												    @Override
												    public void onAnimationRepeat(Animator animation) {

												    }
												}).playOn(findViewById(R.id.menu));

												}}});
			      	  	//BUTTON 2 finish
			      	  	

						  
			      	  	//BUTTON 3 start
						  findViewById(R.id.button3_start).setOnClickListener(new View.OnClickListener() {
						    	
							  // Accuracy mode skips the chooser and starts at once. Since touches
							  // on the lane are consumed, the start music plays here instead of on
							  // a first touch, and the loops for footprints, timer, miss checks,
							  // readout and auto-scroll all start together.
							  public void onClick(View v) {
								  if (yesClick)
								  {
								  newTracker.send(new HitBuilders.EventBuilder()
						    		  	.setCategory("Click button")
						    		   	.setAction("Accuracy")
						    		  		.build());
								  yesClick = false;
	
				      		    		YoYo.with(Techniques.SlideInLeft).duration(10).playOn(findViewById(R.id.inner));
								    
								   
								    findViewById(R.id.choose_layout).setVisibility(View.INVISIBLE);
								    	
								    	endGame = false;
									
								  	
								  	accuracyTime = 0;
								  	
								  	level = "accuracy";
								  	if (startGame)
			      		      		  		{
								  		
			      		      		  		if (startTrack.isPlaying())
			      		      		  		{ 
			      		      		  			startTrack.pause();
			      		      		  		}
			    		      	  		
			    		      	  		startTrack.seekTo(0);
			    		        	  startTrack.start();
			    		        	  musicHdl.postDelayed(new Runnable() {
			    		        		   @Override
			    		        		   public void run() {
			    		        			   if (workTrack.isPlaying())
			  		      		      		  		{
			  		      		      		  			workTrack.pause();
					  		      		      		  		
			  		      		      		  		}
			  		    		      	  		
			  		    		        	  workTrack.seekTo(0);
			  		    		        	  workTrack.start();
			  		    		        	musicHdl.postDelayed(musicRun, 5250);
			  		    		        	musicTrack = true;
			    		        		   }
			    		        		}, 1000);
			    		        	  startGame = false;

			    					}
								    scrollSpeedHdl.postDelayed(scrollSpeedRun, 100);
			      		    		addFootHdl.postDelayed(addFootRun, 100);
			      		    		timerHdl.postDelayed(timerRun, 100);
			      		    		checkFootHdl.postDelayed(checkFootRun, 100);
			      		    		scrollTimer(scrollPeriod);
			      		    		// Top padding of the scroll height minus one row makes the
			      		    		// first footprint rows enter from the bottom: 952 − 272 = 680
			      		    		// px.
			      		    		findViewById(R.id.scrolllayout).setPadding(0, scroll.getHeight()-blockHeight, 0, 0);
			      		    		
			      		    		
			      		    		((ImageView) findViewById(R.id.hearts)).setImageResource(R.drawable.heart3);
								    findViewById(R.id.hearts).setVisibility(View.VISIBLE);
								    
			      		    		
								  	((ImageView) findViewById(R.id.runtrack)).setImageResource(R.drawable.accuracy_sec);
								  	
								  	((TextView) findViewById(R.id.trackdigts)).setText("0");
									((TextView) findViewById(R.id.trackdigts_share)).setText("0");

								    
								    texture = getResources().getIdentifier("accuracy_texture", "drawable", getPackageName());

								    	findViewById(R.id.scrollView).setBackgroundResource(R.drawable.accuracy_texture);
			      		    		
			      		    		
								    // mainScreen false lets a stop in scrolling end the round, and
								    // the textured background fills the lane behind the
								    // footprints.
								    mainScreen = false;
								    unityAD = false;
								    
								    YoYo.with(Techniques.SlideOutLeft).duration(500).withListener(new Animator.AnimatorListener() {
												@Override
											    public void onAnimationStart(Animator animation) {
											    	

											    }

											    @Override
											    public void onAnimationEnd(Animator animation) {

											    	yesClick = true;
											    	findViewById(R.id.menu).setVisibility(View.INVISIBLE);
											    	
											    }

											    @Override
											    public void onAnimationCancel(Animator animation) {

											    }

											    @Override
											    public void onAnimationRepeat(Animator animation) {

											    }
											}).playOn(findViewById(R.id.menu));
								    
								    

												}}});
			      	  	//BUTTON 3 finish
			      	  	
			      	  	for (int i = 1; i <= tracksCount; i++) {
			      	  		
			      	  	// finalI copies the loop index so each listener keeps its own track
			      	  	// number.
			      	  	final int allTracks = getResources().getIdentifier("choose_track"+i, "id", getPackageName());
			      	  	
			      	  	final int finalI = i;
			      	  	findViewById(allTracks).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// A locked track only shows a toast. An open one repaints
									// every button as open or locked, marks this one active and
									// picks texture "t_0" plus the number, so track 10 uses t_010.
									if (checkTrack(finalI, true)){
										unityAD = false;
										for (int i = 1; i <= tracksCount; i++) {
											int allTracks_cancel = getResources().getIdentifier("choose_track"+i, "id", getPackageName());
											if (checkTrack(i, false))
									  		{
										  		((ImageView) findViewById(allTracks_cancel)).setImageResource(R.drawable.track_open);
									  		}
									  	  	
											else {
									  		((ImageView) findViewById(allTracks_cancel)).setImageResource(R.drawable.track_lock);
											}
								  		  }
										
										((ImageView) findViewById(allTracks)).setImageResource(R.drawable.track_active);
										texture = getResources().getIdentifier("t_0"+finalI, "drawable", getPackageName());
										
										}
								}
							});
			      	  }
	      	  	
			      	for (int i = 0; i < 3; i++) {
			      	  		
			      	  	final int allBonus = getResources().getIdentifier("choose_bonus"+i, "id", getPackageName());
			      	  	
			      	  	final int finalI = i;
			      	  	findViewById(allBonus).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// An open bonus repaints the buttons the same way, shows its
									// icon in the play area and sets the multiplier used by the
									// swipe counters.
									if (checkBonus(finalI, true))
									{
										for (int i = 0; i < 3; i++) {
											int allBonus_cancel = getResources().getIdentifier("choose_bonus"+i, "id", getPackageName());
											if (checkBonus(i, false))
									  		{
										  		((ImageView) findViewById(allBonus_cancel)).setImageResource(R.drawable.track_open);
									  		}
									  	  	
											else {
									  		((ImageView) findViewById(allBonus_cancel)).setImageResource(R.drawable.track_lock);
											}
								  		  }
									((ImageView) findViewById(allBonus)).setImageResource(R.drawable.track_active);
									((ImageView) findViewById(R.id.bonuses)).setImageResource(presents_inner.get(finalI));
								    findViewById(R.id.bonuses).setVisibility(View.VISIBLE);
			      		    		
									if (finalI == 0)
									{
										bonusRatio = 1.25f;
									}
									else if (finalI == 1)
									{
										bonusRatio = 1.5f;
									}
									else if (finalI == 2)
									{
										bonusRatio = 2f;
									}
									}
								}
							});
			      	  }

			      	// Starts appending tiles every 100 ms and turns on round-ending, then slides
			      	// the chooser away; clicks come back when the slide ends.
			      	findViewById(R.id.choose_start).setOnClickListener(new View.OnClickListener() {
				    	
						  public void onClick(View v) {
							  if (yesClick)
						    	  {
					      	addScrollHdl.postDelayed(addScrollRun, 100);
						    mainScreen = false;
						    unityAD = false;
						    
						    YoYo.with(Techniques.SlideOutLeft).duration(500).withListener(new Animator.AnimatorListener() {
										@Override
									    public void onAnimationStart(Animator animation) {
									    	

									    }

									    @Override
									    public void onAnimationEnd(Animator animation) {

									    	yesClick = true;
									    	findViewById(R.id.choose_layout).setVisibility(View.INVISIBLE);
									    	
									    }

									    @Override
									    public void onAnimationCancel(Animator animation) {

									    }

									    @Override
									    public void onAnimationRepeat(Animator animation) {

									    }
									}).playOn(findViewById(R.id.choose_layout));
									}}});
	    	    
	      	}

	
	// Only allows scrolling forward; backward scrolls are undone.
	@Override
	public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
	    // Any scroll that does not move down is undone by scrolling back to the old position, so
	    // the track only advances; an equal position also counts as backward.
	    if (oldt >= t) {
	        scroll.scrollTo(oldl, oldt);
	        direction = false;
	    } 
	    else 
	    {
	    	direction = true;
	    }
	}
	
	private void scrollTimer(int timeUpdate)
	{
		// Long.MAX_VALUE makes the timer run until cancelled. Each tick animates one view height
		// over scrollPeriod ms, and since the tick interval is the same length the animations
		// follow one another into a steady scroll.
		scrollTimer = new CountDownTimer(Long.MAX_VALUE, timeUpdate) {

		     public void onTick(long millisUntilFinished) {
		    	 scrollOffsetY = scroll.getScrollY();
			    	scrollToBottom(scroll, scrollPeriod, scrollOffsetY, scrollOffsetY + scroll.getHeight());
			    	Log.d("handle", "scrolltimer");
		     }

		     public void onFinish() {
		    	 
		     }
		  };
		 scrollTimer.start();
	}
	
	
	/**
	 * Sends the image and text to any app that accepts images, letting the system choose the
	 * target.
	 */
	private void createShareIntent(Uri uri, String caption) {
	    Intent share = new Intent(Intent.ACTION_SEND);
	    
	    share.setType("image/*");
	    share.putExtra(Intent.EXTRA_STREAM, uri);
	    share.putExtra(Intent.EXTRA_TEXT, caption);
	    startActivity(share);
	}
	
	private void createInstagramIntent(Uri uri, String caption) {
		

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, uri);

		// Set the caption
		share.putExtra(Intent.EXTRA_TEXT, caption);
	    
	    // If an installed activity from the Instagram package can take the intent, it is targeted
	    // directly; otherwise the user picks from a chooser titled "Share to".
	    boolean sel = false;
	    PackageManager myPackageMgr = this.getPackageManager();
	    List<ResolveInfo> matches = myPackageMgr.queryIntentActivities(share, 0);
	    for (ResolveInfo match : matches)
	    {
	      if (match.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android"))
	      {
	        share.setPackage(match.activityInfo.packageName);
	        sel = true;
	        break;
	      }        
	    }
	    if(!sel)
	    { share = Intent.createChooser(share, "Share to");}
	       
	    startActivity(share);
	}
	
	private void createGalleryIntent(Uri uri){
         
        // The media scan broadcast makes the saved file show up in gallery apps; the dialog then
        // confirms the save.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        this.sendBroadcast(mediaScanIntent);
	
	
	AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
    builder1.setMessage(getString(R.string.saved));
    builder1.setCancelable(true);
            builder1.setPositiveButton(
            		"OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

    AlertDialog alert11 = builder1.create();
    alert11.show();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	    Log.d("onPause", "");
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
		
		// When both flags say everything is unlocked, the present section is removed from the
		// layout.
		if (!getVar("alltrack").equals("") && !getVar("allbonus").equals(""))
	    {
			findViewById(R.id.present_layout).setVisibility(View.GONE);
	    }
	    
	    // A stored remaining time means a present cooldown was running, so the waiting state and
	    // countdown are restored from that value.
	    if (!getVar("timer").equals(""))
	    {
			findViewById(R.id.popup_present).setVisibility(View.INVISIBLE);
			findViewById(R.id.popup_present_wait).setVisibility(View.VISIBLE);
			findViewById(R.id.timer).setVisibility(View.VISIBLE);
			startPresent = new CountDownTimer(Integer.valueOf(getVar("timer")), 1000) {

			     public void onTick(long millisUntilFinished) {
			    	 ((TextView) findViewById(R.id.timer)).setText(convertDate(millisUntilFinished));
			    	 // Each tick stores the remaining milliseconds, so a later onStart resumes
			    	 // from the last tick; time spent stopped is not counted because onStop
			    	 // cancels this timer.
			    	 setVar("timer", String.valueOf(millisUntilFinished));
			     }

			     public void onFinish() {
			    	 // Clearing the stored value marks the cooldown as over, so the next onStart
			    	 // will not restart it and getPresent may start a new one.
			    	 setVar("timer", "");
			    	 findViewById(R.id.popup_present_wait).setVisibility(View.INVISIBLE);
			    	 findViewById(R.id.popup_present).setVisibility(View.VISIBLE);
			    	 findViewById(R.id.timer).setVisibility(View.INVISIBLE);
			     }
			  };
			 startPresent.start();
	    }
	    
	    
	    // For analytics
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	@Override
	protected void onStop() {
	    super.onStop();
	    Log.d("onStop", "");
	    
	    if (startPresent != null){
	    	startPresent.cancel();
	    	}
	    // Step music is paused with the activity, and the pending player start and switch are
	    // dropped so they cannot restart playback.
	    musicHdl.removeCallbacksAndMessages(null);
	    // After the pending music posts are removed, the two step players are paused; stopMusic is
	    // not used here, since it would also play the stop sound.
	    if (workTrack.isPlaying())
  		{
  			workTrack.pause();
  		}
  		if (workTrack2.isPlaying())
  		{
      		workTrack2.pause();
  		}
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		VKUIHelper.onResume(this);
		UnityAds.changeActivity(this);
		UnityAds.setListener(this);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		  super.onSaveInstanceState(outState);
    }
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		VKUIHelper.onDestroy(this);
		// The sounds are freed and the self-reposting loops stopped, so none holds the activity.
		for (MediaPlayer player : new MediaPlayer[] {startTrack, stopTrack, runTrack, workTrack, workTrack2, presentTrack}) player.release();
		fingerOutHdl.removeCallbacks(fingerOutRun);
		timerHdl.removeCallbacks(timerRun);
		addScrollHdl.removeCallbacks(addScrollRun);
		checkFootHdl.removeCallbacks(checkFootRun);
		scrollSpeedHdl.removeCallbacks(scrollSpeedRun);
		addFootHdl.removeCallbacks(addFootRun);
		if (scrollTimer != null){
			 scrollTimer.cancel();}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the menu key keeps it from reaching the default handling.
        return keyCode == KeyEvent.KEYCODE_MENU 
                ? true // don't propagate menu event
                : super.onKeyDown(keyCode, event);
    }
	
	
	
	@Override
	public void onBackPressed() {
	    // A hidden menu means a round or result screen is showing, so back returns to the menu;
	    // otherwise the default back handling runs.
	    if (findViewById(R.id.menu).getVisibility() == View.INVISIBLE) {
	    	repeat();
	    } else {
	        super.onBackPressed();
	    }
	}
	
	private void postVKWall() {

        // Without a session that can be woken, authorization starts, and onReceiveNewToken calls
        // this method again once a token arrives.
        if (!VKSdk.wakeUpSession()) {
            VKSdk.authorize(sMyScope);
        }
        else
        {
        	VKShareDialog sh  = new VKShareDialog();
        	
        	// The image is attached only when one exists, while the text and store link are always
        	// set on the dialog.
        	if (vk_bitmap != null) sh.setAttachmentImages(new VKUploadImage[]{new VKUploadImage(vk_bitmap, VKImageParameters.pngImage())});
        	sh.setText(vk_text)
            .setAttachmentLink(vk_title, vk_link)
            .setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                @Override
                public void onVkShareComplete(int postId) {
                }
                @Override
                public void onVkShareCancel() {
                }
            }).show(getSupportFragmentManager(), "VK_SHARE_DIALOG");
        		}
	
			}
	private Runnable vkRunnable = new Runnable() {
		 
		  @Override
		  public void run() {
		   
		    postVKWall();
		    }
		};
		private Handler vkHandler = new Handler();
		
		/**
		 * Returns to the menu: if no transition is running, it resets round counters, bonus, lives
		 * and scroll speed, stops music and every game loop, repaints the track locks and slides
		 * the menu in. The play area is cleared when the slide ends.
		 */
		private void repeat()
		{
			
			if (yesClick)
			{
				yesClick = false;
				
			unityAD = false;
				bonusRatio = 1;
		    	countFoots = 0;
		    	heartLife = 3;
		    	linesCount = 0;
		    	countGames = 0;
		    	scrollPeriod = 2000;
		    	musicHdl.removeCallbacksAndMessages(null);
		  	    if (workTrack.isPlaying())
		  		{
		  			workTrack.pause();
		  		}
		  		if (workTrack2.isPlaying())
		  		{
		      		workTrack2.pause();
		  		}
		  		
		  		startGame = true;
		  		
		  		setTracks();
		  		((ImageView) findViewById(R.id.choose_track1)).setImageResource(R.drawable.track_active);
		    	newTracker.send(new HitBuilders.EventBuilder()
		    	.setCategory("Click button")
		    	   	.setAction("Back")
		    	  		.build());


			    endGame = false;

			    mainScreen = true;
			    addScrollHdl.removeCallbacks(addScrollRun);
			    addFootHdl.removeCallbacks(addFootRun);
			    checkFootHdl.removeCallbacks(checkFootRun);
			    timerHdl.removeCallbacks(timerRun);
			    scrollSpeedHdl.removeCallbacks(scrollSpeedRun);
			    findViewById(R.id.scrolllayout).setPadding(0, 0, 0, 0);
			    if (scrollTimer != null){
					 scrollTimer.cancel();}
			    final LinearLayout scrolllayout = (LinearLayout)findViewById(R.id.scrolllayout);
			    findViewById(R.id.menu).setVisibility(View.VISIBLE);
			  
			    YoYo.with(Techniques.SlideInLeft).duration(500).withListener(new Animator.AnimatorListener() {
							@Override
						    public void onAnimationStart(Animator animation) {
						    	

						    }

						    @Override
						    public void onAnimationEnd(Animator animation) {
						    	
						    	yesClick = true;
					    		findViewById(R.id.inner).setVisibility(View.VISIBLE);
							    scrolllayout.removeAllViews();
							    texture = getResources().getIdentifier("t_01", "drawable", getPackageName());

					    		findViewById(R.id.bonuses).setVisibility(View.INVISIBLE);
				    			findViewById(R.id.popup).setVisibility(View.INVISIBLE);
				    			findViewById(R.id.hearts).setVisibility(View.INVISIBLE);
				    			
				    			((ImageView) findViewById(R.id.hearts)).setImageResource(R.drawable.heart3);
				    			findViewById(R.id.scrollView).setBackgroundResource(0);
				    			findViewById(R.id.new_track).setVisibility(View.INVISIBLE);
						    }

						    @Override
						    public void onAnimationCancel(Animator animation) {

						    }

						    @Override
						    public void onAnimationRepeat(Animator animation) {

						    }
				}).playOn(findViewById(R.id.menu));
			     
			    
			    
			}
			// Runs even when the reset above was skipped. With the parity check in myfinish, an
			// interstitial follows a finish when allCount becomes odd and follows the return to
			// the menu when it is even: finish 1 shows one at finish, finish 2 shows one on
			// return.
			if ((allCount%2) == 0)
			{

				Handler interHdl = new Handler();
				interHdl.postDelayed(new Runnable() {
				  @Override
				  public void run() {
							 if (interstitial != null && interstitial.isLoaded()) {
				                    interstitial.show();
				                }
				  }
				}, 500);

				
			}
			
		}

	/**
	 * Reads a string from the app's private preference file; a missing key or any exception yields
	 * "", which the rest of the class treats as unset or locked.
	 */
	private String getVar(String var){
        String stat = "";
        try {
              // Читаем настройки
              sPref = getSharedPreferences("var_"+getPackageName(), MODE_PRIVATE);
              stat = sPref.getString(var, "");
        }
        catch (Exception ex) {
        }
        return stat;
  }
    
  /**
   * commit writes synchronously, so a getVar right after sees the new value; failures are ignored.
   */
  private void setVar(String var, String val){
      try {
    sPref = getSharedPreferences("var_"+getPackageName(), MODE_PRIVATE);
    SharedPreferences.Editor ed = sPref.edit();
    ed.putString(var, val);
    ed.commit();
      }
      catch (Exception ex) {
    }
  }
  
	/**
	 * Hides the loading overlay every time it is called, but reveals and animates the menu buttons
	 * only the first time.
	 */
	public void hideLoad(){
		final View loading = findViewById(R.id.loading);
	      if (loading != null) {
	    	  loading.setVisibility(View.INVISIBLE);
	    	  if (startApp == 0)
				 {
	    	  findViewById(R.id.menu).setVisibility(View.VISIBLE);
	    	  findViewById(R.id.button1_start).setVisibility(View.VISIBLE);
		    
		    findViewById(R.id.button2_start).setVisibility(View.VISIBLE);
		    findViewById(R.id.button3_start).setVisibility(View.VISIBLE);
		    findViewById(R.id.social).setVisibility(View.VISIBLE);
		    
		    
		    startApp++;
		    
		    YoYo.with(Techniques.FlipInX).duration(500).playOn(findViewById(R.id.button1_start));
		    YoYo.with(Techniques.FlipInX).duration(500).playOn(findViewById(R.id.button2_start));
		    YoYo.with(Techniques.FlipInX).duration(500).playOn(findViewById(R.id.button3_start));
		    YoYo.with(Techniques.FlipInX).duration(500).playOn(findViewById(R.id.social));
	    
		    
				 }
			}
			}

	@Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        VKUIHelper.onActivityResult(requestCode, resultCode, data);

	    }
	
	/**
	 * Large and extra-large screen size classes count as tablets, since the size mask values are
	 * ordered.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public void shareButtons(String shareName)
	{
		
		String sharerText;
		
	  	// The share text is built from the last formatted readout for the current mode plus the
	  	// app name, tag and share link.
	  	if (level == "speed")
      	{
      		sharerText = getString(R.string.ispeed)+" "+mynewSpeed+getString(R.string.kilometersperhour)+" "+getString(R.string.inapp)+" " + getString(R.string.app_name) + " " + getString(R.string.hash) + " " + share_link;
      	
  		}
  		else
  		{
  			if (level == "distance")
  			{
  	  		// Above 100 the distance is shown with the meters unit; smaller values use the
  	  		// centimeter unit string.
  	  		if (meters > 100)
	  		{
  	  			sharerText = getString(R.string.idistance)+" "+mydistance+getString(R.string.meters)+" "+getString(R.string.inapp)+" " + getString(R.string.app_name) + " " + getString(R.string.hash) + " " + share_link;
	  		}
  	  		else
  	  		if (meters > 1000)
  	  			{
  	  			sharerText = getString(R.string.idistance)+" "+mydistance+getString(R.string.kilometers)+" "+getString(R.string.inapp)+" " + getString(R.string.app_name) + " " + getString(R.string.hash) + " " + share_link;
  	  		}
	  	  	else
	  	  	{
	  	  		sharerText = getString(R.string.idistance)+" "+mydistance+getString(R.string.cmeters)+" "+getString(R.string.inapp)+" " + getString(R.string.app_name) + " " + getString(R.string.hash) + " " + share_link;
	  	   
	  	  	}
  			}
  			else
  			{
  	  		// Over 60 seconds the mm:ss readout is labelled with minutes, otherwise with seconds.
  	  		if (accuracyTime > 60)
  			{
  	  			sharerText = getString(R.string.iaccuracy)+" "+myaccuracy+getString(R.string.minutes)+" "+getString(R.string.inapp)+" " + getString(R.string.app_name) + " " + getString(R.string.hash) + " " + share_link;
  		
  			}
  	  		else
  	  		{
  	  			sharerText = getString(R.string.iaccuracy)+" "+myaccuracy+getString(R.string.seconds)+" "+getString(R.string.inapp)+" " + getString(R.string.app_name) + " " + getString(R.string.hash) + " " + share_link;
  		
  	  		}
  			}
  		
  		}

	  	if (shareName == "sh")
  		{
	  		// The top menu's share swaps in the logo and a generic line; bitmap_share keeps the
	  		// logo until the next capture.
	  		bitmap_share =BitmapFactory.decodeResource(getResources(), R.drawable.logo);
	   	
	  		sharerText = getString(R.string.iplay)+" "+getString(R.string.inapp)+" " + getString(R.string.app_name) + " " + getString(R.string.hash) + " " + share_link;
	  		
  		}
	  	
  		if (shareName == "vk")
  		{
  			// VK gets the image as a bitmap directly, so no file is written for it.
  			vk_bitmap = bitmap_share;
  			vk_text = sharerText;
  			vk_title = getString(R.string.iplay);
  			postVKWall();
  		
  			newTracker.send(new HitBuilders.EventBuilder()
  			.setCategory("Click button")
  		   	.setAction("VK share")
  		  		.build());
  		}
  		else
  		{
		// The other targets need a file, so nothing happens for them when no capture exists yet.
		if (bitmap_share != null)
		{
	        File wallpaperDirectory = new File(
	                Environment.getExternalStoragePublicDirectory(
	                        Environment.DIRECTORY_PICTURES) + "/RunningTrack2/");
	        
	        // The folder under the public Pictures directory is created if needed; each file name
	        // uses the current milliseconds, so files within the same millisecond would share a
	        // name.
	        wallpaperDirectory.mkdirs(); 
	        
	        String mPath =  "run_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

	        imageFile = new File(wallpaperDirectory,mPath);
	        OutputStream fout = null;
		
	        try {
				fout = new FileOutputStream(imageFile);
				
				// JPEG at quality 80; the stream is flushed and closed before the file's URI is
				// handed to another app.
				bitmap_share.compress(Bitmap.CompressFormat.JPEG, 80, fout);
				fout.flush();
				fout.close();
				
				
				// The intent is sent only after the file is written, and a failed write only
				// prints the stack trace.
				if (shareName == "sh")
		  		{
					newTracker.send(new HitBuilders.EventBuilder()
			    	.setCategory("Click button")
			    	   	.setAction("Share menu")
			    	  		.build());
					createShareIntent(Uri.fromFile(imageFile), sharerText);
		  		}
				else
				if (shareName == "share")
				{
					newTracker.send(new HitBuilders.EventBuilder()
			    	.setCategory("Click button")
			    	   	.setAction("Share")
			    	  		.build());
					createShareIntent(Uri.fromFile(imageFile), sharerText);
				}
				else
				
				if (shareName == "in")
				{
			    	newTracker.send(new HitBuilders.EventBuilder()
			    	.setCategory("Click button")
			    	   	.setAction("INSTA share")
			    	  		.build());
			    	
					createInstagramIntent(Uri.fromFile(imageFile), sharerText);
				}
				
				else
					if (shareName == "save")
					{
						newTracker.send(new HitBuilders.EventBuilder()
				    	.setCategory("Click button")
				    	   	.setAction("Save to gallery")
				    	  		.build());
						createGalleryIntent(Uri.fromFile(imageFile));
					}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	}

	
	
	/**
	 * Clears the all-unlocked flags and the per-track and per-bonus keys, so everything reads as
	 * locked on the next check.
	 */
	public void resetTracks()
	{
		setVar("alltrack", "");
		setVar("allbonus", "");
	    for (int i = 1; i <= tracksCount; i++) {
	    	setVar("track"+i+"opened", "");
	  		  }
	  
	    for (int i = 0; i <= 3; i++) {
    		setVar("bonus"+i, "");
	  }
	}
	
	/**
	 * Sets the same keys to "true", so every track and bonus reads as unlocked.
	 */
	public void setAllTracks()
	{
		setVar("alltrack", "true");
		setVar("allbonus", "true");
	    for (int i = 1; i <= tracksCount; i++) {
	    	setVar("track"+i+"opened", "true");
	  		  }
	  
	    for (int i = 0; i <= 3; i++) {
    		setVar("bonus"+i, "true");
	  }
	}
	
	public void setTracks()
	{
		// Track 1 is always marked open; tracks 2 to 12 and each bonus get a lock or open image
		// from their stored keys.
		setVar("track1opened", "true");
		
		for (int i = 2; i <= tracksCount; i++) {
	    	
			int allTracks = getResources().getIdentifier("choose_track"+i, "id", getPackageName());
	    	if (getVar("track"+i+"opened").equals(""))
	  		{
		  		((ImageView) findViewById(allTracks)).setImageResource(R.drawable.track_lock);
	  		}
	  	  	
			else {
	  		((ImageView) findViewById(allTracks)).setImageResource(R.drawable.track_open);
			}
  	  }
		
		for (int i = 0; i < presents.size(); i++) {
	  		  
		int allBonus = getResources().getIdentifier("choose_bonus"+i, "id", getPackageName());
    	if (getVar("bonus"+i).equals(""))
  		{
	  		((ImageView) findViewById(allBonus)).setImageResource(R.drawable.track_lock);
  		}
  	  	
		else {
  		((ImageView) findViewById(allBonus)).setImageResource(R.drawable.track_open);
		}
		}
	}
	
	/**
	 * Any non-empty stored value counts as unlocked; the toast for a locked track appears only
	 * when asked for.
	 */
	public boolean checkTrack(int trackNum, boolean toast)
	{
		boolean fl = false;
		if (!getVar("track"+trackNum+"opened").equals(""))
    		{
    		fl = true;
    		}
    		else 
    		{
    			if (toast){
    			Toast toast_text = Toast.makeText(getApplicationContext(), getString(R.string.newtrack), Toast.LENGTH_SHORT);
    			toast_text.show();
    			}
    		}
		return fl;
	}
	
	public boolean checkBonus(int bonusNum, boolean toast)
	{
		boolean fl = false;
		if (!getVar("bonus"+bonusNum).equals(""))
    		{
    		fl = true;
    		}
    		else 
    		{
    			if (toast){
    			Toast toast_text = Toast.makeText(getApplicationContext(), getString(R.string.newtrack2), Toast.LENGTH_SHORT);
    			toast_text.show();
    			}
    		}
		return fl;
	}
	
	/**
	 * Shows the share copy of the readout, which in speed mode holds the best speed, fills the
	 * background, and copies the drawing cache before disabling it, since disabling frees the
	 * cache. The layout is then restored.
	 */
	public void shareBitmap()
	{
		findViewById(R.id.trackdigts).setVisibility(View.INVISIBLE);
		findViewById(R.id.trackdigts_share).setVisibility(View.VISIBLE);
		
		findViewById(R.id.share_layout_track).setBackgroundColor(getResources().getColor(R.color.share_color));
		
		findViewById(R.id.share_layout_track).setDrawingCacheEnabled(true);
        
		Bitmap tmpbitmap = Bitmap.createBitmap(findViewById(R.id.share_layout_track).getDrawingCache());
		
		findViewById(R.id.share_layout_track).setDrawingCacheEnabled(false);
		
		findViewById(R.id.share_layout_track).setBackgroundColor(Color.TRANSPARENT);
		
		findViewById(R.id.trackdigts_share).setVisibility(View.INVISIBLE);
		findViewById(R.id.trackdigts).setVisibility(View.VISIBLE);
		
				// Square crop of the captured track
				bitmap_share = Bitmap.createBitmap(tmpbitmap, 0, 0, tmpbitmap.getWidth(), tmpbitmap.getWidth());
	}
	
	public void popupBitmap()
	{
		// After one continue, the next game over skips the popup and finishes.
		if (countGames == 1)
		{
			myfinish();
		}
		else
		{
		shareBitmap();
		
		// The popup shows the top half of the square capture: a 600 px capture gives a 600 × 300
		// image.
		Bitmap bitmap_popup = Bitmap.createBitmap(bitmap_share, 0, 0, bitmap_share.getWidth(), bitmap_share.getWidth()/2);
		((ImageView) findViewById(R.id.popup_inner)).setImageBitmap(bitmap_popup);
		findViewById(R.id.popup).setVisibility(View.VISIBLE);
		
		
		// endGame blocks touches; the tile, footprint and timer loops and the auto-scroll stop,
		// but the readout loop keeps running until repeat or myfinish.
		endGame = true;
	    addScrollHdl.removeCallbacks(addScrollRun);
	    stopMusic();
	    addFootHdl.removeCallbacks(addFootRun);
	    checkFootHdl.removeCallbacks(checkFootRun);
	    timerHdl.removeCallbacks(timerRun);
	    if (scrollTimer != null){
			 scrollTimer.cancel();}
	    
	    countGames++;
		}
	}
	
	public void stopMusic()
	{
		// Removing every pending music post first keeps a queued musicRun or delayed start from
		// restarting the steps after the stop sound.
		musicHdl.removeCallbacksAndMessages(null);
		if (workTrack.isPlaying())
  		{
  			workTrack.pause();
  		}
  		if (workTrack2.isPlaying())
  		{
      		workTrack2.pause();
  		}
  		if (stopTrack.isPlaying())
  		{
  			stopTrack.pause();
  		}
  		
  		
stopTrack.seekTo(0);
stopTrack.start();
  		
  		// Setting startGame again makes the next round or resumed game play the start jingle.
  		startGame = true;
  		
	}
	
	public void myfinish()
	{
		// Only runs when no transition is active: it captures the result, stops music and every
		// loop, shows the capture on the share screen and slides the play area out, clearing its
		// rows when the slide ends.
		if (yesClick){
		
		shareBitmap();
	    addScrollHdl.removeCallbacks(addScrollRun);
	    
	    stopMusic();

	    addFootHdl.removeCallbacks(addFootRun);
	    checkFootHdl.removeCallbacks(checkFootRun);
	    timerHdl.removeCallbacks(timerRun);
	    if (scrollTimer != null){
			 scrollTimer.cancel();}
	   
		((ImageView) findViewById(R.id.share_back)).setImageBitmap(bitmap_share);
		scrollSpeedHdl.removeCallbacks(scrollSpeedRun);
		findViewById(R.id.popup).setVisibility(View.INVISIBLE);
		
		yesClick = false;
		
		final LinearLayout scrolllayout = (LinearLayout)findViewById(R.id.scrolllayout);
		
		YoYo.with(Techniques.SlideOutLeft).duration(500).withListener(new Animator.AnimatorListener() {
				@Override
			    public void onAnimationStart(Animator animation) {
			    	

			    }

			    @Override
			    public void onAnimationEnd(Animator animation) {
			    	
			    	yesClick = true;
			    	findViewById(R.id.inner).setVisibility(View.INVISIBLE);
			    	scrolllayout.removeAllViews();
			    }

			    @Override
			    public void onAnimationCancel(Animator animation) {

			    }

			    @Override
			    public void onAnimationRepeat(Animator animation) {

			    }
		}).playOn(findViewById(R.id.inner));
			
		// Counting finishes here pairs with the even check in repeat so interstitials alternate
		// between finishing and returning.
		allCount++;
		if ((allCount%2) != 0)
		{

			Handler interHdl = new Handler();
			interHdl.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  if (interstitial != null && interstitial.isLoaded()) {
		                    interstitial.show();
		                }
			  }
			}, 500);

			
		}
		if (!startGame)
		{
			stopMusic();
		}
		
			}
		}
	
	/**
	 * Asks for confirmation before a video. Only when an ad is ready is it shown; in accuracy mode
	 * the footprint, miss, timer and scroll loops stop first so the lane does not move behind the
	 * video, and onHide restarts them.
	 */
	public void showAd()
	{
		String message;
		
		message = getString(R.string.video);
		    	
	 AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
	    builder2.setMessage(message);
	    builder2.setCancelable(true);
	            builder2.setPositiveButton(
	            		getString(R.string.ok),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {

	                    	if (UnityAds.canShow() && UnityAds.canShowAds())
	                		{
	                			UnityAds.show();
	                			if (level == "accuracy")
	                			{
	                				addFootHdl.removeCallbacks(addFootRun);
	                			    checkFootHdl.removeCallbacks(checkFootRun);
	                			    timerHdl.removeCallbacks(timerRun);
	                			    if (scrollTimer != null)
	                			    {
	                					 scrollTimer.cancel();
	                				}
	                			}
	                			unityAD = true;
	                		}
	                		else
	                		{
	                    			
	              				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.notdownload), Toast.LENGTH_SHORT);
	            	          	toast.show();
	                		} 
	                    }
	                });

	    		builder2.setNegativeButton(
	    				getString(R.string.cancel),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                    	
	                    	dialog.cancel();
	                    }
	                });
	    		
	    	
	    AlertDialog alert12 = builder2.create();
	    alert12.show();
		
	}
	
	public void scrollToBottom(ScrollView myscrollView, long scrollDur, int y0, int y1) {

      // Animates the view's scrollY property from y0 to y1 at a linear pace, so each step passes
      // through onScrollChanged, which allows forward movement.
      ObjectAnimator yTranslate =
         ObjectAnimator.ofInt(myscrollView, "scrollY", y0, y1);

      // change the scrollDur to control how fast the scroll happens
      yTranslate.setDuration(scrollDur);

      // LinearInterpolator() = linear progression
      yTranslate.setInterpolator(new LinearInterpolator());

      yTranslate.addListener(new android.animation.Animator.AnimatorListener() {

         @Override
         public void onAnimationStart(android.animation.Animator arg0) {

         }

         @Override
         public void onAnimationRepeat(android.animation.Animator arg0) {
         }

         @Override
         public void onAnimationEnd(android.animation.Animator arg0) {
         }

         @Override
         public void onAnimationCancel(android.animation.Animator arg0) {

         }

      });
      yTranslate.start();
   }
	
	public String convertDate(long milliseconds){
		
		Calendar cl = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The remaining milliseconds are treated as a UTC time of day to extract minutes and
		// seconds. For example, 300000 ms shows as 05:00 in any local time zone.
		cl.setTimeInMillis(milliseconds);

		String minute = String.valueOf(cl.get(Calendar.MINUTE));
		String seconds = String.valueOf(cl.get(Calendar.SECOND));
		
		// Single-digit minutes and seconds get a leading zero: 65000 ms gives 01:05. Only minutes
		// and seconds are shown, so an hour or more wraps around.
		if (cl.get(Calendar.MINUTE) < 10)
	      {
			minute = "0" + cl.get(Calendar.MINUTE);
			
		
		}
		
		if (cl.get(Calendar.SECOND) < 10)
	      {
			seconds = "0" + cl.get(Calendar.SECOND);

		
		}
		
	    String date = minute
	            + ":"
	            + seconds;
	    
	    return date;
	}
	
	/**
	 * Opens the reward overlay, plays its sound and unlocks one item, then starts the cooldown
	 * unless one is already stored.
	 */
	public void getPresent()
	   { 
		newTracker.send(new HitBuilders.EventBuilder()
		.setCategory("Click button")
	   	.setAction("Get Present")
	  		.build());
		
		findViewById(R.id.new_track).setVisibility(View.VISIBLE);
		   // If everything is already unlocked the present section disappears; otherwise it
		   // switches to the waiting state with the countdown visible.
		   if (!getVar("alltrack").equals("") && !getVar("allbonus").equals(""))
		    {
			    	findViewById(R.id.present_layout).setVisibility(View.GONE);
		    }
		   else
		   {
			   	findViewById(R.id.popup_present_wait).setVisibility(View.VISIBLE);
		    	findViewById(R.id.popup_present).setVisibility(View.INVISIBLE);
		    	findViewById(R.id.timer).setVisibility(View.VISIBLE);
		   }
		   
		   if (presentTrack.isPlaying())
	  		{ 
				  presentTrack.pause();
	  		}
	  	  		
				presentTrack.seekTo(0);
				presentTrack.start();
		   
		    // Once all bonuses are unlocked, pres is forced true so every later present goes to
		    // the track branch.
		    if (!getVar("allbonus").equals(""))
		    {
		    	pres = true;
		    }
		   
		   // Alternate between unlocking a bonus and unlocking a track
		   if (!pres)
		   {
			   pres = true;
				   // Unlocks the lowest locked bonus; unlocking bonus 2 also sets the allbonus
				   // flag.
				   for (int i = 0; i < presents.size(); i++) {
					  if (getVar("bonus"+i).equals(""))
					  {
						  Log.d("present1", String.valueOf(i));
						  if (i == 2) setVar("allbonus", "true");
						  setVar("bonus"+i, "true");
						  ((ImageView) findViewById(R.id.new_track_inner)).setImageResource(presents.get(i));
						  break;
				  	  }
				  }
		   }
		   else
		   {
			   pres = false;
			   // Unlocks the lowest locked track from 2 upward and shows its image by track
			   // number; unlocking track 12 also sets the alltrack flag.
			   for (int i = 2; i <= tracksCount; i++) {
					  if (getVar("track"+i+"opened").equals(""))
					  {
						  Log.d("present2", String.valueOf(i));
						  if (i == tracksCount) setVar("alltrack", "true");
						  setVar("track"+i+"opened", "true");
						  
							  ((ImageView) findViewById(R.id.new_track_inner)).setImageResource(presentsTrack.get(i));
						  
						  break;
				  	  }
				  }
		   }
	    	
	    	// A new cooldown starts only when none is stored, and each tick stores the remainder
	    	// the same way as in onStart.
	    	if (getVar("timer").equals(""))
	    	{
	    	startPresent = new CountDownTimer(timeFirst, 1000) {

			     public void onTick(long millisUntilFinished) {
			    	 ((TextView) findViewById(R.id.timer)).setText(convertDate(millisUntilFinished));
			    	 setVar("timer", String.valueOf(millisUntilFinished));
			     }

			     public void onFinish() {
			    	 setVar("timer", "");
			    	 findViewById(R.id.popup_present_wait).setVisibility(View.INVISIBLE);
			    	 findViewById(R.id.popup_present).setVisibility(View.VISIBLE);
			    	 findViewById(R.id.timer).setVisibility(View.INVISIBLE);
			     }
			  };
			 startPresent.start();
			 
			}
	   }
	
	
	
	
	
	private Handler fingerOutHdl = new Handler();
	/**
	 * Zeroes speed every 500 ms while it stays posted; scrollSpeedRun posts it while the finger is
	 * up and removes it, with every queued copy, when a finger is down.
	 */
	private Runnable fingerOutRun = new Runnable()
    {
        public void run() 
        {
        	speed = 0;
        	fingerOutHdl.postDelayed(fingerOutRun, 500);
        }
    };
    
    private Handler timerHdl = new Handler();
	/**
	 * Adds one second every 1000 ms; scrollSpeedRun turns it into the accuracy readout.
	 */
	private Runnable timerRun = new Runnable()
    {
        public void run() 
        {
        	accuracyTime++;
        	timerHdl.postDelayed(timerRun, 1000);
        	Log.d("handle", "timer");
        }
    };
    
    private Handler musicHdl = new Handler();
	/**
	 * Alternates the two step players every musicDelay ms so a new step sound starts while the
	 * previous one plays; the first run after the start sequence starts the second player, since
	 * musicTrack was set true.
	 */
	private Runnable musicRun = new Runnable()
    {
        public void run() 
        {
		    	 // Alternate between the two step players
		    	 if (musicTrack)
		    	 {
		    		
		    		 musicTrack = false;
		    		 
		    			workTrack2.seekTo(0);
				    	 workTrack2.start();

		    		 }
		    	 else
		    	 {
		    		
		    		 musicTrack = true;
		    		 
		    			workTrack.seekTo(0);
				    	 workTrack.start();
		    			 
		    	 }
			    	  

		    musicHdl.postDelayed(musicRun, musicDelay);
		    	Log.d("handle", "music");
        }
    };
    
    private Handler addScrollHdl = new Handler();
	/**
	 * Every 100 ms appends a full-width tile of the current texture, so the scroll content keeps
	 * growing ahead of the forward-only scroll; repeat and myfinish remove the tiles.
	 */
	private Runnable addScrollRun = new Runnable()
    {
        public void run() 
        {
        	
        	LinearLayout scrolllayout = (LinearLayout)findViewById(R.id.scrolllayout);
			
	    	ImageView imgv = new ImageView(MainActivity.this);
	        imgv.setImageResource(texture);
	        imgv.setScaleType(ImageView.ScaleType.FIT_XY);
	        
	    scrolllayout.addView(imgv);
	    addScrollHdl.postDelayed(addScrollRun, 100);
	    Log.d("handle", "addscroll");
        }
    };
    
    private Handler checkFootHdl = new Handler();
   	/**
   	 * Every 100 ms, once the lane has scrolled past one view height, estimates how many rows have
   	 * left the screen: height 952, scrollY 1500 and rows of 272 give 548 / 272 + 1 = 3.
   	 */
   	private Runnable checkFootRun = new Runnable()
       {
           public void run() 
           {
        	   int fullScroll = scroll.getScrollY();
        	   if (fullScroll > scroll.getHeight())
               {
            	   int overshoot;
            	   // While the overshoot is no more than one row, the count is only raised from
            	   // zero to one, so at least one row is counted once the threshold is passed.
            	   if (linesHide == 0)
            	   {
            		   linesHide++;
            	   }
            	   overshoot = fullScroll-(scroll.getHeight());
            	   if (overshoot > blockHeight)
            	   {
                   linesHide = overshoot/blockHeight+1;
            	   }
                   Log.d("linesHide", String.valueOf(linesHide));
               }
               	checkFootHdl.postDelayed(checkFootRun, 100);
               	Log.d("handle", "checkfoot");
           }
       };
    
    
	
	private Handler scrollSpeedHdl = new Handler();
	/**
	 * Runs every 500 ms for the whole round: clamps speed at zero, keeps the best speed, starts or
	 * stops the speed reset and redraws the readout and unit image for the current mode.
	 */
	private Runnable scrollSpeedRun = new Runnable()
    {
        public void run() 
        {
        	if(speed < 0)
        	{
        		speed = 0;
        	}
        	
        	if(newSpeed < speed)
        	{
        		newSpeed = speed;
        	}
        	
        	if(fingerOut)
        	{
        		fingerOutHdl.postDelayed(fingerOutRun, 100);
        	}
        	else
        	{
        		fingerOutHdl.removeCallbacks(fingerOutRun);
        	}
        	
        	if (level == "distance")
        	{
        	
        	// Above 100 the distance is divided by 100 and shown with two decimals, so 250 shows
        	// as 2.50; at 100 or below the raw float is shown, such as 3.0.
        	if (meters > 100)
        	{
        		((ImageView) findViewById(R.id.runtrack)).setImageResource(R.drawable.duration_m);
        		mydistance = String.format("%.2f", (meters/100));
        		((TextView) findViewById(R.id.trackdigts)).setText(mydistance);
        		((TextView) findViewById(R.id.trackdigts_share)).setText(mydistance);
        	}
        	else if (meters > 1000)
        	{
        		((ImageView) findViewById(R.id.runtrack)).setImageResource(R.drawable.duration_km);
        		mydistance = String.format("%.2f", (meters/1000));
        		((TextView) findViewById(R.id.trackdigts)).setText(mydistance);
        		((TextView) findViewById(R.id.trackdigts_share)).setText(mydistance);
        	}
        	else 
        	{
        		((ImageView) findViewById(R.id.runtrack)).setImageResource(R.drawable.duration_cm);
        		mydistance = String.valueOf(meters);
        		((TextView) findViewById(R.id.trackdigts)).setText(mydistance);
        		((TextView) findViewById(R.id.trackdigts_share)).setText(mydistance);
        	}
        	
        	}
        	else
        	if (level == "speed")
        	{
        		((ImageView) findViewById(R.id.runtrack)).setImageResource(R.drawable.speed_01);
        		
            	        	
        		myspeed = String.format("%.2f", speed);
        		// Commas are replaced with dots because the locale's decimal separator may be a
        		// comma.
        		myspeed = myspeed.replace(',','.');
        		
        		mynewSpeed = String.format("%.2f", newSpeed);
        		mynewSpeed = mynewSpeed.replace(',','.');
        		
        		((TextView) findViewById(R.id.trackdigts)).setText(myspeed);
        		((TextView) findViewById(R.id.trackdigts_share)).setText(mynewSpeed);
        	}
        	else if (accuracyTime > 60)
        	{
        		((ImageView) findViewById(R.id.runtrack)).setImageResource(R.drawable.accuracy_min);
        		// Over a minute the seconds become mm:ss: 125 seconds gives 02:05.
        		myaccuracy = String.format("%02d:%02d", (accuracyTime%3600)/60, accuracyTime%60);
        		
        		((TextView) findViewById(R.id.trackdigts)).setText(myaccuracy);
        		((TextView) findViewById(R.id.trackdigts_share)).setText(myaccuracy);
        	}
        	else
    		{
        		((ImageView) findViewById(R.id.runtrack)).setImageResource(R.drawable.accuracy_sec);
        		myaccuracy = String.valueOf(accuracyTime);
        		((TextView) findViewById(R.id.trackdigts)).setText(myaccuracy);
        		((TextView) findViewById(R.id.trackdigts_share)).setText(myaccuracy);
    		}
        	
        	scrollSpeedHdl.postDelayed(scrollSpeedRun, 500);

        }
    };
    
    private Handler addFootHdl = new Handler();
	/**
	 * Every 200 ms adds a row with one footprint and one blank slot tagged "false": even rows put
	 * a left footprint on the right, odd rows a right footprint on the left.
	 */
	private Runnable addFootRun = new Runnable()
    {
        public void run() 
        {
        	countFoots++;
        	LinearLayout scrolllayout = (LinearLayout)findViewById(R.id.scrolllayout);
			
        	final ImageView imgv = new ImageView(MainActivity.this);
        	final ImageView imgv2 = new ImageView(MainActivity.this);
        	LinearLayout.LayoutParams lim = new LinearLayout.LayoutParams(blockHeight, blockHeight);
        	LinearLayout.LayoutParams lim2 = new LinearLayout.LayoutParams(blockHeight, blockHeight);
        	LinearLayout horiz = new LinearLayout(MainActivity.this);
        	horiz.setOrientation(LinearLayout.HORIZONTAL);
        	
        	if (countFoots%2 == 0)
        	{
                imgv.setImageResource(R.drawable.left);
                imgv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                
                imgv.setTag("left");
                imgv2.setTag("false");
                horiz.addView(imgv2, lim2);
                horiz.addView(imgv, lim);
        	}
        	else
        	{
        		imgv.setImageResource(R.drawable.right);
                imgv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                
                imgv.setTag("right");
                horiz.addView(imgv, lim);
                imgv2.setTag("false");
                horiz.addView(imgv2, lim2);
        	}
        	Log.d("linesHeight", String.valueOf(blockHeight));
            scrolllayout.addView(horiz);
            
		    imgv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if((imgv.getTag() == "left")||(imgv.getTag() == "right"))
					{
						if (imgv.getTag() == "left")
						{
							imgv.setImageResource(R.drawable.left_active);
						}
						else
						{
							imgv.setImageResource(R.drawable.right_active);
						}
						// Each tap on a footprint lights it and counts toward linesCount; every
						// fifth tap shortens the scroll period by 100 ms and restarts the timer so
						// the lane speeds up.
						linesCount++;
						// Speed up every fifth step
						if (((linesCount)%5 == 0) && (scrollPeriod > 1000))
						{
							scrollPeriod = scrollPeriod-100;
							RestartTimer(scrollPeriod);
						}
				    	
				    	Log.d("linesCount", String.valueOf(linesCount));
					}
				}
			});
		    
		    imgv2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Tapping a blank slot costs a life; at zero the round ends, and otherwise
					// linesHide is reset to one below linesCount so the miss check starts over
					// from this point.
					if(imgv2.getTag() == "false")
					{
						heartLife--;
				    	
						if (heartLife <= 0)
				    	{
				    		
				    		((ImageView) findViewById(R.id.hearts)).setImageResource(0);
				    		popupBitmap();
				    		linesHide = 0;
				    		linesCount = 0;
						}
				    	else
				    	{
				    		linesHide = linesCount-1;
				    		int hearts = getResources().getIdentifier("heart"+heartLife, "drawable", getPackageName());
						    ((ImageView) findViewById(R.id.hearts)).setImageResource(hearts);
				    	}
				    	
					}
				}
			});
		    
		    // A step scrolled out of view without being tapped costs a life
		    if (linesHide > linesCount)
			{
				heartLife--;
		    	
				if (heartLife <= 0)
		    	{
		    		
		    		((ImageView) findViewById(R.id.hearts)).setImageResource(0);
		    		popupBitmap();
		    		linesHide = 0;
		    		linesCount = 0;
				}
		    	else
		    	{
		    		linesHide = linesCount-1;
		    		int hearts = getResources().getIdentifier("heart"+heartLife, "drawable", getPackageName());
				    ((ImageView) findViewById(R.id.hearts)).setImageResource(hearts);
				    addFootHdl.postDelayed(addFootRun, 200);
		    	}
			}
		    else
		    {
		    addFootHdl.postDelayed(addFootRun, 200);
		    }
	    Log.d("handle", "addfoot");
        }
    };
    
    /**
     * A CountDownTimer's interval is fixed when it is built, so a new speed needs the old timer
     * cancelled and a new one made.
     */
    private void RestartTimer(int period)
    {
    	if (scrollTimer != null){
			 scrollTimer.cancel();}
    	scrollTimer(period);
    	Log.d("timer", "cancel");
    }

	@Override
	public void onHide() {
		// Called when a video closes. If it was watched through, the popup closes and the round
		// resumes where it stopped; scrollPeriod is kept, so the lane continues at the speed
		// already reached.
		if (skipVideo == false)
		{
			findViewById(R.id.popup).setVisibility(View.INVISIBLE);
		endGame = false;
		
    	if (level == "accuracy")
    	{
    		
    		// Accuracy mode restarts with a cleared lane and three lives, restarts the loops that
    		// showAd stopped and replays the start sequence, since stopMusic set startGame back to
    		// true.
    		countFoots = 0;
	    	heartLife = 3;
	    	((ImageView) findViewById(R.id.hearts)).setImageResource(R.drawable.heart3);
	    	((LinearLayout)findViewById(R.id.scrolllayout)).removeAllViews();
	    	scrollSpeedHdl.postDelayed(scrollSpeedRun, 100);
    		addFootHdl.postDelayed(addFootRun, 100);
    		timerHdl.postDelayed(timerRun, 100);
    		checkFootHdl.postDelayed(checkFootRun, 100);
    		scrollTimer(scrollPeriod);
    		
if (startGame)
		{
			
		if (startTrack.isPlaying())
	{ 
  			startTrack.pause();
		}
  	  		
		startTrack.seekTo(0);
  	  startTrack.start();
  	  musicHdl.postDelayed(new Runnable() {
  		   @Override
  		   public void run() {
  			   if (workTrack.isPlaying())
		      		  		{
		      		  			workTrack.pause();
		      		      		  		
		      		  		}
		    		      	  		
		    		        	  workTrack.seekTo(0);
		    		        	  workTrack.start();
		    		        	musicHdl.postDelayed(musicRun, 5250);
		    		        	musicTrack = true;
  		   }
  		}, 1000);
  	  startGame = false;
   }
    	}
    	else
    {
    	// In distance and speed modes only tile feeding restarts; the readout loop kept running
    	// through the popup.
    	addScrollHdl.postDelayed(addScrollRun, 100);
    }
			
		}
	}

	@Override
	public void onShow() {
		
	}

	@Override
	public void onVideoStarted() {

	}

	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		// The value stored here is read by onHide to decide whether the round resumes.
		if(skipped) {
			// A skipped video does not let the game continue.
			Log.d("skipped", "Video was skipped!");
			skipVideo = true;
		} else {
			skipVideo = false;
			Log.d("skipped", "Video not skipped!");
		}

	}

	@Override
	public void onFetchCompleted() {

	}

	@Override
	public void onFetchFailed() {

	}

}
