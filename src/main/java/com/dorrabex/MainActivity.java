/*
 * Runs the home screen of a Bluetooth remote: it opens a BluetoothChatService link to a saved or
 * chosen device, queues every packet read from it, and lets BluetoothManager decode those packets
 * and call back into the listener methods implemented here. Bytes travel from BluetoothChatService
 * through the MESSAGE_READ case of mHandler into commandList. ExecuteCommandTask drains that list
 * on a worker thread, and its onProgressUpdate hands each packet to analyzeCommand on the main
 * thread. The callbacks choose the home button layout, enable media buttons, spin the focused
 * source button and drive a volume panel that hides itself when idle. Shared state lives in a
 * settings file at AppGlobal.SAVE_PATH through MyUtils, so SAVE_PATH must be set before any read,
 * and setupChat must run before code that uses m_BluetoothManager.
 */
package com.dorrabex;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.localmusic.service.ApolloService;
import com.dorrabex.ap.Ap;
import com.dorrabex.ap.SystemAp;
import com.dorrabex.datas.AppGlobal;
import com.dorrabex.utils.FontUtils;
import com.dorrabex.utils.MyUtils;
import com.dorrabex.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Main screen and sink for every BluetoothManager listener interface. setupChat registers six of
 * the listeners and onStart registers all eleven, so a callback can only reach this activity after
 * BluetoothManager has been initialised with this instance.
 */
