/*
 * Connects a runtime extension object to the Google Play Games achievements client. Its actions
 * load one or all achievements, unlock or increment one, or open the achievements screen, and each
 * acts only when the sign-in client obtained through reflection reports a signed-in player. Task
 * listeners store an error code and text or fill the achHash cache, then push events whose
 * conditions simply return true. Expressions read the last error, the single-read result fields,
 * or achHash entries by index or by achievement id, so a load must complete before they return
 * data. The stillAlive flag, set by each action and cleared on destroy, gates the load and intent
 * callbacks.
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
import android.content.Intent;
import android.util.SparseArray;

import com.evnedor.special.CTSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.AchievementEntity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

/**
 * Holds one achievements session per object: the client references, the last error, the
 * single-read result and the achHash cache are instance fields shared by actions, Task callbacks
 * and expressions.
 */
public class CRunGPGAchievement extends CRunExtension {

	// Conditions
	public final static int CNDAREADED= 0;
	public final static int CNDASENT= 1;
	public final static int CNDAUNLOCKED= 2;
	public final static int CNDALLREADED= 3;
	public final static int CNDAUICLOSED= 4;
	public final static int CNDERROR= 5;


	/**
	 * Returned by getNumberOfConditions; it must stay one more than the highest condition number,
	 * which is 5 for CNDERROR.
	 */
	public final static int CND_LAST=6;

	// Actions
	public final static int ACTREADACHIEV= 0;
	public final static int ACTUNLOCK= 1;
	public final static int ACTINCACHIEV= 2;
	public final static int ACTREADALL= 3;
	public final static int ACTDISPLAYUI= 4;

	// Expressions
	public final static int EXPERROR= 0;
	public final static int EXPERRORSTR= 1;
	public final static int EXPGETACHQTY= 2;
	public final static int EXPGETACHID= 3;
	public final static int EXPGETACHNAME= 4;
	public final static int EXPGETACHDESC= 5;
	public final static int EXPGETACHICON1= 6;
	public final static int EXPGETACHVALUE= 7;
	public final static int EXPGETACHICON2= 8;
	public final static int EXPGETAINT= 9;
	public final static int EXPGETASTR= 10;
	public final static int EXPGETACHSTATE= 11;
	public final static int EXPGETACHTYPE= 12;
	public final static int EXPGETACHFORCURRENTSTEP= 13;
	public final static int EXPGETACHFORTOTALSTEPS= 14;
	public final static int EXPGETACHTOTALSTEPS= 15;
	public final static int EXPGETACHTIMESTAMP= 16;
	public final static int EXPGETACHXPVALUE= 17;
	public final static int EXPFINDINDEX= 18;
	public final static int EXPGETACHNAME2= 19;
	public final static int EXPGETACHDESC2= 20;
	public final static int EXPGETACHICON12= 21;
	public final static int EXPGETACHVALUE2= 22;
	public final static int EXPGETACHICON22= 23;
	public final static int EXPGETACHSTATE2= 24;
	public final static int EXPGETACHTYPE2= 25;
	public final static int EXPGETACHFORCURRENTSTEP2= 26;
	public final static int EXPGETACHFORTOTALSTEPS2= 27;
	public final static int EXPGETACHTOTALSTEPS2= 28;
	public final static int EXPGETACHTIMESTAMP2= 29;
	public final static int EXPGETACHXPVALUE2= 30;

	/**
	 * Request code given to startActivityForResult for the achievements screen; onActivityResult
	 * and continueRunObject match on it to tell that screen's return apart from other results.
	 */
	private static final int RC_ACHIEVEMENTS = 54001;
	/**
	 * True only while SuspendAutoEnd has cleared bit 1024 of hdr2Options, so RestoreAutoEnd sets
	 * the bit back only when this object was the one that cleared it.
	 */
	private boolean appEndOn = false;

	/**
	 * Calls the static getInstance of CTSignInClient through reflection. Any exception, such as a
	 * missing class or method, is logged and yields null, and with a null client every action
	 * returns without doing anything.
	 */
	CTSignInClient instanceCTSignInClient()
	{
		try {
			Class<?> theClass = Class.forName( "com.evnedor.special.CTSignInClient" );
			if ( theClass != null ) {
				Method method = theClass.getDeclaredMethod( "getInstance" );
				return (CTSignInClient)method.invoke( null );

			}
		}
		catch (Exception e) {
			Log.Log(e.getMessage());
		}
		return null;
	}

	////////////////////////////////////////////////
	// Common
	////////////////////////////////////////////////

	private void RestoreAutoEnd()
	{
		// Runs when the achievements screen returns; it puts back the bit SuspendAutoEnd removed
		// and resets the flag, so a second call does nothing.
		if (appEndOn) {
			appEndOn = false;
			MMFRuntime.inst.app.hdr2Options |= 1024;
		}
	}

	/**
	 * Clears bit 1024 of hdr2Options before the achievements screen starts, but only if the app
	 * exists and the bit is set. For example, options 0x0500 become 0x0100 and appEndOn turns
	 * true, while options without the bit stay as they are and appEndOn stays false.
	 */
	private void SuspendAutoEnd()
	{
		if (!appEndOn) {
			if ((MMFRuntime.inst.app != null)) {
				if ((MMFRuntime.inst.app.hdr2Options & 1024) != 0) {
					appEndOn = true;
					MMFRuntime.inst.app.hdr2Options &= ~1024;
				}
			}
		}
	}

	/**
	 * Fetched again from PlayGames.getAchievementsClient by each action before use rather than
	 * kept from creation.
	 */
	private AchievementsClient mAchievementsClient;

	private CTSignInClient mCTSignInClient;
	/**
	 * Last error code: 0 after a successful read or increment or a cancelled screen, 1003 when the
	 * achievements screen could not be prepared, 1004 on a failed immediate unlock, and 1005 on a
	 * failed read or increment.
	 */
	private int nError;
	private String Error;
	/**
	 * Id passed to the latest read, unlock or increment action; WorkWithAchievements compares
	 * buffer entries against it when nReadType is not 0.
	 */
	private String mAchievementId = "";
	private int AchievementsQty;
	/**
	 * Formatted and raw current steps of the achievement found by a single read; both are reset to
	 * empty and -1 on each loop pass, so a hidden match or no match leaves those defaults.
	 */
	private String AchResult = "";
	private int nAchResult = -1;
	/**
	 * Chooses the branch in WorkWithAchievements: 1 for a single-achievement read, 0 for reading
	 * all.
	 */
	private int nReadType = 0;


