/*
 * Holds one shared instance, which init() sets up with the application context, the chat service
 * and the main handler before it is used. analyzeCommand() joins the unit's reads in mRecv, finds
 * each whole frame, checks its CRC and passes its data to onFrame(). onFrame() switches on the
 * command byte and, depending on the command, saves values through MyUtils, updates the AudioAp
 * fields, posts to the handler or calls a listener. Each listener slot holds one listener, so a
 * screen that sets one replaces the one set before it. write_with_crc() builds the same frame for
 * the outgoing direction.
 */
package com.dorrabex;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import com.dorrabex.ap.Ap;
import com.dorrabex.ap.AudioAp;
import com.dorrabex.utils.MyUtils;

import java.util.Arrays;

/**
 * Turns the unit's bytes into commands for the screens, and frames the screens' commands for
 * the unit. A frame, both ways, is 0xAA 0x55 LEN DATA[LEN] CRC: LEN counts DATA, CRC is CRC-8
 * (polynomial 0x07, initial 0) over LEN and DATA, and DATA[0] is the command.
 */
public class BluetoothManager {

    private static final String TAG = "BluetoothManager";

    public interface OnBTMusic_Status_ChangeListener { void onBTMusic_StatusChange(byte status); }
    public interface OnBTDisconnectListener { void onBTDisconnectChange(byte status); }
    public interface OnBTStatusChangeListener { void onBTStatusChange(int status); }
    public interface OnDeviceStateListener {
        void onDiscInStateChange(int state);
        void onUSBInStateChange(int state);
        void onSdCardInStateChange(int state);
    }
    public interface OnDevFunctionModuleListener { void onDevFunctionModuleChange(byte[] data); }
    public interface OnHomeFocusChangeListener { void onHomeFocusChange(int focus); }
    public interface OnKeyCodeChangeListener { void onKeyCodeChange(int keyCode); }
    public interface OnMuteChangeListener { void onMuteChange(byte mute); }
    public interface OnSetupFunctionModuleListener { void onSetupFunctionModuleChange(byte[] data); }
    public interface OnSunplusDataChangeListener { void onSwitchModeChange(int mode); }
    public interface OnVolumeChangeListener { void onVolumeChange(byte volume); }
    public interface OnOpenActyTaskChangeListener { void onOpenActyTaskChange(int id); }
    public interface OnSubViewChangeListener { void onSubViewChange(int id); }
    public interface OnSingleAlignmentDelayListener { void onSingleAlignmentDelayChange(byte[] data); }
    public interface OnAlignmentUnitListener { void onAlignmentUnitChange(byte[] data); }
    public interface OnAlignmentCarListener { void onAlignmentCarChange(byte[] data); }
    public interface OnAllAlignmentDelayAndPhaseListener { void onAllAlignmentDelayAndPhaseChange(byte[] data); }
    public interface OnSingleAlignmentGainValueListener { void onSingleAlignmentGainValueChange(byte[] data); }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BluetoothManager instance;

    private Context mContext;
    private BluetoothChatService mChatService;
    private Handler mHandler;

    // what the unit sent and no whole frame used yet
    private byte[] mRecv = new byte[0];

    /**
     * Each slot holds a single listener, and a null slot is skipped when its command arrives.
     */
    private OnBTMusic_Status_ChangeListener mBTMusicListener;
    private OnBTDisconnectListener mBTDisconnectListener;
    private OnBTStatusChangeListener mBTStatusListener;
    private OnDeviceStateListener mDeviceStateListener;
    private OnDevFunctionModuleListener mDevFunctionModuleListener;
    private OnHomeFocusChangeListener mHomeFocusListener;
    private OnKeyCodeChangeListener mKeyCodeListener;
    private OnMuteChangeListener mMuteListener;
    private OnSetupFunctionModuleListener mSetupFunctionModuleListener;
    private OnSunplusDataChangeListener mSunplusDataListener;
    private OnVolumeChangeListener mVolumeListener;
    private OnOpenActyTaskChangeListener mOpenActyTaskListener;
    private OnSubViewChangeListener mSubViewListener;
    private OnSingleAlignmentDelayListener mSingleAlignmentDelayListener;
    private OnAlignmentUnitListener mAlignmentUnitListener;
    private OnAlignmentCarListener mAlignmentCarListener;
    private OnAllAlignmentDelayAndPhaseListener mAllAlignmentDelayAndPhaseListener;
    private OnSingleAlignmentGainValueListener mSingleAlignmentGainValueListener;

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    public void init(Context context, BluetoothChatService chatService, Handler handler) {
        // The application context is kept because onFrame casts it to Ap to reach audioAp, so the
        // application object has to be an Ap.
        mContext = context.getApplicationContext();
        mChatService = chatService;
        mHandler = handler;
    }