public class MainActivity extends AppCompatActivity
                                 implements BluetoothManager.OnBTMusic_Status_ChangeListener,
                                 BluetoothManager.OnBTDisconnectListener,
		                             BluetoothManager.OnBTStatusChangeListener,
		                             BluetoothManager.OnDeviceStateListener,
		                             BluetoothManager.OnDevFunctionModuleListener,
		                             BluetoothManager.OnHomeFocusChangeListener,
		                             BluetoothManager.OnKeyCodeChangeListener,
		                             BluetoothManager.OnMuteChangeListener,
		                             BluetoothManager.OnSetupFunctionModuleListener,
		                             BluetoothManager.OnSunplusDataChangeListener,
		                             BluetoothManager.OnVolumeChangeListener {

    private static final String TAG = "MainActivity";

    /**
     * Runtime permissions checked by checkAndRequestPermissions on every initActivity call; only
     * the ones not yet granted are requested, with request code 1.
     */
    private static String[] PERMISSIONS = { android.Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Screen keep-on flag that close_program resets to 0 and writes under
     * "screen.keep.on.off.status".
     */
    private int m_nScreenKeepStatus = 0;

	/**
	 * Static counters, so they outlive a single instance inside the same process. The MESSAGE_READ
	 * case adds the full buffer length to addCommandCount and the bytes actually read (arg1) to
	 * addCommandCount2.
	 */
	static int commandcount=0,addCommandCount=0,addCommandCount2=0;

	/**
	 * Background consumer of commandList. onCreate cancels any earlier instance before starting a
	 * new one, so only one task reads the list at a time.
	 */
	private ExecuteCommandTask executeCommandTask = null;

    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    /**
     * RECONNECT_BT is posted by MyIdelTimerTask, RE_RECV_MODE by RecvModeTimerTask, SWITCH_MODE
     * carries the mode in arg1 for switchMode, and MESSAGE_PAIR_DEVICE opens the system Bluetooth
     * settings screen; all of them are handled in mHandler.
     */
    public static final int RECONNECT_BT = 6;
    public static final int RE_RECV_MODE = 7;
    public static final int SWITCH_MODE = 8;
    public static final int MESSAGE_PAIR_DEVICE = 9;

    // Key names received from the BluetoothChatService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request codes that onActivityResult switches on: one returns a chosen device address, the
     * other returns the result of asking the user to enable Bluetooth.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    // Name of the connected device
    private String mConnectedDeviceName = null;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the chat services
    private BluetoothChatService mChatService = null;
	/**
	 * Process-wide manager from BluetoothManager.getInstance(), filled in by setupChat or by the
	 * STATE_CONNECTED case. onStart, restartUpdateData, onKeyDown and the volume and button touch
	 * handlers call it directly, so they expect setupChat to have run first.
	 */
	private BluetoothManager m_BluetoothManager = null;

    /**
     * True from onStart/onResume until onPause/onStop. It gates navigation in switchMode, the
     * focus animation, and the music, mute and volume callbacks, so none of these touch the screen
     * while another activity is in front.
     */
    private boolean m_bIsMyUI = false;
    protected boolean m_isMyUI;

	/**
	 * Current link status as persisted under "shake.status". The "dis_shake" broadcast sets
	 * DISSHAKE_STATUS and the "re_shake" broadcast sets RESHAKE_STATUS. RECONNECT_BT retries only
	 * in the first state, and AnimationFocusMode spins a button only in the second.
	 */
	public int m_nCurShakeStatus = 0;
	public final int DISSHAKE_STATUS = 34;
	public final int RESHAKE_STATUS = 38;

	private RotateAnimation m_animation = null;

	// home layout types
	private final int HOME_STANDBY = 0;
	/**
	 * Home layout types. onDevFunctionModuleChange picks one from the device's capability bits,
	 * and prepareData maps each type to a layout. HOME_WITH_2_PAGE is the only type that builds
	 * two pager pages; HOME_STANDBY shows the welcome view instead of buttons.
	 */
	private final int HOME_WITH_RADIO_USB_MUSIC = 1;
	private final int HOME_WITH_AUX = 2;
	private final int HOME_WITH_AUX_GPS = 3;
	private final int HOME_WITH_AUX_AV_SETUP = 4;
	private final int HOME_WITH_AUX_SETUP = 5;
	private final int HOME_WITH_AUX_GPS_SETUP = 6;
	private final int HOME_WITH_DISC_AUX = 7;
	private final int HOME_WITH_DISC_AUX_SETUP = 8;
	private final int HOME_WITH_DISC_SD_AUX_AV_SETUP = 9;
	private final int HOME_WITH_GPS_SETUP = 10;
	private final int HOME_WITH_SD_AUX = 11;
	private final int HOME_WITH_SD_AUX_SETUP = 12;
	private final int HOME_WITH_SXM_AUX = 13;
	private final int HOME_WITH_2_PAGE = 160;

    private Context context;
    /**
     * Starts as HOME_STANDBY, so initActivity shows the welcome view until a capability packet
     * arrives. initActivity reads it again on a configuration change, which restores the last
     * chosen layout.
     */
    private int currentHomeType = HOME_STANDBY;

    /**
     * Static address of the last device to reconnect to. It is loaded from "connected.dev.address"
     * in the delayed start check, replaced by the DeviceListActivity result, and read by the
     * RECONNECT_BT retry and by the reconnect case of MESSAGE_STATE_CHANGE.
     */
    private static String m_strSaveDeviceAddress = "";

    /**
     * Remembers whether the link was last seen connected. The LISTEN/NONE case tears down and
     * starts the reconnect timer only when this says CONNECTED, then sets it to LISTEN, so
     * repeated LISTEN/NONE messages do not restart the timer.
     */
    private int m_nOldBTStatus = 0;

    private Ap ap;
    /**
     * Clicks on the version label. It is never reset, so the third click switches the customer
     * code to DEMO and every later click sets it again.
     */
    private int logoClickCount = 0;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "+++ ON CREATE +++  ");

		context = MainActivity.this;

        // The application object is cast to Ap, so the manifest must declare Ap as the application
        // class or this line throws ClassCastException.
        ap = (Ap)getApplicationContext();
        ap.systemAp.setCustomerCode();
        Log.d("MainActivity", "" + getResources().getDisplayMetrics().xdpi + "" + getResources().getDisplayMetrics().ydpi);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null or disabled, Bluetooth cannot be used
        if (mBluetoothAdapter == null || ! mBluetoothAdapter.isEnabled()) {
            Toast.makeText(MainActivity.this, "Please turn on bluetooth!!!",
                    Toast.LENGTH_LONG).show();
            // finish() only schedules the close: the rest of onCreate still runs, which is why
            // later code checks mBluetoothAdapter for null before using it.
            finish();
        }

		Log.d(TAG, "ap.systemAp.customerCode:" + ap.systemAp.customerCode);
		// dualScheme picks the app-wide font before any view is inflated by initActivity.
		if (ap.systemAp.dualScheme == true) {
			FontUtils.setCustomFont(FontUtils.FONT_TYPE_ZEKTONFREE);
		}
		else {
			FontUtils.setCustomFont(FontUtils.FONT_TYPE_ROBOTO_REGULAR);
		}

        // Must be set before the first ReadSaveValue call, because every read here and in the
        // other screens passes this path.
        AppGlobal.SAVE_PATH = "/data/data/" + context.getPackageName() + "/shared_prefs/settingparams.xml";
		// Resets the current view ids, the notification flag and the volume init flag at each
		// start, so values left over from an earlier run are not trusted.
		MyUtils.WriteValueToSaveFile(context, "current.main.view.id", 0);
		MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", -1);
		MyUtils.WriteValueToSaveFile(context, "notification.open", 0);
		MyUtils.WriteValueToSaveFile(context, "init.volume.status", 1);
		m_RecvModeTimer = new Timer();
		m_RecvModeTimerTask = new RecvModeTimerTask();
		// Fires first after 5000 ms and then every 5000 ms, posting RE_RECV_MODE. That handler
		// cancels both timer and task on its first message, so in practice resposeShakeHands_v2 is
		// attempted once, about five seconds after start.
		m_RecvModeTimer.schedule(m_RecvModeTimerTask, m_nRecvModeInterval, m_nRecvModeInterval);

        // A single rotate animation shared by all source buttons; AnimationFocusMode clears it
        // from every button before starting it on one.
        m_animation = ScreenUtils.getRotateAnimation();

		// Must run after SAVE_PATH is set, since it reads the inserted-media flags and volume from
		// the settings file.
		initActivity();

		// command execute thread
		if (commandList != null) {
			commandList.clear();
			commandList = null;
		}
		// Vector is synchronized, which matters because mHandler adds packets on the main thread
		// while ExecuteCommandTask reads and removes them on a worker thread.
		commandList = new Vector<Byte[]>();
		//cancel thread
		if (this.executeCommandTask != null) {
			this.executeCommandTask.cancel(true);
			this.executeCommandTask = null;
		}
		this.executeCommandTask = new ExecuteCommandTask();
		// Started before any connection, so the consumer is already polling when the first
		// MESSAGE_READ arrives.
		this.executeCommandTask.execute();

        //getProfileProxy
        if (mBluetoothAdapter != null) {
            // The headset proxy arrives asynchronously through onServiceConnected. Until then
            // mBluetoothHeadset stays null, and the connect paths treat null as not connected.
            mBluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener(){
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if(profile == BluetoothProfile.HEADSET){
                        mBluetoothHeadset = (BluetoothHeadset)proxy;
                    }
                }
                @Override
                public void onServiceDisconnected(int profile) {
                    if(profile == BluetoothProfile.HEADSET){
                        mBluetoothHeadset = null;
                    }
                }
            }, BluetoothProfile.HEADSET);
        }

		// Runs 1500 ms after creation, giving the headset proxy time to bind. It connects the chat
		// link to the saved device only when both the adapter-wide A2DP state and the headset
		// state for that device are connected. Example: saved address present, headset
		// STATE_CONNECTED and A2DP connected leads to setupChat if needed, then connect. If either
		// is missing, only a toast is shown.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//check if A2dp connected.
				boolean bA2dp = isConnectA2DP();
				if(!bA2dp){
					Toast.makeText(context,"A2dp not connected",Toast.LENGTH_SHORT).show();
				}
				m_strSaveDeviceAddress = MyUtils.ReadSaveStringValue(context, AppGlobal.SAVE_PATH, "connected.dev.address", "");
				// Skips the auto-connect when no address has been saved, since the read falls back
				// to its default.
				if (m_strSaveDeviceAddress.length() > 1) {
					BluetoothDevice dev_connected = mBluetoothAdapter.getRemoteDevice(m_strSaveDeviceAddress);
					int iConState = 0;
					if(mBluetoothHeadset == null){
						iConState = 0;
					}
					else {
						iConState = mBluetoothHeadset.getConnectionState(dev_connected);
						boolean bIsConnected = iConState == BluetoothHeadset.STATE_CONNECTED;
						if(!bIsConnected){
							Toast.makeText(context,"Headset not connected",Toast.LENGTH_SHORT).show();
						}
					}
					if (iConState == BluetoothHeadset.STATE_CONNECTED && bA2dp) {
						if (mChatService == null) {
							setupChat();
						}
						if (mChatService != null) {
							mChatService.connect(dev_connected);
						}
					} else {
						Toast.makeText(context,"Headset not connected",Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, 1500);

        // Register for shake, unlock and close broadcasts
        IntentFilter filter = new IntentFilter();
        // Broadcasts this screen reacts to: the link-status pair, device unlock, a request to
        // close, and Bluetooth switched off. They are all handled in m_MainActyBcReceiver.
        filter.addAction("dis_shake");
        filter.addAction("re_shake");
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("CLOSE_THIS_PROGRAM");
        filter.addAction("bt.off");
        // From Android 13 a receiver must declare its export state; RECEIVER_NOT_EXPORTED limits
        // it to this app's own broadcasts and protected system broadcasts such as
        // ACTION_USER_PRESENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_MainActyBcReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_MainActyBcReceiver, filter);
        }

    }

    public static int count;

    /**
     * Counts reconnect attempts. waitBTConnect and every RECONNECT_BT tick increment it, and once
     * it exceeds 1 with the adapter off, RECONNECT_BT closes the program. It is never reset.
     */
    int counter = 0;

    /**
     * Returns the package versionName, or null if the package lookup fails; initActivity prefixes
     * it with an empty string, so a null shows as the text "null".
     */
    private String getVersionInfo() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        String version = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Queue of boxed packets. addNewTask appends at the end and ExecuteCommandTask removes from
     * index 0, so packets are analysed in arrival order.
     */
    private Vector<Byte[]> commandList = null;
	private Timer m_IdelTimer = null;
	private MyIdelTimerTask m_IdelTimerTask = null;
	/**
	 * Reconnect retry period in milliseconds, used both as the first delay and as the repeat
	 * period of m_IdelTimer.
	 */
	private long m_lInterval = 500;

	/**
	 * Inflates the main layout and rebinds every view field. onConfigurationChanged calls it
	 * again, so each call replaces the views from the previous call and reapplies the stored home
	 * type, media states and volume panel.
	 */
	public void initActivity() {
        String versionInfo = "" + getVersionInfo();


		setContentView(R.layout.activity_main);
		// Runs on every layout rebuild; the check is cheap, and a request is only made when
		// something is still missing.
		checkAndRequestPermissions();

		m_title_logo = (ImageView)findViewById(R.id.menu_title);
        m_version_logo = (TextView)findViewById(R.id.setting_version_txt);
        m_version_logo.setText(versionInfo);
        m_version_logo.setVisibility(View.INVISIBLE);
        m_version_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoClickCount++;
                if(logoClickCount >= 3){
                    ap.systemAp.customerCode = SystemAp.CUSTOMER_CODE.DEMO;
                }
            }
        });
        btConnectBtn = (ImageButton) findViewById(R.id.bt_connect);
        // Acts on finger release. Without an A2DP connection it opens the system Bluetooth
        // settings through MESSAGE_PAIR_DEVICE; otherwise it opens the device picker, whose result
        // arrives in onActivityResult. It returns false so the button still gets its normal touch
        // handling.
        btConnectBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
						if(!isConnectA2DP())
		                  mHandler.sendEmptyMessage(MESSAGE_PAIR_DEVICE);
		                else{
							Intent serverIntent = new Intent(MainActivity.this, DeviceListActivity.class);
	                        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
		                 }
				}
				return false;
			}
		});

		m_parent_btns_layout = (LinearLayout)findViewById(R.id.mainui_btn_group);
        Log.d(TAG, "currentHomeType:" + currentHomeType);
		// Standby hides the title and version and shows the welcome animation; any other type
		// rebuilds the source buttons, which must exist before the media states below are applied
		// to them.
		if(currentHomeType == HOME_STANDBY) {
            m_title_logo.setVisibility(View.INVISIBLE);
            m_version_logo.setVisibility(View.INVISIBLE);
			addWelcomeView();
		} else {
            m_title_logo.setVisibility(View.VISIBLE);
            m_version_logo.setVisibility(View.VISIBLE);
			updateMainButtons(currentHomeType);
		}

		// Inserted-media flags are persisted, so a rebuilt layout shows the last known state. The
		// default 0 disables the button until the device reports the medium.
		m_nDiscState = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "disc.insert", 0);
		updateDiscState();

		m_nUsbState = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "usb.insert", 0);
		updateDiscState();

		m_nSdcardState = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "sd.insert", 0);
		updateCardState();

		m_volumeLayout = (LinearLayout)findViewById(R.id.volume_layout_parent);
		// The volume panel starts hidden and is only shown by onVolumeChange or while its own hide
		// countdown is running.
		m_volumeLayout.setVisibility(View.INVISIBLE);
		initVolumeLayout();

		// Applies all three media flags again, covering the USB button, which the two
		// updateDiscState calls above leave untouched.
		updateDeviceState();

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "---- onStart ----");
		// If BT is not on, close the program.
		if (mBluetoothAdapter == null || ! mBluetoothAdapter.isEnabled()) {
			close_program();
			return;
		}
		if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, setup the chat session
        } else {
            // setupChat also creates m_BluetoothManager, which the setOldMode call below uses
            // directly.
            if (mChatService == null){
            	setupChat();
            }
        }

		m_bIsMyUI = true;

		int nCurMainViewId = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.main.view.id", 0);
		// setOldMode is skipped only when the stored main view id is 160.
		if (nCurMainViewId != 160) {
			m_BluetoothManager.setOldMode();
		}

		m_nAnimationFocusMode = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.source", 0);
		AnimationFocusMode(m_nAnimationFocusMode);

		// Registers all eleven interfaces. setupChat registers only six, so the home focus, key
		// code, function module and Sunplus callbacks start arriving from here on.
		if (m_BluetoothManager != null) {
            m_BluetoothManager.setonBTStatusChangeListener(this);
            m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
            m_BluetoothManager.setonBTMusic_StatusChangeListener(this);
            m_BluetoothManager.setonDeviceStateListener(this);
            m_BluetoothManager.setonDevFunctionModuleListener(this);
            m_BluetoothManager.setonHomeFocusChangeListener(this);
            m_BluetoothManager.setonKeycodeChangeListener(this);
            m_BluetoothManager.setonMuteListener(this);
            m_BluetoothManager.setonSetupFunctionModuleChangeListener(this);
            m_BluetoothManager.setonSunplusDataChangeListener(this);
            m_BluetoothManager.setonVolumeListener(this);
        }
		updateDeviceState();
		if (m_volumeLayout != null) {
			m_volumeLayout.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		m_bIsMyUI = true;
		// Clearing this lets the next "dis_shake" broadcast show the welcome view again even if it
		// was shown before.
		m_bDisplayWelcomeView = false;
		if (mChatService != null) {
			// Only if the state is none, do we know that we haven't started already
			if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
				// Start the Bluetooth chat services
				mChatService.start();
			}
		}
		// Posted so the focus animation is applied after onResume returns and the current layout
		// is in place, using the source last stored under "current.source".
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				m_nAnimationFocusMode = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.source", 0);
				AnimationFocusMode(m_nAnimationFocusMode);
			}
		});
	}

    /**
     * Creates the chat service bound to mHandler, so its state, read and toast messages arrive
     * there, and initialises the BluetoothManager singleton with the same service and handler. The
     * six listeners registered here are those needed before onStart adds the rest.
     */
    private void setupChat() {
        if (mChatService == null) {
            mChatService = new BluetoothChatService(context, mHandler);
        }

		m_BluetoothManager = BluetoothManager.getInstance();
		if(m_BluetoothManager != null) {

			m_BluetoothManager.init(MainActivity.this, mChatService, mHandler);
			m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
			m_BluetoothManager.setonBTMusic_StatusChangeListener(this);
			m_BluetoothManager.setonBTStatusChangeListener(this);
			m_BluetoothManager.setonDeviceStateListener(this);
			m_BluetoothManager.setonMuteListener(this);
			m_BluetoothManager.setonVolumeListener(this);
	  }
    }

    /**
     * Re-syncs after the device is unlocked: same steps as the second half of onStart, but without
     * registering the listeners again.
     */
    public void restartUpdateData() {
    	int nCurMainViewId = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.main.view.id", 0);
    	if (nCurMainViewId != 160) {
    		m_BluetoothManager.setOldMode();
		}

		m_nAnimationFocusMode = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.source", 0);
		AnimationFocusMode(m_nAnimationFocusMode);
		updateDeviceState();
    }

    @Override
	public synchronized void onPause() {
		super.onPause();
		m_bIsMyUI = false;
        m_nOldFocusMode = m_nAnimationFocusMode;
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop...");
		m_bIsMyUI = false;
		super.onStop();
  }

	@Override
	public void onDestroy() {
        super.onDestroy();
		Log.d(TAG, "onDestroy");
		//delete  all radio ps
		cleanPS_Ch_Memory();
		ap.systemAp.setCustomerCodeToDefault();
		//remove broadcast
		unregisterReceiver(m_MainActyBcReceiver);

		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
		}
		// cancel(true) makes isCancelled() true, which ends the polling loop in doInBackground.
		executeCommandTask.cancel(true);
		executeCommandTask = null;

		//clear task
		if (commandList != null) {
			commandList.clear();
			commandList = null;
		}

		// Stop the Bluetooth chat services
		if (mChatService != null) {
			mChatService.stop();
		}
		if(m_BluetoothManager!=null){
			m_BluetoothManager.stop();
		}

		if(m_IdelTimer != null){
			m_IdelTimer.cancel();
			m_IdelTimer = null;
		}
		if(m_IdelTimerTask != null){
			m_IdelTimerTask.cancel();
			m_IdelTimerTask = null;
		}

		if(AppGlobal.m_BTMusic_Default_Bmp != null){
			AppGlobal.m_BTMusic_Default_Bmp.recycle();
			AppGlobal.m_BTMusic_Default_Bmp = null;
		}

        stopService(new Intent(MainActivity.this, ApolloService.class));

		System.exit(0);
	}

  /**
   * Applies the three inserted-media flags: 0 draws the button at alpha 80 of 255 and disables it,
   * any other value draws it fully opaque and enables it. Each button is checked for null because
   * a layout may lack it.
   */
  public void updateDeviceState() {
		if (m_cdBtn != null) {
			if (m_nDiscState == 0) {
		        m_cdBtn.setAlpha(80);
				m_cdBtn.setEnabled(false);
			} else {
		        m_cdBtn.setAlpha(255);
		        m_cdBtn.setEnabled(true);
			}
		}

		if (m_usbBtn != null) {
			if (m_nUsbState == 0) {
		        m_usbBtn.setAlpha(80);
				m_usbBtn.setEnabled(false);
			} else {
		        m_usbBtn.setAlpha(255);
		        m_usbBtn.setEnabled(true);
			}
		}

		if (m_sdBtn != null) {
			if (m_nSdcardState == 0) {
		        m_sdBtn.setAlpha(80);
				m_sdBtn.setEnabled(false);
			} else {
		        m_sdBtn.setAlpha(255);
		        m_sdBtn.setEnabled(true);
			}
		}

	}

    /**
     * Asks the user to make this device discoverable for 300 seconds, only when it is not already
     * in connectable-and-discoverable mode.
     */
    private void ensureDiscoverable() {
        if(mBluetoothAdapter.getScanMode() !=
            BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE:
	    // When DeviceListActivity returns with a device to connect
	    if (resultCode == Activity.RESULT_OK) {
		// Get the device MAC address
      m_strSaveDeviceAddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(m_strSaveDeviceAddress);
		// Attempt to connect to the device
		mChatService.connect(device);
        Toast.makeText(this, "connecting...",Toast.LENGTH_SHORT).show();
	    }
	    break;
	// On success the chat session is set up; on refusal or error the screen closes.
	case REQUEST_ENABLE_BT:
	    // When the request to enable Bluetooth returns
	    if (resultCode == Activity.RESULT_OK) {
		Log.d(TAG,"Activity.RESULT_OK; ");
		// Bluetooth is now enabled, so set up a session
		setupChat();
	    } else {
		// User did not enable Bluetooth or an error occurred
		Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
		finish();
	    }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
    	switch (item.getItemId()) {

    		case R.id.scan: {
    			// Launch the DeviceListActivity to see devices and do scan
    			Intent serverIntent = new Intent(this, DeviceListActivity.class);
    			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    			return true;
    		}
    		case R.id.discoverable: {
    			// Ensure this device is discoverable by others
    			ensureDiscoverable();
    			return true;
    		}
    		default:
    			return false;
    	}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initActivity();
		displayShakeStatus();

		if (m_bIsMyUI) {
	  	   mHandler.post(new Runnable() {
	   			@Override
	   			public void run() {
	   				m_nAnimationFocusMode = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.source", 0);
	   				AnimationFocusMode(m_nAnimationFocusMode);
	   			}
	   	  });
		}
    }

    /**
     * Copies a packet into a boxed Byte[] and appends it to commandList. add_nums is 1, so the
     * whole array becomes one entry: a 6-byte packet gives 6 / 1 = 6 bytes in a single task.
     */
    public void addNewTask(byte[] vals) {
		int add_nums = 1;
		for (int i = 0; i < add_nums; i++) {
			int length = vals.length;
			Byte[] bt = new Byte[length / add_nums];
			for (int j = 0; j < bt.length; j++) {
				if(j < bt.length){
					bt[j] = vals[j];
				}
			}
			commandList.add(bt);
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        		m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
        		m_BluetoothManager.sendBeeVoice();
        		int nNotificationOpen = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "notification.open", 0);

        		if(nNotificationOpen == 1){
        			moveTaskToBack(true);
        		}else{
                   close_program();
        		}
               return true;
        }
        return super.onKeyDown(keyCode, event);
    }

  /**
   * Shared shutdown path used by onStart, the back key, the "CLOSE_THIS_PROGRAM" broadcast and the
   * reconnect check. It stops the music service and chat link, resets the stored screen keep-on
   * status to 0 and finishes; onDestroy then does the remaining cleanup.
   */
  public void close_program() {
        Log.d(TAG, "!!! close program ");
        m_bIsMyUI = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = new Intent();
        intent.setClass(context, ApolloService.class);
        stopService(intent);

        // Stop the Bluetooth chat services
        if (mChatService != null) {
            mChatService.stop();
        }

        m_nScreenKeepStatus = 0;
        MyUtils.WriteValueToSaveFile(context, "screen.keep.on.off.status", m_nScreenKeepStatus);

		finish();
    }

    protected class MyIdelTimerTask extends TimerTask
	{
		@Override
		public void run() {
			mHandler.sendEmptyMessage(RECONNECT_BT);
		 }
	}

	/**
	 * Sets the connect icon from the stored status. A value other than the two known statuses
	 * leaves the icon unchanged.
	 */
	public void displayShakeStatus() {
		m_nCurShakeStatus = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "shake.status", 0);
		if (m_nCurShakeStatus == DISSHAKE_STATUS) {
			btConnectBtn.setImageResource(R.drawable.status_disconnected);
		} else if (m_nCurShakeStatus == RESHAKE_STATUS) {
			btConnectBtn.setImageResource(R.drawable.status_connected);
		}
   }

	/*** handler to receive events **********/
	private final Handler mHandler = new Handler() {
	    // Created as a field of the activity, so it is bound to the main thread's looper. It
	    // receives messages from BluetoothChatService, from both timers and from the connect
	    // button, so every case here runs on the UI thread.
	    @Override
	    public void handleMessage(Message msg) {
			switch (msg.what) {
			case SWITCH_MODE: {
				switchMode(msg.arg1);
				break;
			}
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				// Once connected, the reconnect timer is stopped, and the manager is created and
				// initialised if setupChat never ran.
				case BluetoothChatService.STATE_CONNECTED:
					m_nOldBTStatus = BluetoothChatService.STATE_CONNECTED;
					if (m_IdelTimer != null) {
						m_IdelTimer.cancel();
						m_IdelTimer = null;
					}
					if (m_IdelTimerTask != null) {
						m_IdelTimerTask.cancel();
						m_IdelTimerTask = null;
					}
					if(m_BluetoothManager == null){
						Log.d(TAG, "connected, m_BluetoothManager is null");
						m_BluetoothManager = BluetoothManager.getInstance();
						if(m_BluetoothManager != null) {
							m_BluetoothManager.init(context, mChatService, mHandler);
						}
					}

					break;
				case BluetoothChatService.STATE_CONNECTING:
					break;
				case BluetoothChatService.STATE_LISTEN:
				// Broadcasts "dis_shake" so the receiver switches the icon and home screen to the
				// disconnected state. Only after a real connection does it stop the manager and
				// start the 500 ms reconnect timer.
				case BluetoothChatService.STATE_NONE:
                    Intent intent = new Intent("dis_shake");
                    context.sendBroadcast(intent);
                    //disconnect bt
                    if(m_nOldBTStatus == BluetoothChatService.STATE_CONNECTED) {
						m_BluetoothManager.stop();
						waitBTConnect();
						m_nOldBTStatus = BluetoothChatService.STATE_LISTEN;
                    }
					break;
				case 4: // reconnect to the saved device
					if (m_strSaveDeviceAddress != null && mChatService != null) {
						BluetoothDevice devSaved = mBluetoothAdapter.getRemoteDevice(m_strSaveDeviceAddress);
						mChatService.connect(devSaved);
					}
					break;
				}
				break;
	        case MESSAGE_WRITE:		// maybe do not use
		    break;
	        case MESSAGE_READ:
		 	// obj holds the read buffer and arg1 the number of bytes read; copyOf trims to arg1,
		 	// so only bytes actually received are queued. Example: a 1024-byte buffer with arg1 7
		 	// queues a 7-byte packet.
		 	byte[] buf = (byte[]) msg.obj;
			addCommandCount += buf.length;
		    addCommandCount2 += msg.arg1;
		    addNewTask(Arrays.copyOf(buf, msg.arg1));
			break;
	        case MESSAGE_DEVICE_NAME:
		    // save the connected device's name
		    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
		    Toast.makeText(getApplicationContext(), "Connected to "+ mConnectedDeviceName, Toast.LENGTH_SHORT).show();
			break;
	        case MESSAGE_TOAST:
	        	Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
	        	break;
	        case MESSAGE_PAIR_DEVICE:
	        	Intent intentBt = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
	        	startActivity(intentBt);
	        	break;
	        // Each tick retries only while the stored status is disconnected and an address is
	        // known, and connects only when both headset and A2DP report connected. Once the
	        // status is connected again, the tick cancels the timer.
	        case RECONNECT_BT:
				if (m_nCurShakeStatus == DISSHAKE_STATUS) {
					if (m_strSaveDeviceAddress.length() > 0) {
						BluetoothDevice devRemote = mBluetoothAdapter.getRemoteDevice(m_strSaveDeviceAddress);
						if (devRemote == null) { return; }

						counter++;
						// After more than one attempt with the adapter switched off, the program
						// closes; the current tick still continues below.
						if (counter > 1 && !mBluetoothAdapter.isEnabled()) {
							close_program();
						}
						try {
							int iConState;
							// Without a headset proxy the connection state cannot be checked, so
							// this tick returns and the next one tries again.
							if(mBluetoothHeadset == null){
								return;
							}
							iConState = mBluetoothHeadset.getConnectionState(devRemote);
							boolean isCon = isConnectA2DP();
							if(iConState == BluetoothHeadset.STATE_CONNECTED && isCon) {
								if(mChatService != null) {
									mChatService.connect(devRemote);
								}
							}
						}catch(IllegalArgumentException iae){
							iae.printStackTrace();
						}
					}
				} else if (m_nCurShakeStatus == RESHAKE_STATUS) {
					if (m_IdelTimer != null) {
						m_IdelTimer.cancel();
						m_IdelTimer = null;
					}
					if (m_IdelTimerTask != null) {
						m_IdelTimerTask.cancel();
						m_IdelTimerTask = null;
					}
				}
				break;
	        case RE_RECV_MODE: {
					// Calls resposeShakeHands_v2 only when the stored main view id is 0, then
					// cancels the timer, so this runs once.
					int nCurMainViewId = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.main.view.id", 0);
					if (nCurMainViewId == 0) {
	                    m_BluetoothManager.resposeShakeHands_v2();
					}
					if (m_RecvModeTimer != null) {
						m_RecvModeTimer.cancel();
						m_RecvModeTimer = null;
					}
					if (m_RecvModeTimerTask != null) {
						m_RecvModeTimerTask.cancel();
						m_RecvModeTimerTask = null;
					}
				break;
          }
	        default:
	        	break;
	        }
	    }
	};

	private final BroadcastReceiver m_MainActyBcReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("CLOSE_THIS_PROGRAM")) {
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
				close_program();
			} else if (action.equals("bt.off")) {
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
				Log.d(TAG, "recv bt off");
				cleanPS_Ch_Memory();
			} else if ("dis_shake".equals(action)) {
				// With the status set to disconnected, AnimationFocusMode clears every spinning
				// button and starts none. The home screen then falls back to standby, adding the
				// welcome view only if it is not already shown.
				btConnectBtn.setImageResource(R.drawable.status_disconnected);
				m_nCurShakeStatus = DISSHAKE_STATUS;
				AnimationFocusMode(m_nAnimationFocusMode);
				MyUtils.WriteValueToSaveFile(context, "shake.status", m_nCurShakeStatus);
				cleanPS_Ch_Memory();
				Log.d(TAG, "dis shake....");
				currentHomeType = HOME_STANDBY;
				m_title_logo.setVisibility(View.INVISIBLE);
				m_version_logo.setVisibility(View.INVISIBLE);
				if (!m_bDisplayWelcomeView) {
					addWelcomeView();
				}
			} else if ("re_shake".equals(action)) {
				btConnectBtn.setImageResource(R.drawable.status_connected);
				m_nCurShakeStatus = RESHAKE_STATUS;
				MyUtils.WriteValueToSaveFile(context, "shake.status", m_nCurShakeStatus);
			} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
				Log.d(TAG, "");
				int nSubViewUi = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.subview.ui", 0);
				int nCurMainViewId = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.main.view.id", 0);
				if (nCurMainViewId == 161) {
					if (nSubViewUi == 7 || nSubViewUi == 8) {
						// resend the current main and sub view
						byte[] mainViewCmd = {0x04, (byte)(nCurMainViewId & 0xFF)};
						m_BluetoothManager.write_with_crc(mainViewCmd);
						byte[] subViewCmd = {0x05, (byte)(nSubViewUi & 0xFF)};
						m_BluetoothManager.write_with_crc(subViewCmd);
					}
				} else {
					restartUpdateData();
				}
			}
		}
	};

    @Override
    public void onBTMusic_StatusChange(byte nStatus){
		if(m_bIsMyUI){
			AppGlobal.m_nBTMusicStatus = nStatus & 0xFF;
			MyUtils.WriteValueToSaveFile(context, "btmusic.status.value", AppGlobal.m_nBTMusicStatus);
		}
	}
    @Override
    public void onBTStatusChange(int nStatus){
    }

    @Override
    public void onBTDisconnectChange(byte nStatus){
    	Log.d(TAG, "onBTDisconnectChange  ");
    }

	/**
	 * Starts the reconnect loop: any earlier timer and task are cancelled first, so two timers
	 * never post RECONNECT_BT at once. The new timer fires after 500 ms and then every 500 ms.
	 */
	public void waitBTConnect() {
		Log.d(TAG, "waitBTConnect counter = " + counter);

		counter++;
		if (m_IdelTimer != null) {
			m_IdelTimer.cancel();
			m_IdelTimer = null;
		}
		if (m_IdelTimerTask != null) {
			m_IdelTimerTask.cancel();
			m_IdelTimerTask = null;
		}
	    m_IdelTimer = new Timer();
	    m_IdelTimerTask = new MyIdelTimerTask();
	    m_IdelTimer.schedule(m_IdelTimerTask, m_lInterval, m_lInterval);
	}

	/**
	 * analyze command
	 */
	private class ExecuteCommandTask extends AsyncTask <Void, byte[], Void>{
		public ExecuteCommandTask(){
		}
		/**
		 * Runs on the main thread, so analyzeCommand and the listener callbacks it triggers can
		 * update views directly. Packets are dropped while m_BluetoothManager is null.
		 */
		@Override
		protected void onProgressUpdate(byte[]... values) {
			if (m_BluetoothManager != null) {
				m_BluetoothManager.analyzeCommand(values[0]);
			}
			super.onProgressUpdate(values);
		}
		@Override
		protected Void doInBackground(Void... params) {
			while (!isCancelled()) {
				if(commandList.size() > 0){
					Byte[] bt = commandList.get(0);
					byte[] cm = new byte[bt.length];
					for (int i = 0; i < cm.length; i++) {
						cm[i] = bt[i];
					}
					byte[][] cm_array = {cm};
					publishProgress(cm_array);
					commandList.remove(0);
				}
			}
			return null;
		}
	}

	/** startup a timer for re-recv msg */
	protected class RecvModeTimerTask extends TimerTask
	{
		/**
		 * Runs on the Timer thread and only posts RE_RECV_MODE to the main-thread handler.
		 */
		@Override
		public void run() {
			mHandler.sendEmptyMessage(RE_RECV_MODE);
		}
	}
	private Timer m_RecvModeTimer = null;
	private RecvModeTimerTask m_RecvModeTimerTask = null;
	/**
	 * Delay and period of the handshake timer, in milliseconds.
	 */
	private long m_nRecvModeInterval = 5000;

	/**
	 * Acts on a mode reported by the device. It returns at once unless
	 * ScreenUtils.isScreenOnOrIsKeyguardLock returns true. Modes 1 to 4 and 6 to 8 broadcast a
	 * pause to the music service; mode 5 broadcasts play to local music only when A2DP is not
	 * connected. While this screen is in front it then records the focus and opens the matching
	 * screen.
	 */
	public void switchMode(int nMode) {
		boolean isLock = ScreenUtils.isScreenOnOrIsKeyguardLock(context);
		Log.d(TAG, "main recv nMode = " + nMode + "" + m_bIsMyUI + ", isLock = " + isLock);
		if (!isLock) { return; }

		if(nMode == 3 || nMode == 1
		   || nMode == 2 || nMode == 4
		   || nMode == 6 || nMode == 7
		   || nMode == 8){
			//pause music play
			Intent intentPause = new Intent("com.android.music.musicservicecommand.pause");
			context.sendBroadcast(intentPause);
		}else if(nMode == 5){
			//play music
			if (!isConnectA2DP()) {
				Intent intentPlay = new Intent("com.localmusic.musicservicecommand.play");
				context.sendBroadcast(intentPlay);
			}
		}

		if (m_bIsMyUI) {
			m_nAnimationFocusMode = nMode;
			// Mode 161 is not a source, so the focus falls back to the one saved in onPause.
			// Example: radio focused (1), user leaves, then 161 arrives: focus is restored to 1
			// and SettingActivity opens.
			if (m_nAnimationFocusMode == 161) {
				m_nAnimationFocusMode = m_nOldFocusMode;
			}
			switch (nMode) {
				case 3: { // usb
					Intent intent = new Intent();
					intent.setClass(context, UsbPlayActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					break;
				}
				case 6: { // aux in
					Intent intent = new Intent();
					intent.setClass(context, AuxInActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					break;
				}
				case 7: { // av in
					Intent intent = new Intent();
					intent.setClass(context, AvInActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					break;
				}
				case 8: { // sxm
					Intent intent = new Intent();
					// m_SxmSimple_Used comes from bit 4 of the third capability byte in
					// onDevFunctionModuleChange and picks the simple or full SXM screen.
					if (AppGlobal.m_SxmSimple_Used == 1) {
						intent.setClass(context, SxmSimpleActivity.class);
					} else {
						intent.setClass(context, SxmActivity.class);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					break;
				}
				// Mode 4 opens the same UsbPlayActivity as mode 3.
				case 4: { // sd
					Intent intent = new Intent();
					intent.setClass(context, UsbPlayActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					break;
				}
				case 1:{ // radio
					Intent intRadio = new Intent();
					intRadio.setClass(context, RadioActivity.class);
					intRadio.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intRadio);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					break;
				}
		        case 5: { // stream
					Intent intent = new Intent();
					intent.setClass(context, StreamPlayActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					// Mode 5 alone marks this screen as not in front immediately, before onPause,
					// so callbacks arriving during the transition skip the UI work here.
					m_bIsMyUI = false;
					break;
				}
        		case 2:{ // cd
					Intent intent = new Intent();
					intent.setClass(context, CdPlayActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					break;
				}
        		case 161:{ // setting
					Intent intent = new Intent();
					intent.setClass(context, SettingActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					break;
				}
			}
		}
	}

	/**
	 * Same rule as updateDeviceState, but for the disc button only: 0 gives alpha 80 and disabled,
	 * non-zero gives full alpha and enabled.
	 */
	public void updateDiscState() {
		if (m_cdBtn != null) {
			if (m_nDiscState == 0) {
				m_cdBtn.setAlpha(80);
				m_cdBtn.setEnabled(false);
			} else {
				m_cdBtn.setAlpha(255);
				m_cdBtn.setEnabled(true);
			}
		}
	}

	@Override
	public void onDiscInStateChange(int nDiscState){
		m_nDiscState = nDiscState;
		Log.d(TAG, "onDiscInStateChange m_nDiscState = " + m_nDiscState);
		updateDiscState();
	}

	public void updateUsbState() {
		if (m_usbBtn != null) {
			if (m_nUsbState == 0) {
		        m_usbBtn.setAlpha(80);
				m_usbBtn.setEnabled(false);
			} else {
		        m_usbBtn.setAlpha(255);
		        m_usbBtn.setEnabled(true);
			}
		}
	}

	@Override
	public void onUSBInStateChange(int nUsbState) {
		m_nUsbState = nUsbState;
		updateUsbState();
	}

	public void updateCardState() {
		if (m_sdBtn != null) {
			if (m_nSdcardState == 0) {
		        m_sdBtn.setAlpha(80);
				m_sdBtn.setEnabled(false);
			} else {
		        m_sdBtn.setAlpha(255);
		        m_sdBtn.setEnabled(true);
			}
		}
	}

	@Override
	public void onSdCardInStateChange(int nSdcardState) {
		m_nSdcardState = nSdcardState;
		updateCardState();
	}

	@Override
	public void onSwitchModeChange(int nMode) {

	}

	/**
	 * Default 1 keeps the media buttons enabled until initActivity reads the stored flags.
	 */
	private int m_nDiscState = 1;
	private int m_nSdcardState = 1;
	private int m_nUsbState = 1;
	private int m_nAnimationFocusMode = 0;
	/**
	 * Focus saved by onPause and restored by switchMode when mode 161 arrives.
	 */
	private int m_nOldFocusMode = 0;
	/**
	 * Moves the spinning animation to the focused source. Modes 0 and 161, or a hidden screen,
	 * leave the current animations untouched. Otherwise every button stops, and only when the link
	 * status is connected does the matching button start the shared rotation. Example: mode 3
	 * while connected spins the USB button and stops all others.
	 */
	public void AnimationFocusMode(int nMode) {
		if (m_bIsMyUI && nMode != HOME_STANDBY && nMode != 161) {
			if (m_radioBtn != null) {
				m_radioBtn.clearAnimation();
			}
			if (m_usbBtn != null) {
				m_usbBtn.clearAnimation();
			}
			if (m_cdBtn != null) {
				m_cdBtn.clearAnimation();
			}
			if (m_sdBtn != null) {
				m_sdBtn.clearAnimation();
			}
			if (m_streamBtn != null) {
				m_streamBtn.clearAnimation();
			}
			if (m_auxBtn != null) {
				m_auxBtn.clearAnimation();
			}
			if (m_avInBtn != null) {
				m_avInBtn.clearAnimation();
			}
			if (m_sxmBtn != null) {
				m_sxmBtn.clearAnimation();
			}

			if(m_nCurShakeStatus == RESHAKE_STATUS) {
				switch (nMode) {
					case 1: // radio
						if (m_radioBtn != null) {
							m_radioBtn.startAnimation(m_animation);
						}
						break;
					case 2: // cd
						if (m_cdBtn != null) {
							m_cdBtn.startAnimation(m_animation);
						}
						break;
					case 4: // sd
						if (m_sdBtn != null) {
							m_sdBtn.startAnimation(m_animation);
						}
						break;
					case 3: // usb
						if (m_usbBtn != null) {
							m_usbBtn.startAnimation(m_animation);
						}
						break;
					case 5: // stream
						if (m_streamBtn != null) {
							m_streamBtn.startAnimation(m_animation);
						}
						break;
					case 6: // aux
						if (m_auxBtn != null) {
							m_auxBtn.startAnimation(m_animation);
						}
						break;
					case 7: // av in
						if (m_avInBtn != null) {
							m_avInBtn.startAnimation(m_animation);
						}
						break;
					case 8: // sxm
						if (m_sxmBtn != null) {
							m_sxmBtn.startAnimation(m_animation);
						}
						break;
				}
			}
		}
	}

	/**
	 * Binds the volume panel. Touching the first or second area outside the controls closes the
	 * panel, and the third area consumes touches so taps on the panel do not reach views behind
	 * it. Stored volume and mute are applied at the end.
	 */
	public void initVolumeLayout() {
		m_volTextView = (TextView)findViewById(R.id.vol_value);

		m_Layout1 = (LinearLayout) findViewById(R.id.volume_layout_1);
		m_Layout1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				m_BluetoothManager.sendBeeVoice();
				m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
				m_volumeLayout.setVisibility(View.INVISIBLE);
			}
			return true;
			}
		});

		m_Layout2 = (LinearLayout) findViewById(R.id.volume_layout_2);
		m_Layout2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				m_BluetoothManager.sendBeeVoice();
				m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
				m_volumeLayout.setVisibility(View.INVISIBLE);
			}
			return true;
			}
		});

		m_Layout3 = (LinearLayout) findViewById(R.id.volume_layout_3);
		m_Layout3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// consume touches on the volume panel
				return true;
			}
		});

		m_volMuteBtn = (ImageButton)findViewById(R.id.vol_mute_btn);
		m_volMuteBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing beeps and holds the panel open; releasing sends the current m_nMute as
				// a two-byte command and restarts the one-second hide countdown.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
			        m_BluetoothManager.sendBeeVoice();
					m_bVolMuteBtnDown = true;
				} else if(event.getAction()==MotionEvent.ACTION_UP){
					m_bVolMuteBtnDown = false;
					byte[] volume_data = new byte[2];
					volume_data[0] = 0x06;
					volume_data[1] = (byte)(m_nMute & 0xFF);
					if(m_BluetoothManager!=null){
						m_BluetoothManager.write_with_crc(volume_data);
					}
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
		    }
		});

		m_volAddBtn = (ImageButton)findViewById(R.id.vol_add_btn);
		m_volAddBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A press shorter than 400 ms steps the volume up by one, clamped to 40, so 40
				// stays 40. A longer press changes nothing, but both values are still saved and
				// the hide countdown restarts.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
					m_lAddBtnDownTime = System.currentTimeMillis();
					m_bVolAddBtnDown = true;
				} else if(event.getAction()==MotionEvent.ACTION_MOVE){
				} else if(event.getAction()==MotionEvent.ACTION_UP){
					m_bVolAddBtnDown = false;
					long lTime = System.currentTimeMillis();
					// only a short press steps the volume
					if((lTime - m_lAddBtnDownTime) < 400)
					{
						m_nVolume++;
						if(m_nVolume > 40){
							m_nVolume = 40;
						}
						updateVolumeBar(m_nVolume);
					}
					MyUtils.WriteValueToSaveFile(context, "mute.value", m_nMute);
					MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
		    }
		});

		m_volSubBtn = (ImageButton)findViewById(R.id.vol_sub_btn);
		m_volSubBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Mirror of the add button: a press under 400 ms steps down by one, clamped to 0.
				// Both values are saved on every release.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
					m_lSubBtnDownTime = System.currentTimeMillis();
					m_bVolSubBtnDown = true;
				} else if(event.getAction()==MotionEvent.ACTION_MOVE){
				} else if(event.getAction()==MotionEvent.ACTION_UP){
					m_bVolSubBtnDown = false;
					long lTime = System.currentTimeMillis();
					// only a short press steps the volume
					if((lTime - m_lSubBtnDownTime) < 400)
					{
						m_nVolume--;
						if(m_nVolume < 0){
							m_nVolume = 0;
						}
						updateVolumeBar(m_nVolume);
					}
					MyUtils.WriteValueToSaveFile(context, "mute.value", m_nMute);
					MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
		  }
		});

		m_volSeekBar = (SeekBar)findViewById(R.id.vol_seek_bar);
		// Matches the 0 to 40 clamp used by the step buttons.
		m_volSeekBar.setMax(40);
		m_volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
			{
				// setProgress from code also fires this callback; the touch flag limits sending
				// and saving to a user drag, so updates from the device are not echoed back.
				if(m_bVolSeekBarTouch)
				{
					m_nVolume = progress;
					m_BluetoothManager.SendVibate();
					byte[] volume_data = new byte[2];
					volume_data[0] = 0x07;
					volume_data[1] = (byte)(m_nVolume & 0xFF);
					if(m_BluetoothManager!=null){
						m_BluetoothManager.write_with_crc(volume_data);
					}
					MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
					updateVolumeMute();
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				m_bVolSeekBarTouch = true;
				m_BluetoothManager.sendBeeVoice();
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				m_bVolSeekBarTouch = false;
			}
		});

		readVolumeMute();
		// Applies the stored values, so the panel shows the last known volume before the device
		// reports one.
		updateVolumeMute();
	}

	/**
	 * Redraws the mute icon, seek bar and number from the fields; while muted the number text is
	 * blanked.
	 */
	public void updateVolumeMute() {
		if(m_nMute == 1) {
			m_volMuteBtn.setImageResource(R.drawable.vol_mute_icon);
		} else {
			m_volMuteBtn.setImageResource(R.drawable.vol_icon);
		}

		m_volSeekBar.setProgress(m_nVolume);
		String strVolume;
		if(m_nMute == 1)
		{
			strVolume = "";
		} else {
			strVolume = ""+m_nVolume;
		}
		m_volTextView.setText(strVolume);
	}

    /**
     * Defaults of 0 mean a fresh install starts unmuted at volume 0.
     */
    public void readVolumeMute() {
  	  m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
  	  m_nVolume = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "volume.value", 0);
    }

    /**
     * Sends the volume as a two-byte command with its low byte, then redraws the bar, icon and
     * number. The seek bar listener does not resend, since no drag is in progress.
     */
    public void updateVolumeBar(int nVolume)
	{
		byte[] volume_data = new byte[2];
		volume_data[0] = 0x07;
		volume_data[1] = (byte)(nVolume & 0xFF);
		if(m_BluetoothManager!=null){
			m_BluetoothManager.write_with_crc(volume_data);
		}
		m_volSeekBar.setProgress(nVolume);

		if(m_nMute == 1)
		{
			m_volMuteBtn.setImageResource(R.drawable.vol_mute_icon);
		} else {
			m_volMuteBtn.setImageResource(R.drawable.vol_icon);
		}

		String strVolume;
		if(m_nMute == 1)
		{
			strVolume = "";
		} else {
			strVolume = ""+m_nVolume;
		}
		m_volTextView.setText(strVolume);
	}

	@Override
	public void onMuteChange(byte nStatus) {
		m_nMute = nStatus & 0xFF;
		if(m_bIsMyUI){
			if(m_nMute == 1)
			{
				m_volMuteBtn.setImageResource(R.drawable.vol_mute_icon);
			} else {
				m_volMuteBtn.setImageResource(R.drawable.vol_icon);
			}
			String strVolume;
			if(m_nMute == 1)
			{
				strVolume = "";
			} else {
				strVolume = ""+m_nVolume;
			}
			m_volTextView.setText(strVolume);
		}
	}

	@Override
	public void onVolumeChange(byte nStatus) {
       if(m_bIsMyUI){
			openVolumeLayout();
            m_nVolume = nStatus & 0xFF;
  		  	m_volSeekBar.setProgress(m_nVolume);

			String strVolume;
			if(m_nMute == 1)
			{
				strVolume = "";
			} else {
				strVolume = ""+m_nVolume;
			}
  		m_volTextView.setText(strVolume);
            m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
		    m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
       }
	}

	/**
	 * What m_VolumeHandler handles: SEND_VOLUME_MSG carries a volume in arg1, and
	 * SAMPLE_DATA_CHANGE_MSG is the once-a-second hide check.
	 */
	private final int SEND_VOLUME_MSG = 1;
	private final int SAMPLE_DATA_CHANGE_MSG = 2;

	/**
	 * Runs on the main thread. Each SAMPLE_DATA_CHANGE_MSG compares the volume with the last
	 * sample and reschedules itself every 1000 ms until three still ticks pass. Example after a
	 * step: tick 1 sees a change and sets the count to 0, ticks 2 to 4 count 1, 2, 3, and the
	 * panel hides about four seconds after the release.
	 */
	private Handler m_VolumeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case SEND_VOLUME_MSG:
				{
					updateVolumeBar(msg.arg1);
					break;
				}
				case SAMPLE_DATA_CHANGE_MSG:
				{
					// hide the volume panel after three idle seconds
					if(m_nVolume != m_nOldVolume){
						m_nCount = 0;
					} else {
						// Holding any control counts as activity, so the panel stays up during a
						// long press or drag even when the value is unchanged.
						if(m_bVolSeekBarTouch || m_bVolAddBtnDown || m_bVolSubBtnDown || m_bVolMuteBtnDown){
							m_nCount = 0;
						} else {
							m_nCount++;
						}
					}
					m_nOldVolume = m_nVolume;
					if(m_nCount < 3){
						m_volumeLayout.setVisibility(View.VISIBLE);
						m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
					} else {
						m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
						m_volumeLayout.setVisibility(View.INVISIBLE);
					}
					break;
				}
				default:
					break;
			}
		}
	};
	/**
	 * Consecutive one-second ticks with no change and no control held.
	 */
	private int m_nCount = 0;
	private long m_lAddBtnDownTime,m_lSubBtnDownTime;
	private boolean m_bVolAddBtnDown = false,m_bVolSubBtnDown = false, m_bVolMuteBtnDown = false;
	private boolean     m_bVolSeekBarTouch = false;
	/**
	 * m_nOldVolume is the volume seen by the previous hide tick.
	 */
	private int 		m_nVolume = 0,m_nMute = 0,m_nOldVolume = 0,m_nOldMute = 0;
	private LinearLayout m_volumeLayout,m_Layout1,m_Layout2,m_Layout3;
	private SeekBar  	m_volSeekBar;
	private ImageButton m_volSubBtn,m_volAddBtn,m_volMuteBtn;
	private TextView    m_volTextView;

	/**
	 * Only shows the panel; hiding is left to the countdown or to a touch outside.
	 */
	public void openVolumeLayout() {
        if(m_volumeLayout.getVisibility() == View.INVISIBLE){
			m_volumeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses the adapter-wide A2DP state, so any connected A2DP device counts, not only the saved
	 * one.
	 */
	private boolean isConnectA2DP() {
    	return mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
	}

    /**
     * Replaces the button area with the animated welcome view and records that it is shown, so the
     * "dis_shake" broadcast does not add it twice.
     */
    public void addWelcomeView() {
        m_parent_btns_layout.removeAllViews();
        LayoutInflater mInflater = getLayoutInflater();
	    View view = mInflater.inflate(R.layout.welcome, null);
        ImageView imageViewWelcome = (ImageView) view.findViewById(R.id.imageView_welcome);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.welcome);
        imageViewWelcome.startAnimation(animation);

        m_parent_btns_layout.addView(view);

        m_bDisplayWelcomeView = true;
    }

    @Override
    public void onSetupFunctionModuleChange(byte[] data) {

		//audio
		int nTrebleBass = data[1] & 0x01;

        MyUtils.WriteValueToSaveFile(context, "audio.setup.treblebass", nTrebleBass);
		int nZone = (data[1] & 0x02) >> 1;

        MyUtils.WriteValueToSaveFile(context, "audio.setup.zone", nZone);
		int nEQ = (data[1] & 0x04) >> 2;
        MyUtils.WriteValueToSaveFile(context, "audio.setup.eq", nEQ);
		int nFaBa = (data[1] & 0x08) >> 3;
        MyUtils.WriteValueToSaveFile(context, "audio.setup.faba", nFaBa);
		int nLoud = (data[1] & 0x10) >> 4;
        MyUtils.WriteValueToSaveFile(context, "audio.setup.loud", nLoud);
		int nGain = (data[1] & 0x20) >> 5;
        MyUtils.WriteValueToSaveFile(context, "audio.setup.gain", nGain);
		int nAlignment = (data[1] & 0x40) >> 6;
        MyUtils.WriteValueToSaveFile(context, "audio.setup.alignment", nAlignment);
		int nCross = (data[1] & 0x80) >> 7;
        MyUtils.WriteValueToSaveFile(context, "audio.setup.cross", nCross);
        Log.d(TAG, "nTrebleBass = " + nTrebleBass + ",nZone = " + nZone + "" + nEQ + ""+ nFaBa+ "" + nLoud +", nGAIN = " + nGain + ", nAlignment = " + nAlignment +
        					", nCross = " + nCross);

        int num_audio = nTrebleBass + nZone + nEQ + nFaBa + nLoud + nGain + nAlignment + nCross;
        switch (num_audio)
        {
        	case 3:
                MyUtils.WriteValueToSaveFile(context, "audio.setup.type", 3);
        		break;
        	case 4:
                MyUtils.WriteValueToSaveFile(context, "audio.setup.type", 4);
        		break;
        	case 5:
                MyUtils.WriteValueToSaveFile(context, "audio.setup.type", 5);
        		break;
        	case 6:
                MyUtils.WriteValueToSaveFile(context, "audio.setup.type", 6);
        		break;
        	default:
                MyUtils.WriteValueToSaveFile(context, "audio.setup.type", 2);
        		break;
        }

        int nRGB = data[2] & 0x01;
        int nWallpaper = (data[2] & 0x02)>>1;
        int nWallpaper2 = (data[2] & 0x04)>>2;

		// RGB alone gives 17, RGB with the first wallpaper bit gives 18, and RGB with both gives
		// 19; every other combination falls back to 17.
		if (nRGB == 1 && nWallpaper == 0 && nWallpaper2 == 0) {
			MyUtils.WriteValueToSaveFile(context, "global.setup.type", 17);
		} else if (nRGB == 1 && nWallpaper == 1 && nWallpaper2 == 0) {
			MyUtils.WriteValueToSaveFile(context, "global.setup.type", 18);
		} else if (nRGB == 1 && nWallpaper == 1 && nWallpaper2 == 1) {
			MyUtils.WriteValueToSaveFile(context, "global.setup.type", 19);
		} else {
			MyUtils.WriteValueToSaveFile(context, "global.setup.type", 17);
		}

        Log.d(TAG, ",nRGB = " + nRGB + ",nWallpaper = " + nWallpaper + "" + nWallpaper2);
    }

    @Override
    public void onDevFunctionModuleChange(byte[] data) {

    	int nRadio = data[1] & 0x01;
    	int nDisc = (data[1] & 0x02)>>1;
    	int nUSB = (data[1] & 0x04)>>2;
    	int nSDAUX = (data[1] & 0x08)>>3;
    	int nSDAUX2 = (data[1] & 0x10)>>4;
    	int nSDAUX3 = (data[1] & 0x20)>>5;
    	int nBTMusic = (data[1] & 0x40)>>6;
    	int nAUX = (data[1] & 0x80)>>7;

    	int nAVIN = data[2] & 0x01;
    	int nAUX2 = (data[2] & 0x02)>>1;
    	int nAVIN2 = (data[2] & 0x04)>>2;
    	int nAVIN3 = (data[2] & 0x08)>>3;
    	int nDVB = (data[2] & 0x10)>>4;
    	int nDMB = (data[2] & 0x20)>>5;
    	int nDVBT = (data[2] & 0x40)>>6;
    	int nISDB = (data[2] & 0x80)>>7;

    	int nGps= data[3] & 0x01;
    	int nSetup = (data[3] & 0x02)>>1;
    	int nAuxIn = (data[3] & 0x04)>>2;
    	int nAuxIn2 = (data[3] & 0x08)>>3;
    	int nSxmSimple = (data[3] & 0x10)>>4;
		AppGlobal.m_Aux_Used = nAUX;
		AppGlobal.m_AuxIn1_Used = nAuxIn;
    	AppGlobal.m_AVIn_Used = nAVIN;
    	AppGlobal.m_AuxIn2_Used = nAuxIn2;
    	AppGlobal.m_SxmSimple_Used = nSxmSimple;

		int nSD = nSDAUX | nSDAUX2 | nSDAUX3;
		int nAUXIN = nAUX | nAUX2 | nAuxIn;
		int nAVIN_N = nAVIN |nAVIN2 | nAuxIn2;

    	Log.d(TAG, "nRadio = " + nRadio + ",nDisc = " + nDisc + ",nUsb = " + nUSB + ",sdUsed = " + nSD + ",nBTMusic = " + nBTMusic +
    	    "" + nAUXIN + ",avUsed = " + nAVIN_N + ""+nAVIN3+""+nDVB+""+nDMB+""+nDVBT+""+nISDB + ",nGps = " + nGps +
    	    ",nSetup = " + nSetup + ",nSxmSimple = " + nSxmSimple);

    	// Each block below tests a different combination of disc, SD, AUX, AV and bit 3 of
    	// data[2], so at most one matches. When none matches, currentHomeType keeps its previous
    	// value. Example: data[1] = 0xC5, data[2] = 0 and data[3] = 0x02 match this block with
    	// setup 1 and GPS 0, giving HOME_WITH_AUX_SETUP.
    	if(nRadio == 1 && nUSB == 1 && nBTMusic == 1 && nDisc == 0 && nSD == 0 && nAUXIN == 1 && nAVIN_N == 0 && nAVIN3 == 0){
    		if(nSetup == 0){
				if (nGps == 0) {
                    currentHomeType = HOME_WITH_AUX;
				} else {
                    currentHomeType = HOME_WITH_AUX_GPS;
                }
    		} else {
				if (nGps == 0) {
                    currentHomeType = HOME_WITH_AUX_SETUP;
				} else {
                    currentHomeType = HOME_WITH_AUX_GPS_SETUP;
                }
    		}
    	}

    	if(nRadio == 1 && nUSB == 1 && nBTMusic == 1 && nDisc == 0 && nSD == 0 && nAUXIN == 1 && nAVIN_N == 1 && nAVIN3 == 0){
    		if(nSetup == 0){
                currentHomeType = HOME_WITH_AUX_AV_SETUP;
    		} else {
                currentHomeType = HOME_STANDBY;
    		}
    	}

    	if(nRadio == 1 && nUSB == 1 && nBTMusic == 1 && nDisc == 1 && nSD == 0 && nAUXIN == 1 && nAVIN_N == 0&& nAVIN3 == 0){
    		if(nSetup == 0){
                currentHomeType = HOME_WITH_DISC_AUX;
    		} else {
                currentHomeType = HOME_WITH_DISC_AUX_SETUP;
    		}
    	}

    	if(nRadio == 1 && nUSB == 1 && nBTMusic == 1 && nDisc == 0 && nSD == 0 && nAUXIN == 0 && nAVIN_N == 0&& nAVIN3 == 0){
    		if(nSetup == 0){
                currentHomeType = HOME_STANDBY;
    		} else {
				if (nGps == 0) {
                    currentHomeType = HOME_STANDBY;
				} else {
                    currentHomeType = HOME_WITH_GPS_SETUP;
                }
    		}
    	}

    	if(nRadio == 1 && nUSB == 1 && nBTMusic == 1 && nDisc == 1 && nSD == 1 && nAUXIN == 1 && nAVIN_N == 1 && nAVIN3 == 0){
    		if(nSetup == 0){
                currentHomeType = HOME_WITH_AUX;
    		} else {
                currentHomeType = HOME_WITH_DISC_SD_AUX_AV_SETUP;
    		}
    	}

    	if(nRadio == 1 && nUSB == 1 && nBTMusic == 1 && nDisc == 0 && nSD == 1 && nAUXIN == 1 && nAVIN_N == 0&& nAVIN3 == 0){
    		if(nSetup == 0){
                currentHomeType = HOME_WITH_SD_AUX;
    		} else {
                currentHomeType = HOME_WITH_SD_AUX_SETUP;
    		}
    	}

    	if(nRadio == 1 && nUSB == 1 && nBTMusic == 1 && nDisc == 0 && nSD == 0 && nAUXIN == 1 && nAVIN_N == 0&& nAVIN3 == 1){
    		if(nSetup == 0){
                currentHomeType = HOME_WITH_SXM_AUX;
    		} else {
                currentHomeType = HOME_WITH_AUX;
    		}
    	}

    	if(nRadio == 1 && nUSB == 1 && nBTMusic == 1 && nDisc == 1 && nSD == 1 && nAUXIN == 1 && nAVIN_N == 1&& nAVIN3 == 1){
    		if(nSetup == 1){
                currentHomeType = HOME_WITH_2_PAGE;
    		}
    	}

		// The chosen type takes effect at once: standby shows the welcome view, anything else
		// rebuilds the buttons.
		if(currentHomeType == HOME_STANDBY) {
            m_title_logo.setVisibility(View.INVISIBLE);
            m_version_logo.setVisibility(View.INVISIBLE);
            addWelcomeView();
        } else {
            m_title_logo.setVisibility(View.VISIBLE);
            m_version_logo.setVisibility(View.VISIBLE);
            updateMainButtons(currentHomeType);
        }
    }  

    private boolean m_bDisplayWelcomeView = false;

    /**
     * Rebuilds the home buttons: the pager layout is inflated, prepareData refills pageViewList
     * and rebinds the button fields, and a new adapter is attached. Only the two-page type shows
     * the page indicator and tracks page changes.
     */
    public void updateMainButtons(int nType) {
        Log.d(TAG, "updateMainButtons");
        m_parent_btns_layout.removeAllViews();
        m_bDisplayWelcomeView = false;
	    LayoutInflater mInflater = getLayoutInflater();
	    View view = mInflater.inflate(R.layout.home_viewpager, null);

		ViewPager pager=(ViewPager)view.findViewById(R.id.home_btns_viewPager);
        if(nType == HOME_WITH_2_PAGE){
            m_pageIndicateImageView = (ImageView)view.findViewById(R.id.mainui_btns_index);
            m_pageIndicateImageView.setVisibility(View.VISIBLE);
            prepareData(HOME_WITH_2_PAGE);
            pager.setAdapter(new MyViewPagerAdapter());
            pager.setOnPageChangeListener(new GuidePageChangeListener());

            pager.setCurrentItem(0);
        } else {
            prepareData(nType);
            pager.setAdapter(new MyViewPagerAdapter());

            pager.setCurrentItem(0);
        }
        m_parent_btns_layout.addView(view);
    }
    
    private ImageView m_pageIndicateImageView;
	/**
	 * Keeps the page indicator in step with the pager; only pages 0 and 1 have an image, matching
	 * the two pages of HOME_WITH_2_PAGE.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener{  
		    
		    @Override  
		    public void onPageScrollStateChanged(int state) {  
		          
		    }  
		  
		    @Override  
		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
		          
		    }  
		  
		    @Override  
		    public void onPageSelected(int position) {  
		          
		        Log.d(TAG, "onPageSelected = " + position);
		        m_nCurrentSelectedPage = position;
		        
		        if(m_nCurrentSelectedPage == 0){
		            m_pageIndicateImageView.setImageResource(R.drawable.first_group_index);  
		        } else if(m_nCurrentSelectedPage == 1){
		            m_pageIndicateImageView.setImageResource(R.drawable.second_group_index);  
		        }
		    }       
	}  
	
	/**
	 * Pages shown by MyViewPagerAdapter. prepareData clears and refills it, which is why
	 * updateMainButtons attaches a fresh adapter after each call.
	 */
	private List<ViewGroup> pageViewList = new ArrayList<ViewGroup>();
	
	private ImageButton btConnectBtn;
	/**
	 * Source buttons of the current layout, used by the media state updates and the focus
	 * animation. prepareData sets only the buttons its layout contains, so a field not in the
	 * chosen layout keeps whatever it held before.
	 */
	private ImageButton m_radioBtn, m_usbBtn, m_sdBtn, m_streamBtn, m_auxBtn, m_avInBtn, m_sxmBtn, m_cdBtn;

	private ImageView m_title_logo;
	private TextView m_version_logo;
	private int m_nCurrentSelectedPage = 0;
    /**
     * Inflates the layout or layouts for a home type into pageViewList and binds each source
     * button to m_OnClickListener. The GPS and setting buttons are local, since only the click
     * handler needs them.
     */
    private void prepareData(int nType) {
        
		pageViewList.clear();
		if(nType == HOME_WITH_AUX_GPS) {
			Log.d(TAG, "prepare id = HOME_WITH_AUX_GPS");
			RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.home_with_aux_gps, null);
	        pageViewList.add(view);
			m_radioBtn = (ImageButton) view.findViewById(R.id.radio_btn);
			m_usbBtn = (ImageButton)view.findViewById(R.id.usb_btn);
			m_streamBtn = (ImageButton)view.findViewById(R.id.stream_btn);
			m_auxBtn = (ImageButton)view.findViewById(R.id.aux_btn);
			m_radioBtn.setOnClickListener(m_OnClickListener);
			m_usbBtn.setOnClickListener(m_OnClickListener);
			m_streamBtn.setOnClickListener(m_OnClickListener);
			m_auxBtn.setOnClickListener(m_OnClickListener);

			ImageButton m_gpsBtn = (ImageButton)view.findViewById(R.id.gps_btn);

			m_gpsBtn.setOnClickListener(m_OnClickListener);

		} else if(nType == HOME_WITH_AUX_AV_SETUP) {
			Log.d(TAG, "prepare id = HOME_WITH_AUX_AV_SETUP");
			RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.home_with_aux_av_setup, null);
	        pageViewList.add(view);
			m_radioBtn = (ImageButton)view.findViewById(R.id.radio_btn);
			m_usbBtn = (ImageButton)view.findViewById(R.id.usb_btn);
			m_streamBtn = (ImageButton)view.findViewById(R.id.stream_btn);
			m_auxBtn = (ImageButton)view.findViewById(R.id.aux_btn);
			m_avInBtn = (ImageButton)view.findViewById(R.id.avin_btn);
			m_radioBtn.setOnClickListener(m_OnClickListener);
			m_usbBtn.setOnClickListener(m_OnClickListener);
			m_streamBtn.setOnClickListener(m_OnClickListener);
			m_auxBtn.setOnClickListener(m_OnClickListener);
			m_avInBtn.setOnClickListener(m_OnClickListener);

			ImageButton m_settingBtn = (ImageButton)view.findViewById(R.id.setting_btn);

			m_settingBtn.setOnClickListener(m_OnClickListener);

		} else if(nType == HOME_WITH_AUX_SETUP) {
			Log.d(TAG, "prepare id = HOME_WITH_AUX_SETUP");
			RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.home_with_aux_setup, null);
	        pageViewList.add(view);

			m_radioBtn = (ImageButton)view.findViewById(R.id.radio_btn);
			m_usbBtn = (ImageButton)view.findViewById(R.id.usb_btn);
			m_streamBtn = (ImageButton)view.findViewById(R.id.stream_btn);
			m_auxBtn = (ImageButton)view.findViewById(R.id.aux_btn);
			m_radioBtn.setOnClickListener(m_OnClickListener);
			m_usbBtn.setOnClickListener(m_OnClickListener);
			m_streamBtn.setOnClickListener(m_OnClickListener);
			m_auxBtn.setOnClickListener(m_OnClickListener);

			ImageButton m_settingBtn = (ImageButton)view.findViewById(R.id.setting_btn);

			m_settingBtn.setOnClickListener(m_OnClickListener);
		} else if(nType == HOME_WITH_AUX_GPS_SETUP) {
			Log.d(TAG, "prepare id = HOME_WITH_AUX_GPS_SETUP");
			RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.home_with_aux_gps_setup, null);
	        pageViewList.add(view);

			m_radioBtn = (ImageButton)view.findViewById(R.id.radio_btn);
			m_usbBtn = (ImageButton)view.findViewById(R.id.usb_btn);
			m_streamBtn = (ImageButton)view.findViewById(R.id.stream_btn);
			m_auxBtn = (ImageButton)view.findViewById(R.id.aux_btn);
			m_radioBtn.setOnClickListener(m_OnClickListener);
			m_usbBtn.setOnClickListener(m_OnClickListener);
			m_streamBtn.setOnClickListener(m_OnClickListener);
			m_auxBtn.setOnClickListener(m_OnClickListener);

			ImageButton m_gpsBtn = (ImageButton)view.findViewById(R.id.gps_btn);
			m_gpsBtn.setOnClickListener(m_OnClickListener);

			ImageButton m_settingBtn = (ImageButton)view.findViewById(R.id.setting_btn);

			m_settingBtn.setOnClickListener(m_OnClickListener);
		} else if(nType == HOME_WITH_DISC_AUX) {
			Log.d(TAG, "prepare id = HOME_WITH_DISC_AUX");
			RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.home_with_disc_aux, null);
	        pageViewList.add(view);
			m_radioBtn = (ImageButton)view.findViewById(R.id.radio_btn);
			m_cdBtn = (ImageButton)view.findViewById(R.id.cd_btn);
			m_usbBtn = (ImageButton)view.findViewById(R.id.usb_btn);
			m_streamBtn = (ImageButton)view.findViewById(R.id.stream_btn);
			m_auxBtn = (ImageButton)view.findViewById(R.id.aux_btn);
			m_radioBtn.setOnClickListener(m_OnClickListener);
			m_cdBtn.setOnClickListener(m_OnClickListener);
			m_usbBtn.setOnClickListener(m_OnClickListener);
			m_streamBtn.setOnClickListener(m_OnClickListener);
			m_auxBtn.setOnClickListener(m_OnClickListener);
		} else if(nType == HOME_WITH_DISC_AUX_SETUP) {
			Log.d(TAG, "prepare id = HOME_WITH_DISC_AUX_SETUP");
			RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.home_with_disc_aux_setup, null);
	        pageViewList.add(view);

			m_radioBtn = (ImageButton)view.findViewById(R.id.radio_btn);
			m_cdBtn = (ImageButton)view.findViewById(R.id.cd_btn);
			m_usbBtn = (ImageButton)view.findViewById(R.id.usb_btn);
			m_streamBtn = (ImageButton)view.findViewById(R.id.stream_btn);
			m_auxBtn = (ImageButton)view.findViewById(R.id.aux_btn);
			m_radioBtn.setOnClickListener(m_OnClickListener);
			m_cdBtn.setOnClickListener(m_OnClickListener);
			m_usbBtn.setOnClickListener(m_OnClickListener);
			m_streamBtn.setOnClickListener(m_OnClickListener);
			m_auxBtn.setOnClickListener(m_OnClickListener);

			ImageButton m_settingBtn = (ImageButton)view.findViewById(R.id.setting_btn);

			m_settingBtn.setOnClickListener(m_OnClickListener);
		} else if(nType == HOME_WITH_GPS_SETUP) {
			Log.d(TAG, "prepare id = HOME_WITH_GPS_SETUP");
			RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.home_with_gps_setup, null);
            pageViewList.add(view);

			m_radioBtn = (ImageButton)view.findViewById(R.id.radio_btn);
			m_usbBtn = (ImageButton)view.findViewById(R.id.usb_btn);
			m_streamBtn = (ImageButton)view.findViewById(R.id.stream_btn);
			m_radioBtn.setOnClickListener(m_OnClickListener);
			m_usbBtn.setOnClickListener(m_OnClickListener);
			m_streamBtn.setOnClickListener(m_OnClickListener);

			ImageButton m_gpsBtn = (ImageButton)view.findViewById(R.id.gps_btn);

			m_gpsBtn.setOnClickListener(m_OnClickListener);

			ImageButton m_settingBtn = (ImageButton)view.findViewById(R.id.setting_btn);

			m_settingBtn.setOnClickListener(m_OnClickListener);
		} else if(nType == HOME_WITH_DISC_SD_AUX_AV_SETUP) {
			Log.d(TAG, "prepare id = HOME_WITH_DISC_SD_AUX_AV_SETUP");
			RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.home_with_disc_sd_aux_av_setup, null);

			pageViewList.add(view);

			m_radioBtn = (ImageButton)view.findViewById(R.id.radio_btn);
			m_cdBtn = (ImageButton)view.findViewById(R.id.cd_btn);
			m_usbBtn = (ImageButton)view.findViewById(R.id.usb_btn);
			m_sdBtn = (ImageButton) view.findViewById(R.id.sd_btn);
			m_streamBtn = (ImageButton)view.findViewById(R.id.stream_btn);
			m_auxBtn = (ImageButton)view.findViewById(R.id.aux_btn);
			m_avInBtn = (ImageButton)view.findViewById(R.id.avin_btn);
			m_radioBtn.setOnClickListener(m_OnClickListener);
			m_cdBtn.setOnClickListener(m_OnClickListener);
			m_usbBtn.setOnClickListener(m_OnClickListener);
			m_sdBtn.setOnClickListener(m_OnClickListener);
			m_streamBtn.setOnClickListener(m_OnClickListener);
			m_auxBtn.setOnClickListener(m_OnClickListener);
			m_avInBtn.setOnClickListener(m_OnClickListener);

			ImageButton m_settingBtn = (ImageButton)view.findViewById(R.id.setting_btn);

			m_settingBtn.setOnClickListener(m_OnClickListener);
		} else if(nType == HOME_WITH_SD_AUX) {
			Log.d(TAG, "prepare id = HOME_WITH_SD_AUX");
			RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.home_with_sd_aux, null);
	        pageViewList.add(view);
			m_radioBtn = (ImageButton)view.findViewById(R.id.radio_btn);
			m_usbBtn = (ImageButton)view.findViewById(R.id.usb_btn);
			m_sdBtn = (ImageButton) view.findViewById(R.id.sd_btn);
			m_streamBtn = (ImageButton)view.findViewById(R.id.stream_btn);
			m_auxBtn = (ImageButton)view.findViewById(R.id.aux_btn);
			m_radioBtn.setOnClickListener(m_OnClickListener);
			m_usbBtn.setOnClickListener(m_OnClickListener);
			m_sdBtn.setOnClickListener(m_OnClickListener);
			m_streamBtn.setOnClickListener(m_OnClickListener);
			m_auxBtn.setOnClickListener(m_OnClickListener);
		} else if(nType == HOME_WITH_SD_AUX_SETUP) {
			Log.d(TAG, "prepare id = HOME_WITH_SD_AUX_SETUP");
			RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.home_with_sd_aux_setup, null);
	        pageViewList.add(view);

			m_radioBtn = (ImageButton)view.findViewById(R.id.radio_btn);
			m_usbBtn = (ImageButton)view.findViewById(R.id.usb_btn);
			m_sdBtn = (ImageButton) view.findViewById(R.id.sd_btn);
			m_streamBtn = (ImageButton)view.findViewById(R.id.stream_btn);
			m_auxBtn = (ImageButton)view.findViewById(R.id.aux_btn);
			m_radioBtn.setOnClickListener(m_OnClickListener);
			m_usbBtn.setOnClickListener(m_OnClickListener);
			m_sdBtn.setOnClickListener(m_OnClickListener);
			m_streamBtn.setOnClickListener(m_OnClickListener);
			m_auxBtn.setOnClickListener(m_OnClickListener);

			ImageButton m_settingBtn = (ImageButton)view.findViewById(R.id.setting_btn);

			m_settingBtn.setOnClickListener(m_OnClickListener);
		} else if(nType == HOME_WITH_SXM_AUX) {
			Log.d(TAG, "prepare id = HOME_WITH_SXM_AUX");
			RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.home_with_sxm_aux, null);
	        pageViewList.add(view);

			m_radioBtn = (ImageButton)view.findViewById(R.id.radio_btn);
			m_usbBtn = (ImageButton)view.findViewById(R.id.usb_btn);
			m_streamBtn = (ImageButton)view.findViewById(R.id.stream_btn);
			m_auxBtn = (ImageButton)view.findViewById(R.id.aux_btn);
			m_sxmBtn = (ImageButton)view.findViewById(R.id.sxm_btn);
			m_radioBtn.setOnClickListener(m_OnClickListener);
			m_usbBtn.setOnClickListener(m_OnClickListener);
			m_streamBtn.setOnClickListener(m_OnClickListener);
			m_auxBtn.setOnClickListener(m_OnClickListener);
			m_sxmBtn.setOnClickListener(m_OnClickListener);
		} else if(nType == HOME_WITH_2_PAGE) {
			Log.d(TAG, "prepare id = HOME_WITH_2_PAGE");
			RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.home_with_disc_sd_aux_av_setup, null);
			pageViewList.add(view);

			RelativeLayout view_1 = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.home_with_sxm_second, null);
			pageViewList.add(view_1);

			m_radioBtn = (ImageButton)view.findViewById(R.id.radio_btn);
			m_cdBtn = (ImageButton)view.findViewById(R.id.cd_btn);
			m_usbBtn = (ImageButton)view.findViewById(R.id.usb_btn);
			m_sdBtn = (ImageButton) view.findViewById(R.id.sd_btn);
			m_streamBtn = (ImageButton)view.findViewById(R.id.stream_btn);
			m_auxBtn = (ImageButton)view.findViewById(R.id.aux_btn);
			m_avInBtn = (ImageButton)view.findViewById(R.id.avin_btn);
			m_sxmBtn = (ImageButton)view_1.findViewById(R.id.sxm_btn);

			m_radioBtn.setOnClickListener(m_OnClickListener);
			m_cdBtn.setOnClickListener(m_OnClickListener);
			m_usbBtn.setOnClickListener(m_OnClickListener);
			m_sdBtn.setOnClickListener(m_OnClickListener);
			m_streamBtn.setOnClickListener(m_OnClickListener);
			m_auxBtn.setOnClickListener(m_OnClickListener);
			m_avInBtn.setOnClickListener(m_OnClickListener);
			m_sxmBtn.setOnClickListener(m_OnClickListener);

			ImageButton m_settingBtn = (ImageButton)view.findViewById(R.id.setting_btn);

			m_settingBtn.setOnClickListener(m_OnClickListener);
		} else {// HOME_WITH_AUX
			Log.d(TAG, "prepare id = HOME_WITH_AUX");
			RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.home_with_aux, null);
	        pageViewList.add(view);
			m_radioBtn = (ImageButton)view.findViewById(R.id.radio_btn);
			m_usbBtn = (ImageButton)view.findViewById(R.id.usb_btn);
			m_auxBtn = (ImageButton)view.findViewById(R.id.aux_btn);
			m_streamBtn = (ImageButton)view.findViewById(R.id.stream_btn);
			m_radioBtn.setOnClickListener(m_OnClickListener);
			m_usbBtn.setOnClickListener(m_OnClickListener);
			m_auxBtn.setOnClickListener(m_OnClickListener);
			m_streamBtn.setOnClickListener(m_OnClickListener);	
		}
    }    
    
    /**
     * Serves the prebuilt views in pageViewList: each page object is the view itself, which is why
     * isViewFromObject compares by identity. saveState returns null, so no page state is kept
     * across recreation.
     */
    private class MyViewPagerAdapter extends PagerAdapter {  
        @Override  
        public int getCount() {  
        	return pageViewList.size();  
        }  
  
        @Override  
        public boolean isViewFromObject(View view, Object o) {  
            return view == o;  
        }  
          
        @Override  
        public void destroyItem(View container, int position, Object object) {  
        	Log.d(TAG, "destroyItem");
        	((ViewPager)container).removeView(pageViewList.get(position));
        }  
        @Override  
        public Object instantiateItem(View container, int position) {
        	((ViewPager)container).addView(pageViewList.get(position));
            return pageViewList.get(position);  
        }  
  
        @Override  
        public void restoreState(Parcelable state, ClassLoader loader) {  
        }  
          
        @Override  
        public Parcelable saveState() {  
            return null;  
        }  
          
        @Override  
        public void startUpdate(View container) {  
        }
        @Override  
        public void finishUpdate(View container) {  
        } 	
    } 
	
	/**
	 * Each press beeps first. The stream, AUX, AV, SD and SXM buttons then send two bytes, 0x04
	 * followed by the same number switchMode and AnimationFocusMode use for that source. The GPS
	 * button opens a map chooser instead.
	 */
	public View.OnClickListener m_OnClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.radio_btn: {
				m_BluetoothManager.sendBeeVoice();
				byte[] byteCmd = {};
				m_BluetoothManager.write_with_crc(byteCmd);
				break;
			}
			case R.id.usb_btn: {
				m_BluetoothManager.sendBeeVoice();
				byte[] byteCmd = {};
				m_BluetoothManager.write_with_crc(byteCmd);
				break;
			}
			case R.id.stream_btn: {
				m_BluetoothManager.sendBeeVoice();
				byte[] byteCmd = {0x04, 5};
				m_BluetoothManager.write_with_crc(byteCmd);
				break;
			}
			case R.id.cd_btn: {
				m_BluetoothManager.sendBeeVoice();
				byte[] byteCmd = {};
				m_BluetoothManager.write_with_crc(byteCmd);
				break;
			}
			case R.id.aux_btn: {
				m_BluetoothManager.sendBeeVoice();
				byte[] byteCmd = {0x04, 6};
				m_BluetoothManager.write_with_crc(byteCmd);
				break;
			}
			case R.id.avin_btn: {
				m_BluetoothManager.sendBeeVoice();
				byte[] byteCmd = {0x04, 7};
				m_BluetoothManager.write_with_crc(byteCmd);
				break;
			}
			case R.id.sd_btn: {
				m_BluetoothManager.sendBeeVoice();
				byte[] byteCmd = {0x04, 4};
				m_BluetoothManager.write_with_crc(byteCmd);
				break;
			}
			case R.id.setting_btn: {
				m_BluetoothManager.sendBeeVoice();
				byte[] byteCmd = {};
				m_BluetoothManager.write_with_crc(byteCmd);
				break;
			}
			case R.id.gps_btn: {
				m_BluetoothManager.sendBeeVoice();
				callMap();
				break;
			}
			case R.id.sxm_btn: {
				m_BluetoothManager.sendBeeVoice();
				byte[] byteCmd = {0x04, 8};
				m_BluetoothManager.write_with_crc(byteCmd);
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * Writes the same two-byte value under channels 1 to 6 of fm1, fm2 and fm3, eighteen keys in
	 * total, then writes an empty array under the radio address key. Called on disconnect, on
	 * "bt.off" and in onDestroy.
	 */
	public void cleanPS_Ch_Memory(){
	  byte[] emptyBytes = new byte[2];
	  emptyBytes[0] = 0x61;

	  /** clear PS of FM1 **/
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm1.ps.channel_1.msg", emptyBytes);
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm1.ps.channel_2.msg", emptyBytes);
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm1.ps.channel_3.msg", emptyBytes);
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm1.ps.channel_4.msg", emptyBytes);
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm1.ps.channel_5.msg", emptyBytes);
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm1.ps.channel_6.msg", emptyBytes);

	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm2.ps.channel_1.msg", emptyBytes);
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm2.ps.channel_2.msg", emptyBytes);
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm2.ps.channel_3.msg", emptyBytes);
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm2.ps.channel_4.msg", emptyBytes);
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm2.ps.channel_5.msg", emptyBytes);
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm2.ps.channel_6.msg", emptyBytes);

	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm3.ps.channel_1.msg", emptyBytes);
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm3.ps.channel_2.msg", emptyBytes);
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm3.ps.channel_3.msg", emptyBytes);
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm3.ps.channel_4.msg", emptyBytes);
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm3.ps.channel_5.msg", emptyBytes);
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.fm3.ps.channel_6.msg", emptyBytes);

	  // delete saved address info
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.address.save.msg", new byte[]{});
	  MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.address.save.msg", new byte[]{});

	}

    /**
     * launch a map application
     */
    private void callMap() {
		// The chooser is started only when some activity can handle the view intent, so nothing
		// happens when none can.
		Uri gmmIntentUri = Uri.parse("");
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		Intent openInChooser = Intent.createChooser(mapIntent, "Pick a Map application");
		if (mapIntent.resolveActivity(getPackageManager()) != null) {
          startActivity(openInChooser);
		}
    }

	@Override
	public void onHomeFocusChange(int nFocus) {
		m_nAnimationFocusMode = nFocus;
		AnimationFocusMode(m_nAnimationFocusMode);
	}

	@Override
	public void onKeyCodeChange(int key_code) {
	    // navigation key
	    if(key_code == 110){
	     	callMap();
	    }
	}

	private LinearLayout m_parent_btns_layout;
	/**
	 * Set and cleared by the headset proxy listener from onCreate; closed in onDestroy.
	 */
	BluetoothHeadset mBluetoothHeadset = null;

	//check permission
	private void checkAndRequestPermissions(){
        // Collects every permission from PERMISSIONS that is not yet granted and requests them in
        // one call with request code 1; nothing is requested when all are granted.
        Log.d("PW debug","bingo");
        int permission = PackageManager.PERMISSION_GRANTED;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String pstr:PERMISSIONS) {
            Log.d("PW debug", pstr);
            permission = ActivityCompat.checkSelfPermission(this, pstr);
            if(permission != PackageManager.PERMISSION_GRANTED){
                Log.d("PW debug", pstr + " not granted.");
                listPermissionsNeeded.add(pstr);
            } else {
                Log.d("PW debug", pstr + " granted.");
            }
        }
        if(!listPermissionsNeeded.isEmpty()){
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
        }
    }
}
