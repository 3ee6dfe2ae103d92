package com.brasavo.smarty.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.brasavo.smarty.sdk.internal.utils.ActivityConfigurationValidator;
import com.brasavo.smarty.sdk.internal.utils.AndroidEventLoop;
import com.brasavo.smarty.sdk.internal.utils.SharedPreferencesDataStore;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to {@link Smarty} instance.
 * Initialize one instance per application. Do this in {@link Application#onCreate Application.onCreate} method of your custom application class.
 */
public class SmartyProvider {
	private static SmartyProvider instance;
	/**
	 * The file name is the package name of AutologinWrapper plus ".user.account". Renaming or
	 * moving that class changes the file, so saved account data from earlier installs is no longer
	 * read.
	 */
	private static final String USER_ACCOUNT_SHARED_PREFERENCES_NAME = AutologinWrapper.class.getPackage().getName() + ".user.account";
	private static final Logger logger = LoggerFactory.getLogger(SmartyProvider.class);

    /**
	 * Initializes {@link Smarty} instance for basic business logic usage in applications.
	 * Calling this method more than once does not affect the state of Smarty engine after initial call. Container can contain only one instance at the time.
	 * @param application application instance to be connected to Smarty.
	 * @param smartyServerHost domain name or ip address of Smarty server.
	 * @param smartyServerPort port of Smarty web socket server.
	 * @param apiKey application key (unique identifier for application registration).
	 * @param apiProtocolVersion api protocol version.
	 * @param invitationNotificationIcon notification icon (displayed in system's notifications bar).
	 * @param invitationNotificationSound raw resource of the notification sound.
	 */
	public static void initialize(Application application, String smartyServerHost, int smartyServerPort, String apiKey, int apiProtocolVersion, int invitationNotificationIcon, int invitationNotificationSound){
		// The public overload always passes 0 started activities. Only the package-private
		// overload can pass another value to ApplicationStatusMonitor.
		initialize(application, smartyServerHost, smartyServerPort, apiKey, apiProtocolVersion, invitationNotificationIcon, invitationNotificationSound, 0);
	}

	static void initialize(Application application, String smartyServerHost, int smartyServerPort, String apiKey, int apiProtocolVersion, int invitationNotificationIcon, int invitationNotificationSound, int numOfStartedActivities){
		// Only the first call builds the instance. Later calls log an error and ignore all their
		// arguments, including a different host, key or started activity count.
		if(instance == null){
			// If the constructor throws, for example during manifest validation, instance stays
			// null and a later initialize call tries again.
			instance = new SmartyProvider(application, smartyServerHost, smartyServerPort, apiKey, apiProtocolVersion, invitationNotificationIcon, invitationNotificationSound, numOfStartedActivities);
		} else{
			logger.error("SmartyProvider is already initialized.");
		}
	}
	
	/**
	 * Checks if instance was initialized.
	 * @return true if instance was initialized.
	 */
	public static boolean isInitialized(){
		return instance != null;
	}

	/**
	 * Returns an instance created for this provider.
	 * @return instance.
	 */
	public static SmartyProvider getInstance(){
		if(instance == null){
			// Callers must run initialize before this. There is no lazy creation here.
			throw new RuntimeException("SmartyProvider is not initialized. Call SmartyProvider.initialize(...) first.");
		} else{
			return instance;
		}
	}

	private Smarty smarty;
	private ApplicationStatusMonitor appStatus;
	private AdminMessageListener adminMessageListener;
	private GameBroadcastReceiver gameBroadcastReceiver;
	private InvitationNotificationsHandler invitationsHandler;

	private SmartyProvider(Application application, String smartyServerHost, int smartyServerPort, String apiKey, int apiProtocolVersion, int invitationNotificationIcon, int invitationNotificationSound, int numOfStartedActivities) {
		//UI activities' configuration validation (verify if they are properly declared in AndroidManifest.xml file)
		ActivityConfigurationValidator.validateManifestConfiguration(UserProfileActivity.class, application);
		// Validation runs before Smarty or any listener is created, so a missing manifest entry
		// fails before anything is registered.
		ActivityConfigurationValidator.validateManifestConfiguration(MatchMakingActivity.class, application);
		ActivityConfigurationValidator.validateManifestConfiguration(LeaderboardActivity.class, application);
		ActivityConfigurationValidator.validateManifestConfiguration(MatchHistoryActivity.class, application);
		ActivityConfigurationValidator.validateManifestConfiguration(PlayersActivity.class, application);

		//Smarty creation
		AndroidEventLoop eventLoop = new AndroidEventLoop();
		AndroidEventLoop.Handler handler = eventLoop.new Handler();
		SharedPreferences preferences = application.getApplicationContext().getSharedPreferences(USER_ACCOUNT_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferencesDataStore dataStore = new SharedPreferencesDataStore(preferences);
		smarty = new Smarty(smartyServerHost, smartyServerPort, apiKey, apiProtocolVersion, UserAccountType.NORMAL, handler, dataStore);

		appStatus = new ApplicationStatusMonitor(application, numOfStartedActivities);		
		
		//Autoreconnection is enabled only when application is in foreground.
		UnanimousVoting.Voter autoreconnectForegroundVoter = new UnanimousVoting.Voter() {
			@Override
			public boolean getVote() {
				// The vote reads appStatus when votes are counted, not when the voter is added.
				// appStatus is assigned above, before the voter exists.
				return appStatus.isInForeground();
			}
		};
		smarty.getAutoreconnectVoting().addVoter(autoreconnectForegroundVoter);
		appStatus.addListener(new ApplicationStatusMonitor.ApplicationRunningStatusListener() {
			@Override
			public void applicationWentForeground() {
				// Foreground changes do not reach the voting by themselves. A recount is requested
				// on both transitions, so reconnection is allowed on entering the foreground and
				// refused on leaving it.
				smarty.getAutoreconnectVoting().requestVoteCounting();
			}

			@Override
			public void applicationWentBackground() {
				smarty.getAutoreconnectVoting().requestVoteCounting();
			}
		});

		
		//Keep alive mechanism is enabled only when application is in foreground.
		UnanimousVoting.Voter keepAliveForegroundVoter = new UnanimousVoting.Voter() {
			@Override
			public boolean getVote() {
				return appStatus.isInForeground();
			}
		};
		// The Smarty keep-alive voting and the game manager's keep-alive voting are separate. Each
		// gets its own foreground voter and its own listener for recounts.
		smarty.getKeepAliveVoting().addVoter(keepAliveForegroundVoter);
		appStatus.addListener(new ApplicationStatusMonitor.ApplicationRunningStatusListener() {
			@Override
			public void applicationWentForeground() {
				smarty.getKeepAliveVoting().requestVoteCounting();
			}

			@Override
			public void applicationWentBackground() {
				smarty.getKeepAliveVoting().requestVoteCounting();
			}
		});
		UnanimousVoting.Voter gameKeepAliveForegroundVoter = new UnanimousVoting.Voter() {
			@Override
			public boolean getVote() {
				return appStatus.isInForeground();
			}
		};
		// This adds a third voter and listener, for the game manager's keep-alive. Any new
		// foreground-gated voting needs the same pair.
		smarty.getGameManager().getKeepAliveVoting().addVoter(gameKeepAliveForegroundVoter);
		appStatus.addListener(new ApplicationStatusMonitor.ApplicationRunningStatusListener() {
			@Override
			public void applicationWentForeground() {
				smarty.getGameManager().getKeepAliveVoting().requestVoteCounting();
			}

			@Override
			public void applicationWentBackground() {
				smarty.getGameManager().getKeepAliveVoting().requestVoteCounting();
			}
		});

		// The listener holds the application context, so toasts can be shown no matter which
		// activity is current.
		adminMessageListener = createAdminMessageListener(application.getApplicationContext());
		smarty.addAdminMessageListener(adminMessageListener);

		// The receiver gets this provider while the constructor is still running. The static
		// instance is not set until the constructor returns.
		gameBroadcastReceiver = GameBroadcastReceiver.createAndRegisterReceiver(application, this);
		invitationsHandler = new InvitationNotificationsHandler(application, smarty, invitationNotificationIcon, invitationNotificationSound);
		// Autoreconnect and autologin are switched on only after the foreground voters and
		// listeners are in place.
		smarty.setAutoreconnectEnabled(true); //Enable automatic reconnection between client and server.
		smarty.setAutologinEnabled(true); //Enable autologin after reconnecting.

		//Facebook initialization
		FacebookSdk.sdkInitialize(application);
	}
	
	/**
	 * 
	 * @return Smarty engine instance
	 */
	public Smarty getSmarty() {
		return smarty;
	}

	InvitationNotificationsHandler getInvitationsHandler() {
		return invitationsHandler;
	}
	
	/**
	 * Checks whether listener was already added or not
	 * @param listener - listener to check
	 * 
	 * @return true if listener was added
	 */
	public boolean containsGameCreateListener(GameCreateListener listener){
		// gameBroadcastReceiver is always set by the constructor, so this and the other listener
		// methods need no null check.
		return gameBroadcastReceiver.containsGameCreateListener(listener);
	}

	/**
	 * Adds listener which reacts to games created by this client.
	 * @param listener listener to add.
	 */
	public void addGameCreateListener(GameCreateListener listener){
		gameBroadcastReceiver.addGameCreateListener(listener);
	}

	/**
	 * Removes listener which reacts to games created by this client.
	 * @param listener listener to delete.
	 */
	public void removeGameCreateListener(GameCreateListener listener){
		gameBroadcastReceiver.removeGameCreateListener(listener);
	}

	/**
	 * Checks whether listener was already added or not
	 * @param listener - listener to check
	 * @return true if listener was added
	 */
	public boolean containsGameJoinListener(GameJoinListener listener){
		return gameBroadcastReceiver.containsGameJoinListener(listener);
	}

	/**
	 * Adds listener which reacts to games joined by this client. 
	 * @param listener listener to add.
	 */
	public void addGameJoinListener(GameJoinListener listener){
		gameBroadcastReceiver.addGameJoinListener(listener);
	}

	/**
	 * Removes listener which reacts to games joined by this client.
	 * @param listener listener to delete.
	 */
	public void removeGameJoinListener(GameJoinListener listener){
		gameBroadcastReceiver.removeGameJoinListener(listener);
	}

	/**
	 * Creates {@link AdminMessageListener} which shows message with {@link Toast}.
	 * @param context application context.
	 * @return created listener.
	 */
	private AdminMessageListener createAdminMessageListener(final Context context) {
		return new AdminMessageListener() {
			@Override
			public void onAdminMessage(Smarty sender, String message) {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		};
	}
}