    public void setonBTMusic_StatusChangeListener(OnBTMusic_Status_ChangeListener l) { mBTMusicListener = l; }
    public void setonBTDisconnectStatusChangeListener(OnBTDisconnectListener l) { mBTDisconnectListener = l; }
    public void setonBTStatusChangeListener(OnBTStatusChangeListener l) { mBTStatusListener = l; }
    public void setonDeviceStateListener(OnDeviceStateListener l) { mDeviceStateListener = l; }
    public void setonDevFunctionModuleListener(OnDevFunctionModuleListener l) { mDevFunctionModuleListener = l; }
    public void setonHomeFocusChangeListener(OnHomeFocusChangeListener l) { mHomeFocusListener = l; }
    public void setonKeycodeChangeListener(OnKeyCodeChangeListener l) { mKeyCodeListener = l; }
    public void setonMuteListener(OnMuteChangeListener l) { mMuteListener = l; }
    public void setonSetupFunctionModuleChangeListener(OnSetupFunctionModuleListener l) { mSetupFunctionModuleListener = l; }
    public void setonSunplusDataChangeListener(OnSunplusDataChangeListener l) { mSunplusDataListener = l; }
    public void setonVolumeListener(OnVolumeChangeListener l) { mVolumeListener = l; }
    public void setonOpenActyTaskListener(OnOpenActyTaskChangeListener l) { mOpenActyTaskListener = l; }
    public void setonSubViewChangeListener(OnSubViewChangeListener l) { mSubViewListener = l; }
    public void setonSingleAlignmentDelayChangeListener(OnSingleAlignmentDelayListener l) { mSingleAlignmentDelayListener = l; }
    public void setonAlignmentUnitChangeListener(OnAlignmentUnitListener l) { mAlignmentUnitListener = l; }
    public void setonAlignmentCarChangeListener(OnAlignmentCarListener l) { mAlignmentCarListener = l; }
    public void setOnAllAlignmentDelayAndPhaseChangeListener(OnAllAlignmentDelayAndPhaseListener l) { mAllAlignmentDelayAndPhaseListener = l; }
    public void setOnSingleAlignmentGainValueChangeListener(OnSingleAlignmentGainValueListener l) { mSingleAlignmentGainValueListener = l; }

