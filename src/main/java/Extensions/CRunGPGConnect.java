/*
 * Connects a game runtime extension to Google Play Games sign-in, player profile and player
 * statistics, and exposes the results as conditions, actions and expressions. createRunObject
 * reads option flags from the object's binary data, obtains one static sign-in client shared by
 * all instances, and binds a listener to it that records login state and raises condition events.
 * handleRunObject runs each frame: it starts auto sign-in once when flagged and turns flags set by
 * callbacks or actions into events. The read actions start asynchronous Play Games requests whose
 * callbacks fill player and stats fields and push events. Expressions then read those fields
 * through one reused CValue.
 */
package Extensions;

import Actions.CActExtension;

import Conditions.CCndExtension;

import Expressions.CValue;

import RunLoop.CCreateObjectInfo;

import Runtime.Log;
import Runtime.MMFRuntime;

import Services.CBinaryFile;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import com.evnedor.special.CTSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class CRunGPGConnect extends CRunExtension {
    /**
     * Condition numbers the runtime passes to condition(). CND_LAST is returned by
     * getNumberOfConditions, so it must stay one above the highest number. Numbers 3 to 9 have no
     * case in condition() and evaluate false.
     */
    public static final int CNDLOGINOK = 0;
    public static final int CNDLOCALPLAYER = 1;
    public static final int CNDLOGINFAILED = 2;
    public static final int CNDGIFTSENT = 3;
    public static final int CNDWISHSENT = 4;
    public static final int CNDPENDGIFTS = 5;
    public static final int CNDPENDWISHS = 6;
    public static final int CNDACCEPTEDGIFTS = 7;
    public static final int CNDACCEPTEDWISHS = 8;
    public static final int CNDREADREQUESTS = 9;
    public static final int CNDONUICLOSED = 10;
    public static final int CNDONERROR = 11;
    public static final int CNDISPLAYGAMES = 12;
    public static final int CNDISGOOGLESERVICES = 13;
    public static final int CNDLOGOUTOK = 14;
    public static final int CNDONPLAYERINFO = 15;
    public static final int CNDONPLAYERSTATS = 16;
    public static final int CNDONACCESSREVOKED = 17;
    public static final int CNDONLOGINPENDING = 18;
    public static final int CND_LAST = 19;
    /**
     * Action numbers dispatched by action(); a number with no case is ignored.
     */
    public static final int ACTLOGDEFACCOUNT = 0;
    public static final int ACTLOGINBUTTON = 1;
    public static final int ACTSENDGIFT = 2;
    public static final int ACTSENDWISH = 3;
    public static final int ACTOPENINBOX = 4;
    public static final int ACTREADREQUESTS = 5;
    public static final int ACTREQUESTALL = 6;
    public static final int ACTGIFTBYFIELD = 7;
    public static final int ACTWISHBYFIELD = 8;
    public static final int ACTDREQUESTALL = 9;
    public static final int ACTDGIFTBYFIELD = 10;
    public static final int ACTDWISHBYFIELD = 11;
    public static final int ACTLOGOUT = 12;
    public static final int ACTREADPLAYERINFO = 13;
    public static final int ACTLOGINAUTO = 14;
    public static final int ACTREADPLAYERSTATS = 15;
    public static final int ACTREVOKEACCESS = 16;
    /**
     * Expression numbers dispatched by expression(); each of 0 to 24 has a case, and any other
     * number makes expression() return null.
     */
    public static final int EXPERROR = 0;
    public static final int EXPERRORSTR = 1;
    public static final int EXPPLAYERALIAS = 2;
    public static final int EXPPLAYERID = 3;
    public static final int EXPPLAYERURL = 4;
    public static final int EXPLASTGIFTSQTY = 5;
    public static final int EXPLASTWISHQTY = 6;
    public static final int EXPREQUESTQTY = 7;
    public static final int EXPREQPLAYERID = 8;
    public static final int EXPREQPLAYERNAME = 9;
    public static final int EXPREQUESTIDX = 10;
    public static final int EXPREQUESTTYPE = 11;
    public static final int EXPCONVTIMESTAMP = 12;
    public static final int EXPDATABLOCK = 13;
    public static final int EXPPLAYSERVSTAT = 14;
    public static final int EXPPLAYERIMG = 15;
    public static final int EXPLASTLOGSTATUS = 16;
    public static final int EXPPLAYEREMAIL = 17;
    public static final int EXPSERVERCODE = 18;
    public static final int EXPPLAYSTATAVGS = 19;
    public static final int EXPPLAYSTATDAYL = 20;
    public static final int EXPPLAYSTATNOP = 21;
    public static final int EXPPLAYSTATNOS = 22;
    public static final int EXPPLAYSTATSEP = 23;
    public static final int EXPPLAYSTATSPP = 24;
    /**
     * Static, so one client outlives and is shared by every instance; each createRunObject rebinds
     * its listener to the newest object's ho.
     */
    private static CTSignInClient mCTSignInClient;
    /**
     * Bits tested against the flag word read in createRunObject: GPC_AUTO starts sign-in on the
     * first frame, GPC_TOKEN sets bToken, GPC_EMAIL sets bEmail. For example, flag 0x0011 enables
     * auto sign-in and email, while 0x0002 only sets bToken.
     */
    private static int GPC_AUTO = 0x0001;
    private static int GPC_TOKEN = 0x0002;
    private static int GPC_EMAIL = 0x0010;
    private static final int DEFAULT_LIFETIME = 7;
    private final static int RC_SIGN_IN = 9001;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 123455887;
    /**
     * Image handles read from the object data and given to ho.loadImageList; ImagesNumbers holds
     * their count.
     */
    public int[] IconImages;
    short ImagesNumbers;
    private boolean isAccessRevoked;
    private boolean bToken;
    private boolean mSignInClicked = false;
    private int resultSentOk;
    private int playServicesStatus;
    private boolean mAutoStartSignInFlow = true;
    /**
     * One CValue reused by every expression method, so each call overwrites the value returned by
     * the previous one.
     */
    private CValue expRet;
    /**
     * Last error code: 0 after a successful sign-in, 1001 after onError, otherwise the sign-in
     * client's last error code. continueRunObject skips its sign-in re-check while this equals
     * 1005.
     */
    private int Error;
    private String szError = "";
    private String PlayerId, PlayerName, PhotoUrl, PhotoImagePath;
    private boolean bPlayerOk;
    private boolean bLogPending;
    private boolean bEmail;
    private Activity activity;
    private boolean isGoogleServicesInstalled;
    private boolean isPlayGamesAvailable;
    /**
     * 1 after a sign-in completion or whenever a frame sees the client signed in; 0 after sign-out
     * or disconnect; starts at 0.
     */
    private int lastLoginStatus;
    /**
     * Stats fields hold -1 from createRunObject until a stats load succeeds.
     */
    private int StatsNumOfSessions;
    private float StatsAvgSessions;
    private float StatsSessionPerct;
    private float StatsSpendPerct;
    private int StatsNumOfPurchases;
    private int StatsDaysLastPlay;
    /**
     * Refreshed from GoogleSignIn on every sign-in completion and read only by expPlayerEmail.
     */
    private GoogleSignInAccount mSignedInAccount = null;
    private PlayersClient mPlayersClient = null;

    /**
     * Marks the runtime as holding this extension and captures the runtime activity, which later
     * Play Games and GoogleSignIn calls use.
     */
    public CRunGPGConnect() {
        MMFRuntime.GPGObject = true;
        expRet = new CValue();
        activity = MMFRuntime.inst;
    }

    /**
     * Set true in createRunObject and cleared only when auto sign-in starts, so auto sign-in runs
     * at most once per object; without GPC_AUTO it stays true and has no effect.
     */
    private boolean mSignAtStart;
    private int flag;

    /**
     * Returns true only when the store package is installed and its label is not "Market"; a
     * missing package is caught and yields false.
     */
    public static boolean isGooglePlayInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) info.applicationInfo.loadLabel(pm);
            app_installed = (label != null && !label.equals("Market"));
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. On any other result it shows the resolution
     * dialog when the error is user-resolvable, or logs and finishes the activity when not, and
     * returns false in both cases. Since createRunObject and continueRunObject both call it, the
     * dialog can reappear on every resume.
     */
    private static boolean checkPlayServices(Activity a) {
        int result;
        boolean status = true;
        GoogleApiAvailability gmsApiAv = GoogleApiAvailability.getInstance();
        result = gmsApiAv.isGooglePlayServicesAvailable(a.getApplicationContext());
        if (result != ConnectionResult.SUCCESS) {
            if (gmsApiAv.isUserResolvableError(result)) {
                gmsApiAv.getErrorDialog(a, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.Log("Error this device can not run Play services ...");
                a.finish();
            }
            status = false;
        }
        return status;
    }

    /**
     * Looks up the sign-in client class by name and calls its static getInstance through
     * reflection. Any exception is logged and null returned, which makes createRunObject build the
     * client with its constructor instead.
     */
    CTSignInClient instanceCTSignInClient() {
        try {
            Class<?> theClass = Class.forName("com.evnedor.special.CTSignInClient");
            if (theClass != null) {
                Method m = theClass.getDeclaredMethod("getInstance");
                return (CTSignInClient) m.invoke(null);
            }
        } catch (Exception ex) {
            Log.Log(ex.getMessage());
        }
        return null;
    }

    // Creates the JRC object
    @Override
    public boolean createRunObject(final CBinaryFile file, final CCreateObjectInfo cob, final int version) {

        // Flags
        file.readShort();
        file.readShort();
        file.readShort();
        file.readShort();
        // The four shorts read before this are discarded only to advance the stream; the fifth is
        // the option flag word, so this read order must match the stored data layout.
        flag = file.readShort();

        // Two fixed-length strings (65 and 21 characters) are skipped so the image count that
        // follows is read from the right offset.
        file.readString(65);
        file.readString(21);
        ImagesNumbers = file.readShort();

        // A count of 0 gives an empty array and skips loadImageList.
        IconImages = new int[ImagesNumbers];
        if (ImagesNumbers > 0) {
            for (int i = 0; i < ImagesNumbers; i++)
                IconImages[i] = file.readShort();
            ho.loadImageList(IconImages);
        }

        bPlayerOk = false;
        mSignAtStart=true; // true by default;

        bEmail = false;
        if ((flag & GPC_EMAIL) != 0) bEmail = true;
        bToken = false;
        if ((flag & GPC_TOKEN) != 0) bToken = true;
        // Looked up once by reflection and kept across instances. When there is none yet, this
        // object creates it for every extension, with the email flag read above.
        if (mCTSignInClient == null) mCTSignInClient = instanceCTSignInClient();
        if (mCTSignInClient == null) mCTSignInClient = new CTSignInClient(MMFRuntime.inst, bEmail);
        bLogPending = false;
        if (mCTSignInClient != null) {
            // The listener reports to this object's ho. Its mode field is evaluated once, when the
            // listener is created: 1 on the main thread, 0 elsewhere. Every callback except
            // onSignOutComplete uses it to choose pushEvent or activityEvent.
            mCTSignInClient.setOnSignInListener(ho, new CTSignInClient.OnSignInListener() {
                final int mode = Looper.getMainLooper().getThread() == Thread.currentThread() ? 1 : 0;

                @Override
                public void onSignInComplete() {
                    // lastLoginStatus becomes 1 and CNDLOGINOK is raised even when the client does
                    // not report signed in; only bPlayerOk, bLogPending and the error fields
                    // depend on isSignedIn.
                    mSignedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
                    bPlayerOk = false;
                    mSignInClicked = false;
                    if (mCTSignInClient.isSignedIn()) {
                        bPlayerOk = true;
                        bLogPending = false;
                        szError = "";
                        Error = 0;
                    }
                    lastLoginStatus = 1;
                    if (mode == 1) {
                        ho.pushEvent(CNDLOGINOK, 0);
                    } else {
                        ho.activityEvent(CNDLOGINOK, 0);
                    }

                }

                @Override
                public void onSignOutComplete() {
                    // The cached players client is dropped so that no reference from the old
                    // session is kept, and CNDLOGOUTOK is always raised with pushEvent.
                    lastLoginStatus = 0;
                    mPlayersClient = null;
                    mSignInClicked = false;
                    bPlayerOk = false;
                    ho.pushEvent(CNDLOGOUTOK, 0);
                }

                @Override
                public void onSignDisconnected() {
                    // Raises no event; it only resets the login flags and re-reads the signed-in
                    // state.
                    lastLoginStatus = 0;
                    bLogPending = false;
                    mSignInClicked = false;
                    bPlayerOk = mCTSignInClient.isSignedIn();
                }
                @Override
                public void onSignError(String msgError) {
                    Error = mCTSignInClient.getLastErrorCode();
                    // The callback text is prefixed to the client's own message, so "Sign in" plus
                    // "canceled" gives "Sign in canceled". CNDONERROR is raised before
                    // CNDLOGINFAILED, and both are raised after Error and szError are set, so
                    // their handlers can read them.
                    szError = msgError+" "+mCTSignInClient.getLastErrorMessage();
                    if (mode != 0) {
                        ho.pushEvent(CNDONERROR, 0);
                        ho.pushEvent(CNDLOGINFAILED, 0);
                    } else {
                        ho.activityEvent(CNDONERROR, 0);
                        ho.activityEvent(CNDLOGINFAILED, 0);
                    }
                    bPlayerOk = mCTSignInClient.isSignedIn();
                    mSignInClicked = false;
                }
                @Override
                public void onRevokedAccess() {
                    // Only sets a flag; handleRunObject raises CNDONACCESSREVOKED on the next
                    // frame.
                    isAccessRevoked = true;
                }
            });
            // The shared client may already be signed in from an earlier instance, so the initial
            // player state comes from it and not from a default.
            bPlayerOk = mCTSignInClient.isSignedIn();
        }
        // This can show a dialog or finish the activity, as described at checkPlayServices.
        isGoogleServicesInstalled = checkPlayServices(MMFRuntime.inst);
        playServicesStatus = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(MMFRuntime.inst);
        // Only ConnectionResult.SUCCESS counts as available; any other status code is kept for
        // expPlayServicesStatus.
        isPlayGamesAvailable = playServicesStatus == ConnectionResult.SUCCESS;

        PlayerName = "";
        PlayerId = "";
        PhotoUrl = "";

        // -1 means not loaded; the stats expressions return these values as they are once the
        // player is signed in.
        StatsAvgSessions = -1;
        StatsDaysLastPlay = -1;
        StatsNumOfPurchases = -1;
        StatsNumOfSessions = -1;
        StatsSessionPerct = -1;
        StatsSpendPerct = -1;
        return false;
    }

    @Override
    public int getNumberOfConditions() {
        return CND_LAST;
    }

    @Override
    public void destroyRunObject(boolean bFast) {
        // Detaching the listener stops callbacks from reaching this object's ho. The static client
        // is kept for the next instance.
        if (mCTSignInClient != null) {
            mCTSignInClient.setOnSignInListener(null, null);
        }
    }

    @Override
    public int handleRunObject() {
        if (mCTSignInClient != null) {
            if (mSignAtStart) {
                // Sign-in starts through checkSignIn(true) only when GPC_AUTO is set.
                // mSignInClicked is set first to mark the attempt as in progress.
                if((flag & GPC_AUTO) !=0 ) {
                    mSignAtStart = false;
                    mSignInClicked = true;
                    mCTSignInClient.checkSignIn(true);
                }
            }
            // Reacts to login / logout
            if (isAccessRevoked) {
                // Each flag is cleared before its event is pushed, so one setting yields exactly
                // one event.
                isAccessRevoked = false;
                ho.pushEvent(CNDONACCESSREVOKED, 0);
            }

            if (bLogPending) {
                // Set by the login actions, so CNDONLOGINPENDING fires on the frame after the
                // action. A successful sign-in callback or a disconnect clears the flag, so if
                // either runs first, no pending event is raised.
                bLogPending = false;
                ho.pushEvent(CNDONLOGINPENDING, 0);
            }

            // Polling catches a signed-in state reached without a completion callback. It only
            // raises the status to 1 and never lowers it.
            if (mCTSignInClient.isSignedIn()) {
                lastLoginStatus = 1;
                bPlayerOk = true;
            }
        }

        return 0;
    }

    @Override
    public void continueRunObject() {
        if (mCTSignInClient != null) {
            // On resume, the silent re-check (checkSignIn(false)) runs unless the last error code
            // is 1005. Play services availability is then re-read, which can show the dialog
            // again.
            if (Error != 1005) {
                mCTSignInClient.checkSignIn(false);
                bPlayerOk = mCTSignInClient.isSignedIn();
            }
        }
        isGoogleServicesInstalled = checkPlayServices(MMFRuntime.inst);
        playServicesStatus = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(MMFRuntime.inst);
        resultSentOk = 0;
    }

    @Override
    public void pauseRunObject() {
    }

    // ---------------------------------------------------
    //
    // CONDITIONS
    //
    // ---------------------------------------------------
    @Override
    public boolean condition(int num, CCndExtension cnd) {
        // Conditions backed by events return true when the runtime delivers the pushed event.
        // CNDISPLAYGAMES and CNDISGOOGLESERVICES return the values cached at the last check, not a
        // fresh query.
        switch (num) {
            case CNDLOGINOK:
                return cndLoginOk(cnd);
            case CNDLOCALPLAYER:
                return cndLocalPlayer(cnd);
            case CNDLOGINFAILED:
                return cndLoginFailed(cnd);
            case CNDONERROR:
                return cndOnError(cnd);
            case CNDISPLAYGAMES:
                return isPlayGamesAvailable;
            case CNDISGOOGLESERVICES:
                return isGoogleServicesInstalled;
            case CNDLOGOUTOK:
                return cndOnLogOutOK(cnd);
            case CNDONPLAYERINFO:
                return cndOnPlayerInfo(cnd);
            case CNDONPLAYERSTATS:
                return cndOnPlayerStats(cnd);
            case CNDONACCESSREVOKED:
                return cndOnAccessRevoked(cnd);
            case CNDONLOGINPENDING:
                return cndOnLoginPending(cnd);
        }
        return false;
    }
    // ---------------------------------------------------
    //
    // ACTIONS
    //
    // ---------------------------------------------------

    @Override
    public void action(int num, CActExtension act) {
        switch (num) {
            case ACTLOGDEFACCOUNT:
                actLogDefAccount(act);
                break;
            case ACTLOGINBUTTON:
                actLogInButton(act);
                break;
            case ACTSENDGIFT:
                actSendGift(act);
                break;
            case ACTSENDWISH:
                actSendWish(act);
                break;
            case ACTOPENINBOX:
                actOpenInBox(act);
                break;
            case ACTREADREQUESTS:
                actReadRequests(act);
                break;
            case ACTREQUESTALL:
                actRequestAll(act);
                break;
            case ACTGIFTBYFIELD:
                actGiftByField(act);
                break;
            case ACTWISHBYFIELD:
                actWishByField(act);
                break;
            case ACTDREQUESTALL:
                actDismissRequestAll(act);
                break;
            case ACTDGIFTBYFIELD:
                actDismissGiftByField(act);
                break;
            case ACTDWISHBYFIELD:
                actDismissWishByField(act);
                break;
            case ACTLOGOUT:
                actLogOut(act);
                break;
            case ACTREADPLAYERINFO:
                actReadPlayerInfo(act);
                break;
            case ACTLOGINAUTO:
                actLogInAuto(act);
                break;
            case ACTREADPLAYERSTATS:
                actReadPlayerStats(act);
                break;
            case ACTREVOKEACCESS:
                actRevokeAccess(act);
                break;
        }
    }

    @Override
    public CValue expression(int num) {
        // Values come from fields filled by callbacks, so they reflect the last completed request
        // and not one still running.
        switch (num) {
            case EXPERROR:
                return expError();
            case EXPERRORSTR:
                return expErrorStr();
            case EXPPLAYERALIAS:
                return expPlayerAlias();
            case EXPPLAYERID:
                return expPlayerId();
            case EXPPLAYERURL:
                return expPlayerURL();
            case EXPLASTGIFTSQTY:
                return expLastGiftsQty();
            case EXPLASTWISHQTY:
                return expLastWishQty();
            case EXPREQUESTQTY:
                return expRequestQty();
            case EXPREQPLAYERID:
                return expReqPlayerId();
            case EXPREQPLAYERNAME:
                return expReqPlayerName();
            case EXPREQUESTIDX:
                return expRequestIdx();
            case EXPREQUESTTYPE:
                return expRequestType();
            case EXPCONVTIMESTAMP:
                return expConvertTimestamp();
            case EXPDATABLOCK:
                return expDataRequests();
            case EXPPLAYSERVSTAT:
                return expPlayServicesStatus();
            case EXPPLAYERIMG:
                return expPlayerImagePath();
            case EXPLASTLOGSTATUS:
                return expGetLastLoginStatus();
            case EXPPLAYEREMAIL:
                return expPlayerEmail();
            case EXPSERVERCODE:
                return expServerTokenCode();
            case EXPPLAYSTATAVGS:
                return expAverageSessionsMinutes();
            case EXPPLAYSTATDAYL:
                return expDaysLastPlayed();
            case EXPPLAYSTATNOP:
                return expNumberOfPurchases();
            case EXPPLAYSTATNOS:
                return expNumberOfSessions();
            case EXPPLAYSTATSEP:
                return expSessionsPercentile();
            case EXPPLAYSTATSPP:
                return expSpendPercentile();
        }
        return null;
    }

    // Definitions - Conditions
    private boolean cndLoginOk(CCndExtension cnd) {
        // Raised through the listener, so it only needs to be true when evaluated for that event;
        // the same holds for the other event conditions below.
        return true;
    }

    private boolean cndLocalPlayer(CCndExtension cnd) {
        // Unlike the event conditions, this one checks the shared client live and is false when
        // there is no client.
        if(mCTSignInClient!=null) return mCTSignInClient.isSignedIn();
        return false;
    }

    private boolean cndLoginFailed(CCndExtension cnd) {
        return true;
    }

    private boolean cndOnError(CCndExtension cnd) {
        return true;
    }

    private boolean cndOnPlayerInfo(CCndExtension cnd) {
        return true;
    }

    private boolean cndOnPlayerStats(CCndExtension cnd) {
        return true;
    }

    private boolean cndOnLogOutOK(CCndExtension cnd) {
        return true;
    }

    private boolean cndOnAccessRevoked(CCndExtension cnd) {
        return true;
    }

    private boolean cndOnLoginPending(CCndExtension cnd) {
        return true;
    }

    // GPC Actions
    // Actions
    private void actLogDefAccount(CActExtension extension) {
        // Unlike actLogInAuto, this sets neither mSignInClicked nor bLogPending, so no
        // CNDONLOGINPENDING event follows.
        if (mCTSignInClient != null) {
            mCTSignInClient.signInAuto();
        }
    }

    private void actLogInButton(CActExtension extension) {
        if (mCTSignInClient != null) {
            // Both flags are set before signIn so the next frame raises CNDONLOGINPENDING, unless
            // a sign-in callback clears bLogPending first.
            mSignInClicked = true;
            bLogPending = true;
            mCTSignInClient.signIn();
        }
    }

    private void actReadPlayerInfo(CActExtension extension) {
        // Player data is requested only while signed in. Otherwise onError sets code 1001 and
        // raises CNDONERROR without any request.
        if ((mCTSignInClient != null) && mCTSignInClient.isSignedIn()) {
            fillPlayerData();
        } else {
            onError(new Exception("No Player Info ..."),"Error during login");
        }
    }

    private void actLogInAuto(CActExtension extension) {
        // Same flag handling as actLogInButton, but uses the client's automatic sign-in.
        if (mCTSignInClient != null) {
            mSignInClicked = true;
            bLogPending = true;
            mCTSignInClient.signInAuto();
        }
    }

    private void actReadPlayerStats(CActExtension extension) {
        // Same guard as actReadPlayerInfo; a signed-out call raises CNDONERROR with code 1001.
        if ((mCTSignInClient != null) && mCTSignInClient.isSignedIn() ) {
            readPlayerStats();
        } else {
            onError(new Exception("No Player Info ..."),"Error during login");
        }
    }

    private void actLogOut(CActExtension extension) {
    }

    private void actRevokeAccess(CActExtension extension) {
        // The outcome arrives through onRevokedAccess, which leads to CNDONACCESSREVOKED on the
        // next frame.
        if (mCTSignInClient != null) {
            mCTSignInClient.revokeAccess();
        }
    }

    private void actOpenInBox(CActExtension extension) {
    }

    private void actSendGift(CActExtension extension) {
    }

    private void actSendWish(CActExtension extension) {
    }

    private void actReadRequests(CActExtension extension) {
    }

    private void actRequestAll(CActExtension extension) {
    }

    private void actGiftByField(CActExtension extension) {
    }

    private void actWishByField(CActExtension extension) {
    }

    private void actDismissRequestAll(CActExtension extension) {
    }

    private void actDismissGiftByField(CActExtension extension) {
    }

    private void actDismissWishByField(CActExtension extension) {
    }

    private CValue expError() {
        expRet.forceInt(Error);
        return expRet;
    }

    private CValue expErrorStr() {
        expRet.forceString(szError);
        return expRet;
    }

    private CValue expPlayerAlias() {
        expRet.forceString("");
        // Returns "" while signed out. Even when signed in, PlayerName stays "" until a read
        // player info request completes.
        if (mCTSignInClient.isSignedIn()) {
            expRet.forceString(PlayerName);
        }
        return expRet;
    }

    private CValue expPlayerId() {
        expRet.forceString("");
        if (mCTSignInClient.isSignedIn()) {
            expRet.forceString(PlayerId);
        }
        return expRet;
    }

    private CValue expPlayerURL() {
        expRet.forceString("");
        if (mCTSignInClient.isSignedIn()) {
            expRet.forceString(PhotoUrl);
        }
        return expRet;
    }

    private CValue expLastGiftsQty() {
        expRet.forceInt(0);
        return expRet;
    }

    private CValue expLastWishQty() {
        expRet.forceInt(0);
        return expRet;
    }

    private CValue expRequestQty() {
        expRet.forceInt(0);
        return expRet;
    }

    /**
     * Returns "" for every index.
     */
    private CValue expReqPlayerId() {
        // Consume the index parameter
        ho.getExpParam().getInt();
        expRet.forceString("");
        return expRet;
    }

    private CValue expReqPlayerName() {
        // Reads and discards the index parameter and returns "" for every index.
        ho.getExpParam().getInt();
        expRet.forceString("");
        return expRet;
    }

    private CValue expRequestIdx() {
        // Same as above: the index is read and "" returned.
        ho.getExpParam().getInt();
        expRet.forceString("");
        return expRet;
    }

    private CValue expRequestType() {
        // The index is read and 0 is always returned.
        ho.getExpParam().getInt();
        expRet.forceInt(0);
        return expRet;
    }

    private CValue expConvertTimestamp() {
        String timestamp = ho.getExpParam().getString();
        expRet.forceString("");
        // Only a 13-character string is converted. It is parsed as milliseconds since the epoch
        // and formatted in the device's default time zone with US digits. A 12-digit value returns
        // "", and 13 characters that are not digits make Long.valueOf throw NumberFormatException.
        if (timestamp.length() == 13) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            String dateStr = sdf.format(new Date(Long.valueOf(timestamp)));
            expRet.forceString(dateStr);
        }
        return expRet;
    }

    private CValue expDataRequests() {
        expRet.forceString("");
        return expRet;
    }

    private CValue expPlayServicesStatus() {
        // Re-queried on every call, so the value is current. ConnectionResult.SUCCESS is 0; other
        // values are Play services status codes.
        playServicesStatus = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(MMFRuntime.inst);
        expRet.forceInt(playServicesStatus);
        return expRet;
    }

    private CValue expPlayerImagePath() {
        expRet.forceString("");
        // Empty until an icon has been saved by makePlayerIcon or its fallback, and empty while
        // signed out.
        if (mCTSignInClient.isSignedIn())
            if (PhotoImagePath != null) expRet.forceString(PhotoImagePath);
        return expRet;
    }

    private CValue expGetLastLoginStatus() {
        // Returns the 0 or 1 described at the lastLoginStatus field.
        expRet.forceInt(lastLoginStatus);
        return expRet;
    }

    private CValue expPlayerEmail() {
        expRet.forceString("");
        // Requires both the GPC_EMAIL option and a recorded account; the account itself may carry
        // no email, which also yields "".
        if ((mSignedInAccount != null) && bEmail) {
            if (mSignedInAccount.getEmail() != null)
                expRet.forceString(mSignedInAccount.getEmail());
        }
        return expRet;
    }

    private CValue expServerTokenCode() {
        expRet.forceString("");
        return expRet;
    }

    private CValue expAverageSessionsMinutes() {
        // Each stats expression returns -1 while signed out, otherwise the last loaded value,
        // which is also -1 before any successful load.
        expRet.forceDouble(-1f);
        if (mCTSignInClient.isSignedIn()) {
            expRet.forceDouble(StatsAvgSessions);
        }
        return expRet;
    }

    private CValue expDaysLastPlayed() {
        expRet.forceInt(-1);
        if (mCTSignInClient.isSignedIn()) {
            expRet.forceInt(StatsDaysLastPlay);
        }
        return expRet;
    }

    private CValue expNumberOfPurchases() {
        expRet.forceInt(-1);
        if (mCTSignInClient.isSignedIn()) {
            expRet.forceInt(StatsNumOfPurchases);
        }
        return expRet;
    }

    private CValue expNumberOfSessions() {
        expRet.forceInt(-1);
        if (mCTSignInClient.isSignedIn()) {
            expRet.forceInt(StatsNumOfSessions);
        }
        return expRet;
    }

    private CValue expSessionsPercentile() {
        expRet.forceDouble(-1f);
        if (mCTSignInClient.isSignedIn()) {
            expRet.forceDouble(StatsSessionPerct);
        }
        return expRet;
    }

    private CValue expSpendPercentile() {
        expRet.forceDouble(-1f);
        if (mCTSignInClient.isSignedIn()) {
            expRet.forceDouble(StatsSpendPerct);
        }
        return expRet;
    }

    private void onError(Exception e, String text) {
        // Always uses code 1001, with the given text as the message the game sees. The exception
        // message, or "Unknown exception" when null, only goes to the log.
        Error = 1001;
        szError = text;
        String m = e != null ? e.getMessage() : "Unknown exception";

        Log.Log("OnError: " + m);

        ho.pushEvent(CNDONERROR, 0);
    }

    private void fillPlayerData() {
        // Asynchronous: fields are set later in the callback. On success CNDONPLAYERINFO is raised
        // by the icon loading, not here. On failure, onError raises CNDONERROR and the three
        // strings are cleared.
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                if (task.isSuccessful()) {
                    Player p = task.getResult();
                    if (p != null) {
                        PlayerName = p.getDisplayName() != null ? p.getDisplayName() : "";
                        // Null-checked names and URLs fall back to "", but the player ID is stored
                        // as returned.
                        PlayerId = p.getPlayerId();
                        PhotoUrl = p.getHiResImageUrl() != null ? p.getHiResImageUrl() : "";
                        // prepare icon
                        makePlayerIcon(p.getHiResImageUri());
                    } else {
                        onError(new Exception("Null player object"),
                                "Error: Player object was null.");
                        PlayerName = PlayerId = PhotoUrl = "";
                    }
                } else {
                    onError(task.getException(), "Error collecting data ...");
                    PlayerName = PlayerId = PhotoUrl = "";
                }
            }
        });
    }

    public void makePlayerIcon(Uri photoUri) {
        // Loads the high-resolution photo through ImageManager. Each listener call ends in exactly
        // one CNDONPLAYERINFO: pushed directly on success, or by fallbackLoadPlayerIcon otherwise.
        Log.Log("Attempting to load player icon: " + photoUri);
        // 1. Load the icon using Play Games ImageManager
        ImageManager imageManager = ImageManager.create(MMFRuntime.inst);
        imageManager.loadImage(
                (uri, drawable, isRequestedDrawable) -> {
                    boolean success = false;
                    try {
                        // A drawable that is not the requested image, or is not bitmap-backed,
                        // counts as failure and leads to the fallback.
                        if (isRequestedDrawable && drawable instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            if (bitmap != null) {
                                // The file name is fixed, so each save overwrites the previous
                                // icon, and PhotoImagePath is set only after compression has
                                // written the file.
                                File file = new File(MMFRuntime.inst.getFilesDir(),
                                        "player_icon.jpeg");
                                try (FileOutputStream out = new FileOutputStream(file)) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                    PhotoImagePath = file.getAbsolutePath();
                                    Log.Log("Saved player icon at: " + PhotoImagePath);
                                    success = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.Log("Error loading/saving image via ImageManager: " + e.getMessage());
                    }

                    if (!success) {
                        Log.Log("Falling back to manual load...");
                        // The same URI is retried by reading it directly through the content
                        // resolver.
                        fallbackLoadPlayerIcon(photoUri);
                    } else {
                        ho.pushEvent(CNDONPLAYERINFO, 0);
                    }
                }, photoUri);
    }

    private void fallbackLoadPlayerIcon(Uri photoUri) {
        // Reads the URI through the content resolver, decodes it, and saves it as a PNG at quality
        // 100 under a second fixed name. Any failure is only logged and leaves PhotoImagePath
        // unchanged, which may still be null. CNDONPLAYERINFO is pushed either way, so handlers
        // should check the path expression.
        try {
            // 1. Open a stream directly from the image URI (fallback)
            InputStream inputStream =
                    MMFRuntime.inst.getContentResolver().openInputStream(photoUri);
            if (inputStream != null) {

                // 2. Decode the stream
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                if (bitmap != null) {

                    // 3. Save to internal storage
                    File file = new File(MMFRuntime.inst.getFilesDir(), "player_icon_fallback.png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        PhotoImagePath = file.getAbsolutePath();
                        Log.Log("Saved fallback icon at: " + PhotoImagePath);
                    }
                }
            }
        } catch (Exception e) {
            Log.Log("Manual fallback image load failed: " + e.getMessage());
        }
        ho.pushEvent(CNDONPLAYERINFO, 0);
    }

    private void readPlayerStats() {
        // Passing true forces a fresh load; stale results are still used and only logged. Fields
        // are copied and CNDONPLAYERSTATS raised only when the stats object is non-null; a null
        // result raises neither the stats event nor an error.
        PlayGames.getPlayerStatsClient(activity).loadPlayerStats(true)
                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<PlayerStats>>() {
                    @Override
                    public void onComplete(Task<AnnotatedData<PlayerStats>> task) {
                        if (task.isSuccessful()) {
                            AnnotatedData<PlayerStats> data = task.getResult();

                            if (data.isStale()) {
                                Log.Log("using cached data");
                            }

                            PlayerStats ps = data.get();
                            if (ps != null) {
                                StatsAvgSessions = ps.getAverageSessionLength();
                                StatsDaysLastPlay = ps.getDaysSinceLastPlayed();
                                StatsNumOfPurchases = ps.getNumberOfPurchases();
                                StatsNumOfSessions = ps.getNumberOfSessions();
                                StatsSessionPerct = ps.getSessionPercentile();
                                StatsSpendPerct = ps.getSpendPercentile();
                                Log.Log("Player stats loaded");
                                ho.pushEvent(CNDONPLAYERSTATS, 0);
                            }
                        } else {
                            // The logged code is the ApiException status code when available,
                            // otherwise the fixed 0xA. onError then raises CNDONERROR with code
                            // 1001.
                            Log.Log("Failed to fetch Stats Data status: " +
                                    (task.getException() instanceof ApiException ?
                                            ((ApiException) task.getException()).getStatusCode() : 0xA)
                                    + ": " + task.getException());
                            onError(Objects.requireNonNull(task.getException()),
                                    "Error collecting statistics ..."
                            );
                        }
                    }
                });
    }

}