	/**
	 * Set by onActivityResult when the achievements screen is cancelled, and read and reset to 0
	 * by continueRunObject.
	 */
	private int resultActCode;
	

	int signin_other_error = MMFRuntime.inst.getStringResourceByName("signin_other_error");

	//Para controlar los callBack

	private boolean stillAlive;

	//Necesarios para el expression
	private CValue expRet = new CValue();
	/**
	 * Passed to the listeners in actReadAll, which ties them to this activity, so the Tasks API
	 * removes them when the activity stops.
	 */
	private final Activity activity = MMFRuntime.inst;


	/**
	 * Cache of achievement entities keyed by their position in the last loaded buffer, 0 to count
	 * minus one. Index expressions look up keys directly, and id expressions scan every entry.
	 */
	private SparseArray<AchievementEntity> achHash;
	private boolean checkStatus;

	@Override
	public int getNumberOfConditions()
	{
		return CND_LAST;
	}

	/**
	 * Set from the object's option bits. When true, unlock and increment use the calls without a
	 * completion Task and push their success event at once.
	 */
	private boolean useModeUnlock;
	private boolean useModeIncrement;
 
	@Override
	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version) {
		// Skips 8 bytes of the object's stored data, then reads a short of option bits. Bit 16
		// selects non-immediate unlock and bit 32 non-immediate increment, so a value of 48 turns
		// on both and 16 only the unlock mode.
		file.skipBytes(8);
		short Suma=file.readShort();
		useModeUnlock=(Suma&NO_IMMEDU)==NO_IMMEDU;
		useModeIncrement=(Suma&NO_IMMEDI)==NO_IMMEDI;

		// Starts with an empty cache, so index and id expressions return their empty defaults
		// until a load completes.
		achHash =new SparseArray<AchievementEntity>();
		// The sign-in client is looked up once per object; if reflection fails it stays null and
		// every action becomes a no-op.
		if (mCTSignInClient == null) {
			mCTSignInClient = instanceCTSignInClient();
		}

		nError = 0;
		Error = "";
		checkStatus = false;

		stillAlive=false;
		return false;
	}
 	/**
 	 * Option bits tested in createRunObject against the short read from the object's data.
 	 */
 	private final static int NO_IMMEDU = 16;
	private final static int NO_IMMEDI = 32;


	/**
	 * Clearing stillAlive makes pending load and intent callbacks skip their work; a load callback
	 * then only releases its buffer.
	 * WorkWithAchievements still recreates achHash if a callback runs anyway.
	 */
	@Override
	public void destroyRunObject(boolean bFast) {
		// NOTE: When you have no further use for the object, destroy it here
		achHash=null;
		stillAlive=false;
	}

	@Override
	public int handleRunObject()
	{
		return 2;
	}

	@Override
	public void pauseRunObject()
	{
	}

	@Override
	public void continueRunObject()
	{
		// Raises the event recorded in resultActCode once the runtime resumes; a value of -2
		// raises the error event instead. Resetting the code to 0 afterward stops a later resume
		// from raising the same event again.
		if (resultActCode == RC_ACHIEVEMENTS) // Result of Achievements intent
			ho.pushEvent(CNDAUICLOSED, 0);
		if (resultActCode == -2)
			ho.pushEvent(CNDERROR, 0);
		resultActCode = 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only the achievements screen's request code is handled. The auto-end bit is restored
		// whatever result comes back, but only a cancelled result clears the error and raises the
		// UI-closed event.
		if (requestCode == RC_ACHIEVEMENTS) {
			if (resultCode == Activity.RESULT_CANCELED) {
				resultActCode = RC_ACHIEVEMENTS;
				nError=0;
				Error="";
				// activityEvent raises the event now, and resultActCode set above also makes
				// continueRunObject push it on resume.
				ho.activityEvent(CNDAUICLOSED, 0);
			}
			RestoreAutoEnd();
		}
	}

	@Override
	public boolean condition(int num, CCndExtension cnd)
	{
		// Conditions only report success, so which one fires depends on the event number pushed by
		// the callbacks; unknown numbers return false.
		switch (num) {
			case CNDAREADED:
				return cndAReaded(cnd);
			case CNDASENT:
				return cndASent(cnd);
			case CNDAUNLOCKED:
				return cndAUnlocked(cnd);
			case CNDALLREADED:
				return cndAllReaded(cnd);
			case CNDAUICLOSED:
				return cndAUIClosed(cnd);
			case CNDERROR:
				return cndError(cnd);
		}
		return false;
	}

	@Override
	public void action(int num, CActExtension act)
	{
		// Unknown action numbers match no case and do nothing.
		switch (num) {
			case ACTREADACHIEV:
				actReadAchiev(act);
				break;
			case ACTUNLOCK:
				actUnlock(act);
				break;
			case ACTINCACHIEV:
				actIncAchiev(act);
				break;
			case ACTREADALL:
				actReadAll(act);
				break;
			case ACTDISPLAYUI:
				actDisplayUI(act);
				break;
		}
	}

	@Override
	public CValue expression(int num)
	{
		// Each branch returns the shared expRet, which the next expression call overwrites; an
		// unknown number returns null.
		switch (num) {
			case EXPERROR:
				return expError();
			case EXPERRORSTR:
				return expErrorStr();
			case EXPGETACHQTY:
				return expGetAchQty();
			case EXPGETACHID:
				return expGetAchId();
			case EXPGETACHNAME:
				return expGetAchName();
			case EXPGETACHDESC:
				return expGetAchDesc();
			case EXPGETACHICON1:
				return expGetAchIcon1();
			case EXPGETACHVALUE:
				return expGetAchValue();
			case EXPGETACHICON2:
				return expGetAchIcon2();
			case EXPGETAINT:
				return expGetAInt();
			case EXPGETASTR:
				return expGetAStr();
			case EXPGETACHSTATE:
				return expGetAchState();
			case EXPGETACHTYPE:
				return expGetAchType();
			case EXPGETACHFORCURRENTSTEP:
				return expGetAchForCurrentStep();
			case EXPGETACHFORTOTALSTEPS:
				return expGetAchForTotalSteps();
			case EXPGETACHTOTALSTEPS:
				return expGetAchTotalSteps();
			case EXPGETACHTIMESTAMP:
				return expGetAchTimeStamp();
			case EXPGETACHXPVALUE:
				return expGetAchXPValue();
			case EXPFINDINDEX:
				return expGetIndexFromID();
			case EXPGETACHNAME2:
				return expGetAchNameByID();
			case EXPGETACHDESC2:
				return expGetAchDescByID();
			case EXPGETACHICON12:
				return expGetAchIcon1ByID();
			case EXPGETACHVALUE2:
				return expGetAchValueByID();
			case EXPGETACHICON22:
				return expGetAchIcon2ByID();
			case EXPGETACHSTATE2:
				return expGetAchStateByID();
			case EXPGETACHTYPE2:
				return expGetAchTypeByID();
			case EXPGETACHFORCURRENTSTEP2:
				return expGetAchForCurrentStepByID();
			case EXPGETACHFORTOTALSTEPS2:
				return expGetAchForTotalStepsByID();
			case EXPGETACHTOTALSTEPS2:
				return expGetAchTotalStepsByID();
			case EXPGETACHTIMESTAMP2:
				return expGetAchTimeStampByID();
			case EXPGETACHXPVALUE2:
				return expGetAchXPValueByID();
		}
		return null;
	}


	////////////////////////////////////////////////
	// Conditions
	////////////////////////////////////////////////
	// -----------------------------------------------------------
	
	// TRUE si se lee la informacion de un logro 
	// -----------------------------------------------------------
	private boolean cndAReaded(CCndExtension cnd)
	{
		// Always true: the condition fires only when WorkWithAchievements pushes CNDAREADED after
		// finding the requested id.
		return true;
	}

	// -----------------------------------------------------------
	
	// TRUE si se ha incrementado un logro 
	// -----------------------------------------------------------
	private boolean cndASent(CCndExtension cnd)
	{
		// Pushed after an immediate increment succeeds or, in non-immediate mode, right after the
		// increment is issued.
		return true;
	}

	// -----------------------------------------------------------
	
	// TRUE si he desbloqueado un logro 
	// -----------------------------------------------------------
	private boolean cndAUnlocked(CCndExtension cnd)
	{
		// Pushed by a successful immediate unlock, by a non-immediate unlock right after it is
		// issued, and by a single read whose matched achievement is unlocked.
		return true;
	}

	// -----------------------------------------------------------
	
	// TRUE si se leen todos los logros
	// -----------------------------------------------------------
	private boolean cndAllReaded(CCndExtension cnd)
	{
		// Pushed once a read-all has refilled achHash.
		return true;
	}
	// -----------------------------------------------------------
	
	// TRUE cuando cierras la UI
	// -----------------------------------------------------------
	private boolean cndAUIClosed(CCndExtension cnd)
	{
		// Raised when the achievements screen returns with a cancelled result.
		return true;
	}

	// -----------------------------------------------------------
	
	// TRUE si se ha producido un error 
	// -----------------------------------------------------------
	private boolean cndError(CCndExtension cnd)
	{
		// Raised by each failure path after nError and Error are set, so expressions can read the
		// cause inside this event.
		return true;
	}


	/**
	 * Stores code 1003 and joins the given message and the exception text with a space; a null
	 * exception message appears as the text null. The error event is raised after both fields are
	 * set.
	 */
	public void onError(Exception e, String message) {
		nError = 1003;
		Error = message+" "+e.getMessage();
		ho.pushEvent(CNDERROR, 0);
	}

	// Utilidades
	private void WorkWithAchievements(AnnotatedData<AchievementBuffer> achievementBufferAnnotatedData)
	{
		// Holds the data object's monitor while the buffer is read, copied into achHash and
		// released.
		synchronized (achievementBufferAnnotatedData) {
			AchievementBuffer achievementBuffer = achievementBufferAnnotatedData.get();
			// A null buffer leaves nothing to read or release; the error is raised and the
			// previous cache and count are kept.
			if (achievementBuffer == null) { // Error Achievement could not be read
				nError = 1005;
				Error = "Problem Reading Achievements...";
				ho.pushEvent(CNDERROR, 0);
				return;
			}
			// Set before either branch runs, so a single read that stops early still reports the
			// full entry count.
			AchievementsQty = achievementBuffer.getCount();
			nError = 0;
			Error = "";
				if (achHash == null)
					achHash = new SparseArray<AchievementEntity>();
				// Single read: the cache is not cleared, and entries are stored only up to and
				// including the match. For example, with 5 entries and the id at position 2, keys
				// 0 to 2 are refreshed and keys 3 and 4 keep values from an older load.
				if (nReadType != 0) { // Read Only 1 achievement if requested
					for (int i = 0; i < AchievementsQty; i++) {
						AchResult = "";
						nAchResult = -1;
						// Two AchievementEntity objects are built from the same buffer item, one
						// for the id comparison below and one stored in achHash at key i.
						final AchievementEntity achievementEntity = new AchievementEntity(achievementBuffer.get(i));
						achHash.put(i, new AchievementEntity(achievementBuffer.get(i)));
						if (mAchievementId.equals(achievementEntity.getAchievementId())) {
							// A hidden achievement leaves AchResult empty and nAchResult at -1 but
							// still raises the read event.
							if (achievementEntity.getState() != AchievementEntity.STATE_HIDDEN) {
								String CurrentSteps = achievementEntity.getFormattedCurrentSteps();
								if (CurrentSteps != null)
									AchResult = CurrentSteps;
								nAchResult = achievementEntity.getCurrentSteps();
							}
							if (achievementEntity.getState() == AchievementEntity.STATE_UNLOCKED) {
								ho.pushEvent(CNDAUNLOCKED, 0);
							}
							ho.pushEvent(CNDAREADED, 0);
							// Stops at the first match. If no entry matches, no event is raised
							// and, for a non-empty buffer, the result fields end at empty and -1.
							break;
						}
					}
					checkStatus = false;
				} else { // Read All Achievements
					// Read all: the cache is cleared first so keys beyond the new count cannot
					// survive from an older load, then filled with keys 0 to count minus one.
					achHash.clear();
					for (int i = 0; i < AchievementsQty; i++) {
						achHash.put(i,new AchievementEntity(achievementBuffer.get(i)));
					}

					ho.pushEvent(CNDALLREADED, 0);
				}
			// Released only after each entry the branch needed has been turned into an
			// AchievementEntity.
			achievementBuffer.release();
		}

	}

	////////////////////////////////////////////////
	// Actions
	////////////////////////////////////////////////
	// -----------------------------------------------------------
	
	// Lee la informcion de un logro determinado 
	// Load specified achievement info 
	// -----------------------------------------------------------
	private void actReadAchiev(CActExtension act)
	{
		// An empty id, a null sign-in client or a signed-out player makes this action return
		// silently, with no error event.
		String paramAchievement = act.getParamExpString(rh, 0);
		if (!paramAchievement.isEmpty()) {

			if (mCTSignInClient != null && mCTSignInClient.isSignedIn()) {
				this.mAchievementsClient = PlayGames.getAchievementsClient(MMFRuntime.inst);

				if (!(mCTSignInClient == null) && mCTSignInClient.isSignedIn()) {
					// Proceed for the intent
					if (!(paramAchievement.isEmpty())) {
						if (!(this.mAchievementsClient == null)) {

							// actUnlock and actIncAchiev also overwrite mAchievementId, and
							// actReadAll nReadType, so the callback sets both again for this read.
							mAchievementId = paramAchievement;
							// nReadType and mAchievementId are single shared fields read by
							// WorkWithAchievements when a load completes.
							nReadType = 1;
							stillAlive = true;

							// load(true) asks for a forced reload instead of cached data, and one
							// completion listener handles both success and failure.
							mAchievementsClient.load(true)

									.addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {

										@Override
										public void onComplete(Task<AnnotatedData<AchievementBuffer>> task)
										{
											if (task.isSuccessful()) {
												AnnotatedData<AchievementBuffer> achievementBufferAnnotatedData = task.getResult();
												// stillAlive is cleared in destroyRunObject, so a
												// load that finishes after the object is gone is
												// only released. A successful task with null data is
												// ignored silently.
												if (!(achievementBufferAnnotatedData == null) && stillAlive) {
													nReadType = 1;
													mAchievementId = paramAchievement;
													WorkWithAchievements(achievementBufferAnnotatedData);
												} else if (!(achievementBufferAnnotatedData == null) && achievementBufferAnnotatedData.get() != null) {
													achievementBufferAnnotatedData.get().release();
												}
											}
											else {

												// The failure branch does not check stillAlive; it
												// sets code 1005 and raises the error event.
												nError = 1005;
												Error = "Problem Reading Achievement...";
												ho.pushEvent(CNDERROR, 0);
											}
										}
									});
						}
					}
				}
			}
		}

	}

	// -----------------------------------------------------------
	
	// Desbloquea el logro especificado 
	// Unlock specified achievement 
	// -----------------------------------------------------------
	private void actUnlock(CActExtension act)
	{
		// Same preconditions as actReadAchiev: an empty id or no signed-in player ends the action
		// with no event.
		String paramAchievement = act.getParamExpString(rh, 0);
		if (!paramAchievement.isEmpty()) {
			if (mCTSignInClient != null && mCTSignInClient.isSignedIn()) {
				this.mAchievementsClient = PlayGames.getAchievementsClient(MMFRuntime.inst);
				if (!(mCTSignInClient == null) && mCTSignInClient.isSignedIn()) {
					// Proceed for the intent
					if (!paramAchievement.isEmpty()) {

						if (!(this.mAchievementsClient == null)) {
							mAchievementId = paramAchievement;
							stillAlive = true;
							// Immediate mode waits for the result. Success raises CNDAUNLOCKED;
							// failure stores code 1004 with the exception text, or a fixed text
							// when that text is null, then raises the error event.
							if (!(useModeUnlock)) {
								mAchievementsClient.unlockImmediate(paramAchievement)
										.addOnCompleteListener(new OnCompleteListener<Void>() {
											@Override
											public void onComplete(Task<Void> task) {
												if (task.isSuccessful()) {
													ho.pushEvent(CNDAUNLOCKED, 0);
												} else {
													String failOutMessage = task.getException().getMessage();
													nError = 1004;
													if (failOutMessage != null)
														Error = failOutMessage;
													else
														Error = "Unknown error ...";
													ho.pushEvent(CNDERROR, 0);

												}
											}
										});
							}
							else
							{
								// Non-immediate mode: unlock gives nothing to wait on, so the
								// unlocked event is raised as soon as the request is issued, with
								// no server outcome.
								mAchievementsClient.unlock(paramAchievement);
								ho.pushEvent(CNDAUNLOCKED, 0);
							}
						}
					}
				}
			}
		}

	}




	// -----------------------------------------------------------
	
	// Incrementa el logro especificado 
	// Increment specified achievement 
	// -----------------------------------------------------------
	private void actIncAchiev(CActExtension act)
	{
		String paramAchievement = act.getParamExpString(rh, 0);
		// The step count is read before the checks, so both parameters are evaluated even when the
		// action then returns early.
		int paramIncrement = act.getParamExpression(rh, 1);
		if(paramAchievement.length()==0)return;
		if(mCTSignInClient==null || !mCTSignInClient.isSignedIn())return;
		mAchievementsClient = PlayGames.getAchievementsClient(MMFRuntime.inst);
		if(mCTSignInClient==null || !mCTSignInClient.isSignedIn())return;

		if(paramAchievement.length()<=0)return;
		if(mAchievementsClient==null)return;

		mAchievementId = paramAchievement;
		stillAlive = true;
		// useModeIncrement chooses between incrementImmediate, whose result comes back through the
		// listeners, and increment, which is issued with no result.
		if(!(useModeIncrement)) {

			mAchievementsClient.incrementImmediate(paramAchievement, paramIncrement)
					.addOnSuccessListener(new OnSuccessListener<Boolean>() {
					@Override
					public void onSuccess(Boolean uploadedOK) {


						// The Boolean passed in is not inspected; any successful task clears the
						// error and raises CNDASENT.
						nError = 0;
						Error = "";
						ho.pushEvent(CNDASENT, 0);

					}
				})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							// Any failure is stored as code 1005 with fixed text; the exception
							// itself is not kept.
							nError = 1005;
							Error = "Error occurred when incrementing ...";
							ho.pushEvent(CNDERROR, 0);
						}
					});

		}
		else
		{
			// Non-immediate increment: the error is cleared and CNDASENT raised at once, before
			// the server has processed the steps.
			mAchievementsClient.increment(paramAchievement, paramIncrement);

			nError = 0;
			Error = "";
			ho.pushEvent(CNDASENT, 0);
		}

	}



	// -----------------------------------------------------------
	
	// Lee informacion de todos los logros
	// Load All achievements info
	// -----------------------------------------------------------
	private void actReadAll(CActExtension act)
	{
			// Takes no parameter and needs only a signed-in player and a client.
			if (mCTSignInClient != null && mCTSignInClient.isSignedIn()) {
				mAchievementsClient = PlayGames.getAchievementsClient(MMFRuntime.inst);
				if (!(mCTSignInClient == null) && mCTSignInClient.isSignedIn()) {
					// Proceed for the intent
					if (!(this.mAchievementsClient == null)) {
						// nReadType 0 sends WorkWithAchievements down the read-all branch; the
						// success listener sets it again in case a single read changed it
						// meanwhile.
						nReadType = 0;
						stillAlive = true;
						mAchievementsClient.load(true)

								.addOnSuccessListener(activity, new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
									@Override
									public void onSuccess(final AnnotatedData<AchievementBuffer>
																  achievementBufferAnnotatedData)
									{
										// A null result matches neither branch, so nothing is
										// processed, released or raised.
										if (!(achievementBufferAnnotatedData == null) && stillAlive) {
											nReadType = 0;
											WorkWithAchievements(achievementBufferAnnotatedData);
										} else if (!(achievementBufferAnnotatedData == null) && achievementBufferAnnotatedData.get() != null) {
											achievementBufferAnnotatedData.get().release();
										}
									}
								})
								.addOnFailureListener(activity, new OnFailureListener() {

									@Override
									public void onFailure(Exception e)
									{
										// Load failures get code 1005 with fixed text, and the
										// exception is dropped.
										nError = 1005;
										Error = "Problem Reading Achievements...";
										ho.pushEvent(CNDERROR, 0);
									}
								});
					}
				}
			}

	}



	// -----------------------------------------------------------
	
	// Muestra la GUI de Logros
	// Show the Achievements GUI
	// -----------------------------------------------------------
	private void actDisplayUI(CActExtension act)
	{
		// Opens the achievements screen: the client supplies an Intent, and the screen starts only
		// if stillAlive is still true when that Intent arrives.
		if (mCTSignInClient != null && mCTSignInClient.isSignedIn()) {
			mAchievementsClient = PlayGames.getAchievementsClient(MMFRuntime.inst);
			if (!(mCTSignInClient == null) && mCTSignInClient.isSignedIn()) {
				// Proceed for the intent
				if (!(this.mAchievementsClient == null)) {
					stillAlive = true;
					mAchievementsClient.getAchievementsIntent()
							.addOnSuccessListener(new OnSuccessListener<Intent>() {
								@Override
								public void onSuccess(Intent intent) {
									if (!(intent == null) && stillAlive) {
										// The auto-end bit is cleared just before the screen
										// opens, and onActivityResult restores it when
										// RC_ACHIEVEMENTS comes back.
										SuspendAutoEnd();
										MMFRuntime.inst.startActivityForResult(intent, RC_ACHIEVEMENTS);
									}
								}
							})
							.addOnFailureListener(new OnFailureListener() {
								@Override
								public void onFailure(Exception e) {
									// Failure to obtain the Intent goes through onError, giving
									// code 1003.
									onError(e, "Problem when about to display achievements");
								}
							});
				}
			}
		}
	}







	////////////////////////////////////////////////
	// Expressions
	////////////////////////////////////////////////
	// -----------------------------------------------------------
	
	// Devuelve el ultimo Error
	// Get last error
	// -----------------------------------------------------------
	private CValue expError()
	{
		// Returns the code from the last path that set it; a successful unlock leaves the previous
		// value in place.
		expRet.forceInt(nError);
		return (expRet);
	}
	// -----------------------------------------------------------
	
	// Devuelve el ultimo Error
	// Get last error
	// -----------------------------------------------------------
	private CValue expErrorStr()
	{
		expRet.forceString(Error);
		return (expRet);
	}
	// -----------------------------------------------------------
	
	// Devuelve la cantidad de logros que constan en cuenta
	// Get Quantity of Achievements
	// -----------------------------------------------------------
	private CValue expGetAchQty()
	{

		// Count from the last buffer processed by WorkWithAchievements, or 0 before any load.
		expRet.forceInt(AchievementsQty);
		return (expRet);
	}
	// -----------------------------------------------------------
	
	// Devuelve el ID del logro Indice %01  
	// Returns Achievement Id Index %01 
	// -----------------------------------------------------------
	private CValue expGetAchId()
	{
		// Index expressions share one pattern: the index is read, expRet is preset to an empty
		// string, and only an index from 0 to achHash.size() minus one with a stored entry
		// replaces it. For example, with 4 cached entries, index 4 or -1 returns an empty string.
		int Ind =ho.getExpParam().getInt();
		expRet.forceString("");
		if(achHash.size()>Ind) {
			if (Ind >= 0) {
				if (achHash.get(Ind) != null) {
					String achievementId = achHash.get(Ind).getAchievementId();
					if (achievementId != null) {
						expRet.forceString(achievementId);
					}
				}
			}
		}
		return expRet;
	}

	// -----------------------------------------------------------
	
	// Devuelve el nombre del logro Indice %01 
	// Returns Achievement Name Index %01 
	// -----------------------------------------------------------
	private CValue expGetAchName()
	{
		int Ind =ho.getExpParam().getInt();
		expRet.forceString("");
		if(achHash.size()>Ind) {
			if (Ind >= 0) {
				if (achHash.get(Ind) != null) {
					String name = achHash.get(Ind).getName();
					if (name != null) {
						expRet.forceString(name);
					}
				}
			}

		}
		return expRet;
	}
	// -----------------------------------------------------------
	
	// Devuelve la descripcion del logro Indice %01 
	// Returns Achievement Description Index %01 
	// -----------------------------------------------------------
	private CValue expGetAchDesc()
	{
		int Ind =ho.getExpParam().getInt();
		expRet.forceString("");
		if(achHash.size()>Ind) {
			if (Ind >= 0) {
				if (achHash.get(Ind) != null) {
					String description = achHash.get(Ind).getDescription();
					if (description != null) {
						expRet.forceString(description);
					}
				}
			}
		}
		return expRet;
	}

	// -----------------------------------------------------------
	
	// Devuelve la url del icono desbloqueado (icono1) del logro Indice %01 
	// Returns unlocked image url (icon1) of Achievement Index %01 
	// -----------------------------------------------------------
	private CValue expGetAchIcon1()
	{
		int Ind =ho.getExpParam().getInt();
		expRet.forceString("");
		if(achHash.size()>Ind) {
			if (Ind >= 0) {
				if (achHash.get(Ind) != null) {
					String unlockedImageUrl = achHash.get(Ind).getUnlockedImageUrl();
					if (unlockedImageUrl != null) {
						expRet.forceString(unlockedImageUrl);
					}
				}
			}
		}
		return expRet;
	}

	// -----------------------------------------------------------
	
	// Devuelve el valor actual del logro Indice %01 
	// Returns the actual Value of the Achievement Index %01 
	// -----------------------------------------------------------
	private CValue expGetAchValue()
	{
			// A valid index gives an integer, but an out-of-range one leaves the empty string, so
			// the result type depends on the index.
			int Ind =ho.getExpParam().getInt();
		expRet.forceString("");
			if(achHash.size()>Ind) {
				if (Ind >= 0) {
					if (achHash.get(Ind) != null) {
						int currentSteps = achHash.get(Ind).getCurrentSteps();
						expRet.forceInt(currentSteps);
					}
				}
			}

		return expRet;
	}

	// -----------------------------------------------------------
	
	// Devuelve la url del icono revelado (icono2) del logro Indice %01 
	// Returns revealed image url (icon2) of Achievement Index %01 
	// -----------------------------------------------------------
	private CValue expGetAchIcon2()
	{
		int Ind =ho.getExpParam().getInt();
		expRet.forceString("");
		if(achHash.size()>Ind) {
			if (Ind >= 0) {
				if (achHash.get(Ind) != null) {
					String revealedImageUrl = achHash.get(Ind).getRevealedImageUrl();
					if (revealedImageUrl != null) {
						expRet.forceString(revealedImageUrl);
					}
				}
			}
		}
		return expRet;
	}


	// -----------------------------------------------------------
	
