/*
 * Runs the Cocos2d-x game activity: it loads the native game library, lays a banner ad over the GL
 * surface, and passes lifecycle and activity-result events to the ad view and EziSocialManager.
 * Native code calls the static methods from its own thread. Each one posts its work to mHandler
 * and, where a result is expected, returns it through a native callback scheduled with
 * runOnGLThread. The activity instance is shared through theActivity, which is set in onCreate, so
 * these entry points depend on onCreate having run first.
 */
package com.selmeto.bird;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ezibyte.social.EziSocialManager;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.teslagame.jetpack.R;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Bird extends Cocos2dxActivity{
	/**
	 * The Google Play configuration supplies the banner's ad unit id and the store name that
	 * getIAPPlatform returns.
	 */
	private static ParamConfig mConfig = ParamConfig.createForGooglePlay();
	
	static {
		// Runs when the class loads, so the native implementations of the FB* callbacks are bound
		// before any of them can be called.
		System.loadLibrary("game");
	}

	/**
	 * Static entry points reach the activity and its adView through this field, because native
	 * callers have no instance of their own.
	 */
	public static Bird theActivity = null;
    static public String TAG = "birdgame";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		theActivity = this;
		
		// Any exception from ad or social setup is logged and the activity keeps running without
		// rethrowing.
		try{
			// Create the adView
			adView = new AdView(this);
			adView.setAdUnitId(mConfig.ADMOB_UNITID);
			// A smart banner takes the full screen width and a height chosen by the ad library.
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setVisibility(View.VISIBLE);
			
			ViewGroup.LayoutParams adview_layout_params = 
			    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
			    		ViewGroup.LayoutParams.WRAP_CONTENT);
			adView.setLayoutParams(adview_layout_params);
			
			// addContentView places the banner on top of the GL view the superclass has already
			// set, instead of replacing it.
			addContentView(adView,adview_layout_params);
			
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);


            EziSocialManager.initWithActivity(this,getApplicationContext().getString(R.string.app_id), true, savedInstanceState);


		}catch(Exception e){
		Log.e(TAG,e.getMessage());
		}
	  
	}
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        try{
            // Exceptions here are logged only when they carry a message, so a message-less
            // exception is dropped silently.
            adView.resume();
        	EziSocialManager.applicationResumed();
        }catch(Exception e){
        	if(e!=null && e.getMessage()!=null){
        		Log.e(TAG,e.getMessage());
        	}
        }
    }
    @Override
    public void onPause(){
    	super.onPause();
    	try  {
             // Pauses the banner while the activity is in the background; resume() in onResume
             // restarts it.
             adView.pause();
        EziSocialManager.applicationPaused();
    	}catch(Exception e){
    		if(e!=null){
    			e.printStackTrace();
    		}
    	}
    }
    
    protected void onActivityResult(int requestCode, int resultCode,
			 Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The activity result is passed on to EziSocialManager after the superclass has handled
    	// it.
    	EziSocialManager.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	 // Destroy the AdView.
    	adView.destroy();

         EziSocialManager.applicationDestroyed();
    }

	public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// should create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

    	return glSurfaceView;
	}
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	private AdView adView;
	
	public static String androidId() {
	    // getContext() is the static context provided by Cocos2dxActivity, so this works without
	    // an instance.
	    return Settings.Secure.getString(getContext().getContentResolver(),
	            Settings.Secure.ANDROID_ID); 
	}
	
	public static String getAppPackageName(){
		return getContext().getPackageName();
	}
	
	public static String getIAPPlatform(){
		// Returns "GooglePlay" under the configuration chosen above.
		return mConfig.PREFER_IAP;
	}
	
	public static void flurryEvent(String eventId,HashMap<String,String> mInfo){
		// Flurry failures are printed and swallowed, so they never reach the native caller.
		try{
			FlurryAgent.logEvent(eventId, mInfo);
		}catch(Exception e){
			if(e!=null){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A Handler built with no Looper argument binds to the looper of the thread that initializes
	 * this class, and every posted Runnable below runs on that thread.
	 */
	static Handler mHandler = new Handler();
	
	/**
	 * Sends the score as the "score" parameter in a POST to /me/scores with the active session.
	 * The callback then reports the outcome to native code on the GL thread.
	 */
	public static void PostHighScore(final String score){
		try{
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	try{

                        Log.e(TAG,"Post high score:"+score);
                        final Session session = Session.getActiveSession();
                        final Bundle params = new Bundle();
                        params.putString("score", score);
                        new Request(session,"/me/scores",params,HttpMethod.POST,new Request.Callback(){
                                public void onCompleted(final Response response){
                                         Log.d(TAG,response.toString());
                                         theActivity.runOnGLThread(new Runnable() {
                                                 public void run(){
                                                	 try{
            		                                      Log.e(TAG,"Post high score:"+score+" finished.");
                                                          // The result is true only when the HTTP status is
                                                          // 200 and getError() is null. If reading the
                                                          // connection throws, the catch block reports false
                                                          // instead.
                                                          FBPostScoreFinished(response.getConnection().getResponseCode()==HttpURLConnection.HTTP_OK&&response.getError()==null);
                                                 	}catch(Exception e){
                                                 		FBPostScoreFinished(false);
                                                 		
                                                 		if(e!=null){
                                                 			e.printStackTrace();
                                                 		}
                                                 	}
                                                 }
                                         });
                                }
                        }).executeAsync();
                	}catch(Exception e){
                		if(e!=null){
                			e.printStackTrace();
                		}
                	}
                }
            });
		}catch(Exception e){
			if(e!=null){
				e.printStackTrace();
			}
		}
    }
	/**
	 * Reads /me/scores with a GET on the active session and reports the result to native code on
	 * the GL thread.
	 */
	public static void FetchHighScore(){
		try{
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	try{
                		final Session session = Session.getActiveSession();
	                    final Bundle params = new Bundle();
	                    new Request(session,"/me/scores",params,HttpMethod.GET,new Request.Callback(){
	                            public void onCompleted(final Response response){
	                                     Log.d(TAG,response.toString());
	                                     theActivity.runOnGLThread(new Runnable() {
	                                             public void run(){
	                                            	 try{
	        		                                     // A property "42" gives FBGetScoreFinished(true,
	        		                                     // 42). An error or an absent graph object reports
	        		                                     // (true, 0). A missing property or a value that is
	        		                                     // not a number throws and reports (false, 0).
	        		                                     if(response.getError()==null && response.getGraphObject()!=null){
	        		                                           FBGetScoreFinished(true,Integer.parseInt(response.getGraphObject().getProperty("score").toString()));
	                                                     }else{
	                                                            FBGetScoreFinished(true,0);
	                                                     }
	                                            	 }catch(Exception e){
	                                            		 FBGetScoreFinished(false,0);
	                                            		 
	                                            		 if(e!=null){
	                                            		  e.printStackTrace();
	                                            		 }
	                                            	 }
	                                             }
	                                     });
	                            }
	                    }).executeAsync();
                	}catch(Exception e){
                		if(e!=null){
                			e.printStackTrace();
                		}
                	}
                }
            });
		}catch(Exception e){
			if(e!=null){
				e.printStackTrace();
			}
		}
	}
	 /**
	  * These are implemented in the native library and are called only from Runnables passed to
	  * runOnGLThread.
	  */
	 static native void FBPostScoreFinished(boolean success );
	 static native void FBGetScoreFinished(boolean success,int score);
	 static native void FBGetUserMessageOnPostFinished(boolean success,String message);
	 /**
	  * Shows a dialog with an editable field prefilled with message. Ok returns the edited text
	  * with true, and Cancel returns false with an empty string, both on the GL thread.
	  */
	 public static void GetUserMessageOnPost(final String message){
		 mHandler.post(new Runnable(){

			@Override
			public void run() {
				final EditText input = new EditText(theActivity);
				input.setText(message);
				new AlertDialog.Builder(theActivity)
			    .setTitle("Share score on Facebook")
			    .setView(input)
			    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			            // The Editable is captured here, and its text is read only when the
			            // GL-thread Runnable calls toString().
			            final Editable value = input.getText(); 
			            theActivity.runOnGLThread(new Runnable() {
                            public void run(){
                            	FBGetUserMessageOnPostFinished(true,value.toString());
                            }
                    });
			            
			        }
			    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	theActivity.runOnGLThread(new Runnable() {
                            public void run(){
                            	FBGetUserMessageOnPostFinished(false,"");
                            }
			        	});
			        }
			    }).show();
				
			}
			
		});
	 }
	 
	 //adview activities
	 public static void ShowAdView(){
		 // The visibility change goes through mHandler instead of running on the caller's thread.
		 mHandler.post(new Runnable(){

			@Override
			public void run() {
				theActivity.adView.setVisibility(View.VISIBLE);
			}
			 
		 });
	 }
	 public static void HideAdView(){
		 mHandler.post(new Runnable(){

			@Override
			public void run() {
				// INVISIBLE hides the banner but keeps its layout space, so the view's area does
				// not change.
				theActivity.adView.setVisibility(View.INVISIBLE);
			}
			 
		 });
	 }
	
}
