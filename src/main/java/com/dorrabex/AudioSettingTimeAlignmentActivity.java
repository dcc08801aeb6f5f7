/*
 * Shows and edits time alignment (a delay and a gain) for six speaker positions, plus the car
 * size. It also hosts a volume pop-up and a slide-in menu that leads to other audio setting pages.
 * All alignment values live in the shared ap.audioAp object. Touch handlers change those values
 * and send a packet through BluetoothManager.write_with_crc, while BluetoothManager callbacks
 * redraw the views from ap.audioAp. onCreate builds every view through initActivity; onStart reads
 * saved view ids, may close the screen at once, and registers this activity as a listener. Leaving
 * or jumping elsewhere first writes a view id back to MyUtils storage.
 */
package com.dorrabex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.dorrabex.ap.Ap;
import com.dorrabex.ap.AudioAp.ALIGNMENT_CAR_TYPE;
import com.dorrabex.ap.AudioAp.ALIGNMENT_SPEAKER;
import com.dorrabex.ap.AudioAp.ALIGNMENT_UNIT_TYPE;
import com.dorrabex.datas.AppGlobal;
import com.dorrabex.utils.ByteUtils;
import com.dorrabex.utils.MyUtils;
import com.dorrabex.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Implements twelve BluetoothManager listener interfaces, and onStart calls one setter for each of
 * them. The device's status, mute, volume, car, unit, delay and gain reports therefore all arrive
 * in the callbacks below while this activity is registered.
 */
