/*
 * Wraps Play Games sign-in for the runtime. The constructor initializes the SDK, builds an
 * email-requesting Google sign-in client when asked, and quietly checks whether the player is
 * already authenticated. signInAuto checks first and falls back to the interactive signIn, whose
 * outcome reaches the static callbacks. Those callbacks store "Login_Status" in the default shared
 * preferences and forward to the one registered listener. All state except the error status and
 * the auto-end flag is static, so the last constructed instance's activity and listener serve
 * every caller, and an instance must exist before any static callback runs.
 */
package com.evnedor.special;

import Objects.CExtension;

import Runtime.MMFRuntime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.PlayersClient;

public class CTSignInClient {

    private static int       result;

    /**
     * Holds the last failure from signIn: code 0 and an empty message until then. Only an
     * ApiException failure replaces it, and nothing here clears it.
     */
    public ErrorStatus errMsg = new ErrorStatus();
    
    private static final String TAG = "MMFRuntime";
    /**
     * Static, so each new instance overwrites the activity that getInstance and the static
     * callbacks use.
     */
    private static Activity activity;
    private static CTSignInClient mCTSignInClient;

    private static boolean isWithEmail;
    /**
     * Written asynchronously by checkSignIn, signIn and signInAuto, so isSignedIn returns the
     * previous value until their tasks complete.
     */
    private static boolean isAuthenticated;
    private static int LastLoginStatus;

    private static String playerEmail;

    private static PlayersClient playersClient;
    private static GoogleSignInClient signInClient;
    
    /**
     * Set only when SuspendAutoEnd actually cleared the flag, so RestoreAutoEnd puts the flag back
     * only if this object removed it.
     */
    private boolean appEndOn = false;
    private static OnSignInListener mSignInListener;
    
    /**
     * Resolved by name when the object is built; errorMessage uses it as fallback text when the
     * exception carries no message.
     */
    int signin_other_error = MMFRuntime.inst.getStringResourceByName("signin_other_error");

    public CTSignInClient(Activity activity, boolean isWithEmail)
    {
        this.activity = activity;
        this.mCTSignInClient = this;
        this.isWithEmail = isWithEmail;
        
        // Initialize the Play Games SDK.
        PlayGamesSdk.initialize(activity);
        
        // Auth with email ...
        if (isWithEmail)
        {
            // The default games options plus requestEmail, so that onSignInComplete can later read
            // the account's email.
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestEmail()
            .build();
            
            signInClient = GoogleSignIn.getClient(this.activity, signInOptions);
        }
        
        // Check the current authentication status without reporting errors
        checkSignIn(false);
    }

    /**
     * Returns null until the constructor has run once.
     */
    public static CTSignInClient getInstance()
    {
        return mCTSignInClient;
    }
    
    // 0x400 is the application's auto-end option flag
    private void RestoreAutoEnd() {
        // Example: if hdr2Options had 0x400 when signIn started, Suspend cleared it and set
        // appEndOn. This call sets the bit again and resets appEndOn, so a second call does
        // nothing.
        if (appEndOn)
        {
            appEndOn = false;
            MMFRuntime.inst.app.hdr2Options |= 0x400;
        }
    }    
    
    private void SuspendAutoEnd() {
        // Skipped when no app is loaded yet, and also when the bit is already clear, so
        // RestoreAutoEnd never adds a flag the app did not have.
        if (!appEndOn && MMFRuntime.inst.app != null)
        {
            if ( (MMFRuntime.inst.app.hdr2Options & 0x400) != 0 )
            {
                appEndOn = true;
                MMFRuntime.inst.app.hdr2Options &= ~0x400;
            }
        }
    }    