    /** CRC-8, polynomial 0x07, initial 0, not reflected. */
    private static byte crc8(byte[] bytes, int offset, int length) {
        // The bits above 8 that the shifts leave in the int never feed back into the low byte, and
        // the final cast keeps only that byte. Example: the bytes 02 01 02 give 0x0E, then 0x2D,
        // then 0xCD.
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1;
            }
        }
        return (byte) crc;
    }

    /** Sends a command to the unit in its frame. */
    public void write_with_crc(byte[] data) {
        // The frame is four bytes longer than the data: two header bytes, LEN and CRC.
        byte[] frame = new byte[data.length + 4];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x55;
        frame[2] = (byte) data.length;
        System.arraycopy(data, 0, frame, 3, data.length);
        // The CRC starts at index 2 and covers LEN and DATA. For the handshake data {0x01, 0x02},
        // the frame is AA 55 02 01 02 followed by the CRC 0xCD.
        frame[frame.length - 1] = crc8(frame, 2, data.length + 1);
        // If init() has not set a chat service, the frame is built and dropped.
        if (mChatService != null) {
            mChatService.write(frame);
        }
    }

    /**
     * Takes what one read from the unit gave: keeps it, and acts on every whole frame in what is
     * kept. Bytes before a header are skipped and a frame whose CRC is wrong is dropped.
     */
    public void analyzeCommand(byte[] bytes) {
        // The new bytes go after what the last call left, so a frame split over several reads is
        // completed here.
        byte[] buf = Arrays.copyOf(mRecv, mRecv.length + bytes.length);
        System.arraycopy(bytes, 0, buf, mRecv.length, bytes.length);
        int pos = 0;
        // Four bytes is the smallest frame: the two header bytes, LEN 0 and the CRC.
        while (buf.length - pos >= 4) {
            // The scan moves one byte at a time until it reaches a 0xAA 0x55 header.
            if ((buf[pos] & 0xFF) != 0xAA || (buf[pos + 1] & 0xFF) != 0x55) {
                pos++;
                continue;
            }
            int len = buf[pos + 2] & 0xFF;
            // An incomplete frame stops the scan and stays in mRecv for the next call. Example:
            // with AA 55 03 and two data bytes buffered, 5 - 0 < 3 + 4, so all five bytes are
            // kept.
            if (buf.length - pos < len + 4) {
                break;
            }
            // The CRC byte follows DATA at pos + 3 + len. On a bad CRC only one byte is skipped,
            // so a real header inside the rejected bytes can still be found.
            if (crc8(buf, pos + 2, len + 1) == buf[pos + 3 + len]) {
                onFrame(Arrays.copyOfRange(buf, pos + 3, pos + 3 + len));
                pos += len + 4;
            } else {
                Log.d(TAG, "bad crc, frame dropped");
                pos++;
            }
        }
        // Whatever remains from pos on, either an incomplete frame or fewer than four bytes, is
        // kept for the next call.
        mRecv = Arrays.copyOfRange(buf, pos, buf.length);
    }

    /**
     * data is DATA without the header, LEN or CRC. An empty DATA has no command byte and is
     * ignored.
     */
    private void onFrame(byte[] data) {
        if (data.length == 0) {
            return;
        }
        int cmd = data[0] & 0xFF;
        // Most cases read their arguments from values, but 0x0A and 0x0B pass the whole DATA with
        // the command byte still first.
        byte[] values = Arrays.copyOfRange(data, 1, data.length);
        AudioAp audioAp = ((Ap) mContext).audioAp;
        switch (cmd) {
            case 0x01: // handshake
                // The reply goes out before the re_shake broadcast tells the app about the
                // handshake.
                resposeShakeHands_v2();
                mContext.sendBroadcast(new Intent("re_shake"));
                break;
            case 0x02:
                // The & 0xFF makes the listener get 0..255 and not a negative int for bytes above
                // 0x7F.
                if (mBTStatusListener != null) mBTStatusListener.onBTStatusChange(values[0] & 0xFF);
                break;
            case 0x03:
                if (mKeyCodeListener != null) mKeyCodeListener.onKeyCodeChange(values[0] & 0xFF);
                break;
            case 0x04: { // main view
                int id = values[0] & 0xFF;
                // The id is saved first, then sent to the main handler as SWITCH_MODE in arg1 and
                // to the switch-mode listener.
                MyUtils.WriteValueToSaveFile(mContext, "current.main.view.id", id);
                if (mHandler != null) mHandler.obtainMessage(MainActivity.SWITCH_MODE, id, 0).sendToTarget();
                if (mSunplusDataListener != null) mSunplusDataListener.onSwitchModeChange(id);
                break;
            }
            case 0x05: { // sub view
                int id = values[0] & 0xFF;
                MyUtils.WriteValueToSaveFile(mContext, "current.sub.view.id", id);
                if (mSubViewListener != null) mSubViewListener.onSubViewChange(id);
                break;
            }
            case 0x06:
                // The saved value is unsigned, 0..255, but the listener gets the raw signed byte;
                // command 0x07 works the same way.
                MyUtils.WriteValueToSaveFile(mContext, "mute.value", values[0] & 0xFF);
                if (mMuteListener != null) mMuteListener.onMuteChange(values[0]);
                break;
            case 0x07:
                MyUtils.WriteValueToSaveFile(mContext, "volume.value", values[0] & 0xFF);
                if (mVolumeListener != null) mVolumeListener.onVolumeChange(values[0]);
                break;
            case 0x08:
                MyUtils.WriteValueToSaveFile(mContext, "current.source", values[0] & 0xFF);
                if (mHomeFocusListener != null) mHomeFocusListener.onHomeFocusChange(values[0] & 0xFF);
                break;
            case 0x09: // disc, usb, sd
                // These bytes are not masked, so when they are widened for saving and for the
                // listener, 0xFF becomes -1.
                MyUtils.WriteValueToSaveFile(mContext, "disc.insert", values[0]);
                MyUtils.WriteValueToSaveFile(mContext, "usb.insert", values[1]);
                MyUtils.WriteValueToSaveFile(mContext, "sd.insert", values[2]);
                if (mDeviceStateListener != null) {
                    mDeviceStateListener.onDiscInStateChange(values[0]);
                    mDeviceStateListener.onUSBInStateChange(values[1]);
                    mDeviceStateListener.onSdCardInStateChange(values[2]);
                }
                break;
            case 0x0A:
                if (mDevFunctionModuleListener != null) mDevFunctionModuleListener.onDevFunctionModuleChange(data);
                break;
            case 0x0B:
                if (mSetupFunctionModuleListener != null) mSetupFunctionModuleListener.onSetupFunctionModuleChange(data);
                break;
            case 0x0C:
                if (mBTMusicListener != null) mBTMusicListener.onBTMusic_StatusChange(values[0]);
                break;
            case 0x0D:
                if (mOpenActyTaskListener != null) mOpenActyTaskListener.onOpenActyTaskChange(values[0] & 0xFF);
                break;
            case 0x10: // alignment ranges
                // The layout is: max, a 16-bit delay range with the low byte first, a step, a
                // count N, then N gain values. The list is cleared first, so it holds only this
                // frame's values.
                audioAp.alignmentMax = values[0];
                audioAp.alignmentDelayRange = toShort(values[1], values[2]);
                audioAp.alignmentDelayStep = values[3];
                audioAp.alignmentGainRangeMax = values[4];
                audioAp.alignmentGainRange.clear();
                // The count is read unsigned, so 0x80 means 128 entries.
                for (int i = 0; i < (values[4] & 0xFF); i++) {
                    audioAp.alignmentGainRange.add(values[5 + i]);
                }
                break;
            case 0x11:
                audioAp.alignmentUnitType = values[0];
                if (mAlignmentUnitListener != null) mAlignmentUnitListener.onAlignmentUnitChange(values);
                break;
            case 0x12:
                audioAp.alignmentCarType = values[0];
                if (mAlignmentCarListener != null) mAlignmentCarListener.onAlignmentCarChange(values);
                break;
            case 0x13:
                // values[0] is the channel index into alignmentDelay, and values[1] and values[2]
                // are the delay with the low byte first.
                audioAp.alignmentDelay[values[0]] = toShort(values[1], values[2]);
                if (mSingleAlignmentDelayListener != null) mSingleAlignmentDelayListener.onSingleAlignmentDelayChange(values);
                break;
            case 0x14: // car, six delays, six phases
                audioAp.alignmentCarType = values[0];
                // After the car type come six two-byte delays at values[1..12], then six phases at
                // values[13..18]. Example: channel 2 takes its delay from values[5] and values[6]
                // and its phase from values[15].
                for (int ch = 0; ch < 6; ch++) {
                    audioAp.alignmentDelay[ch] = toShort(values[1 + 2 * ch], values[2 + 2 * ch]);
                    audioAp.alignmentPhase[ch] = values[13 + ch];
                }
                if (mAllAlignmentDelayAndPhaseListener != null) mAllAlignmentDelayAndPhaseListener.onAllAlignmentDelayAndPhaseChange(values);
                break;
            case 0x15:
                // values[0] selects the channel and values[1] is stored as its gain exactly as it
                // was sent.
                audioAp.alignmentGainValue[values[0]] = values[1];
                if (mSingleAlignmentGainValueListener != null) mSingleAlignmentGainValueListener.onSingleAlignmentGainValueChange(values);
                break;
            default:
                Log.d(TAG, "unknown command " + cmd);
                break;
        }
    }

    /**
     * The low byte comes first. Example: low 0x2C and high 0x01 give 0x012C = 300. A high byte of
     * 0x80 or above gives a negative short.
     */
    private static short toShort(byte low, byte high) {
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }

    /** Answers the unit's handshake: version 2. */
    public void resposeShakeHands_v2() {
        // Command 0x01 with the argument 0x02, framed by write_with_crc.
        write_with_crc(new byte[]{0x01, 0x02});
    }

    /** Asks the unit for its home view, where the home screen shows. */
    public void setOldMode() {
        // This uses command 0x04, the same number as the unit's main-view report, with 0xA0 as the
        // argument.
        write_with_crc(new byte[]{0x04, (byte) 0xA0});
    }

    /** The key-click sound. */
    public void sendBeeVoice() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The sound plays on the phone only, and nothing is sent to the unit.
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    /** A short vibration, as a seek bar moves. */
    public void SendVibate() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration lasts 20 ms and, like the click, is local only.
        vibrator.vibrate(20);
    }

    /** The link is gone: drops what was kept, and the open setting screens go home. */
    public void stop() {
        // Bytes kept from the old link are thrown away so they cannot join the first bytes of a
        // new link. The listener gets 0 as its status.
        mRecv = new byte[0];
        if (mBTDisconnectListener != null) {
            mBTDisconnectListener.onBTDisconnectChange((byte) 0);
        }
    }
}