public class AudioSettingTimeAlignmentActivity extends Activity implements 
	OnSeekBarChangeListener, BluetoothManager.OnBTDisconnectListener, BluetoothManager.OnBTStatusChangeListener, BluetoothManager.OnMuteChangeListener,
	BluetoothManager.OnOpenActyTaskChangeListener, BluetoothManager.OnSubViewChangeListener, BluetoothManager.OnSunplusDataChangeListener, BluetoothManager.OnVolumeChangeListener,
	BluetoothManager.OnSingleAlignmentDelayListener, BluetoothManager.OnAlignmentUnitListener, BluetoothManager.OnAlignmentCarListener, BluetoothManager.OnAllAlignmentDelayAndPhaseListener,
	BluetoothManager.OnSingleAlignmentGainValueListener
{
	private static final String TAG = "TimeAlignmentActivity";
	private Ap ap;
	/**
	 * True only between onResume and onPause; onStop also clears it. Mode switches, sub-view
	 * jumps, Bluetooth status changes and volume and mute drawing check this flag, so a screen
	 * sitting in the background ignores them.
	 */
	private boolean m_bIsMyUI = false;
	private BluetoothManager m_BluetoothManager = null;
	private Context context;
	private TextView alignment_delay_topleft, alignment_delay_topright, alignment_delay_rearleft, 
		alignment_delay_rearright, alignment_delay_bottomleft, alignment_delay_bottomright;
	
	/**
	 * Unit captions for the six speakers, in the order top-left, top-right, rear-left, rear-right,
	 * bottom-left, bottom-right. updateAlignmentUnit writes the same text into each entry.
	 */
	private ArrayList<TextView> alignment_unit_arraylist  = new ArrayList<TextView>();
	
	private TextView alignment_gain_topleft, alignment_gain_topright, alignment_gain_rearleft, 
	alignment_gain_rearright, alignment_gain_bottomleft, alignment_gain_bottomright;
	
	private ImageButton tl_topleft_btn, tl_topright_btn, tl_rearleft_btn, 
		tl_rearright_btn, tl_bottomleft_btn, tl_bottomright_btn;
	
	private LinearLayout tl_topleft_Layout, tl_topright_Layout, tl_rearleft_Layout, 
		tl_rearright_Layout, tl_bottomleft_Layout, tl_bottomright_Layout;
	
	
	private ImageView carImageView;
	private Button smallCar_btn, middleCar_btn, largeCar_btn;
	
	private ImageButton m_min_menuBtn, m_max_menuBtn, m_exitBtn, m_volBtn, 
		m_volMuteBtn, m_volAddBtn, m_volSubBtn;
	private SeekBar m_volSeekBar;
	private LinearLayout m_volumeLayout, m_Layout1, m_Layout2, m_Layout3;
	
	RotateAnimation m_animation;
	TranslateAnimation m_translateAnimation_IN, m_translateAnimation_OUT;
	private LinearLayout m_audio_menu_layout;
	private TextView m_volTextView;
	
	private ImageButton audioSettingBtn1, audioSettingBtn2, audioSettingBtn3, 
		audioSettingBtn4, audioSettingBtn5, audioSettingBtn6;
	private ImageButton topleft_addBtn, topleft_subBtn;
	private ImageButton topright_addBtn, topright_subBtn;
	private ImageButton rearleft_addBtn, rearleft_subBtn;
	private ImageButton rearright_addBtn, rearright_subBtn;
	private ImageButton bottomleft_addBtn, bottomleft_subBtn;
	private ImageButton bottomright_addBtn, bottomright_subBtn;
	
	private ImageButton topleft_gain_addBtn, topleft_gain_subBtn;
	private ImageButton topright_gain_addBtn, topright_gain_subBtn;
	private ImageButton rearleft_gain_addBtn, rearleft_gain_subBtn;
	private ImageButton rearright_gain_addBtn, rearright_gain_subBtn;
	private ImageButton bottomleft_gain_addBtn, bottomleft_gain_subBtn;
	private ImageButton bottomright_gain_addBtn, bottomright_gain_subBtn;
	
	private TextView topleft_gain_label, topright_gain_label, rearleft_gain_label, 
		rearright_gain_label, bottomleft_gain_label, bottomright_gain_label;
	
	/**
	 * Menu buttons that have not yet been given a feature. prepareData appends them in layout
	 * order and addAudioSettingButton takes them from the front. The first enabled feature
	 * therefore always lands on button 1, the next on button 2, and so on.
	 */
	private ArrayList<ImageButton> availableSettingBtn = new ArrayList<ImageButton>();
	
	/**
	 * One flag per delay seek bar, true only while the user drags that bar. onProgressChanged also
	 * fires when code calls setProgress. The flag lets the listener store and send only for real
	 * drags, so redraws from device reports or from the +/- buttons never send a second packet.
	 */
	private boolean topleft_seekBar_touch = false;
	private boolean topright_seekBar_touch = false;
	private boolean rearleft_seekBar_touch = false;
	private boolean rearright_seekBar_touch = false;
	private boolean bottomleft_seekBar_touch = false;
	private boolean bottomright_seekBar_touch = false;
	
	private SeekBar topleft_seekBar, topright_seekBar, rearleft_seekBar;
	private SeekBar rearright_seekBar, bottomleft_seekBar, bottomright_seekBar;

	private TextView topleft_seekBar_value;
	private TextView topright_seekBar_value;
	private TextView rearleft_seekBar_value;
	private TextView rearright_seekBar_value;
	private TextView bottomleft_seekBar_value;
	private TextView bottomright_seekBar_value;
	
	
	/**
	 * Layout params shared by the front-left and front-right spacer layouts; rearLeftParam plays
	 * the same role for the rear pair. The car-size methods replace both objects with a new weight
	 * each time the car type changes.
	 */
	private LinearLayout.LayoutParams topLeftParam;
	private LinearLayout topLeftSubMenu;
	private LinearLayout topRightSubMenu;
	private LinearLayout.LayoutParams rearLeftParam;
	private LinearLayout rearLeftSubMenu;
	private LinearLayout rearRightSubMenu;
	
	/**
	 * Message codes for m_VolumeHandler. SEND_VOLUME_MSG applies msg.arg1 as a volume level.
	 * SAMPLE_DATA_CHANGE_MSG is the one-second tick that decides when the volume pop-up hides.
	 */
	private final int SEND_VOLUME_MSG = 1;
	private final int SAMPLE_DATA_CHANGE_MSG = 2;
	
	/**
	 * True while the volume seek bar is being dragged. The seek bar listener sends only under this
	 * flag, and the hide loop treats the pop-up as busy while it is set.
	 */
	private boolean m_bVolSeekBarTouch = false;
	
	/**
	 * Press start times and held flags for the volume buttons. The times tell a tap (under 400 ms)
	 * from a long press on release. The flags keep the pop-up open while a button is held down.
	 */
	private long m_lAddBtnDownTime = 0;
	private boolean m_bVolAddBtnDown = false;
	private long m_lSubBtnDownTime = 0;
	private boolean m_bVolSubBtnDown = false;
	private boolean m_bVolMuteBtnDown = false;
	
	private int m_nOldMute = 0;
	/**
	 * Volume seen at the previous hide tick. The volume button sets it to 0xFF when it opens the
	 * pop-up. The buttons and seek bar keep the volume within 0 to 40, so that first tick always
	 * counts as a change.
	 */
	private int m_nOldVolume = 0;
	private int m_nMute = 0;
	private int m_nVolume = 0;
	/**
	 * Number of consecutive idle ticks, meaning ticks with no volume change and nothing held. The
	 * pop-up hides once this reaches 3.
	 */
	private int m_nCount = 0;
	
	/**
	 * Created with the no-argument constructor while the activity is being constructed, so the
	 * handler is bound to the main looper. Both messages can therefore touch views directly.
	 */
	private Handler m_VolumeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case SEND_VOLUME_MSG:
				updateVolumeBar(msg.arg1);
				break;
			// Idle-timeout loop. Each tick resets m_nCount when the volume changed or a control is
			// held, and otherwise adds one. Example: the volume button opens the pop-up at volume
			// 12. Tick 1 sees 12 != 0xFF, so the count is 0; ticks 2, 3 and 4 see no change, so
			// the count becomes 1, 2, 3. The fourth tick hides the pop-up, about four seconds
			// after it opened.
			case SAMPLE_DATA_CHANGE_MSG:
				if(m_nVolume != m_nOldVolume) {
					m_nCount = 0;
				} else {
					// A seek bar drag, a held +/- button or a held mute flag counts as activity
					// even when the volume number has not moved yet.
					if((true == m_bVolSeekBarTouch) || (true == m_bVolAddBtnDown) || (true == m_bVolSubBtnDown) || (true == m_bVolMuteBtnDown))  {
						m_nCount = 0;
					} else {
						m_nCount++;
					}
				}
				// Record the sampled volume before deciding, so the next tick compares against
				// this one.
				m_nOldVolume = m_nVolume;
				// Fewer than three idle ticks keeps the pop-up shown and queues the next tick;
				// otherwise removeMessages drops any other queued tick and the pop-up hides. The
				// count is not cleared when the pop-up hides. A loop restarted later without a
				// volume change therefore hides after a single tick.
				if(m_nCount < 3) {
					m_volumeLayout.setVisibility(View.VISIBLE);
					sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				} else {
					removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_volumeLayout.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "++ onCreate ++");
		// The activity itself serves as the context for storage reads and writes, for inflating
		// the menu, and for starting other screens.
		context = AudioSettingTimeAlignmentActivity.this;
		// The cast requires the application class to be Ap. ap.audioAp holds every alignment value
		// this screen reads and writes.
		ap = (Ap)getApplicationContext();
		m_BluetoothManager = BluetoothManager.getInstance();
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            finish();
        }
        
        // finish() above only schedules the close and does not return. initActivity still runs
        // when Bluetooth is missing or switched off.
        initActivity();

	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
 
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Masking with 0xFF and converting to unsigned makes the stored value comparable with
		// 0xA0; the default -1 becomes 255. switchMode stores 0xA0 under this key for modes 0 and
		// 160, so coming back to this screen after that closes it at once.
		if(ByteUtils.byteToUInt((byte) (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.main.view.id", -1) & 0xFF)) == 0xA0) {
			finish();
		}
		// A stored sub-view id other than 0 redirects through switchSubView. For example, 3 opens
		// AudioSettingTrebleBassActivity and 0xFE just closes this screen. The default -1 turns
		// into 255, which switchSubView ignores. Id 0 is skipped here even though switchSubView
		// maps it to AudioSettingEqActivity.
		int subViewId =  ByteUtils.byteToUInt((byte) (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.sub.view.id", -1) & 0xFF));
		if(subViewId != 0)
			switchSubView(subViewId);
		
		// Registration runs on every onStart rather than once in onCreate, so BluetoothManager is
		// handed this activity again each time the screen comes back to the front.
		if(m_BluetoothManager != null) {
			m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
			m_BluetoothManager.setonBTStatusChangeListener(this);
			m_BluetoothManager.setonMuteListener(this);
			m_BluetoothManager.setonOpenActyTaskListener(this);
			m_BluetoothManager.setonSubViewChangeListener(this);
			m_BluetoothManager.setonSunplusDataChangeListener(this);
			m_BluetoothManager.setonVolumeListener(this);
			
			m_BluetoothManager.setonAlignmentUnitChangeListener(this);
			
			m_BluetoothManager.setonAlignmentCarChangeListener(this);
			m_BluetoothManager.setonSingleAlignmentDelayChangeListener(this);
			m_BluetoothManager.setOnAllAlignmentDelayAndPhaseChangeListener(this);
			
			m_BluetoothManager.setOnSingleAlignmentGainValueChangeListener(this);
		}

	}
	
	/**
	 * Builds the whole screen: sets the layout, wires every touch handler, then draws the stored
	 * state. onConfigurationChanged also calls it, so everything here runs again on fresh views.
	 * The order at the end matters. initTimeAlignmentSubView must come before initCarImage,
	 * because it looks up the spacer layouts that initCarImage writes into.
	 */
	public void initActivity() {
		setContentView(R.layout.audio_setting_timealignment);
		alignment_unit_arraylist.add((TextView)findViewById(R.id.alignment_unit_topleft));
		alignment_unit_arraylist.add((TextView)findViewById(R.id.alignment_unit_topright));
		alignment_unit_arraylist.add((TextView)findViewById(R.id.alignment_unit_rearleft));
		alignment_unit_arraylist.add((TextView)findViewById(R.id.alignment_unit_rearright));
		alignment_unit_arraylist.add((TextView)findViewById(R.id.alignment_unit_bottomleft));
		alignment_unit_arraylist.add((TextView)findViewById(R.id.alignment_unit_bottomright));
		
		// The two slide animations open and close the audio menu; their listeners hide and show
		// the open-menu button.
		m_animation = ScreenUtils.getRotateAnimation();
		m_translateAnimation_IN = ScreenUtils.getTranslateAnimation_R2L();
		m_translateAnimation_IN.setAnimationListener(new TranslateAnimation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				// Hide the open-menu button as the menu starts sliding in, so the button is not
				// left showing over the open menu.
				m_max_menuBtn.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		});
		
		m_translateAnimation_OUT = ScreenUtils.getTranslateAnimation_L2R();
		m_translateAnimation_OUT.setAnimationListener(new TranslateAnimation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				// Show the open-menu button again as soon as the menu starts sliding out.
				m_max_menuBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
		});
		
		m_audio_menu_layout = (LinearLayout) findViewById(R.id.audio_menu_layout);
		// prepareData needs m_audio_menu_layout, which is looked up just above. It also wires
		// menu_min_btn, which exists only inside the menu it inflates.
		prepareData(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.type", 0));
		m_audio_menu_layout.setVisibility(View.INVISIBLE);
		// Returning true for ACTION_DOWN claims the whole gesture, so touches on the menu
		// background stay with the menu and do not reach the views beneath. Other actions return
		// false.
		m_audio_menu_layout.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;	

				if(event.getAction() == MotionEvent.ACTION_DOWN)
					result = true;				
				return result;
			}
		});
	
		
		
		m_max_menuBtn = (ImageButton)findViewById(R.id.menu_max_btn);
		// Returning false lets the ImageButton's own touch handling run as well. The beep sounds
		// on press and the menu slides in on release.
		m_max_menuBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;			
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					m_audio_menu_layout.setVisibility(View.VISIBLE);
					m_audio_menu_layout.startAnimation(m_translateAnimation_IN);
				}
				return result;
			}
		});
		
		m_exitBtn = (ImageButton)findViewById(R.id.setting_quit_btn);
		// On release, sends the two-byte command {3, 0x5B} with a CRC and stores 0xFE under
		// current.subview.ui. Unlike the back key, this handler does not call finish() itself.
		m_exitBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;			
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}else if(event.getAction() == MotionEvent.ACTION_UP){		
					byte []send = new byte[]{3, 0x5B};
					m_BluetoothManager.write_with_crc(send);
					MyUtils.WriteValueToSaveFile(context, "current.subview.ui", 0xFE);
				}
				return result;
			}
		});
		m_volumeLayout = (LinearLayout)findViewById(R.id.volume_layout_parent);
		m_volumeLayout.setVisibility(View.INVISIBLE);
		
		m_volBtn = (ImageButton)findViewById(R.id.vol_btn);
		// Mute is read from storage here so the title icon matches it from the first frame.
		// initVolumeLayout reads it again together with the volume.
		m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
		m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
		m_volBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;			
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					openVolumeLayout();
					
					m_nOldVolume = 0xFF;
					// Restart the hide loop from scratch. Any pending tick is dropped before a new
					// one is queued one second out, so two loops never run at the same time.
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return result;
			}
		});
		
		// initVolumeLayout reads the saved mute and volume and draws them. It relies on
		// m_volumeLayout and m_volBtn, both looked up above.
		initVolumeLayout();
		
		
		
		alignment_delay_topleft  = (TextView)findViewById(R.id.alignment_delay_topleft);
		alignment_delay_topright = (TextView)findViewById(R.id.alignment_delay_topright);
		alignment_delay_rearleft = (TextView)findViewById(R.id.alignment_delay_rearleft);
		
		alignment_delay_rearright = (TextView)findViewById(R.id.alignment_delay_rearright);
		alignment_delay_bottomleft = (TextView)findViewById(R.id.alignment_delay_bottomleft);
		alignment_delay_bottomright = (TextView)findViewById(R.id.alignment_delay_bottomright);
		
		alignment_gain_topleft  = (TextView)findViewById(R.id.top_left_gain_value);
		alignment_gain_topright = (TextView)findViewById(R.id.top_right_gain_value);
		alignment_gain_rearleft = (TextView)findViewById(R.id.rear_left_gain_value);
		
		alignment_gain_rearright = (TextView)findViewById(R.id.rear_right_gain_value);
		alignment_gain_bottomleft = (TextView)findViewById(R.id.bottom_left_gain_value);
		alignment_gain_bottomright = (TextView)findViewById(R.id.bottom_right_gain_value);
		
		carImageView = (ImageView) findViewById(R.id.tl_carImage);
		
		
		//smallCar_btn
		smallCar_btn = (Button) findViewById(R.id.smallCar_btn);
		// Returning true consumes every event, so the Button's own onTouchEvent never runs and
		// never clears the pressed state that updateCarType uses to mark the chosen size. On
		// release, picking a different size updates ap.audioAp, animates the car and sends the new
		// type. Tapping the size already chosen sends nothing.
		smallCar_btn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					if(ap.audioAp.alignmentCarType != ALIGNMENT_CAR_TYPE.ALIGNMENT_SMALL_CAR) {
						ap.audioAp.alignmentCarType = ALIGNMENT_CAR_TYPE.ALIGNMENT_SMALL_CAR;
						updateCarTypeWithAnimation(ap.audioAp.alignmentCarType);
						sendAlignmentCarType(ap.audioAp.alignmentCarType);
					}
				}
				return true;
			}
		});
		
		
		//middleCar_btn
		middleCar_btn = (Button) findViewById(R.id.middleCar_btn);
		// Same flow as the small-car button but with ALIGNMENT_MID_CAR; the four spacers end up
		// with weight 0.25.
		middleCar_btn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					if(ap.audioAp.alignmentCarType != ALIGNMENT_CAR_TYPE.ALIGNMENT_MID_CAR) {
						ap.audioAp.alignmentCarType = ALIGNMENT_CAR_TYPE.ALIGNMENT_MID_CAR;
						updateCarTypeWithAnimation(ap.audioAp.alignmentCarType);
						sendAlignmentCarType(ap.audioAp.alignmentCarType);
					}
				}
				return true;
			}
		});
		
		
		//largeCar_btn
		largeCar_btn = (Button) findViewById(R.id.largeCar_btn);
		// Same flow with ALIGNMENT_LARGE_CAR; the spacers collapse to weight 0.0.
		largeCar_btn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					if(ap.audioAp.alignmentCarType != ALIGNMENT_CAR_TYPE.ALIGNMENT_LARGE_CAR) {
						ap.audioAp.alignmentCarType = ALIGNMENT_CAR_TYPE.ALIGNMENT_LARGE_CAR;
						updateCarTypeWithAnimation(ap.audioAp.alignmentCarType);
						sendAlignmentCarType(ap.audioAp.alignmentCarType);
					}
				}
				return true;
			}
		});
	
		
		// Per-speaker pop-up panels. Each starts hidden, opens from its speaker button, and closes
		// when the areas around it are touched.
		tl_topleft_Layout = (LinearLayout) findViewById(R.id.tl_layout_topleft);
		tl_topright_Layout = (LinearLayout) findViewById(R.id.tl_layout_topright);
		
		tl_rearleft_Layout = (LinearLayout) findViewById(R.id.tl_layout_rearleft);
		tl_rearright_Layout = (LinearLayout) findViewById(R.id.tl_layout_rearright);
		
		tl_bottomleft_Layout = (LinearLayout) findViewById(R.id.tl_layout_bottomleft);
		tl_bottomright_Layout = (LinearLayout) findViewById(R.id.tl_layout_bottomright);
		
		// setAllSubViewInvisible also hides m_volumeLayout, so it has to run after that layout is
		// looked up above.
		setAllSubViewInvisible();
		
		tl_topleft_btn = (ImageButton) findViewById(R.id.tl_topleft_btn);
		// On release, opens the front-left panel only if it is hidden, then refreshes it from
		// ap.audioAp. A tap on a panel that is already open does nothing. Other panels are not
		// closed here, so several panels can be open at once.
		tl_topleft_btn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					if (tl_topleft_Layout.getVisibility() == View.INVISIBLE){
						tl_topleft_Layout.setVisibility(View.VISIBLE);
						updateAlignmentTopLeft();
					}
				}
				return true;
			}
		});
		
		
		tl_topright_btn = (ImageButton) findViewById(R.id.tl_topright_btn);
		// Front-right counterpart: opens tl_topright_Layout if it is hidden and redraws it through
		// updateAlignmentTopRight.
		tl_topright_btn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					if (tl_topright_Layout.getVisibility() == View.INVISIBLE){
						tl_topright_Layout.setVisibility(View.VISIBLE);
						updateAlignmentTopRight();
					}
				}
				return true;
			}
		});
		
		tl_rearleft_btn = (ImageButton) findViewById(R.id.tl_rearleft_btn);
		// Rear-left counterpart, backed by ALIGNMENT_SPEAKER.REAR_LEFT through
		// updateAlignmentRearLeft.
		tl_rearleft_btn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					if (tl_rearleft_Layout.getVisibility() == View.INVISIBLE) {
						tl_rearleft_Layout.setVisibility(View.VISIBLE);
						updateAlignmentRearLeft();
					}
				}
				return true;
			}
		});
		
		tl_rearright_btn = (ImageButton) findViewById(R.id.tl_rearright_btn);
		// Rear-right counterpart, backed by ALIGNMENT_SPEAKER.REAR_RIGHT through
		// updateAlignmentRearRight.
		tl_rearright_btn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					if (tl_rearright_Layout.getVisibility() == View.INVISIBLE){
						tl_rearright_Layout.setVisibility(View.VISIBLE);
						updateAlignmentRearRight();
					}
				}
				return true;
			}
		});
		
		tl_bottomleft_btn = (ImageButton) findViewById(R.id.tl_bottomleft_btn);
		// Bottom-left counterpart; updateAlignmentBottomLeft reads ALIGNMENT_SPEAKER.SWF_LEFT.
		tl_bottomleft_btn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					if (tl_bottomleft_Layout.getVisibility() == View.INVISIBLE){
						tl_bottomleft_Layout.setVisibility(View.VISIBLE);
						updateAlignmentBottomLeft();
					}
				}
				return true;
			}
		});
		
		tl_bottomright_btn = (ImageButton) findViewById(R.id.tl_bottomright_btn);
		// Bottom-right counterpart; updateAlignmentBottomRight reads ALIGNMENT_SPEAKER.SWF_RIGHT.
		tl_bottomright_btn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					if (tl_bottomright_Layout.getVisibility() == View.INVISIBLE){
						tl_bottomright_Layout.setVisibility(View.VISIBLE);
						updateAlignmentBottomRight();
					}
				}
				return true;
			}
		});
		

		// Draw order: subviews first, then stored delays and gains, then the car button highlight
		// and image, then the unit captions. updateAllAlignment runs before updateAlignmentUnit,
		// so the first values are formatted with the unit ap.audioAp already holds.
		// updateAlignmentUnit then rewrites the captions and stores that same unit back.
		initTimeAlignmentSubView();
		updateAllAlignment();
		updateCarType(ap.audioAp.alignmentCarType);
		initCarImage(ap.audioAp.alignmentCarType);
		updateAlignmentUnit(ap.audioAp.alignmentUnitType);
    }
	
	
	/**
	 * setAllSubViewInvisible TimeAlignment SubView
	 */
    	public void setAllSubViewInvisible(){
    		// Closes all six speaker panels and the volume pop-up. The hide loop is not stopped
    		// here, so a pending tick with fewer than three idle counts shows the pop-up again.
    		tl_topleft_Layout.setVisibility(View.INVISIBLE);
    		tl_topright_Layout.setVisibility(View.INVISIBLE);
    		
    		tl_rearleft_Layout.setVisibility(View.INVISIBLE);
    		tl_rearright_Layout.setVisibility(View.INVISIBLE);
    		
    		tl_bottomleft_Layout.setVisibility(View.INVISIBLE);
    		tl_bottomright_Layout.setVisibility(View.INVISIBLE);
    		
    		m_volumeLayout.setVisibility(View.INVISIBLE);
    	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		// Callbacks that check m_bIsMyUI start acting from here on.
		m_bIsMyUI = true;

	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		// From here on, gated callbacks are ignored even though this activity may still be
		// registered with BluetoothManager.
		m_bIsMyUI = false;

		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back does what the exit button does and then closes the screen itself. The hide loop is
		// removed first, so no queued tick touches the volume views of a finishing screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
			m_BluetoothManager.sendBeeVoice();
			{
				byte []send = new byte[]{3, 0x5B};
				m_BluetoothManager.write_with_crc(send);
				MyUtils.WriteValueToSaveFile(context, "current.subview.ui", 0xFE);
			}
			finish();
		    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
		// Every key, back included, still goes on to the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    	// Calls setContentView again and rewires every listener on the fresh views, so the screen
    	// is rebuilt in place.
    	initActivity();
    }
	
	/* stop event */
	@Override
	public void onStop() 
	{
		m_bIsMyUI = false;
		// onStop also clears m_bIsMyUI, then closes the screen if the display is off, so turning
		// the display off leaves this page.
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		boolean ison =	pm.isScreenOn();
		if(!ison) {
			finish();
		}
		super.onStop();

	}
	
	/**
	 * Leaves this screen for a source page. Modes 1 RadioActivity, 2 CdPlayActivity, 3 and 4
	 * UsbPlayActivity, 5 StreamPlayActivity, 6 AuxInActivity, 7 AvInActivity and 8 SxmActivity
	 * start that activity. Modes 0 and 160 only close the screen and store 0xA0 as the main view
	 * id. Any other mode does nothing. Every handled mode first stores 0xFE under
	 * current.sub.view.id.
	 */
	public void switchMode(int mode)
	{
		switch(mode)
		{
			case 1:
				//Radio
	            m_BluetoothManager.write_with_crc(new byte[] { });
	            MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
	            // finish() only marks the activity to close, so the next page can still be started
	            // from this context afterwards.
	            setResult(RESULT_OK, new Intent());
	        	finish();
	        	Intent radioIntent = new Intent();
	        	radioIntent.setClass(context, RadioActivity.class);
	    		// The page is started with FLAG_ACTIVITY_NEW_TASK and plain startActivity, not for
	    		// a result, so nothing is returned to this screen.
	    		radioIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		context.startActivity(radioIntent);
			    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			case 2:
				//CD
	            m_BluetoothManager.write_with_crc(new byte[] { });
	            MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
	            setResult(RESULT_OK, new Intent());
	        	finish();
	        	Intent cdIntent = new Intent();
	        	cdIntent.setClass(context, CdPlayActivity.class);
	    		cdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		context.startActivity(cdIntent);
			    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			case 3:
			// Modes 3 and 4 both lead to the same USB page.
			case 4:
				//USB
	            m_BluetoothManager.write_with_crc(new byte[] { });
	            MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
	            setResult(RESULT_OK, new Intent());
	        	finish();
	        	Intent usbIntent = new Intent();
	        	usbIntent.setClass(context, UsbPlayActivity.class);
	    		usbIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		context.startActivity(usbIntent);
			    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			case 5:
				//Stream
	            m_BluetoothManager.write_with_crc(new byte[] { });
	            MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
	            setResult(RESULT_OK, new Intent());
	        	finish();
	        	Intent streamIntent = new Intent();
	        	streamIntent.setClass(context, StreamPlayActivity.class);
	    		streamIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		context.startActivity(streamIntent);
			    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			case 6:
				//AUX
	            m_BluetoothManager.write_with_crc(new byte[] { });
	            MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
	            setResult(RESULT_OK, new Intent());
	        	finish();
	        	Intent auxIntent = new Intent();
	        	auxIntent.setClass(context, AuxInActivity.class);
	    		auxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		context.startActivity(auxIntent);
			    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			case 7:
				//AVIN
	            m_BluetoothManager.write_with_crc(new byte[] { });
	            MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
	            setResult(RESULT_OK, new Intent());
	        	finish();
	        	Intent avInIntent = new Intent();
	        	avInIntent.setClass(context, AvInActivity.class);
	    		avInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		context.startActivity(avInIntent);
			    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			case 8:
				//SXM
	            m_BluetoothManager.write_with_crc(new byte[] { });
	            MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
	            setResult(RESULT_OK, new Intent());
	        	finish();
	        	Intent sxmIntent = new Intent();
	        	sxmIntent.setClass(context, SxmActivity.class);
	    		sxmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		context.startActivity(sxmIntent);
			    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			case 0:
			// 160 equals 0xA0, the value stored below as current.main.view.id. onStart closes this
			// screen whenever that id is found.
			case 160:
				m_BluetoothManager.write_with_crc(new byte[] { });
	            MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
	            MyUtils.WriteValueToSaveFile(context, "current.main.view.id", 0xA0);
	        	finish();
			    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onSwitchModeChange(int mode) {
		// Only the front screen follows mode switches.
		if(m_bIsMyUI) {
			switchMode(mode);
		}
	}

	@Override
	public void onSubViewChange(int mode) {
		Log.e(TAG, "onSubViewChange mode = " + mode + "" + m_bIsMyUI);
		if(m_bIsMyUI) {
			// 0xFE closes this screen, matching the 0xFE case in switchSubView; any other mode
			// does nothing here.
			if(mode == 0xFE) {
				finish();
			    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		}
	}	
	
	/**
	 * Replaces this page with another audio setting page. Ids map as follows: 0
	 * AudioSettingEqActivity, 1 AudioSettingFadBalActivity, 2 AudioSettingZoneBalanceActivity, 3
	 * AudioSettingTrebleBassActivity, 4 AudioSettingSubLoudActivity, 6 AudioSettingGainActivity,
	 * and 12 to 14 AudioSettingSpeakerActivity. 0xFE only closes this page, and any other id, 5
	 * included, does nothing. Each target is started with request code 18 after finish() has been
	 * called.
	 */
	public void switchSubView(int mode)
	{
		switch(mode)
		{
			case 0:
					finish();
					Intent eqIntent = new Intent(context, AudioSettingEqActivity.class);
					startActivityForResult(eqIntent, 18);
				    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			    	break;
			case 3:
					finish();
					Intent trebleBassIntent = new Intent(this, AudioSettingTrebleBassActivity.class);
					startActivityForResult(trebleBassIntent, 18);
				    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			    	break;
			case 1:
					finish();
					Intent fadBalIntent = new Intent(context, AudioSettingFadBalActivity.class);
					startActivityForResult(fadBalIntent, 18);
				    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			    	break;
			case 2:
					finish();
					Intent zoneBalanceIntent = new Intent(this, AudioSettingZoneBalanceActivity.class);
					startActivityForResult(zoneBalanceIntent, 18);
				    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			    	break;
			case 4:
				finish();
				Intent subLoudIntent = new Intent(context, AudioSettingSubLoudActivity.class);
				startActivityForResult(subLoudIntent, 18);
			    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			    break;
			case 12:
			case 13:
			case 14:
					finish();
					Intent speakerIntent = new Intent(this, AudioSettingSpeakerActivity.class);
					startActivityForResult(speakerIntent, 18);
				    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			    	break;
			case 6:
				finish();
				Intent gainIntent = new Intent(context, AudioSettingGainActivity.class);
				startActivityForResult(gainIntent, 18);
			    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			    break;
			case 0xFE:
				finish();
			    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			    break;
		}
	}

	@Override
	public void onOpenActyTaskChange(int status) {
		// Jumps requested by the device are followed only while this screen is in front.
		if(m_bIsMyUI) {
			Log.e(TAG, "onOpenActyTaskChange recv jump subview id = " + status);
			switchSubView(status);
		}
	}

	@Override
	public void onBTDisconnectChange(byte status) {
		
		// Not gated on m_bIsMyUI: a Bluetooth disconnect closes this screen even when another
		// screen is in front.
		close_and_to_home();
	}
	
	/**
	 * Stores 0xFE under current.subview.ui, returns RESULT_OK, and closes the screen with the
	 * slide transition.
	 */
	public void close_and_to_home() {
		MyUtils.WriteValueToSaveFile(context, "current.subview.ui", 0xFE);	
		setResult(RESULT_OK, new Intent());
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	
	@Override
	public void onBTStatusChange(int previous) {
		if(m_bIsMyUI) {
			// previous values 0 and 1 close this screen after storing 0xFE under
			// current.sub.view.id; any other value keeps it open.
			if((previous == 1) || (previous == 0)) {
				MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);	
				setResult(RESULT_OK, new Intent());
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		}
	}


	//------------------------------------------  imageView switch amimation --------------------------------------------//
	
    public void imageViewAnimationChange(final Context mContext
			, final ImageView imageView //传入的ImageView
			, final Bitmap newImage){   //传入的新图片
		
		// Both animations are loaded fresh on each call; only the outgoing one gets a listener.
		final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_up);
    	final Animation animIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_down);
    	
    	// The swap happens in two steps. The new bitmap is set only when the slide-out ends, so
    	// the old picture stays visible for the whole first animation, and then the new one slides
    	// in.
    	animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				/**
				 * 动画播放结束的时候调用
				 */
				@Override
				public void onAnimationEnd(Animation animation) {
					imageView.setImageBitmap(newImage);	// 换成需要替换的图片
					imageView.startAnimation(animIn);	//设置进入动画（传进来的View）
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			}
		);
    	imageView.startAnimation(animation);	//设置展出动画（传进来的View）
    }

	
	//------------------------------------------  car Type style --------------------------------------------//
	
	public void initCarImage(int carType){
		
		// Sets the car picture and spacer weights without animation; initActivity uses it once at
		// start. Each spacer has height 0, so its size comes only from its weight. Large gets 0.0,
		// mid 0.25 and small 0.5, on the front pair and the rear pair alike. Any other type
		// changes nothing.
		switch (carType) {
		case ALIGNMENT_CAR_TYPE.ALIGNMENT_LARGE_CAR:
			carImageView.setImageResource(R.drawable.car_big);
			
			// One params object is built and shared by both front spacers; a second one is shared
			// by both rear spacers.
			topLeftParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 0, 0.0f );
			topLeftSubMenu.setLayoutParams( topLeftParam );
			topRightSubMenu.setLayoutParams(topLeftParam);
			
			rearLeftParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 0, 0.0f );
			rearLeftSubMenu.setLayoutParams( rearLeftParam );
			rearRightSubMenu.setLayoutParams(rearLeftParam);
			
			break;
		case ALIGNMENT_CAR_TYPE.ALIGNMENT_MID_CAR:
			carImageView.setImageResource(R.drawable.car_mid);
			
			topLeftParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 0, 0.25f );
			topLeftSubMenu.setLayoutParams( topLeftParam );
			topRightSubMenu.setLayoutParams(topLeftParam);
			
			rearLeftParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 0, 0.25f );
			rearLeftSubMenu.setLayoutParams( rearLeftParam );
			rearRightSubMenu.setLayoutParams(rearLeftParam);
			
			break;
		case ALIGNMENT_CAR_TYPE.ALIGNMENT_SMALL_CAR:
			carImageView.setImageResource(R.drawable.car_small);
			
			topLeftParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 0, 0.50f );
			topLeftSubMenu.setLayoutParams( topLeftParam );
			topRightSubMenu.setLayoutParams(topLeftParam);
			
			rearLeftParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 0, 0.50f );
			rearLeftSubMenu.setLayoutParams( rearLeftParam );
			rearRightSubMenu.setLayoutParams(rearLeftParam);
			
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * carImage caller
	 * @param carType
	 */
	public void updateCarTypeWithAnimation(int carType){
		
		// Animated counterpart of initCarImage with the same weights; it also moves the button
		// highlight. Both the car buttons and device reports call it. A byte from data[0] widens
		// to int, so only exact matches to the three ALIGNMENT_CAR_TYPE values do anything. It
		// does not store the type in ap.audioAp; the car buttons do that before calling it.
		switch (carType) {
		case ALIGNMENT_CAR_TYPE.ALIGNMENT_LARGE_CAR:
			// The bitmap is decoded from resources on every call, then handed to the slide
			// animation.
			imageViewAnimationChange(context, carImageView, BitmapFactory.decodeResource(getResources(),R.drawable.car_big ));
			updateCarType(ALIGNMENT_CAR_TYPE.ALIGNMENT_LARGE_CAR);
			
			// A fresh params object is built on every call; the same instance goes to both front
			// spacers and another to both rear spacers.
			topLeftParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 0, 0.0f );
			topLeftSubMenu.setLayoutParams( topLeftParam );
			topRightSubMenu.setLayoutParams(topLeftParam);
			
			rearLeftParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 0, 0.0f );
			rearLeftSubMenu.setLayoutParams( rearLeftParam );
			rearRightSubMenu.setLayoutParams(rearLeftParam);
			
			break;
		case ALIGNMENT_CAR_TYPE.ALIGNMENT_MID_CAR:
			imageViewAnimationChange(context, carImageView, BitmapFactory.decodeResource(getResources(),R.drawable.car_mid ));
			updateCarType(ALIGNMENT_CAR_TYPE.ALIGNMENT_MID_CAR);
			
			topLeftParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 0, 0.25f );
			topLeftSubMenu.setLayoutParams( topLeftParam );
			topRightSubMenu.setLayoutParams(topLeftParam);
			
			rearLeftParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 0, 0.25f );
			rearLeftSubMenu.setLayoutParams( rearLeftParam );
			rearRightSubMenu.setLayoutParams(rearLeftParam);
			
			break;
		case ALIGNMENT_CAR_TYPE.ALIGNMENT_SMALL_CAR:
			imageViewAnimationChange(context, carImageView, BitmapFactory.decodeResource(getResources(),R.drawable.car_small ));
			updateCarType(ALIGNMENT_CAR_TYPE.ALIGNMENT_SMALL_CAR);
			
			topLeftParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 0, 0.50f );
			topLeftSubMenu.setLayoutParams( topLeftParam );
			topRightSubMenu.setLayoutParams(topLeftParam);
			
			rearLeftParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 0, 0.50f );
			rearLeftSubMenu.setLayoutParams( rearLeftParam );
			rearRightSubMenu.setLayoutParams(rearLeftParam);
			
			
			break;

		default:
			break;
		}
	}
	
	public void updateCarType(int carType){
		
		// All three are cleared first, so exactly one size shows as pressed afterwards, or none
		// for an unknown type.
		smallCar_btn.setPressed(false);
		middleCar_btn.setPressed(false);
		largeCar_btn.setPressed(false);
		
		
		switch (carType) {
		case ALIGNMENT_CAR_TYPE.ALIGNMENT_LARGE_CAR:
			largeCar_btn.setPressed(true);
			break;
		case ALIGNMENT_CAR_TYPE.ALIGNMENT_MID_CAR:
			middleCar_btn.setPressed(true);
			break;
		case ALIGNMENT_CAR_TYPE.ALIGNMENT_SMALL_CAR:
			smallCar_btn.setPressed(true);
			break;

		default:
			break;
		}
		
	}
	
	public void sendAlignmentCarType(int carType){
		byte[] send = new byte[] {  
		};
		if(m_BluetoothManager != null) 
			m_BluetoothManager.write_with_crc(send);
	}

	
	@Override
	public void onAlignmentCarChange(byte[] data) {
		// Only data[0] is read, as the car type. An empty array throws
		// ArrayIndexOutOfBoundsException here.
		Log.d(TAG, "onAlignmentCarChange data:" + data[0]);
		updateCarTypeWithAnimation(data[0]);
	}


	// -----------------------------------Unit---------------------------------------//
	
	public void updateAlignmentUnit(byte unitType){
		
		String unitStr = "";
		switch (unitType) {
		case ALIGNMENT_UNIT_TYPE.ALIGNMENT_UNIT_MS:
			unitStr = "";
			break;
		case ALIGNMENT_UNIT_TYPE.ALIGNMENT_UNIT_CM:
			unitStr = "";
			break;
		case ALIGNMENT_UNIT_TYPE.ALIGNMENT_UNIT_INCH:
			unitStr = "inch";
			break;

		default:
			break;
		}
		
		// The same caption goes on all six speakers.
		for(int i=0; i<alignment_unit_arraylist.size(); i++){
			alignment_unit_arraylist.get(i).setText(unitStr);
		}
		
		// Stored last, so later delay redraws, which read ap.audioAp.alignmentUnitType, use this
		// unit.
		ap.audioAp.alignmentUnitType = unitType;
	}
	
	/**
	 * Callers pass the speaker index and the delay split into bytes: low is the bottom eight bits
	 * and high is delay >> 8, each cast to a signed byte and widened back to int. Example: delay
	 * 300 (0x012C) gives lowValue 44 and highValue 1. Delay 200 gives lowValue -56, because
	 * (byte)200 is negative.
	 */
	public void sendAlignmentDelayFor(int chValue, int lowValue, int highValue){
		byte[] delay_value_pack = new byte[] {  };
		
		Log.d(TAG, "delay_value_pack: " + Arrays.toString(delay_value_pack) 
				+ " chValue: " + chValue + " lowValue: " + lowValue + " highValue: " + highValue);
		if(m_BluetoothManager != null) 
			m_BluetoothManager.write_with_crc(delay_value_pack);
		
	}
	
	/**
	 * gainValue is the index already clamped by checkGainValue, not the display text taken from
	 * alignmentGainRange.
	 */
	private void sendAlignmentGainFor(int chIndex, int gainValue){
		byte[] alignment_gain_value_pack = new byte[] {  };
		
		Log.d(TAG, "alignment_gain_value_pack: " + Arrays.toString(alignment_gain_value_pack));
		if(m_BluetoothManager != null) 
			m_BluetoothManager.write_with_crc(alignment_gain_value_pack);
		
	}
	