// Valor Resultado de lectura de un logro
// Returns Value Result of Reading an Achievement
	// -----------------------------------------------------------
	private CValue expGetAInt()
	{


		// Current steps from the last single read that matched a visible achievement. It is -1
		// initially, when the match was hidden or when nothing matched, and keeps its earlier
		// value if the buffer was empty.
		expRet.forceInt(nAchResult);

		return expRet;
	}
	// -----------------------------------------------------------
	
	// Valor Resultado de lectura de un logro
	// Returns Value Result of Reading an Achievement
	// -----------------------------------------------------------
	private CValue expGetAStr()
	{

		// Formatted steps from the same single read; empty when the match was hidden, nothing
		// matched, or the entity gave no formatted text.
		expRet.forceString(AchResult);

		return expRet;
	}
	// -----------------------------------------------------------
	
	// Devuelve el estado actual del logro Indice %01 
	// Returns actual state of achievement Index %01 
	// -----------------------------------------------------------
	private CValue expGetAchState()
	{
		int Ind =ho.getExpParam().getInt();
		// State and type are integers from the entity, with the same empty-string default for an
		// out-of-range index.
		expRet.forceString("");
		if(achHash.size()>Ind) {
			if (Ind >= 0) {
				if (achHash.get(Ind) != null) {
					int state = achHash.get(Ind).getState();
					expRet.forceInt(state);
				}
			}
		}

		return expRet;
	}
	// -----------------------------------------------------------
	
	// Devuelve el tipo de logro Indice %01 
	// returns Type of achievement Index %01 
	// -----------------------------------------------------------
	private CValue expGetAchType()
	{
		int Ind =ho.getExpParam().getInt();
		expRet.forceString("");
		if(achHash.size()>Ind) {
			if (Ind >= 0) {
				if (achHash.get(Ind) != null) {
					int type = achHash.get(Ind).getType();
					expRet.forceInt(type);
				}
			}
		}
		return expRet;
	}

	// -----------------------------------------------------------
	
	// avance de logro en pasos
	// achievement moving in steps        
	// -----------------------------------------------------------
	private CValue expGetAchForCurrentStep()
	{
		int Ind =ho.getExpParam().getInt();
		expRet.forceString("");
		if(achHash.size()>Ind) {
			if (Ind >= 0) {
				if (achHash.get(Ind) != null) {
					String formattedCurrentSteps = achHash.get(Ind).getFormattedCurrentSteps();
					if (formattedCurrentSteps != null) {
						expRet.forceString(formattedCurrentSteps);
					}
				}
			}
		}

		return expRet;
	}

	// -----------------------------------------------------------
	
	// Max paso a conseguir por este logro
	// Max step to earn this achievement 
	// -----------------------------------------------------------
	private CValue expGetAchForTotalSteps()
	{
		int Ind =ho.getExpParam().getInt();
		expRet.forceString("");
		if(achHash.size()>Ind) {
			if (Ind >= 0) {
				if (achHash.get(Ind) != null) {
					String formattedTotalSteps = achHash.get(Ind).getFormattedTotalSteps();
					if (formattedTotalSteps != null) {
						expRet.forceString(formattedTotalSteps);
					}
				}
			}
		}
		return expRet;
	}
	// -----------------------------------------------------------
	
	// Max paso a conseguir por este logro
	// Max step to earn this achievement 
	// -----------------------------------------------------------
	private CValue expGetAchTotalSteps()
	{
		int Ind =ho.getExpParam().getInt();
		expRet.forceString("");
		if(achHash.size()>Ind) {
			if (Ind >= 0) {
				if (achHash.get(Ind) != null) {
					int totalSteps= achHash.get(Ind).getTotalSteps();
					expRet.forceInt(totalSteps);
				}
			}
		}
		return expRet;
	}
	// -----------------------------------------------------------
	
	// Obtiene la fecha del ultimo Update
	// Get last update stamp
	// -----------------------------------------------------------
	private CValue expGetAchTimeStamp()
	{
		int Ind =ho.getExpParam().getInt();
		expRet.forceString("");
		if(achHash.size()>Ind) {
			if (Ind >= 0) {
				if (achHash.get(Ind) != null) {
					// String.valueOf on the long timestamp always yields text, so a valid index
					// returns the number in decimal and the null check never rejects it.
					String LastUpdate = String.valueOf(achHash.get(Ind).getLastUpdatedTimestamp());
					if (LastUpdate != null) {
						expRet.forceString(LastUpdate);
					}
				}
			}
		}


		return expRet;
	}
	// -----------------------------------------------------------
	
	// Puntos XP que otorga el logro
	// XP Points for achievement		
	// -----------------------------------------------------------
	private CValue expGetAchXPValue()
	{
		int Ind =ho.getExpParam().getInt();
		expRet.forceString("");
		if(achHash.size()>Ind) {
			if (Ind >= 0) {
				if (achHash.get(Ind) != null) {
					// The XP value is turned into decimal text for a valid index, like the
					// timestamp above.
					String strXPVal = String.valueOf(achHash.get(Ind).getXpValue());
					if (strXPVal != null) {
						expRet.forceString(strXPVal);
					}
				}
			}
		}

		return expRet;
	}


	private CValue expGetIndexFromID()
	{
		String CompareThis = ho.getExpParam().getString();
		// 0 is both the not-found result and the key of the first cached entry, so an unknown id
		// cannot be told apart from key 0.
		int UseIndex=0;
		if(achHash!=null) {
			// Every entry is scanned with no early exit, so the last matching key wins; for
			// example, matches at keys 1 and 3 give 3.
			for (int i = 0; i < achHash.size(); i++){
				int key = achHash.keyAt(i);
				if(CompareThis.contentEquals(achHash.get(key).getAchievementId()))
				{
					UseIndex=key;
				}
			}
		}
		expRet.forceInt(UseIndex);

		return expRet;
	}

	// -----------------------------------------------------------
	
	// Obtiene El Nombre de un logro desde el ID
	// Get Achievement Name from Id
	// -----------------------------------------------------------
	private CValue expGetAchNameByID()
	{
		// Id lookups scan all of achHash, and the last matching entry sets expRet; an unknown id
		// or a null cache leaves the empty string.
		String CompareThis = ho.getExpParam().getString();
		expRet.forceString("");
		if(achHash!=null) {
			for (int i = 0; i < achHash.size(); i++){
				int key = achHash.keyAt(i);
				if(CompareThis.contentEquals(achHash.get(key).getAchievementId())) {
					String name = achHash.get(key).getName();
					if (name != null)
						expRet.forceString(name);
				}
			}
		}
		return expRet;
	}

	// -----------------------------------------------------------
	
	// Obtiene La Descripcion de un logro desde el ID
	// Get Achievement Description from Id
	// -----------------------------------------------------------
	private CValue expGetAchDescByID()
	{
		String CompareThis = ho.getExpParam().getString();
		expRet.forceString("");
		if(achHash!=null) {
			for (int i = 0; i < achHash.size(); i++){
				int key = achHash.keyAt(i);
				if(CompareThis.contentEquals(achHash.get(key).getAchievementId())) {
					String description = achHash.get(key).getDescription();
					if (description != null)
						expRet.forceString(description);
				}
			}
		}
		return expRet;
	}
	// -----------------------------------------------------------
	
	// Obtiene la URL del Icono 1 de un logro desde el ID
	// Get Achievement Icon 1 URL from Id
	// -----------------------------------------------------------
	private CValue expGetAchIcon1ByID()
	{
		String CompareThis = ho.getExpParam().getString();
		expRet.forceString("");
		if(achHash!=null) {
			for (int i = 0; i < achHash.size(); i++){
				int key = achHash.keyAt(i);
				if(CompareThis.contentEquals(achHash.get(key).getAchievementId())) {
					String unlockedImageUrl = achHash.get(key).getUnlockedImageUrl();
					if (unlockedImageUrl != null)
						expRet.forceString(unlockedImageUrl);
				}
			}
		}
		return expRet;
	}

	// -----------------------------------------------------------
	
	// Obtiene el valor actual de un logro desde el ID
	// Get actual achievement value from Id
	// -----------------------------------------------------------
	private CValue expGetAchValueByID()
	{
		String CompareThis = ho.getExpParam().getString();
		// An integer on a match, and an empty string when no entry has this id.
		expRet.forceString("");
		if(achHash!=null) {
			for (int i = 0; i < achHash.size(); i++){
				int key = achHash.keyAt(i);
				if(CompareThis.contentEquals(achHash.get(key).getAchievementId())) {
					int currentSteps = achHash.get(key).getCurrentSteps();
					expRet.forceInt(currentSteps);
				}
			}
		}
		return expRet;
	}
	// -----------------------------------------------------------
	
	// Obtiene La Url revelada Icono 2 de un logro desde el ID
	// Get Achievement Icon 2 URL from Id
	// -----------------------------------------------------------
	private CValue expGetAchIcon2ByID()
	{
		String CompareThis = ho.getExpParam().getString();
		expRet.forceString("");
		if(achHash!=null) {
			for (int i = 0; i < achHash.size(); i++){
				int key = achHash.keyAt(i);
				if(CompareThis.contentEquals(achHash.get(key).getAchievementId())) {
					String revealedImageUrl = achHash.get(key).getRevealedImageUrl();
					if (revealedImageUrl != null)
						expRet.forceString(revealedImageUrl);
				}
			}
		}
		return expRet;
	}
	// -----------------------------------------------------------
	
	// Obtiene el Estado de un logro desde el ID
	// Get Achievement State from Id
	// -----------------------------------------------------------
	private CValue expGetAchStateByID()
	{
		// The state comes back as an integer on a match, and as the empty string otherwise.
		String CompareThis = ho.getExpParam().getString();
		expRet.forceString("");
		if(achHash!=null) {
			for (int i = 0; i < achHash.size(); i++){
				int key = achHash.keyAt(i);
				if(CompareThis.contentEquals(achHash.get(key).getAchievementId())) {
					int state = achHash.get(key).getState();
					expRet.forceInt(state);
				}
			}
		}
		return expRet;
	}

	// -----------------------------------------------------------
	
	// Obtiene el Tipo de un logro  desde el ID
	// Get Achievement Type from Id
	// -----------------------------------------------------------
	private CValue expGetAchTypeByID()
	{
		String CompareThis = ho.getExpParam().getString();
		expRet.forceString("");
		if(achHash!=null) {
			for (int i = 0; i < achHash.size(); i++){
				int key = achHash.keyAt(i);
				if(CompareThis.contentEquals(achHash.get(key).getAchievementId())) {
					int type = achHash.get(key).getType();
					expRet.forceInt(type);
				}
			}
		}
		return expRet;
	}
	// -----------------------------------------------------------
	
	// Obtiene el Avance de pasos del logro desde el ID
	// Get Step Advancement from Id
	// -----------------------------------------------------------
	private CValue expGetAchForCurrentStepByID()
	{
		// Formatted text as the entity gives it; a null text keeps the empty default.
		String CompareThis = ho.getExpParam().getString();
		expRet.forceString("");
		if(achHash!=null) {
			for (int i = 0; i < achHash.size(); i++){
				int key = achHash.keyAt(i);
				if(CompareThis.contentEquals(achHash.get(key).getAchievementId())) {
					String formattedCurrentSteps = achHash.get(key).getFormattedCurrentSteps();
					if (formattedCurrentSteps != null)
						expRet.forceString(formattedCurrentSteps);
				}
			}
		}
		return expRet;
	}
	// -----------------------------------------------------------
	
	// Obtiene el total de Pasos del logro que ir avanzando
	// Get Total Achievemente Steps
	// -----------------------------------------------------------
	private CValue expGetAchForTotalStepsByID()
	{
		String CompareThis = ho.getExpParam().getString();
		expRet.forceString("");
		if(achHash!=null) {
			for (int i = 0; i < achHash.size(); i++){
				int key = achHash.keyAt(i);
				if(CompareThis.contentEquals(achHash.get(key).getAchievementId())) {
					String formattedTotalSteps = achHash.get(key).getFormattedTotalSteps();
					if (formattedTotalSteps != null)
						expRet.forceString(formattedTotalSteps);
				}
			}
		}
		return expRet;
	}
	// -----------------------------------------------------------
	
	// Obtiene el Total de Pasos del logro para batir
	// Get Total Achievements steps to obtain
	// -----------------------------------------------------------
	private CValue expGetAchTotalStepsByID()
	{
		// The raw total step count as an integer on a match.
		String CompareThis = ho.getExpParam().getString();
		expRet.forceString("");
		if(achHash!=null) {
			for (int i = 0; i < achHash.size(); i++){
				int key = achHash.keyAt(i);
				if(CompareThis.contentEquals(achHash.get(key).getAchievementId())) {
					int totalSteps= achHash.get(key).getTotalSteps();
					expRet.forceInt(totalSteps);
				}
			}
		}

		return expRet;
	}

	// -----------------------------------------------------------
	
	// Obtiene la fecha de actualizacion del logro desde el ID
	// Get Achievement Update Stamp from Id
	// -----------------------------------------------------------
	private CValue expGetAchTimeStampByID()
	{
		String CompareThis = ho.getExpParam().getString();
		expRet.forceString("");
		if(achHash!=null) {
			for (int i = 0; i < achHash.size(); i++){
				int key = achHash.keyAt(i);
				if(CompareThis.contentEquals(achHash.get(key).getAchievementId())) {
					// The timestamp is turned into decimal text, so a matched id always yields a
					// non-empty string.
					String LastUpdate = String.valueOf(achHash.get(key).getLastUpdatedTimestamp());
					if (LastUpdate != null)
						expRet.forceString(LastUpdate);
				}
			}
		}
		return expRet;
	}
	// -----------------------------------------------------------
	
	// Obtiene los puntos XP del logro
	// Get Achievements XP Points
	// -----------------------------------------------------------
	private CValue expGetAchXPValueByID()
	{
		// Like the other id lookups, this depends on a prior read; after a single read only the
		// keys up to the matched position reflect that load.
		String CompareThis = ho.getExpParam().getString();
		expRet.forceString("");
		if(achHash!=null) {
			for (int i = 0; i < achHash.size(); i++){
				int key = achHash.keyAt(i);
				if(CompareThis.contentEquals(achHash.get(key).getAchievementId())) {
					String strXPVal = String.valueOf(achHash.get(key).getXpValue());
					if (strXPVal != null)
						expRet.forceString(strXPVal);
				}
			}
		}

		return expRet;
	}

}
