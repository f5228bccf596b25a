/*
 * An Android Service that keeps a native server connection running and forwards app requests to
 * it. Most wrappers first call init(context), which under a semaphore starts data migration once
 * per instance; when migration finishes, the app is initialised, registration or the connection is
 * checked, and a repeating one-minute alarm that restarts this service is set. onCreate and
 * onStartCommand register the instance with MainActivityClass, set or clear foreground mode and
 * start a static ten-second connection-check timer, and onStartCommand also starts an auto-backup
 * at most every twelve hours. onDestroy and onTaskRemoved stop the timer and ask for a restart.
 */
package de.cytelin.secom.wrapper.cp2psl;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import de.syvolio.R;
import de.syvolio.callback.ErrorListener;
import de.syvolio.phone.PhoneNumberFormatter;
import de.cytelin.secom.LockedScreen;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.StartActivity;
import de.cytelin.secom.basic.StaticValues;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.DataMigrator;
import de.cytelin.secom.basics.NotificationHelper;
import de.cytelin.secom.basics.ParallelAsyncTask;
import de.cytelin.secom.database.DatabaseBackup;
import de.cytelin.secom.wrapper.basic.IDataStorage;
import de.cytelin.secom.wrapper.basic.ILogger;
import de.cytelin.secom.wrapper.basic.impl.AndroidLogger;
import de.cytelin.secom.wrapper.cdtl.ITurnServerDataEventListener;
import de.cytelin.secom.wrapper.cdtl.IVCardEventListener;
import de.cytelin.secom.wrapper.cdtl.VCard;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidDatabase;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidFiles;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidFolder;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidNotifyManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class ServerConnectionService extends Service
{
	/**
	 * Milliseconds of the last auto-backup start; static, so it outlives a single service instance
	 * within the process. onStartCommand starts a new backup only when this is more than twelve
	 * hours old.
	 */
	private static long lastDbBackup = 0;
	/**
	 * s_timer and s_timerStarted go together: startTimer sets both and stoptimertask clears both,
	 * so one process holds at most one connection-check timer.
	 */
	private static Timer s_timer;
	private static boolean s_timerStarted;
	
	private static final String SERVICE_CHANNEL_ID = "de.syvolio.service";
    
    /**
     * Preference key holding the time in milliseconds when the not-registered notice was last
     * shown.
     */
    private static final String last_not_reg_notify_pref = "last_not_reg_notify";
    
	/**
	 * Fixed id for the foreground notification, so each startForeground replaces the same
	 * notification instead of adding one.
	 */
	private final static int STATIC_NOTIFY_ID = 123321;
	
    /**
     * Guards createServerConnection; it is set before native init runs, so every later call
     * returns without doing anything.
     */
    private static boolean isInit = false;
    
	/**
	 * Handed out by onBind so bound clients in the same process get this instance.
	 */
	private final XmppConnectionServiceBinder mBinder = new XmppConnectionServiceBinder(); 
	/**
	 * Per instance; becomes true once init has started migration, whether migration later succeeds
	 * or fails, and setForegroundService only stops foreground mode when it is true.
	 */
	private boolean runningService = false;
    
    /**
     * One permit, so concurrent init calls run one after another.
     */
    private final Semaphore initSemaphore = new Semaphore(1);
    
    public native static boolean isServiceRunning();
    
    public enum EExtendedAdministrationValue
    {
    	/**
    	 * Each constant carries the int code that
    	 * getExtendedAdministrationValue(EExtendedAdministrationValue) passes to the native
    	 * overload.
    	 */
    	ADMININACTIV(0),
    	ALLADMINSINACTIV(1),
    	AUTOADMINASKAGAIN(2),
    	AUTOADMINPUTINSERVICE(3);
    
    	   private final int m_value;
    	    private EExtendedAdministrationValue(final int _value)
    	    {
    	        m_value = _value;
    	    }
    	    
    	    public int getValue() 
    	    {
    	        return m_value;
    	    }
    	    
    	    @Override
    	    public String toString()
    	    {
    	        return "EExtendedAdministrationValue{m_value=" + m_value + "}";
    	    }
    }
    
    public enum EPremiumFunctionValue
    {
    	/**
    	 * getValue gives the code that getPremiumValue(EPremiumFunctionValue) passes to the native
    	 * overload, so -1 is a valid code here.
    	 */
    	SPECIALEDITIONTYPE(-1),	// Gets the type of the special edition. -1 if not special edition else 0...3. (0 = Logo, 1 = AppName, 2 = Splash, 3 = LockScreen)
    	GROUPSIZE(0), // Gets the size of a group(Users). When 0 there are no groups allowed.
    	BROADCASTSIZE(1), // Gets the size of a broadcast(Users). When 0 there are no broadcast allowed.
    	FILESIZE(2); // Gets the size of the files that are allowed to send. The size is given in MB. When 0 there is no file transfer allowed
    
    	   private final int m_value;
    	    
    	    private EPremiumFunctionValue(final int _value)
    	    {
    	        m_value = _value;
    	    }
    	    
    	    public int getValue() 
    	    {
    	        return m_value;
    	    }
    	    
    	    @Override
    	    public String toString()
    	    {
    	        return "EPremiumFunctionValue{m_value=" + m_value + "}";
    	    }

    }
    
    // Enum that consists of the possible premium function types
    public enum EPremiumFunction
    {
    	VALIDPREMIUM(0),						// true if the edition is premium
    	MULTIIMAGE(1), 							// true if multi image sending is enabled
    	FILESEND(2), 							// true if file send is enabled
    	GROUPS(3), 								// true if chat groups are allowed
    	BROADCAST(4), 							// true if broadcast lists are allowed
    	COMPRESSVIDEO(5),  						// true if video compression can be used
    	DBBACKUPSHOW(6), 						// true if for this user there is a local database back up
    	DBBACKUP(7), 							// true if the user does have permission to do a local database back up
    	LOCKSCREENSHOW(8),						// true if the lock screen is shown for this user
    	LOCKSCREEN(9), 							// true if the user does have access to the lock screen
    	SIGNATURESHOW(10), 						// true if the signature section is shown in the settings
    	SIGNATURE(11), 							// true if the signature section is usable for the user
    	LEISURETIME(12),
    	SELFDESTRUCTING_MESSAGESSHOW(13),  //      true, if the user know that this function is available and can enable it.
    	SELFDESTRUCTING_MESSAGES(14);  //   true, if the user use a app-version, that is able to handle this.
    	
    	private final int m_value;
	    
	    /**
	     * The int passed to native isPremium through isPremium(EPremiumFunction).
	     */
	    private EPremiumFunction(final int _value)
	    {
	        m_value = _value;
	    }
	    
	    public int getValue() 
	    {
	        return m_value;
	    }
	    
	    @Override
	    public String toString()
	    {
	        return "EPremiumFunction{m_value=" + m_value + "}";
	    }
    }
    
    /**
     * Native init receives Android-backed adapters for database, folders, files, notifications and
     * logging, plus the caller's application, preferences and key pair storage.
     */
    private static native void init(IApplication p_application, IDatabaseWorker p_databaseWorker, IPreferences p_preferences,
    										IFolder p_folder, IFiles p_files, INotifyManager p_notifyManager,
    											ILogger p_logger, IDataStorage keyPairDataStorage);
    
    /**
     * Only the first call per process reaches native init; later calls do nothing, even with
     * another context or preferences. The adapters are built on the context of that first call.
     */
    public static void createServerConnection(Context context, IApplication p_application, IPreferences p_preferences)
    {
        if(!isInit)
        {
        	isInit = true;
            AppLog.debug( "ServerConnectionService", "createServerConnection" );
            AndroidDatabase databaseInterface = new AndroidDatabase(context);
            AndroidFolder folderInterface = new AndroidFolder(context);
            AndroidFiles filesInterface = new AndroidFiles(context);
            AndroidNotifyManager notifyManagerInterface = new AndroidNotifyManager(context);
            ILogger p_logger = new AndroidLogger();
            
            init(p_application, databaseInterface, p_preferences, folderInterface, filesInterface, notifyManagerInterface,
                    p_logger,
                    p_preferences.getKeyPairDataStorage());
            AppLog.debug( "ServerConnectionService", "done" );
        }
    }
    
    private native boolean syncContactsNativ(String _contacts[]);
	 
	 /**
	  * Like the other wrappers below, it waits for init(context); if the thread is interrupted
	  * while waiting, the stack trace is printed, the native call is skipped and false is
	  * returned.
	  */
	 public boolean syncContacts(Context context, ArrayList<String> _contacts)
	 {
		 try
	      {
	          init(context); 
	      } 
	      catch (InterruptedException e)
	      {
	          e.printStackTrace();
	          return false;
	      }
		 
		 // Copies in list order; an empty list sends an empty array to native code.
		 String[] contacts = new String[_contacts.size()];
		 
		 for(int i=0;i<_contacts.size();i++){
			 contacts[i]=_contacts.get(i);
		 }
	     return syncContactsNativ(contacts);
	 }
	 
	private native void reconnectNativ();
	
	/**
	 * Returns without reconnecting when interrupted while waiting for init.
	 */
	public void reconnect(Context context)
	{
		 try
	      {
	          init(context); 
	      } 
	      catch (InterruptedException e)
	      {
	          e.printStackTrace();
	          return;
	      }
		reconnectNativ();
	}
	
	private native boolean setMyLastActivityNativ();
	
	public boolean setMyLastActivity(Context context)
	{
		 try
	      {
	          init(context); 
	      } 
	      catch (InterruptedException e)
	      {
	          e.printStackTrace();
	          return false;
	      }
	    return setMyLastActivityNativ();
	}
	
	
	private native void sendFeedbackMessageNativ(String _feedback);
	
	public void sendFeedbackMessage(Context context, String feedback)
	{
		 try
	      {
	          init(context); 
	      } 
	      catch (InterruptedException e)
	      {
	          e.printStackTrace();
	          return;
	      }
		sendFeedbackMessageNativ(feedback);
	}
	
	 
	private native  boolean getVCardNativ(String _phoneNumber, long _lastAvatar, long _lastStatusText,IVCardEventListener iVCardEventListener, boolean force);
	
	public boolean getVCard(Context context, String _FullPhoneNumber, IVCardEventListener iVCardEventListener)
	{
		// Passes zero for both last-change times and false for force.
		return getVCard(context, _FullPhoneNumber, 0, 0, iVCardEventListener,false);
	}
	 
	 public boolean getVCard(Context context, String _FullPhoneNumber, long _lastAvatar, long _lastStatusText,IVCardEventListener iVCardEventListener, boolean force)
	 {
		 try
	      {
	          init(context); 
	      } 
	      catch (InterruptedException e)
	      {
	          e.printStackTrace();
	          return false;
	      }
	      
		  // Native code gets the number as returned by PhoneNumberFormatter.normalize, not the raw
		  // argument.
		  String stripped = PhoneNumberFormatter.normalize(_FullPhoneNumber);
		  return getVCardNativ(stripped,_lastAvatar,_lastStatusText,iVCardEventListener,force);
	 }
    
	private native boolean safeVCardNativ(byte[] avatar,String statusText,long lastStatusChange);
	
	public boolean safeVCard(Context context, VCard vcard)
	{
		try
	      {
	          init(context);
	      } 
	      catch (InterruptedException e)
	      {
	          e.printStackTrace();
	          return false;
	      }
		// vcard must be non-null; its avatar bytes, status text and time are passed on as they
		// are.
		return safeVCardNativ(vcard.getAvatar(), vcard.getStatusText(), vcard.getTime());
	}
    
	private native boolean deleteVCardImageNativ();
	
	public boolean deleteVCardImage(Context context)
	{
		try
		{
			init(context);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			return false;
		}
		return deleteVCardImageNativ();
	}
	
    public static native boolean isValidVersion();
    
    public static native long validPremiumUntil();
    
    public static native boolean checkConnection();

    /**
     * These static helpers map an enum to its int code and call the private native overload;
     * unlike the instance wrappers they do not wait for init(context).
     */
    public static boolean isPremium(EPremiumFunction _type){
    	return isPremium(_type.getValue());
    }
    public static int getPremiumValue(EPremiumFunctionValue _value){
    	return getPremiumValue(_value.getValue());
    }
    public static long getExtendedAdministrationValue(EExtendedAdministrationValue _value){
    	return getExtendedAdministrationValue(_value.getValue());
    }
    private static native boolean isPremium(int _value);
    private static native int getPremiumValue(int _value);
    private native boolean isConnectedNativ();
    /**
     * Returns false when interrupted while waiting for init, otherwise the native connection
     * state.
     */
    public boolean isConnected(Context context){
    	try
        {
            init(context); 
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
            return false;
        }
        
        return isConnectedNativ();
    }
    
    private static native long getExtendedAdministrationValue(int _value);
    
    private native boolean requestCertificateNativ(String _userNumber, long _reason);
	
	public boolean requestCertificate(Context context, String _userNumber, long _reason)
	{
		try
        {
            init(context); 
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
            return false;
        }
        
        return requestCertificateNativ(_userNumber,_reason);
	}
	
    private native boolean requestMessageNativ(long _messageId);
    
    
    public boolean requestMessage(Context context,long _messageId){
    	 try
	      {
	          init(context); 
	      } 
	      catch (InterruptedException e)
	      {
	          e.printStackTrace();
	          return false;
	      }
    	 return requestMessageNativ(_messageId);
    }
    
    
    private native boolean checkConnectionNativ();
    
    /**
     * Used by the timer task and by onBind, so both wait for init before the native check.
     */
    public boolean checkConnection(Context context){
    	try
        {
            init(context); 
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
            return false;
        }
        
      return checkConnectionNativ();
    }
    
    /**
     * Below API 23 it always returns false, since getActiveNotifications exists only from that
     * level. Otherwise it looks for an active notification of this app whose text equals the
     * static notification message; a notification without text throws inside the loop, which is
     * logged, and the search goes on.
     */
    private boolean notificationAlreadyShowing(Context context){
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return false;
    	}
    	NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null){
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            for(StatusBarNotification notification : notifications){
            	try {
					if(notification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString().equals(SeComResources.getStringRes(R.string.static_notification_message))){
						return true;
					}
				} catch (Exception e) {
					AppLog.warn("notificationAlreadyShowing",e.toString());
				}
            }
        }
        return false;
    }
    
    /**
     * The acquire is the only point that throws InterruptedException, so an interrupt leaves the
     * permit untouched and no release is needed on that path. initAfterMigration only runs through
     * onFinished; onError does nothing, yet runningService is still set.
     */
    private void init(Context context) throws InterruptedException{
    	// Protect this code against multiple concurrent execution.
        initSemaphore.acquire();
        if(!runningService){
        	DataMigrator mig = new DataMigrator(context, null);
        	mig.migrate(new ErrorListener() {
        		@Override
        		public void onFinished() {
        			initAfterMigration(context);
        		}

        		@Override
        		public void onError(String message) {
        		}
        	});
        	runningService = true;
        }
        initSemaphore.release();
    }
    
    /**
     * Runs after migration finishes: a not-registered user gets the notice at most once per day, a
     * registered one gets a native connection check.
     */
    private void initAfterMigration(Context context){
    	SeComApplication.initApplication(context);
    	if(!SeComApplication.isRegistered(context)){
    		// Shows the not-registered notice at most once per 24 h. The pref
    		// holds the time it was last shown.
    		if(SeComPrefs.getLongPrefOr(context,last_not_reg_notify_pref,0l)<(System.currentTimeMillis()-(StaticValues.DAY_MILLIS))){
    			PendingIntent contentIntent = NotificationHelper.createActivityPendingIntent(new Intent(context, LockedScreen.class), context);
        		NotificationHelper.showNotification(context, SeComResources.getStringRes(R.string.notification_wrong_cert), contentIntent);
    			SeComPrefs.setLongPref(context, last_not_reg_notify_pref, System.currentTimeMillis());
    		}
    	}else{
    		// A failed first check is followed by one more attempt whose result is ignored.
    		if(!checkConnectionNativ()){
    			checkConnectionNativ();
    		}
    	}
    	// The alarm first fires 60 s from now and then every 60,000 ms with RTC_WAKEUP, so
    	// onStartCommand runs about once a minute.
    	final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, 60);
        // Request code 0 and the same intent yield the same PendingIntent on each call, and
        // setRepeating for an existing PendingIntent replaces the earlier alarm instead of adding
        // one.
        final PendingIntent pi = PendingIntent.getService(context, 0, new Intent(context, de.cytelin.secom.wrapper.cp2psl.ServerConnectionService.class), NotificationHelper.withImmutableFlag(0));
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // First parameter is the type: ELAPSED_REALTIME, ELAPSED_REALTIME_WAKEUP, RTC, RTC_WAKEUP
        aManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),60000l, pi);
    }
    

	/**
	 * Does nothing for unregistered users; otherwise passes the static-notification preference,
	 * falling back to its resource default.
	 */
	public void setForegroundService(Context context){
		if(!SeComApplication.isRegistered(context)){
    			return;
    		}
		setForegroundService(context, SeComPrefs.getBooleanResOrDefaultRes(context, R.string.pref_opt_static_notify_key, R.bool.pref_opt_static_notify_default));
    }
    
    public void setForegroundService(Context context,boolean b){
    	try{
    		// Posts the foreground notification only when asked and not already showing. When not
    		// asked, it stops foreground mode and removes the notification, but only after init
    		// has run.
    		if(b && !notificationAlreadyShowing(context)){
    			AppLog.debug("setForegroundService","true");
    			NotificationCompat.Builder nb = new NotificationCompat.Builder(context,SERVICE_CHANNEL_ID)
    				    .setSmallIcon(NotificationHelper.getMessageIconResId())
    				    .setContentTitle(SeComResources.getStringRes(R.string.app_name))
    				    .setContentText(SeComResources.getStringRes(R.string.static_notification_message))
    				    .setContentIntent(NotificationHelper.createActivityPendingIntent(new Intent(context, StartActivity.class), context));
    			// Notification channels exist only from API 26; the sound is cleared so the
    			// high-importance channel stays silent, and creation failures are only logged.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    				NotificationChannel serviceChannel=new NotificationChannel(SERVICE_CHANNEL_ID, "Service", NotificationManager.IMPORTANCE_HIGH);
    				serviceChannel.setSound(null, null);
    				NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
    				if (manager != null) {
    					try{
    						manager.createNotificationChannel(serviceChannel);
    					}catch(Exception e2){
    						AppLog.debug("createNotificationChannel",e2.getLocalizedMessage());
    					}
    				}
    			}
    			// Builds the notification each time it is posted; the fixed id keeps a single
    			// notification.
    			startForeground(STATIC_NOTIFY_ID, nb.build());
    		}else if(!b && runningService){
    			AppLog.debug("setForegroundService","false");
    			// true also removes the foreground notification.
    			stopForeground(true);
    		}
    	}catch(Exception e){
    		AppLog.error("setForegroundService","Exception",e);
    	}
    }
	
	private native boolean renewOwnCertificateNativ();
	
	public boolean renewCertificate(Context context){
		try
        {
            init(context); 
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
            return false;
        }
        
		return renewOwnCertificateNativ();
	}
    
    /**
     * Called straight into native code without waiting for init(context).
     */
    public native void showTyping(IUser _userID, boolean _typing);

    private native boolean requestTurnDataNativ(ITurnServerDataEventListener _turnDataEventListener);
    
    public boolean requestTurnData(Context context,ITurnServerDataEventListener _turnDataEventListener){
    	try
        {
            init(context); 
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
            return false;
        }
        
    	return requestTurnDataNativ(_turnDataEventListener);
    }
    

    /**
     * Shared start path: registers this instance with MainActivityClass, applies the foreground
     * setting and starts the timer.
     */
    public void doCreate(Context context){
    	AppLog.debug( "ServerConnectionService", "doCreate" );
        MainActivityClass.setConnectionService( this );
        setForegroundService(context);
        startTimer(context);

    }
    
    @Override
    public void onCreate(){
    	AppLog.debug( "ServerConnectionService", "onCreate" );
        super.onCreate();
        doCreate(getApplicationContext());
    }
    
    /**
     * Holds the context weakly so the task does not keep it alive; it quits when the context is
     * gone or a database error is flagged.
     */
    private static class AutoBackupAsyncTask extends ParallelAsyncTask<Void, Void, Void> {
    	
    	private final WeakReference<Context> contextReference;
    	
    	AutoBackupAsyncTask(Context _context){
    		contextReference = new WeakReference<Context>(_context);
    	}

		@Override
		protected Void doInBackground(Void... params) {
			Context context = contextReference.get();
			if(context==null){
				return null;
			}
			if(SeComApplication.isDbError()){
				return null;
			}
			// Set before the backup runs, so onStartCommand skips new backups for twelve hours
			// even if this attempt fails.
			lastDbBackup = System.currentTimeMillis();
			try {
				// The target file comes from the context and this timestamp; when it already
				// exists, no backup is made.
				File output = DatabaseBackup.getAutoBackupFile(context, lastDbBackup);
				if(!output.exists()){
					DatabaseBackup.deleteOldAutoBackups(context);
					AppLog.debug("db_backup","!exists()");
					// Up to two attempts: it sleeps 60000/2 = 30,000 ms before the first and
					// 60000/3 = 20,000 ms before the second, rechecking for a database error after
					// each wait. A non-null result ends the loop; a null result or
					// RuntimeException moves to the next attempt. Old auto-backups are deleted
					// before the first attempt.
					for(int i = 0; i < 2;i++){
						Thread.sleep(60000l/(i+2));
						if(SeComApplication.isDbError()){
							return null;
						}
						try{
							final String result = MainActivityClass.backupDatabase(context, output);
							if(result!=null){
								break;
							}
						}catch(RuntimeException e){
							AppLog.debug("db_backup","error");
						}
						AppLog.debug("db_backup","done");
					}
				}
				else{
					AppLog.debug("db_backup","exists()");
				}
			} catch (Exception e) {
				AppLog.error("db_backup","exception",e);
			}
			return null;
		}
    	
    }
    
    /**
     * Alarm starts arrive here, so it repeats doCreate's steps; 43,200,000 ms is twelve hours
     * between auto-backups.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startid){
    	AppLog.info("ServerConnectionService", "onStartCommand");
        super.onStartCommand(intent, flags, startid);
        MainActivityClass.setConnectionService( this );
        setForegroundService(getApplicationContext());
        startTimer(getApplicationContext());
        if(!SeComApplication.isDbError() && lastDbBackup+43200000l < System.currentTimeMillis()){
			new AutoBackupAsyncTask(getApplicationContext()).executeParallel();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
    
    @Override
    public void onDestroy(){
    	// Stops the timer and unregisters the instance before broadcasting the restart action to
    	// this package's receiver.
    	stoptimertask();
    	MainActivityClass.setConnectionService( null );
    	final String ACTION_NAME = "de.cytelin.secom.RestartService";
    	Intent broadcastIntent = new Intent(ACTION_NAME);
    	// From Android 8 a receiver declared in the manifest only gets broadcasts aimed at its app.
    	broadcastIntent.setPackage(getPackageName());
    	
        AppLog.info("ServerConnectionService", "onDestroy");
        sendBroadcast(broadcastIntent);

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    	stoptimertask();
    	MainActivityClass.setConnectionService(null);
        super.onTaskRemoved(rootIntent);
        AppLog.info("ServerConnectionService", "onTaskRemoved");
        Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        // Request code 1 keeps this one-shot PendingIntent apart from the repeating alarm's
        // request code 0.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, NotificationHelper.withImmutableFlag(PendingIntent.FLAG_ONE_SHOT));
        AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME fires 100 ms later without waking the device.
        alarmService.set(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + 100,
            restartServicePendingIntent);

    }

    /**
     * Only the first call while no timer is running creates one; it first runs after 10 ms and
     * then every 10,000 ms on the timer's own thread. The task keeps the context and instance of
     * that first call and checks the connection only for registered users.
     */
    public void startTimer(final Context context)
    {
    	if(!s_timerStarted){
	    	s_timerStarted=true;
	        s_timer = new Timer();
	
	        TimerTask timerTask = new TimerTask()
	        {
	            public void run()
	            {
	            	if(SeComApplication.isRegistered(context)){
	            		AppLog.debug("ServerConnectionService","startTimer checkConnection");
	            		checkConnection(context);
	            	}
	            }
	        };
	
	        s_timer.schedule(timerTask, 10, 10000);
    	}

     }

    /**
    *
    * Cancels the scheduled timer tasks.
    *
    */
    public void stoptimertask()
    {
        // Clearing s_timerStarted lets a later startTimer create a fresh timer.
        if (s_timer != null)
        {
        	s_timer.cancel();
        	AppLog.info("ServerConnectionService Timer", "cancelled");
        	s_timer = null;
        	s_timerStarted=false;
        }
        
    }
    
    /**
     * True when any running service has the same class name as serviceClass.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    
    private boolean isBackgroundServiceRunning(){
    	return isServiceRunning(this.getClass());
    }

    @Override
	public String toString() {
		return "ServerConnectionService{" +
				"runningService=" + runningService +
				'}';
	}

    /**
     * Each bind waits for init and a native connection check before the binder is returned.
     */
    @Override
	public IBinder onBind(Intent intent) {
		AppLog.debug( "ServerConnectionService", "onBind checkConnection");
		checkConnection(getApplicationContext());
		return mBinder;
	}
    
    /**
     * Local binder: it gives callers in the same process a direct reference to this service.
     */
    public class XmppConnectionServiceBinder extends Binder {
		public ServerConnectionService getService() {			
			return ServerConnectionService.this;
		}
	}

}