    /**
     * Asynchronous: the result is stored only when the task completes. With showError false, a
     * failure is logged but the listener is not told.
     */
    public void checkSignIn(boolean showError)
    {
        PlayGames.getGamesSignInClient(activity)
                .isAuthenticated()
                .addOnCompleteListener(task -> {
                    // Short-circuit evaluation means getResult is read only after a successful
                    // task; a failed task counts as not authenticated.
                    boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());

                    this.isAuthenticated = isAuthenticated;
                    if (isAuthenticated) {
                        Log.d(TAG, "Sign-in authenticated");
                    } else {
                        if (showError) onSignError("Sign-in not authenticated");
                        Log.d(TAG, "Sign-in not authenticated");
                    }
                });
    }

    public void signIn()
    {
        // Keep the application from ending automatically while the sign-in UI is shown
        SuspendAutoEnd();
        
        // Completion has three outcomes: authenticated, a successful task without authentication
        // (treated as cancelled), or a failed task.
        PlayGames.getGamesSignInClient(this.activity).signIn()
        .addOnCompleteListener(initPlayTask -> {
            if (initPlayTask.isSuccessful()) {
                if (initPlayTask.getResult().isAuthenticated()) {
                    isAuthenticated = true;
                    onSignInComplete();
                            
                    Log.d(TAG, "Sign-in successful");
                }
                else {
                    // Cancelling resets the stored login status to 0 before the error is reported.
                    onSignOutComplete();
                    onSignError("Sign-in cancelled");
                    Log.d(TAG, "Sign-in cancelled");
                }
            }
            else {
                // On failure the error status is kept, then the listener gets disconnected, then
                // sign-out, then the error message, in that order.
                if (initPlayTask.getException() instanceof ApiException)
                    errMsg = errorMessage((ApiException) initPlayTask.getException());
                onSignDisconnected();
                onSignOutComplete();
                
                onSignError("Sign-in failed");
                Log.d(TAG, "Sign-in failed");
            }
            // Runs after every branch, undoing the suspension made at the start of signIn.
            RestoreAutoEnd();
        });
    }


    /**
     * Shows no UI if the player is already authenticated; otherwise it falls through to signIn and
     * its auto-end suspension.
     */
    public void signInAuto() {
        PlayGames.getGamesSignInClient(activity)
        .isAuthenticated()
        .addOnCompleteListener(task -> {
            boolean isAuthenticated = (task.isSuccessful() &&
                    task.getResult().isAuthenticated());
                            
            this.isAuthenticated = isAuthenticated;
            if (isAuthenticated) {
                // Continue with Play Games Services
                onSignInComplete();
            }
            else {
                // Not authenticated yet, start the interactive sign-in
                signIn();
            }
        });
    }

    public boolean isSignedIn()
    {
        return this.isAuthenticated;
    }

    public PlayersClient getPlayersClient()
    {
        return this.playersClient;
    }

    public void signOut()
    {
        Log.d(TAG, "NAH, no more sign out with version 2");
    }

    public void revokeAccess() 
    {
        Log.d(TAG, "NAH, no more revoke access in version 2");
    }

    public void setOnSignInListener(CExtension extension, OnSignInListener listener)
    {
        this.mSignInListener = listener;
    }

    /**
     * Needs the constructor to have run, because it reads the static activity. Stores status 1,
     * fetches a fresh PlayersClient, and only then notifies the listener.
     */
    public static void onSignInComplete()
    {
        int status = 1;
        PreferenceManager.getDefaultSharedPreferences( activity.getApplicationContext() )
            .edit()
            .putInt("Login_Status", status)
            .apply();

        if (isWithEmail)
        {
            GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            // With no last signed-in account, playerEmail keeps its earlier value.
            if(signInAccount!=null){
                playerEmail = signInAccount.getEmail();
            }
        }

        playersClient = PlayGames.getPlayersClient(activity);
        if(mSignInListener != null) mSignInListener.onSignInComplete();
    }

    public static void onSignOutComplete()
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // LastLoginStatus is only ever set to 0, here, mirroring the stored preference.
        LastLoginStatus = 0;
        settings.edit().putInt("Login_Status", LastLoginStatus).apply();
            
        if(mSignInListener != null) mSignInListener.onSignOutComplete();
    }

    public static void onSignError(String errMsg)
    {
        if(mSignInListener != null) mSignInListener.onSignError(errMsg);
    }

    public static void onSignDisconnected()
    {
        if(mSignInListener != null) mSignInListener.onSignDisconnected();
    }

    public static void onRevokedAccess()
    {
        if(mSignInListener != null) mSignInListener.onRevokedAccess();
    }

    /**
     * Builds a fresh status: code 0 with the exception message, or the resource text if that
     * message is empty. Known status codes are then remapped, for example 6 becomes 1006 "Network
     * error connection ..." and 12501 becomes 1005. Any other code is kept as is, with the
     * library's name for it as the message.
     */
    public ErrorStatus errorMessage(ApiException e)
    { 
      ErrorStatus status = new ErrorStatus();

      String sMessage = e.getMessage();
      if(sMessage==null || sMessage.isEmpty()){
            sMessage = activity.getString(signin_other_error);
      }
     
      
      status.code = 0;
      status.message = sMessage;
      
      switch( e.getStatusCode() ) {
        case 2:
          sMessage = "Sign in failed ..."; 

          status.code = 1002;
          status.message = sMessage;
          break;

        case 3:    
          sMessage = "Game not correctly licensed ...";

          status.code = 1003;
          status.message = sMessage;
          break;     
          
        case 4:
          sMessage = "Login not properly configured to access the game service ..." ;
          status.code = 1004;
          status.message = sMessage;
          break;        
            
        case 6:
          sMessage = "Network error connection ..." ;
          status.code = 1006;
          status.message = sMessage;
          break;      

        case 8:
          sMessage = "Error wrong settings ..." ;
          status.code = 1008;
          status.message = sMessage;
          break;   

        case 12501:
          sMessage = "User cancelled ...";
          status.code = 1005;
          status.message = sMessage;
          break;

        case 16:
          sMessage = "User cancelled ...";
          status.code = 1016;
          status.message = sMessage;
          break;

        case 20:
          sMessage = "The connection to Google Play services was lost due to service disconnection ...";
          
          status.code = 1020;
          status.message = sMessage;
          break;

        default:
          status.code = e.getStatusCode();
            status.message = GamesClientStatusCodes.getStatusCodeString(e.getStatusCode());
          
      } 
      
      
      // Debug builds also show the message in a modal OK dialog; release builds only return the
      // status.
      if(MMFRuntime.isDebuggable && !status.message.isEmpty() ){
        new AlertDialog.Builder(activity)
        .setMessage(status.message)
        .setNeutralButton(android.R.string.ok, null)
        .setCancelable(false)
        .show();  
      }
      
      return status;
    } 
    
    public int getLastErrorCode() {
      return errMsg.code;
    }

    public String getLastErrorMessage() {
      return errMsg.message;
    }


    /**
     * Code 0 with an empty message means no error recorded; clear restores that state.
     */
    public static class ErrorStatus {
        public int code;
        public String message;
        
        public ErrorStatus() {
          clear();
        }
        
        public void clear() {
          code = 0;
          message = "";
        }
    }    
    
    /**
     * Receives the sign-in events forwarded by the static on* methods. At most one listener is
     * held, and the latest setOnSignInListener call replaces it.
     */
    public interface OnSignInListener 
    {
        void onSignInComplete();
        void onSignOutComplete();
        void onSignError(String errMsg);
        void onSignDisconnected();
        void onRevokedAccess();
    } 
    
}