//----------------------------------------------------------------subview Function------------------------------------------------------------------------
	
	/**
	 * initTimeAlignmentSubView
	 */
	public void initTimeAlignmentSubView(){
		
		// Looks up the four spacer layouts used by the car-size code, then wires the same controls
		// for each of the six speakers: dismiss areas, a delay seek bar with +/- buttons, and gain
		// +/- buttons.
		topLeftSubMenu = (LinearLayout)findViewById(R.id.topLeftSubMenu);
		rearLeftSubMenu = (LinearLayout)findViewById(R.id.rearLeftSubMenu);
		topRightSubMenu = (LinearLayout)findViewById(R.id.topRightSubMenu);
		rearRightSubMenu = (LinearLayout)findViewById(R.id.rearRightSubMenu);
		
		
		
		LinearLayout tl_topleft_layout1 = (LinearLayout)findViewById(R.id.tl_topleft_layout1);
		// Touch areas 1, 3 and 4 around the front-left panel close it as soon as a finger goes
		// down.
		tl_topleft_layout1.setOnTouchListener( new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_topleft_Layout.setVisibility(View.INVISIBLE);
				}
				
				return true;
			}
		});
		
		LinearLayout tl_topleft_layout2 = (LinearLayout)findViewById(R.id.tl_topleft_layout2);
		// Area 2 consumes every touch and does nothing with it, so touches inside it neither close
		// the panel nor reach the views behind it.
		tl_topleft_layout2.setOnTouchListener( new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
				
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					
					
				}
				
				return true;
			}
		});
		
		LinearLayout tl_topleft_layout3 = (LinearLayout)findViewById(R.id.tl_topleft_layout3);
		tl_topleft_layout3.setOnTouchListener( new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_topleft_Layout.setVisibility(View.INVISIBLE);
				}
				
				return true;
			}
		});
		
		LinearLayout tl_topleft_layout4 = (LinearLayout)findViewById(R.id.tl_topleft_layout4);
		tl_topleft_layout4.setOnTouchListener( new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_topleft_Layout.setVisibility(View.INVISIBLE);
				}
				
				return true;
			}
		});
		topleft_seekBar  = (SeekBar) findViewById(R.id.alignment_topleft_seek_bar);	
		topleft_seekBar_value = (TextView) findViewById(R.id.topleft_seekBar_value);		
		// The range comes from ap.audioAp.alignmentDelayRange and is read only once, at build
		// time. incrementProgressBy moves the current progress up one step; updateAllAlignment
		// later overwrites it with the stored delay.
		topleft_seekBar.setMax(ap.audioAp.alignmentDelayRange);
		topleft_seekBar.incrementProgressBy(ap.audioAp.alignmentDelayStep);
		topleft_seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {	
				topleft_seekBar_touch = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				topleft_seekBar_touch = true;
				// The beep sounds once when a drag begins; every progress change during the drag
				// vibrates instead.
				m_BluetoothManager.sendBeeVoice();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				m_BluetoothManager.SendVibate();
				
				
				// Snaps progress down to a whole number of steps. progress/step is integer
				// division, so Math.round has nothing left to round. Example with step 5: progress
				// 23 gives 23/5 = 4, so delay is 20.
				short delay = (short) (Math.round(progress/ap.audioAp.alignmentDelayStep) * ap.audioAp.alignmentDelayStep);
				// Split the snapped delay into the two bytes that sendAlignmentDelayFor takes.
				byte highValue = (byte) (delay >> 8);
				byte lowValue = (byte) (delay);
				
				// Display value: unchanged for non-CM units, multiplied by 34 for CM, then
				// formatted according to the unit.
				int delayCal = getAlignmentDelayByUnit(ap.audioAp.alignmentUnitType, delay);
				Log.d(TAG, "delayCal:" + delayCal);
				
				String delayStr = changeAlignmentDelayFormat(ap.audioAp.alignmentUnitType, delayCal);
				
				
				// The floating seek bar label and the speaker's delay label get the same text.
				topleft_seekBar_value.setText(delayStr);
				alignment_delay_topleft.setText(delayStr);

				// Moves the floating label with the thumb. The track length is the width minus one
				// thumb offset at each end, scaled by progress/max. Example: width 500, thumb
				// offset 20, max 1000 and progress 500 give 500 * 460 / 1000 = 230, which is added
				// to the bar's own x.
				float offset = ((float)progress) * (seekBar.getWidth() - (seekBar.getThumbOffset() * 2)) / seekBar.getMax();
				topleft_seekBar_value.setX(seekBar.getX() + offset);
				
				// Only a drag stores and sends, and the snapped delay goes to FRONT_LEFT.
				// Code-driven setProgress calls still update the labels above but send nothing.
				if(topleft_seekBar_touch){
					ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.FRONT_LEFT] = delay;
					Log.d(TAG, "delay: " + delay);
					Log.d(TAG, "highByte: " + highValue + "" + lowValue);
					sendAlignmentDelayFor(ALIGNMENT_SPEAKER.FRONT_LEFT, lowValue, highValue);
				}

			}
		});
	    
		
		topleft_addBtn = (ImageButton) findViewById(R.id.alignment_topleft_add);
		topleft_addBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					
					// On release, steps up by alignmentDelayStep. SeekBar clamps setProgress to
					// max, so reading getProgress back gives the real value. Example with max 1000
					// and step 10: progress 995 asks for 1005 and reads back 1000, which is stored
					// and sent. At max, the else branch sends nothing.
					if( topleft_seekBar.getProgress() != topleft_seekBar.getMax()){	
						// setProgress triggers onProgressChanged with the touch flag false. The
						// listener redraws the labels and leaves storing and sending to this
						// handler.
						topleft_seekBar.setProgress(topleft_seekBar.getProgress() + ap.audioAp.alignmentDelayStep);
						
						int pg = topleft_seekBar.getProgress();
						ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.FRONT_LEFT] = (short)pg;
						sendAlignmentDelayFor(ALIGNMENT_SPEAKER.FRONT_LEFT, (byte)pg, (byte)(pg>>8));
						
					}
					else{
						topleft_seekBar.setProgress(topleft_seekBar.getMax());
						
					}
					
				}

				
				return true;
			}
		});
		
		
		topleft_subBtn = (ImageButton) findViewById(R.id.alignment_topleft_sub);
		topleft_subBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					
					// Mirror of the + button. SeekBar clamps a negative request to 0; for example,
					// progress 4 minus step 10 reads back 0. At 0 nothing is sent.
					if(topleft_seekBar.getProgress() != 0){
						topleft_seekBar.setProgress(topleft_seekBar.getProgress() - ap.audioAp.alignmentDelayStep);
						
						int pg = topleft_seekBar.getProgress();
						ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.FRONT_LEFT] = (short)pg;
						sendAlignmentDelayFor(ALIGNMENT_SPEAKER.FRONT_LEFT, (byte)pg, (byte)(pg>>8));
					}
					else{
						topleft_seekBar.setProgress(0);
					}
					
					
				}
				
				
				return true;
			}
		});
		
		topleft_gain_addBtn = (ImageButton) findViewById(R.id.top_left_gain_add_btn);
		topleft_gain_addBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					// Gain is an index into ap.audioAp.alignmentGainRange. The handler raises it
					// by one, clamps it with checkGainValue, stores it, redraws, then sends.
					// Example with alignmentGainRangeMax 12: index 11 + 1 = 12 equals the max and
					// is pulled back to 11.
					byte gainValue = ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.FRONT_LEFT];
					gainValue = checkGainValue((byte)(gainValue + 1), ap.audioAp.alignmentGainRangeMax);
					ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.FRONT_LEFT] = gainValue;
					updateAlignmentTopLeft();
					sendAlignmentGainFor(ALIGNMENT_SPEAKER.FRONT_LEFT, gainValue);	
				}

				
				return true;
			}
		});
		
		
		topleft_gain_subBtn = (ImageButton) findViewById(R.id.top_left_gain_sub_btn);
		topleft_gain_subBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					// Lowers the index by one; index 0 - 1 = -1 is raised back to 0 by
					// checkGainValue.
					byte gainValue = ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.FRONT_LEFT];
					gainValue = checkGainValue((byte)(gainValue - 1), ap.audioAp.alignmentGainRangeMax);
					ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.FRONT_LEFT] = gainValue;
					updateAlignmentTopLeft();
					sendAlignmentGainFor(ALIGNMENT_SPEAKER.FRONT_LEFT, gainValue);
				}
				return true;
			}
		});
		
		topleft_gain_label = (TextView)findViewById(R.id.top_left_gain_label);
		
		// ------------------------------------------ topRight --------------------------------------------
		
		LinearLayout tl_topright_layout1 = (LinearLayout)findViewById(R.id.tl_topright_layout1);
		// Front-right panel: areas 1, 3 and 4 close it on finger down, and area 2 swallows
		// touches, the same as for front-left.
		tl_topright_layout1.setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_topright_Layout.setVisibility(View.INVISIBLE);
				}
				
				return true;
			}
		});
		LinearLayout tl_topright_layout2 = (LinearLayout)findViewById(R.id.tl_topright_layout2);
		tl_topright_layout2.setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					
					
				}
				
				
				return true;
			}
		});
		LinearLayout tl_topright_layout3 = (LinearLayout)findViewById(R.id.tl_topright_layout3);
		tl_topright_layout3.setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_topright_Layout.setVisibility(View.INVISIBLE);
				}
				
				
				return true;
			}
		});
		LinearLayout tl_topright_layout4 = (LinearLayout)findViewById(R.id.tl_topright_layout4);
		tl_topright_layout4.setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_topright_Layout.setVisibility(View.INVISIBLE);
				}
				
				
				return true;
			}
		});
		
		
		
		topright_seekBar  = (SeekBar) findViewById(R.id.alignment_topright_seek_bar);
		topright_seekBar_value  = (TextView) findViewById(R.id.topright_seekBar_value);
		
		// Every bar reads range and step from ap.audioAp on its own, so all six agree only because
		// those values are the same at build time.
		topright_seekBar.setMax(ap.audioAp.alignmentDelayRange);
		topright_seekBar.incrementProgressBy(ap.audioAp.alignmentDelayStep);
		topright_seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {	
				topright_seekBar_touch = false;

			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	
				topright_seekBar_touch = true;
				m_BluetoothManager.sendBeeVoice();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				m_BluetoothManager.SendVibate();
				
				// Same snapping as front-left. With step 8, progress 100 gives 100/8 = 12, so
				// delay is 96, highValue 0 and lowValue 96.
				short delay = (short) (Math.round(progress/ ap.audioAp.alignmentDelayStep) * ap.audioAp.alignmentDelayStep);
				byte highValue = (byte) (delay >> 8);
				byte lowValue = (byte) (delay);
				
				int delayCal = getAlignmentDelayByUnit(ap.audioAp.alignmentUnitType, delay);
				Log.d(TAG, "delayCal:" + delayCal);
				
				String delayStr = changeAlignmentDelayFormat(ap.audioAp.alignmentUnitType, delayCal);
				
				
				topright_seekBar_value.setText(delayStr);
				alignment_delay_topright.setText(delayStr);
				
				// Offset example: width 300, thumb offset 10, max 200 and progress 50 give 50 *
				// 280 / 200 = 70 pixels past the bar's x.
				float offset = ((float)progress) * (seekBar.getWidth() - (seekBar.getThumbOffset() * 2)) / seekBar.getMax();
				topright_seekBar_value.setX(seekBar.getX() + offset);
				
				// A drag stores into FRONT_RIGHT and sends that channel; programmatic changes skip
				// this block.
				if(topright_seekBar_touch){
					ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.FRONT_RIGHT] = delay;
					Log.d(TAG, "delay: " + delay);
					Log.d(TAG, "highByte: " + highValue + "" + lowValue);
					
					sendAlignmentDelayFor(ALIGNMENT_SPEAKER.FRONT_RIGHT, lowValue, highValue);
				}

			}
		});
			    
	
			    
		topright_addBtn = (ImageButton) findViewById(R.id.alignment_topright_add);
		topright_addBtn.setOnTouchListener(new OnTouchListener() {
					
			@Override
			public boolean onTouch(View v, MotionEvent event) {
						
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					
					// At max, the else branch sets max again and sends nothing. Otherwise the
					// clamped value read back is stored for FRONT_RIGHT and sent.
					if( topright_seekBar.getProgress() != topright_seekBar.getMax()){	
						topright_seekBar.setProgress(topright_seekBar.getProgress() + ap.audioAp.alignmentDelayStep);
						
						int pg = topright_seekBar.getProgress();
						ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.FRONT_RIGHT] = (short)pg;
						sendAlignmentDelayFor(ALIGNMENT_SPEAKER.FRONT_RIGHT, (byte)pg, (byte)(pg>>8));
					}
					else{
						topright_seekBar.setProgress(topright_seekBar.getMax());
						
					}
					
					
				}
						
						
				return true;
			}
		});
					
		
		topright_subBtn = (ImageButton) findViewById(R.id.alignment_topright_sub);
		topright_subBtn.setOnTouchListener(new OnTouchListener() {
					
			@Override
			public boolean onTouch(View v, MotionEvent event) {
						
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					// At 0 nothing is sent. Otherwise the value read back after the clamp is
					// stored for FRONT_RIGHT.
					if(topright_seekBar.getProgress() != 0){
						topright_seekBar.setProgress(topright_seekBar.getProgress() - ap.audioAp.alignmentDelayStep);
						
						int pg = topright_seekBar.getProgress();
						ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.FRONT_RIGHT] = (short)pg;
						sendAlignmentDelayFor(ALIGNMENT_SPEAKER.FRONT_RIGHT, (byte)pg, (byte)(pg>>8));
					}
					else{
						topright_seekBar.setProgress(0);
					}
				}						
				return true;
			}
		});
		
		
		
		topright_gain_addBtn = (ImageButton) findViewById(R.id.top_right_gain_add_btn);
		topright_gain_addBtn.setOnTouchListener(new OnTouchListener() {
					
			@Override
			public boolean onTouch(View v, MotionEvent event) {
						
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					// Byte arithmetic wraps: index 127 + 1 becomes -128 after the cast, and
					// checkGainValue then raises it to 0.
					byte gainValue = ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.FRONT_RIGHT];
					gainValue = checkGainValue((byte)(gainValue + 1), ap.audioAp.alignmentGainRangeMax);
					ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.FRONT_RIGHT] = gainValue;
					updateAlignmentTopRight();
					sendAlignmentGainFor(ALIGNMENT_SPEAKER.FRONT_RIGHT, gainValue);	
				}
				
				return true;
			}
		});
			    
			    
		topright_gain_subBtn = (ImageButton) findViewById(R.id.top_right_gain_sub_btn);
		topright_gain_subBtn.setOnTouchListener(new OnTouchListener() {
						
			@Override
			public boolean onTouch(View v, MotionEvent event) {
							
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					byte gainValue = ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.FRONT_RIGHT];
					// The decrement goes through the same clamp, so the FRONT_RIGHT index never
					// drops below 0.
					gainValue = checkGainValue((byte)(gainValue - 1), ap.audioAp.alignmentGainRangeMax);
					ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.FRONT_RIGHT] = gainValue;
					updateAlignmentTopRight();
					sendAlignmentGainFor(ALIGNMENT_SPEAKER.FRONT_RIGHT, gainValue);		
				}
				return true;
			}
		});
					
		topright_gain_label = (TextView)findViewById(R.id.top_right_gain_label);
					
		
		// ------------------------------------------ rearLeft --------------------------------------------
		
		LinearLayout tl_rearleft_layout1 = (LinearLayout)findViewById(R.id.tl_rearleft_layout1);
		// Rear-left panel dismiss areas. Areas 1, 3 and 4 hide tl_rearleft_Layout on finger down;
		// area 2 below only consumes touches.
		tl_rearleft_layout1.setOnTouchListener( new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_rearleft_Layout.setVisibility(View.INVISIBLE);
				}
								
								
				return true;
			}
		});
		LinearLayout tl_rearleft_layout2 = (LinearLayout)findViewById(R.id.tl_rearleft_layout2);
		tl_rearleft_layout2.setOnTouchListener( new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
								
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
								
								
				}
								
								
				return true;
			}
		});
		LinearLayout tl_rearleft_layout3 = (LinearLayout)findViewById(R.id.tl_rearleft_layout3);
		tl_rearleft_layout3.setOnTouchListener( new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_rearleft_Layout.setVisibility(View.INVISIBLE);
				}
								
								
				return true;
			}
		});
		LinearLayout tl_rearleft_layout4 = (LinearLayout)findViewById(R.id.tl_rearleft_layout4);
		tl_rearleft_layout4.setOnTouchListener( new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_rearleft_Layout.setVisibility(View.INVISIBLE);
				}
								
								
				return true;
			}
		});
				
		  
		rearleft_seekBar  = (SeekBar) findViewById(R.id.alignment_rearleft_seek_bar);
		rearleft_seekBar_value  = (TextView) findViewById(R.id.rearleft_seekBar_value);
		rearleft_seekBar.setMax(ap.audioAp.alignmentDelayRange);
		// Rear-left bar setup uses the same shared range and step values.
		rearleft_seekBar.incrementProgressBy(ap.audioAp.alignmentDelayStep);
		rearleft_seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
							
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {	
				rearleft_seekBar_touch = false;
			}
									
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	
				rearleft_seekBar_touch = true;
				m_BluetoothManager.sendBeeVoice();
			}

					  
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				m_BluetoothManager.SendVibate(); 
							
				// With step 1 any progress is kept as is. For example, 357 gives highValue 1 and
				// lowValue 101, since 357 = 256 + 101.
				short delay = (short) (Math.round(progress/ ap.audioAp.alignmentDelayStep) * ap.audioAp.alignmentDelayStep);
				byte highValue = (byte) (delay >> 8);
				byte lowValue = (byte) (delay);
				
				int delayCal = getAlignmentDelayByUnit(ap.audioAp.alignmentUnitType, delay);
				Log.d(TAG, "delayCal:" + delayCal);
				
				String delayStr = changeAlignmentDelayFormat(ap.audioAp.alignmentUnitType, delayCal);
				
				
				rearleft_seekBar_value.setText(delayStr);
				alignment_delay_rearleft.setText(delayStr);
						  	
				// Before the first layout pass getWidth() is 0, so an offset computed during
				// initActivity uses a negative track length. Later changes recompute it from the
				// real width.
				float offset = ((float)progress) * (seekBar.getWidth() - (seekBar.getThumbOffset() * 2)) / seekBar.getMax();
				rearleft_seekBar_value.setX(seekBar.getX() + offset);
						  	
				// A drag stores into REAR_LEFT and sends that channel.
				if(rearleft_seekBar_touch){
					ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.REAR_LEFT] = delay;
					Log.d(TAG, "delay: " + delay);
					Log.d(TAG, "highByte: " + highValue + "" + lowValue);
					sendAlignmentDelayFor(ALIGNMENT_SPEAKER.REAR_LEFT, lowValue, highValue);
				}
			}
		});
						    
				    
			  
		rearleft_addBtn = (ImageButton) findViewById(R.id.alignment_rearleft_add);
		rearleft_addBtn.setOnTouchListener(new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
									
					// The + step for REAR_LEFT: store and send the clamped progress, or do nothing
					// at max.
					if(rearleft_seekBar.getProgress() != rearleft_seekBar.getMax()){
						rearleft_seekBar.setProgress(rearleft_seekBar.getProgress() + ap.audioAp.alignmentDelayStep);
						int pg = rearleft_seekBar.getProgress();
						ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.REAR_LEFT] = (short)pg;
						sendAlignmentDelayFor(ALIGNMENT_SPEAKER.REAR_LEFT, (byte)pg, (byte)(pg>>8));
				
					}
					else{
						rearleft_seekBar.setProgress(rearleft_seekBar.getMax());
						
					}
				}
								
								
				return true;
			}
		});
							    
				    
		rearleft_subBtn = (ImageButton) findViewById(R.id.alignment_rearleft_sub);
		rearleft_subBtn.setOnTouchListener(new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
									  
					// The - step for REAR_LEFT: store and send the clamped progress, or do nothing
					// at 0.
					if(rearleft_seekBar.getProgress() != 0){
						rearleft_seekBar.setProgress(rearleft_seekBar.getProgress() - ap.audioAp.alignmentDelayStep);
						int pg = rearleft_seekBar.getProgress();
						ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.REAR_LEFT] = (short)pg;
						sendAlignmentDelayFor(ALIGNMENT_SPEAKER.REAR_LEFT, (byte)pg, (byte)(pg>>8));
					}
					else{
						rearleft_seekBar.setProgress(0);
					}
				}
								
								
				return true;
			}
		});
		
		

		rearleft_gain_addBtn = (ImageButton) findViewById(R.id.rear_left_gain_add_btn);
		rearleft_gain_addBtn.setOnTouchListener(new OnTouchListener() {
						
			@Override
			public boolean onTouch(View v, MotionEvent event) {
							
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					byte gainValue = ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.REAR_LEFT];
					// After the store, updateAlignmentRearLeft redraws both gain text views from
					// the new index before the packet goes out.
					gainValue = checkGainValue((byte)(gainValue + 1), ap.audioAp.alignmentGainRangeMax);
					ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.REAR_LEFT] = gainValue;
					updateAlignmentRearLeft();
					sendAlignmentGainFor(ALIGNMENT_SPEAKER.REAR_LEFT, gainValue);
				}

						
				return true;
			}
		});
				    
				    
		rearleft_gain_subBtn = (ImageButton) findViewById(R.id.rear_left_gain_sub_btn);
		rearleft_gain_subBtn.setOnTouchListener(new OnTouchListener() {
						
			@Override
			public boolean onTouch(View v, MotionEvent event) {
							  
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					byte gainValue = ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.REAR_LEFT];
					// Same clamp on the way down for REAR_LEFT: -1 becomes 0.
					gainValue = checkGainValue((byte)(gainValue - 1), ap.audioAp.alignmentGainRangeMax);
					ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.REAR_LEFT] = gainValue;
					updateAlignmentRearLeft();
					sendAlignmentGainFor(ALIGNMENT_SPEAKER.REAR_LEFT, gainValue);
									
				}
				return true;
			}
		});
						  
		rearleft_gain_label = (TextView)findViewById(R.id.rear_left_gain_label);
						  								  
		// ------------------------------------------ rearRight --------------------------------------------
		
		LinearLayout tl_rearright_layout1 = (LinearLayout)findViewById(R.id.tl_rearright_layout1);
		// Rear-right panel dismiss areas, wired like the other speakers.
		tl_rearright_layout1.setOnTouchListener( new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_rearright_Layout.setVisibility(View.INVISIBLE);
				}
								
				return true;
			}
		});
		LinearLayout tl_rearright_layout2 = (LinearLayout)findViewById(R.id.tl_rearright_layout2);
		tl_rearright_layout2.setOnTouchListener( new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
								
							
				}
								
								
				return true;
			}
		});
		LinearLayout tl_rearright_layout3 = (LinearLayout)findViewById(R.id.tl_rearright_layout3);
		tl_rearright_layout3.setOnTouchListener( new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_rearright_Layout.setVisibility(View.INVISIBLE);
				}
								
								
				return true;
			}
		});
		LinearLayout tl_rearright_layout4 = (LinearLayout)findViewById(R.id.tl_rearright_layout4);
		tl_rearright_layout4.setOnTouchListener( new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_rearright_Layout.setVisibility(View.INVISIBLE);
				}
								
								
				return true;
			}
		});
				    
		  
		rearright_seekBar  = (SeekBar) findViewById(R.id.alignment_rearright_seek_bar);
		rearright_seekBar_value  = (TextView) findViewById(R.id.rearright_seekBar_value);
		rearright_seekBar.setMax(ap.audioAp.alignmentDelayRange);
		// Rear-right bar setup with the shared range and step.
		rearright_seekBar.incrementProgressBy(ap.audioAp.alignmentDelayStep);
		rearright_seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
							
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {	
				rearright_seekBar_touch = false;
			}
									
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	
				rearright_seekBar_touch = true;
				m_BluetoothManager.sendBeeVoice();
			}

					  
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				m_BluetoothManager.SendVibate(); 
				
				// Example with step 20: progress 259 gives 259/20 = 12, so delay is 240, highValue
				// 0 and lowValue -16, because (byte)240 is negative.
				short delay = (short) (Math.round(progress/ ap.audioAp.alignmentDelayStep) * ap.audioAp.alignmentDelayStep);
				byte highValue = (byte) (delay >> 8);
				byte lowValue = (byte) (delay);
				
				int delayCal = getAlignmentDelayByUnit(ap.audioAp.alignmentUnitType, delay);
				Log.d(TAG, "delayCal:" + delayCal);
				
				String delayStr = changeAlignmentDelayFormat(ap.audioAp.alignmentUnitType, delayCal);
				
				rearright_seekBar_value.setText(delayStr);
				alignment_delay_rearright.setText(delayStr);
						 		    
				// Same thumb-tracking offset as the other bars, computed for the rear-right bar.
				float offset = ((float)progress) * (seekBar.getWidth() - (seekBar.getThumbOffset() * 2)) / seekBar.getMax();	
				rearright_seekBar_value.setX(seekBar.getX() + offset);
				
				// A drag stores into REAR_RIGHT and sends that channel.
				if(rearright_seekBar_touch){
					ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.REAR_RIGHT] = delay;
					Log.d(TAG, "delay: " + delay);
					Log.d(TAG, "highByte: " + highValue + "" + lowValue);
					
					sendAlignmentDelayFor(ALIGNMENT_SPEAKER.REAR_RIGHT, lowValue, highValue);
				}

			}
		});
						    
				    
			  
		rearright_addBtn = (ImageButton) findViewById(R.id.alignment_rearright_add);
		rearright_addBtn.setOnTouchListener(new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
								   
					// + step for REAR_RIGHT, bounded by the bar's own clamp to max.
					if(rearright_seekBar.getProgress() != rearright_seekBar.getMax()){
						rearright_seekBar.setProgress(rearright_seekBar.getProgress() + ap.audioAp.alignmentDelayStep);
						int pg = rearright_seekBar.getProgress();
						ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.REAR_RIGHT] = (short)pg;
						sendAlignmentDelayFor(ALIGNMENT_SPEAKER.REAR_RIGHT, (byte)pg, (byte)(pg>>8));
					}
					else{
						rearright_seekBar.setProgress(rearright_seekBar.getMax());
					}
					
				}
								
								
				return true;
			}
		});
							    
				    
		rearright_subBtn = (ImageButton) findViewById(R.id.alignment_rearright_sub);
		rearright_subBtn.setOnTouchListener(new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
								   
					// - step for REAR_RIGHT, bounded by the bar's own clamp to 0.
					if(rearright_seekBar.getProgress() != 0){ 
						rearright_seekBar.setProgress(rearright_seekBar.getProgress() - ap.audioAp.alignmentDelayStep); 
						int pg = rearright_seekBar.getProgress();
						ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.REAR_RIGHT] = (short)pg;
						sendAlignmentDelayFor(ALIGNMENT_SPEAKER.REAR_RIGHT, (byte)pg, (byte)(pg>>8));
					}
					else{
						rearright_seekBar.setProgress(0);
					}
				}
								
								
				return true;
			}
		});
		
		

		rearright_gain_addBtn = (ImageButton) findViewById(R.id.rear_right_gain_add_btn);
		rearright_gain_addBtn.setOnTouchListener(new OnTouchListener() {
						
			@Override
			public boolean onTouch(View v, MotionEvent event) {
							
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					byte gainValue = ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.REAR_RIGHT];
					// Gain index up for REAR_RIGHT, then redraw and send.
					gainValue = checkGainValue((byte)(gainValue + 1), ap.audioAp.alignmentGainRangeMax);
					ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.REAR_RIGHT] = gainValue;
					updateAlignmentRearRight();
					sendAlignmentGainFor(ALIGNMENT_SPEAKER.REAR_RIGHT, gainValue);
				}

				
				return true;
			}
		});
				    
				    
		rearright_gain_subBtn = (ImageButton) findViewById(R.id.rear_right_gain_sub_btn);
		rearright_gain_subBtn.setOnTouchListener(new OnTouchListener() {
						
			@Override
			public boolean onTouch(View v, MotionEvent event) {
							  
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					byte gainValue = ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.REAR_RIGHT];
					// Gain index down for REAR_RIGHT, then redraw and send.
					gainValue = checkGainValue((byte)(gainValue - 1), ap.audioAp.alignmentGainRangeMax);
					ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.REAR_RIGHT] = gainValue;
					updateAlignmentRearRight();
					sendAlignmentGainFor(ALIGNMENT_SPEAKER.REAR_RIGHT, gainValue);
				}
								
								
				return true;
			}
		});
						  
		rearright_gain_label = (TextView)findViewById(R.id.rear_right_gain_label);
						  								  
		// ------------------------------------------ bottomLeft --------------------------------------------
		
		LinearLayout tl_bottomleft_layout1 = (LinearLayout)findViewById(R.id.tl_bottomleft_layout1);
		// Bottom-left panel dismiss areas; this speaker is stored under
		// ALIGNMENT_SPEAKER.SWF_LEFT.
		tl_bottomleft_layout1.setOnTouchListener( new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_bottomleft_Layout.setVisibility(View.INVISIBLE);
				}
								
								
				return true;
			}
		});
		LinearLayout tl_bottomleft_layout2 = (LinearLayout)findViewById(R.id.tl_bottomleft_layout2);
		tl_bottomleft_layout2.setOnTouchListener( new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
								
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
								
								
				}
								
								
				return true;
			}
		});
		LinearLayout tl_bottomleft_layout3 = (LinearLayout)findViewById(R.id.tl_bottomleft_layout3);
		tl_bottomleft_layout3.setOnTouchListener( new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_bottomleft_Layout.setVisibility(View.INVISIBLE);
				}
								
								
				return true;
			}
		});
		LinearLayout tl_bottomleft_layout4 = (LinearLayout)findViewById(R.id.tl_bottomleft_layout4);
		tl_bottomleft_layout4.setOnTouchListener( new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_bottomleft_Layout.setVisibility(View.INVISIBLE);
				}
								
								
				return true;
			}
		});
				
		  
		bottomleft_seekBar  = (SeekBar) findViewById(R.id.alignment_bottomleft_seek_bar);
		bottomleft_seekBar_value  = (TextView) findViewById(R.id.bottomleft_seekBar_value);
		// Bottom-left bar setup with the shared range and step.
		bottomleft_seekBar.setMax(ap.audioAp.alignmentDelayRange);
		bottomleft_seekBar.incrementProgressBy(ap.audioAp.alignmentDelayStep);
		bottomleft_seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
							
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {	
				bottomleft_seekBar_touch = false;
			}
									
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	
				bottomleft_seekBar_touch = true;
				m_BluetoothManager.sendBeeVoice();
			}

					  
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				m_BluetoothManager.SendVibate(); 
							
				// Example with step 3: progress 1000 gives 333 * 3 = 999 (0x03E7), so highValue is
				// 3 and lowValue is -25.
				short delay = (short) (Math.round(progress/ ap.audioAp.alignmentDelayStep) * ap.audioAp.alignmentDelayStep);
				byte highValue = (byte) (delay >> 8);
				byte lowValue = (byte) (delay);
				
				
				int delayCal = getAlignmentDelayByUnit(ap.audioAp.alignmentUnitType, delay);
				Log.d(TAG, "delayCal:" + delayCal);
				
				String delayStr = changeAlignmentDelayFormat(ap.audioAp.alignmentUnitType, delayCal);
				
				
				bottomleft_seekBar_value.setText(delayStr);
				alignment_delay_bottomleft.setText(delayStr);
						  							    

				// Thumb-tracking offset for the bottom-left label.
				float offset = ((float)progress) * (seekBar.getWidth() - (seekBar.getThumbOffset() * 2)) / seekBar.getMax();
				bottomleft_seekBar_value.setX(seekBar.getX() + offset);
						  						
				// A drag stores into SWF_LEFT and sends that channel.
				if(bottomleft_seekBar_touch){
					ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.SWF_LEFT] = delay;
					Log.d(TAG, "delay: " + delay);
					Log.d(TAG, "highByte: " + highValue + "" + lowValue);
					
					sendAlignmentDelayFor(ALIGNMENT_SPEAKER.SWF_LEFT, lowValue, highValue);
				}

			}
		});
						    
				    
			  
		bottomleft_addBtn = (ImageButton) findViewById(R.id.alignment_bottomleft_add);
		bottomleft_addBtn.setOnTouchListener(new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
									
					// + step for SWF_LEFT; the value read back is what gets stored.
					if(bottomleft_seekBar.getProgress() != bottomleft_seekBar.getMax()){
						bottomleft_seekBar.setProgress(bottomleft_seekBar.getProgress() + ap.audioAp.alignmentDelayStep);  
						int pg = bottomleft_seekBar.getProgress();
						ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.SWF_LEFT] = (short)pg;
						sendAlignmentDelayFor(ALIGNMENT_SPEAKER.SWF_LEFT, (byte)pg, (byte)(pg>>8));
					}
					else{
						bottomleft_seekBar.setProgress(bottomleft_seekBar.getMax());
					}
					
				} 
								
								
				return true;
			}
		});
							    
				    
		bottomleft_subBtn = (ImageButton) findViewById(R.id.alignment_bottomleft_sub);
		bottomleft_subBtn.setOnTouchListener(new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
									  							  
					// - step for SWF_LEFT; the value read back is what gets stored.
					if(bottomleft_seekBar.getProgress() != 0){
						bottomleft_seekBar.setProgress(bottomleft_seekBar.getProgress() - ap.audioAp.alignmentDelayStep);
						int pg = bottomleft_seekBar.getProgress();
						ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.SWF_LEFT] = (short)pg;
						sendAlignmentDelayFor(ALIGNMENT_SPEAKER.SWF_LEFT, (byte)pg, (byte)(pg>>8));
					}
					else{
						bottomleft_seekBar.setProgress(0);
					}
					
				}
								
								
				return true;
			}
		});
		
		

		bottomleft_gain_addBtn = (ImageButton) findViewById(R.id.bottom_left_gain_add_btn);
		bottomleft_gain_addBtn.setOnTouchListener(new OnTouchListener() {
						
			@Override
			public boolean onTouch(View v, MotionEvent event) {
							
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					byte gainValue = ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.SWF_LEFT];
					// Gain index up for SWF_LEFT.
					gainValue = checkGainValue((byte)(gainValue + 1), ap.audioAp.alignmentGainRangeMax);
					ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.SWF_LEFT] = gainValue;
					updateAlignmentBottomLeft();
					sendAlignmentGainFor(ALIGNMENT_SPEAKER.SWF_LEFT, gainValue);
				}

						
				return true;
			}
		});
				    
				    
		bottomleft_gain_subBtn = (ImageButton) findViewById(R.id.bottom_left_gain_sub_btn);
		bottomleft_gain_subBtn.setOnTouchListener(new OnTouchListener() {
						
			@Override
			public boolean onTouch(View v, MotionEvent event) {
							  
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					byte gainValue = ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.SWF_LEFT];
					// Gain index down for SWF_LEFT.
					gainValue = checkGainValue((byte)(gainValue - 1), ap.audioAp.alignmentGainRangeMax);
					ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.SWF_LEFT] = gainValue;
					updateAlignmentBottomLeft();
					sendAlignmentGainFor(ALIGNMENT_SPEAKER.SWF_LEFT, gainValue);
				}
								
								
				return true;
			}
		});
						  						  
		bottomleft_gain_label = (TextView)findViewById(R.id.bottom_left_gain_label);
						  				
		// ------------------------------------------ bottomRight --------------------------------------------						
		LinearLayout tl_bottomright_layout1 = (LinearLayout)findViewById(R.id.tl_bottomright_layout1);
		// Bottom-right panel dismiss areas; this speaker is stored under
		// ALIGNMENT_SPEAKER.SWF_RIGHT.
		tl_bottomright_layout1.setOnTouchListener( new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_bottomright_Layout.setVisibility(View.INVISIBLE);
				}
								
								
				return true;
			}
		});
		LinearLayout tl_bottomright_layout2 = (LinearLayout)findViewById(R.id.tl_bottomright_layout2);
		tl_bottomright_layout2.setOnTouchListener( new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
								
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
								
								
				}
								
								
				return true;
			}
		});
		LinearLayout tl_bottomright_layout3 = (LinearLayout)findViewById(R.id.tl_bottomright_layout3);
		tl_bottomright_layout3.setOnTouchListener( new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_bottomright_Layout.setVisibility(View.INVISIBLE);
				}
								
								
				return true;
			}
		});
		LinearLayout tl_bottomright_layout4 = (LinearLayout)findViewById(R.id.tl_bottomright_layout4);
		tl_bottomright_layout4.setOnTouchListener( new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tl_bottomright_Layout.setVisibility(View.INVISIBLE);
				}
								
								
				return true;
			}
		});
					
						  
		bottomright_seekBar  = (SeekBar) findViewById(R.id.alignment_bottomright_seek_bar);
		bottomright_seekBar_value  = (TextView) findViewById(R.id.bottomright_seekBar_value);
		// Bottom-right bar setup with the shared range and step.
		bottomright_seekBar.setMax(ap.audioAp.alignmentDelayRange);
		bottomright_seekBar.incrementProgressBy(ap.audioAp.alignmentDelayStep);
		bottomright_seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
							
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {	
				bottomright_seekBar_touch = false;
			}
									
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	
				bottomright_seekBar_touch = true;
				m_BluetoothManager.sendBeeVoice();
			}

					  
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				m_BluetoothManager.SendVibate(); 
									
				// Example with step 2: progress 511 gives 255 * 2 = 510 (0x01FE), so highValue is
				// 1 and lowValue is -2.
				short delay = (short) (Math.round(progress/ ap.audioAp.alignmentDelayStep) * ap.audioAp.alignmentDelayStep);
				byte highValue = (byte) (delay >> 8);
				byte lowValue = (byte) (delay);
				
				int delayCal = getAlignmentDelayByUnit(ap.audioAp.alignmentUnitType, delay);
				Log.d(TAG, "delayCal:" + delayCal);
				
				String delayStr = changeAlignmentDelayFormat(ap.audioAp.alignmentUnitType, delayCal);
				
				
				bottomright_seekBar_value.setText(delayStr);
				alignment_delay_bottomright.setText(delayStr);
					  						    
				// Thumb-tracking offset for the bottom-right label.
				float offset = ((float)progress) * (seekBar.getWidth() - (seekBar.getThumbOffset() * 2)) / seekBar.getMax();
				bottomright_seekBar_value.setX(seekBar.getX() + offset);
				
				// A drag stores into SWF_RIGHT and sends that channel.
				if(bottomright_seekBar_touch){
					ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.SWF_RIGHT] = delay;
					Log.d(TAG, "delay: " + delay);
					Log.d(TAG, "highByte: " + highValue + "" + lowValue);
					
					sendAlignmentDelayFor(ALIGNMENT_SPEAKER.SWF_RIGHT, lowValue, highValue);
				}

			}
		});
						    
				    
			  
		bottomright_addBtn = (ImageButton) findViewById(R.id.alignment_bottomright_add);
		bottomright_addBtn.setOnTouchListener(new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
							  
					// + step for SWF_RIGHT.
					if(bottomright_seekBar.getProgress() != bottomright_seekBar.getMax()){
						bottomright_seekBar.setProgress(bottomright_seekBar.getProgress() + ap.audioAp.alignmentDelayStep);
						int pg = bottomright_seekBar.getProgress();
						ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.SWF_RIGHT] = (short)pg;
						sendAlignmentDelayFor(ALIGNMENT_SPEAKER.SWF_RIGHT, (byte)pg, (byte)(pg>>8));
						
					}
					else{
						bottomright_seekBar.setProgress(bottomright_seekBar.getMax());
					}
					
				}
								
								
				return true;
			}
		});
							    
				    
		bottomright_subBtn = (ImageButton) findViewById(R.id.alignment_bottomright_sub);
		bottomright_subBtn.setOnTouchListener(new OnTouchListener() {
							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
									  
					// - step for SWF_RIGHT.
					if(bottomright_seekBar.getProgress() != 0){
						bottomright_seekBar.setProgress(bottomright_seekBar.getProgress() - ap.audioAp.alignmentDelayStep);
						int pg = bottomright_seekBar.getProgress();
						ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.SWF_RIGHT] = (short)pg;
						sendAlignmentDelayFor(ALIGNMENT_SPEAKER.SWF_RIGHT, (byte)pg, (byte)(pg>>8));
						
					}
					else{
						bottomright_seekBar.setProgress(0);
					}
				}
								
								
				return true;
			}
		});
		
		

		bottomright_gain_addBtn = (ImageButton) findViewById(R.id.bottom_right_gain_add_btn);
		bottomright_gain_addBtn.setOnTouchListener(new OnTouchListener() {
						
			@Override
			public boolean onTouch(View v, MotionEvent event) {
							
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					byte gainValue = ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.SWF_RIGHT];
					// Gain index up for SWF_RIGHT.
					gainValue = checkGainValue((byte)(gainValue + 1), ap.audioAp.alignmentGainRangeMax);
					ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.SWF_RIGHT] = gainValue;
					updateAlignmentBottomRight();				
					sendAlignmentGainFor(ALIGNMENT_SPEAKER.SWF_RIGHT, gainValue);
				}

						
				return true;
			}
		});
				    
				    
		bottomright_gain_subBtn = (ImageButton) findViewById(R.id.bottom_right_gain_sub_btn);
		bottomright_gain_subBtn.setOnTouchListener(new OnTouchListener() {
						
			@Override
			public boolean onTouch(View v, MotionEvent event) {
							  
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					byte gainValue = ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.SWF_RIGHT];
					// Gain index down for SWF_RIGHT.
					gainValue = checkGainValue((byte)(gainValue - 1), ap.audioAp.alignmentGainRangeMax);
					ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.SWF_RIGHT] = gainValue;
					updateAlignmentBottomRight();
					sendAlignmentGainFor(ALIGNMENT_SPEAKER.SWF_RIGHT, gainValue);
				}
								
								
				return true;
			}
		});
						  						  
		bottomright_gain_label = (TextView)findViewById(R.id.bottom_right_gain_label);
						  					
	}


	/**
	 * Turns a speaker's stored gain index into the text of the matching alignmentGainRange entry;
	 * for example, index 3 shows element 3 of the range list. An empty range, or a gain array of
	 * four or fewer entries, leaves UNKNOWN, and an unknown channel gives an empty string. An
	 * index at or past the range size makes get throw IndexOutOfBoundsException.
	 */
	private String getGainString(int chIndex){
		byte[] gainValue = ap.audioAp.alignmentGainValue;
		ArrayList<?> gainRange = ap.audioAp.alignmentGainRange;
		
		String gain = "UNKNOWN";
		// Checked first, so get never runs on an empty list.
		if(gainRange.isEmpty()) return gain;
		
		if(  ( gainValue != null) & (gainValue.length > 4)){
			switch(chIndex){
			case ALIGNMENT_SPEAKER.FRONT_LEFT:
				gain = gainRange.get(ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.FRONT_LEFT]) + "";
				break;
			case ALIGNMENT_SPEAKER.FRONT_RIGHT:
				gain = gainRange.get(ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.FRONT_RIGHT]) + "";
				break;
			case ALIGNMENT_SPEAKER.REAR_LEFT:
				gain = gainRange.get(ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.REAR_LEFT]) + "";
				break;
			case ALIGNMENT_SPEAKER.REAR_RIGHT:
				gain = gainRange.get(ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.REAR_RIGHT]) + "";
				break;
			case ALIGNMENT_SPEAKER.SWF_LEFT:
				gain = gainRange.get(ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.SWF_LEFT]) + "";
				break;
			case ALIGNMENT_SPEAKER.SWF_RIGHT:
				gain = gainRange.get(ap.audioAp.alignmentGainValue[ALIGNMENT_SPEAKER.SWF_RIGHT]) + "";
				break;
			default:
				gain = "";
				break;

			}
		}
		
		return gain;
	}
	
	
	/** 更新所有Alignment控制 無動畫**/
	public void updateAllAlignment(){
		
		// Redraws all six speakers from ap.audioAp without sending anything. Each update calls
		// setProgress, and the listener sees the touch flag false.
		updateAlignmentTopLeft();
		updateAlignmentTopRight();
		updateAlignmentRearLeft();
		
		updateAlignmentRearRight();
		updateAlignmentBottomLeft();
		updateAlignmentBottomRight();
		
	}
	
	/** 更新 TopLeft Data **/
	public void updateAlignmentTopLeft(){
		// Redraws the front-left delay and gain from ap.audioAp. It is called at start, when the
		// panel opens, after a gain tap and from device reports. None of these send, because
		// setProgress runs with the touch flag false.
		Log.d(TAG, "updateAlignmentTopLeft");
		// The stored short widens to int here and is narrowed back for getAlignmentDelayByUnit.
		int pg = ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.FRONT_LEFT];
		
		int delayCal = getAlignmentDelayByUnit(ap.audioAp.alignmentUnitType, (short)pg);
		Log.d(TAG, "delayCal:" + delayCal);
		
		String delayStr = changeAlignmentDelayFormat(ap.audioAp.alignmentUnitType, delayCal);
		
		
		
		alignment_delay_topleft.setText(delayStr);
		// setProgress fires the listener, which also rewrites the floating label's text and
		// position. It fires no callback when the progress is unchanged, so the offset below
		// places the label in that case too.
		topleft_seekBar.setProgress(pg);
		
		float offset = ((float)pg) * (topleft_seekBar.getWidth() - (topleft_seekBar.getThumbOffset() * 2)) / topleft_seekBar.getMax();
		topleft_seekBar_value.setX(topleft_seekBar.getX() + offset);
		
		String.format(Locale.US, "", ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.FRONT_LEFT]);
		alignment_delay_topleft.setText(String.format(Locale.US, "", (float)ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.FRONT_LEFT]/100));
		// Both gain views show the same text from getGainString.
		alignment_gain_topleft.setText(getGainString(ALIGNMENT_SPEAKER.FRONT_LEFT));
		
		topleft_gain_label.setText(getGainString(ALIGNMENT_SPEAKER.FRONT_LEFT));
		
	}
	
	/** 更新 TopRight Data **/
	public void updateAlignmentTopRight(){
		// Front-right redraw; same steps as front-left, reading FRONT_RIGHT.
		int pg = ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.FRONT_RIGHT];
		
		int delayCal = getAlignmentDelayByUnit(ap.audioAp.alignmentUnitType, (short)pg);
		Log.d(TAG, "delayCal:" + delayCal);
		
		String delayStr = changeAlignmentDelayFormat(ap.audioAp.alignmentUnitType, delayCal);
		
		
		
		
		alignment_delay_topright.setText(delayStr);
		topright_seekBar.setProgress(pg);
		
		float offset = ((float)pg) * (topright_seekBar.getWidth() - (topright_seekBar.getThumbOffset() * 2)) / topright_seekBar.getMax();
		topright_seekBar_value.setX(topright_seekBar.getX() + offset);
		
		String.format(Locale.US, "", ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.FRONT_RIGHT]);
		alignment_delay_topright.setText(String.format(Locale.US, "", (float)ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.FRONT_RIGHT]/100));
		alignment_gain_topright.setText(getGainString(ALIGNMENT_SPEAKER.FRONT_RIGHT));
				
		topright_gain_label.setText(getGainString(ALIGNMENT_SPEAKER.FRONT_RIGHT));
		
		
		
	}
		
	/** 更新 RearLeft Data **/
	public void updateAlignmentRearLeft(){
		// Rear-left redraw, reading REAR_LEFT.
		int pg = ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.REAR_LEFT];
		
		int delayCal = getAlignmentDelayByUnit(ap.audioAp.alignmentUnitType, (short)pg);
		Log.d(TAG, "delayCal:" + delayCal);
		
		String delayStr = changeAlignmentDelayFormat(ap.audioAp.alignmentUnitType, delayCal);
		
		
		
		alignment_delay_rearleft.setText(delayStr);
		rearleft_seekBar.setProgress(pg);
		
		float offset = ((float)pg) * (rearleft_seekBar.getWidth() - (rearleft_seekBar.getThumbOffset() * 2)) / rearleft_seekBar.getMax();
		rearleft_seekBar_value.setX(rearleft_seekBar.getX() + offset);
		
		String.format(Locale.US, "", ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.REAR_LEFT]);
		alignment_delay_rearleft.setText(String.format(Locale.US, "", (float)ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.REAR_LEFT]/100));
		alignment_gain_rearleft.setText(getGainString(ALIGNMENT_SPEAKER.REAR_LEFT));
		
		rearleft_gain_label.setText(getGainString(ALIGNMENT_SPEAKER.REAR_LEFT));
		
		
	}
		
	/** 更新 RearRight Data **/
	public void updateAlignmentRearRight(){
		// Rear-right redraw, reading REAR_RIGHT.
		int pg = ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.REAR_RIGHT];
		
		
		int delayCal = getAlignmentDelayByUnit(ap.audioAp.alignmentUnitType, (short)pg);
		Log.d(TAG, "delayCal:" + delayCal);
		
		String delayStr = changeAlignmentDelayFormat(ap.audioAp.alignmentUnitType, delayCal);

		
		
		
		alignment_delay_rearright.setText(delayStr);
		rearright_seekBar.setProgress(pg);
		
		float offset = ((float)pg) * (rearright_seekBar.getWidth() - (rearright_seekBar.getThumbOffset() * 2)) / rearright_seekBar.getMax();
		rearright_seekBar_value.setX(rearright_seekBar.getX() + offset);
		
		String.format(Locale.US, "", ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.REAR_RIGHT]);
		alignment_delay_rearright.setText(String.format(Locale.US, "", (float)ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.REAR_RIGHT]/100));
		alignment_gain_rearright.setText(getGainString(ALIGNMENT_SPEAKER.REAR_RIGHT));
		
		rearright_gain_label.setText(getGainString(ALIGNMENT_SPEAKER.REAR_RIGHT));
		
	}
		
	/** 更新 BottomLeft Data **/
	public void updateAlignmentBottomLeft(){
		// Bottom-left redraw, reading SWF_LEFT.
		int pg = ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.SWF_LEFT];
		
		int delayCal = getAlignmentDelayByUnit(ap.audioAp.alignmentUnitType, (short)pg);
		Log.d(TAG, "delayCal:" + delayCal);
		
		String delayStr = changeAlignmentDelayFormat(ap.audioAp.alignmentUnitType, delayCal);
		
		
		alignment_delay_bottomleft.setText(delayStr);
		bottomleft_seekBar.setProgress(pg);
		
		float offset = ((float)pg) * (bottomleft_seekBar.getWidth() - (bottomleft_seekBar.getThumbOffset() * 2)) / bottomleft_seekBar.getMax();
		bottomleft_seekBar_value.setX(bottomleft_seekBar.getX() + offset);
		
		String.format(Locale.US, "", ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.SWF_LEFT]);
		alignment_delay_bottomleft.setText(String.format(Locale.US, "", (float)ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.SWF_LEFT]/100));
		alignment_gain_bottomleft.setText(this.getGainString(ALIGNMENT_SPEAKER.SWF_LEFT));
		
		bottomleft_gain_label.setText(getGainString(ALIGNMENT_SPEAKER.SWF_LEFT));
		
		
	}
		
	/** 更新 BottomRight Data **/
	public void updateAlignmentBottomRight(){
		// Bottom-right redraw, reading SWF_RIGHT.
		int pg = ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.SWF_RIGHT];
		
		int delayCal = getAlignmentDelayByUnit(ap.audioAp.alignmentUnitType, (short)pg);
		Log.d(TAG, "delayCal:" + delayCal);
		
		String delayStr = changeAlignmentDelayFormat(ap.audioAp.alignmentUnitType, delayCal);
		
		
		alignment_delay_bottomright.setText(delayStr);
		bottomright_seekBar.setProgress(pg);
		
		float offset = ((float)pg) * (bottomright_seekBar.getWidth() - (bottomright_seekBar.getThumbOffset() * 2)) / bottomright_seekBar.getMax();
		bottomright_seekBar_value.setX(bottomright_seekBar.getX() + offset);
		
		String.format(Locale.US, "", ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.SWF_RIGHT]);
		alignment_delay_bottomright.setText(String.format(Locale.US, "", (float)ap.audioAp.alignmentDelay[ALIGNMENT_SPEAKER.SWF_RIGHT]/100));
		alignment_gain_bottomright.setText(this.getGainString(ALIGNMENT_SPEAKER.SWF_RIGHT));
		
		bottomright_gain_label.setText(this.getGainString(ALIGNMENT_SPEAKER.SWF_RIGHT));
		
	}


	/**
	 * Unit-dependent formatting of a display value. For CM the value is integer-divided by 100
	 * first, so 3400 becomes 34. For other units it is divided as a float, so 250 becomes 2.5.
	 * Zero skips the division in both branches.
	 */
	private String changeAlignmentDelayFormat(byte unitType, int delay) {
		if (unitType == ALIGNMENT_UNIT_TYPE.ALIGNMENT_UNIT_CM) {
			if(delay == 0) {
				return String.format(Locale.US, "", delay);
			} else {
				delay = delay / 100;
				return String.format(Locale.US, "", delay);
			}
		} else {
			if(delay == 0) {
				return String.format(Locale.US, "", (float)delay);
			} else {
				return String.format(Locale.US, "", (float)delay / 100);
			}
		}
	}

	@Override
	public void onSingleAlignmentDelayChange(byte[] data) {
		
		// Only data[0] is read, as the speaker index; the values themselves come from ap.audioAp.
		// All panels and the volume pop-up close first, so the reported speaker's panel is the
		// only one left open. An unknown index leaves everything closed.
		setAllSubViewInvisible();
		switch(data[0]){
		case ALIGNMENT_SPEAKER.SWF_RIGHT: //BottomRight
			updateAlignmentBottomRight();
			tl_bottomright_Layout.setVisibility(View.VISIBLE);
			break;
		case ALIGNMENT_SPEAKER.SWF_LEFT: //BottomLeft
			updateAlignmentBottomLeft();
			tl_bottomleft_Layout.setVisibility(View.VISIBLE);
			break;
		case ALIGNMENT_SPEAKER.REAR_RIGHT: //RearRight
			updateAlignmentRearRight();
			tl_rearright_Layout.setVisibility(View.VISIBLE);
			break;
		case ALIGNMENT_SPEAKER.REAR_LEFT: //RearLeft
			updateAlignmentRearLeft();
			tl_rearleft_Layout.setVisibility(View.VISIBLE);
			break;
		case ALIGNMENT_SPEAKER.FRONT_RIGHT: //TopRight
			updateAlignmentTopRight();
			tl_topright_Layout.setVisibility(View.VISIBLE);
			break;
		case ALIGNMENT_SPEAKER.FRONT_LEFT: //TopLeft
			updateAlignmentTopLeft();
			tl_topleft_Layout.setVisibility(View.VISIBLE);
			break;
		default:
			
			break;
		}
			
	}




	@Override
	public void onAlignmentUnitChange(byte[] data) {
		// The unit is stored first so the six redraws that follow format with it; all panels close
		// as well.
		updateAlignmentUnit(data[0]); //刷新單位
		
		setAllSubViewInvisible();
		updateAlignmentTopLeft();
		updateAlignmentTopRight();
		updateAlignmentRearLeft();
		
		updateAlignmentRearRight();
		updateAlignmentBottomLeft();
		updateAlignmentBottomRight();
		
	}

	/**
	 * data[0] carries the car type; the delays themselves are redrawn from ap.audioAp.
	 */
	@Override
	public void onAllAlignmentDelayAndPhaseChange(byte[] data) {

        //carType
		updateCarTypeWithAnimation(data[0]);
		
		//Delay
		updateAllAlignment();
	}
	
//------------------------------------------  Gain Function	 --------------------------------------------//
	
	@Override
	public void onSingleAlignmentGainValueChange(byte[] data) {
		
		// Same selection as the single-delay report: redraw one speaker and open only its panel,
		// here in response to a gain report.
		setAllSubViewInvisible();
		switch(data[0]){
		case ALIGNMENT_SPEAKER.SWF_RIGHT: //BottomRight
			updateAlignmentBottomRight();
			tl_bottomright_Layout.setVisibility(View.VISIBLE);
			break;
		case ALIGNMENT_SPEAKER.SWF_LEFT: //BottomLeft
			updateAlignmentBottomLeft();
			tl_bottomleft_Layout.setVisibility(View.VISIBLE);
			break;
		case ALIGNMENT_SPEAKER.REAR_RIGHT: //RearRight
			updateAlignmentRearRight();
			tl_rearright_Layout.setVisibility(View.VISIBLE);
			break;
		case ALIGNMENT_SPEAKER.REAR_LEFT: //RearLeft
			updateAlignmentRearLeft();
			tl_rearleft_Layout.setVisibility(View.VISIBLE);
			break;
		case ALIGNMENT_SPEAKER.FRONT_RIGHT: //TopRight
			updateAlignmentTopRight();
			tl_topright_Layout.setVisibility(View.VISIBLE);
			break;
		case ALIGNMENT_SPEAKER.FRONT_LEFT: //TopLeft
			updateAlignmentTopLeft();
			tl_topleft_Layout.setVisibility(View.VISIBLE);
			break;
		default:
			
			break;
		}
		
	}


	
	
	/**
	 * Wires the volume pop-up. Areas 1 and 2 close it and stop the hide loop, and area 3 swallows
	 * touches. The mute button sends a command, +/- change the volume on short taps, and the seek
	 * bar sends while dragged. Ends by loading the saved mute and volume and drawing them.
	 */
	public void initVolumeLayout() {
		m_volTextView = (TextView)findViewById(R.id.vol_value);
		m_Layout1 = (LinearLayout)findViewById(R.id.volume_layout_1);
		m_Layout1.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;	

				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
					// The loop is stopped first, so a pending tick cannot show the pop-up again
					// right after it closes.
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_volumeLayout.setVisibility(View.INVISIBLE);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
				}
				
				return result;
			}
		});
		
		m_Layout2 = (LinearLayout)findViewById(R.id.volume_layout_2);
		m_Layout2.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;	

				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_volumeLayout.setVisibility(View.INVISIBLE);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
				}
				
				return result;
			}
		});
		
		m_Layout3 = (LinearLayout)findViewById(R.id.volume_layout_3);
		// Area 3 consumes touches without closing the pop-up.
		m_Layout3.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;	

				if(event.getAction() == MotionEvent.ACTION_DOWN){
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
				}
				
				return result;
			}
		});
		
		m_volMuteBtn = (ImageButton)findViewById(R.id.vol_mute_btn);
		m_volMuteBtn.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;	

				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					// Sends 0x06 followed by the current m_nMute. m_nMute changes only when
					// onMuteChange reports back, so the icons wait for the device.
					byte []send = new byte[]{ 0x06, (byte) (m_nMute & 0xFF) };
					if(m_BluetoothManager != null) 
						m_BluetoothManager.write_with_crc(send);
				
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				
				return result;
			}
		});

		m_volAddBtn = (ImageButton)findViewById(R.id.vol_add_btn);
		m_volAddBtn.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;	

				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
					// Press start time for the tap test on release.
					m_lAddBtnDownTime = System.currentTimeMillis();
					m_bVolAddBtnDown = true;
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE){
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					m_bVolAddBtnDown = false;
					
					// Only taps shorter than 400 ms change the volume: +1, capped at 40, after
					// which updateVolumeBar sends and draws it. Example: volume 40 stays 40 but is
					// still sent. Mute and volume are saved on every release, tap or not.
					if((System.currentTimeMillis() - m_lAddBtnDownTime) < 400) {
						m_nVolume += 1;
						if(m_nVolume > 40) m_nVolume = 40;
						updateVolumeBar(m_nVolume);
					}
					MyUtils.WriteValueToSaveFile(context, "mute.value", m_nMute);
					MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);

					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				
				return result;
			}
		});
		
		m_volSubBtn = (ImageButton)findViewById(R.id.vol_sub_btn);
		m_volSubBtn.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;	

				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
					m_lSubBtnDownTime = System.currentTimeMillis();
					m_bVolSubBtnDown = true;
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE){
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					m_bVolSubBtnDown = false;
					
					// A tap lowers the volume by 1 with a floor of 0; at 0 it stays 0 and 0 is
					// still sent.
					if((System.currentTimeMillis() - m_lSubBtnDownTime) < 400) {
						m_nVolume -= 1;
						if(m_nVolume < 0) m_nVolume = 0;
						updateVolumeBar(m_nVolume);
					}
					MyUtils.WriteValueToSaveFile(context, "mute.value", m_nMute);
					MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);

					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				
				return result;
			}
		});
		m_volSeekBar = (SeekBar)findViewById(R.id.vol_seek_bar);
		// Range 0 to 40 matches the caps used by the +/- buttons.
		m_volSeekBar.setMax(40);
		m_volSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Acts only while dragged. setProgress calls from updateVolumeMute,
				// updateVolumeBar and onVolumeChange arrive here with the flag false and send
				// nothing.
				if(m_bVolSeekBarTouch){
					m_nVolume = progress;
					m_BluetoothManager.SendVibate();
					byte []send = new byte[]{ 0x07, (byte) (m_nVolume & 0xFF) };
					if(m_BluetoothManager != null) 
						m_BluetoothManager.write_with_crc(send);

					MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);

					// updateVolumeMute sets the same progress again, which fires no further
					// change, and refreshes the icons and the number.
					updateVolumeMute();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				m_bVolSeekBarTouch = true;
				m_BluetoothManager.sendBeeVoice();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				m_bVolSeekBarTouch = false;
			}});

		// Read before drawing, so the first draw shows the saved values.
		readVolumeMute();
		
		updateVolumeMute();
	}
	
	public void updateVolumeMute(){
		// Draws the mute icons, bar position and number from m_nMute and m_nVolume without
		// sending; the number is blank while m_nMute is 1.
		m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
		m_volSeekBar.setProgress(m_nVolume);
		m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
		m_volTextView.setText((m_nMute != 1) ? ""+m_nVolume : "");
	}
	
	public void readVolumeMute() {
		// Both values default to 0 when nothing is saved yet.
		m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
		m_nVolume = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "volume.value", 0);
	}
	
	public void updateVolumeBar(int level){
		// Sends 0x07 with the low byte of level, then draws. The bar follows level but the number
		// shows m_nVolume. The +/- buttons pass m_nVolume, so the two match there; SEND_VOLUME_MSG
		// passes msg.arg1.
		byte []send = new byte[]{ 0x07, (byte) (level & 0xFF) };		
		if(m_BluetoothManager != null) 
			m_BluetoothManager.write_with_crc(send);

		m_volSeekBar.setProgress(level);
		m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
		m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
		m_volTextView.setText((m_nMute != 1) ? ""+m_nVolume : "");
	}

	@Override
	public void onMuteChange(byte mute) {
		// Stored even while in the background, so the next draw uses it; the icons update only
		// while in front.
		m_nMute = (mute & 0xFF);
		if(m_bIsMyUI) {
			m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
			m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
			m_volTextView.setText((m_nMute != 1) ? ""+m_nVolume : "");
		}
	}

	@Override
	public void onVolumeChange(byte volume) {
		// The value is taken only while this screen is in front. The report also closes every
		// speaker panel, opens the pop-up and restarts the hide loop. m_nOldVolume is not reset
		// here, so the first tick counts a change only if the new volume differs from the last
		// sampled one.
		if(m_bIsMyUI) {
			setAllSubViewInvisible();
			openVolumeLayout();
			m_nVolume = (volume & 0xFF);
			if(m_nMute == 0) {
				m_volSeekBar.setProgress(m_nVolume);
			} else if(m_nMute == 1){
				m_volSeekBar.setProgress(m_nVolume);
			}
			m_volTextView.setText((m_nMute != 1) ? ""+m_nVolume : "");
			
			m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
			m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
		}
	}
	
	public void openVolumeLayout() {
		// Shows the pop-up only if it is INVISIBLE; a visible pop-up is left as it is.
		if (m_volumeLayout.getVisibility() == View.INVISIBLE){
			m_volumeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	/**
	 * Fills the slide-in menu according to setupType, the saved audio.setup.type. Values 3 to 6
	 * pick a layout with that many buttons; any other value, including the default 0, picks the
	 * two-button layout. Buttons are appended to availableSettingBtn in order and then given
	 * features by addAudioSettingButton.
	 */
	public void prepareData(int setupType) {
		// Old menu content is cleared before a new menu is inflated.
		m_audio_menu_layout.removeAllViews();
		LinearLayout menu = null;
		m_audio_menu_layout.setGravity(Gravity.CENTER_VERTICAL);
		
		switch(setupType){
		default:
			menu = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_2, null);
			m_audio_menu_layout.addView(menu);

			// findViewById on the activity finds these buttons because the inflated menu was just
			// added to m_audio_menu_layout.
			audioSettingBtn1 = (ImageButton)findViewById(R.id.audio_setting_btn_1);
			availableSettingBtn.add(audioSettingBtn1);
			
			audioSettingBtn2 = (ImageButton)findViewById(R.id.audio_setting_btn_2);
			availableSettingBtn.add(audioSettingBtn2);
			
			addAudioSettingButton();
			break;
		case 3:
			menu = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_3, null);
			m_audio_menu_layout.addView(menu);
			
			audioSettingBtn1 = (ImageButton)findViewById(R.id.audio_setting_btn_1);
			availableSettingBtn.add(audioSettingBtn1);
			
			audioSettingBtn2 = (ImageButton)findViewById(R.id.audio_setting_btn_2);
			availableSettingBtn.add(audioSettingBtn2);
			
			audioSettingBtn3 = (ImageButton)findViewById(R.id.audio_setting_btn_3);
			availableSettingBtn.add(audioSettingBtn3);
			
			addAudioSettingButton();	
			break;
		case 4:
			menu = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_4, null);
			m_audio_menu_layout.addView(menu);
			
			audioSettingBtn1 = (ImageButton)findViewById(R.id.audio_setting_btn_1);
			availableSettingBtn.add(audioSettingBtn1);
			
			audioSettingBtn2 = (ImageButton)findViewById(R.id.audio_setting_btn_2);
			availableSettingBtn.add(audioSettingBtn2);
			
			audioSettingBtn3 = (ImageButton)findViewById(R.id.audio_setting_btn_3);
			availableSettingBtn.add(audioSettingBtn3);
			
			audioSettingBtn4 = (ImageButton)findViewById(R.id.audio_setting_btn_4);
			availableSettingBtn.add(audioSettingBtn4);
			
			addAudioSettingButton();	
			break;
		case 5:
			menu = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_5, null);
			m_audio_menu_layout.addView(menu);
			
			audioSettingBtn1 = (ImageButton)findViewById(R.id.audio_setting_btn_1);
			availableSettingBtn.add(audioSettingBtn1);
			
			audioSettingBtn2 = (ImageButton)findViewById(R.id.audio_setting_btn_2);
			availableSettingBtn.add(audioSettingBtn2);
			
			audioSettingBtn3 = (ImageButton)findViewById(R.id.audio_setting_btn_3);
			availableSettingBtn.add(audioSettingBtn3);
			
			audioSettingBtn4 = (ImageButton)findViewById(R.id.audio_setting_btn_4);
			availableSettingBtn.add(audioSettingBtn4);
			
			audioSettingBtn5 = (ImageButton)findViewById(R.id.audio_setting_btn_5);
			availableSettingBtn.add(audioSettingBtn5);
			
			addAudioSettingButton();	
			break;
		case 6:
			menu = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_6, null);
			m_audio_menu_layout.addView(menu);
			
			audioSettingBtn1 = (ImageButton)findViewById(R.id.audio_setting_btn_1);
			availableSettingBtn.add(audioSettingBtn1);
			
			audioSettingBtn2 = (ImageButton)findViewById(R.id.audio_setting_btn_2);
			availableSettingBtn.add(audioSettingBtn2);
			
			audioSettingBtn3 = (ImageButton)findViewById(R.id.audio_setting_btn_3);
			availableSettingBtn.add(audioSettingBtn3);
			
			audioSettingBtn4 = (ImageButton)findViewById(R.id.audio_setting_btn_4);
			availableSettingBtn.add(audioSettingBtn4);
			
			audioSettingBtn5 = (ImageButton)findViewById(R.id.audio_setting_btn_5);
			availableSettingBtn.add(audioSettingBtn5);
			
			audioSettingBtn6 = (ImageButton)findViewById(R.id.audio_setting_btn_6);
			availableSettingBtn.add(audioSettingBtn6);
			
			addAudioSettingButton();	
			break;
		}
		// menu is set in every branch, default included, so this lookup always has a view to
		// search.
		m_min_menuBtn = (ImageButton)menu.findViewById(R.id.menu_min_btn);
		// m_OnClickListener is a field initializer, so it already exists by the time onCreate
		// reaches this point.
		m_min_menuBtn.setOnClickListener(m_OnClickListener);
	}


	/**
	 * Gives each enabled feature the next free menu button, in the fixed order eq, treblebass,
	 * faba, zone, alignment, cross, loud, gain. Each gets its icon, a new view id and
	 * m_OnClickListener, which dispatches on that id. Example: with eq and gain enabled and two
	 * buttons, eq lands on button 1 and gain on button 2. There must be at least as many buttons
	 * as enabled flags, or get(0) throws.
	 */
	private void addAudioSettingButton() {
		if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.eq", 0) == 1) {
			ImageButton btn = availableSettingBtn.get(0);
			btn.setImageResource(R.drawable.audio_eq_setting);
			btn.setId(R.id.audio_eq_setting_btn);
			btn.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		// treblebass takes the EQ icon and id, so its click runs the EQ case.
		if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.treblebass", 0) == 1) {
			ImageButton btn = availableSettingBtn.get(0);
			btn.setImageResource(R.drawable.audio_eq_setting);
			btn.setId(R.id.audio_eq_setting_btn);
			btn.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.faba", 0) == 1) {
			ImageButton btn = availableSettingBtn.get(0);
			btn.setImageResource(R.drawable.audio_fad_bal_setting);
			btn.setId(R.id.audio_fad_bal_setting_btn);
			btn.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		// zone takes the fade/balance icon and id, so it shares that click case.
		if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.zone", 0) == 1) {
			ImageButton btn = availableSettingBtn.get(0);
			btn.setImageResource(R.drawable.audio_fad_bal_setting);
			btn.setId(R.id.audio_fad_bal_setting_btn);
			btn.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.alignment", 0) == 1) {
			ImageButton btn = availableSettingBtn.get(0);
			btn.setImageResource(R.drawable.audio_time_alignment_setting);
			btn.setId(R.id.audio_alignment_setting_btn);
			btn.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.cross", 0) == 1) {
			ImageButton btn = availableSettingBtn.get(0);
			btn.setImageResource(R.drawable.audio_cross_over_setting);
			btn.setId(R.id.audio_cross_setting_btn);
			btn.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.loud", 0) == 1) {
			ImageButton btn = availableSettingBtn.get(0);
			btn.setImageResource(R.drawable.audio_sub_loud_setting);
			btn.setId(R.id.audio_sub_loud_setting_btn);
			btn.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.gain", 0) == 1) {
			ImageButton btn = availableSettingBtn.get(0);
			btn.setImageResource(R.drawable.gain_setting);
			btn.setId(R.id.setting_gain_btn);
			btn.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
	}


	/**
	 * Dispatches on the view id, which addAudioSettingButton rewrote; menu_min_btn keeps its
	 * layout id.
	 */
	public View.OnClickListener m_OnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// Close the menu: it slides out and becomes GONE, and the OUT animation's listener
			// shows the open-menu button again.
			case R.id.menu_min_btn:
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
				m_audio_menu_layout.setVisibility(View.GONE);
				break;
			case R.id.audio_sub_loud_setting_btn://SubLoud Page
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager.write_with_crc(new byte[]{});
				break;
			// This is already the alignment page, so the button only closes the menu.
			case R.id.audio_alignment_setting_btn://Alignment page
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
				m_audio_menu_layout.setVisibility(View.GONE);
				break;
			case R.id.audio_fad_bal_setting_btn://FadeBal page
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager.write_with_crc(new byte[]{});
				break;
			case R.id.audio_cross_setting_btn://CroosOver page
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager.write_with_crc(new byte[]{});
				break;
			case R.id.audio_eq_setting_btn://EQ page
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager.write_with_crc(new byte[]{});
				break;
			case R.id.setting_gain_btn://SETTING GAIN
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager.write_with_crc(new byte[]{});
			}
		}
	};
	
	/**
	 * Keeps a gain index within 0 to gainMax - 1 after a single +1 or -1 step. Exactly gainMax is
	 * pulled back to gainMax - 1, and any negative value becomes 0. Example with gainMax 10: 10
	 * becomes 9, -1 becomes 0, and 5 stays 5.
	 */
	private byte checkGainValue(byte gainValue, byte gainMax) {
		if(gainValue == gainMax){
			gainValue = (byte) (gainMax - 1);
		} else if(gainValue < 0){
			gainValue	= 0;
		}
		
		return gainValue;
	}

	/**
	 * For CM units the delay is multiplied by 34; for example, 100 becomes 3400, which
	 * changeAlignmentDelayFormat then divides by 100 to show 34. Any other unit returns the value
	 * unchanged.
	 */
	private int getAlignmentDelayByUnit(byte unitType, short delayValue) {
		int delay = delayValue;
		if(unitType == ALIGNMENT_UNIT_TYPE.ALIGNMENT_UNIT_CM) {
			delay = delay * 34;
		}
		return delay;
	}
}
