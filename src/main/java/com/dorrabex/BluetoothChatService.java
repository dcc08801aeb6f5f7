/*
 * Keeps one RFCOMM link to the head unit and reports on it through the Handler that the caller
 * passes in. start() runs an AcceptThread that listens, and connect() runs a ConnectThread to a
 * chosen device. Whichever gets a socket first hands it to connected(), which stops the other
 * path, starts a ConnectedThread and moves the state to STATE_CONNECTED. The state and the three
 * thread fields are shared between the caller's thread and these worker threads, so they change
 * only under the service's lock. A failed connect or a lost link posts a toast and calls start(),
 * so the service goes back to listening by itself.
 */
package com.dorrabex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorrabex.utils.MyUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The serial link (RFCOMM) to the head unit: listens for it, connects to it, and reads and
 * writes bytes. Every change of state and every read goes to the handler that MainActivity gives.
 */
public class BluetoothChatService {

    private static final String TAG = "BluetoothChatService";

    /**
     * The service name is put in the SDP record that listenUsingRfcommWithServiceRecord registers
     * along with SPP_UUID.
     */
    private static final String NAME = "BluetoothChat";

    // the serial port profile, the unit's service
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // states, as MainActivity's handler reads them
    public static final int STATE_NONE = 0;
    /**
     * AcceptThread loops until the state is STATE_CONNECTED, and it hands on a socket only while
     * the state is LISTEN or CONNECTING.
     */
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Context mContext;
    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    /**
     * These fields are set and cleared only under the service lock, so at most one thread of each
     * kind is held at a time.
     */
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * getState and setState are synchronized, and AcceptThread reads this field only inside a
     * block locked on the service.
     */
    private int mState;

    public BluetoothChatService(Context context, Handler handler) {
        mContext = context;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
        mState = STATE_NONE;
    }

    /**
     * Each call posts MESSAGE_STATE_CHANGE with the new state in arg1 and -1 in arg2, even when
     * the state has not changed.
     */
    private synchronized void setState(int state) {
        Log.d(TAG, "setState " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(MainActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /** Listens for the unit to connect. */
    public synchronized void start() {
        // Any connect attempt or live link is dropped first. A new AcceptThread is made only when
        // none is held, so calling start() again does not open a second server socket.
        cancelConnectThreads();
        setState(STATE_LISTEN);
        if (mAcceptThread == null) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
    }

    public synchronized void connect(BluetoothDevice device) {
        Log.d(TAG, "connect to: " + device);
        // A new attempt drops any earlier attempt and any live link, but the AcceptThread keeps
        // listening, so an incoming connection can still win.
        cancelConnectThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        // When ConnectThread calls this method, it has already cleared mConnectThread, so the
        // socket being handed over is not closed here. Closing the AcceptThread's server socket
        // makes its accept() throw and its loop end.
        cancelConnectThreads();
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        // MainActivity reconnects to this unit at its next start
        MyUtils.WriteStringValueToSaveFile(mContext, "connected.dev.address", device.getAddress());

        // The name is posted before the state change, so the handler already has the name when
        // STATE_CONNECTED arrives.
        Message msg = mHandler.obtainMessage(MainActivity.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(MainActivity.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        setState(STATE_CONNECTED);
    }

    /**
     * Closes the sockets of every thread that is held and posts STATE_NONE.
     */
    public synchronized void stop() {
        cancelConnectThreads();
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
        setState(STATE_NONE);
    }

    /**
     * This method is not synchronized itself, and every caller already holds the service lock.
     * Cancelling a ConnectedThread marks it cancelled, so its read loop ends without reporting a
     * lost link.
     */
    private void cancelConnectThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /** Sends bytes to the unit; nothing goes while no unit is connected. */
    public void write(byte[] out) {
        // The thread is taken under the lock but written to outside it, so a slow write does not
        // hold up state changes.
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            r = mConnectedThread;
        }
        r.write(out);
    }

    private void sendToast(String text) {
        Message msg = mHandler.obtainMessage(MainActivity.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(MainActivity.TOAST, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * This method and connectionLost both run on a worker thread and call start(), which takes the
     * service lock, so the service returns to listening after either one.
     */
    private void connectionFailed() {
        sendToast("Unable to connect device");
        start();
    }

    private void connectionLost() {
        sendToast("Device connection was lost");
        start();
    }

    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;

        AcceptThread() {
            BluetoothServerSocket tmp = null;
            try {
                // If listening cannot start, mmServerSocket stays null and run() returns at once.
                tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME, SPP_UUID);
            } catch (IOException e) {
                Log.e(TAG, "listen() failed", e);
            }
            mmServerSocket = tmp;
        }

        @Override
        public void run() {
            if (mmServerSocket == null) {
                return;
            }
            // accept() blocks until a device connects. When cancel() closes the socket, accept()
            // throws and the loop ends.
            while (BluetoothChatService.this.getState() != STATE_CONNECTED) {
                BluetoothSocket socket;
                try {
                    socket = mmServerSocket.accept();
                } catch (IOException e) {
                    break;
                }
                // The state is checked under the lock, so a socket that arrives after another path
                // has connected is closed instead of replacing the live link.
                synchronized (BluetoothChatService.this) {
                    if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
                        connected(socket, socket.getRemoteDevice());
                    } else {
                        closeQuietly(socket);
                    }
                }
            }
        }

        void cancel() {
            closeQuietly(mmServerSocket);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        ConnectThread(BluetoothDevice device) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            try {
                tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                Log.e(TAG, "create() failed", e);
            }
            mmSocket = tmp;
        }

        @Override
        public void run() {
            // Discovery is cancelled first because a scan running at the same time slows a
            // connection attempt.
            mAdapter.cancelDiscovery();
            try {
                // A socket that could not be created is handled like a failed connect.
                if (mmSocket == null) {
                    throw new IOException("no socket");
                }
                mmSocket.connect();
            } catch (IOException e) {
                closeQuietly(mmSocket);
                connectionFailed();
                return;
            }
            // The thread clears its own field under the lock before the handover, so
            // cancelConnectThreads in connected() leaves this socket open.
            synchronized (BluetoothChatService.this) {
                mConnectThread = null;
            }
            connected(mmSocket, mmDevice);
        }

        void cancel() {
            closeQuietly(mmSocket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        /**
         * It is volatile because cancel() sets it on another thread and run() reads it after a
         * read fails.
         */
        private volatile boolean mmCancelled = false;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        @Override
        public void run() {
            // One read returns at most 1024 bytes and may hold part of a frame or several frames.
            byte[] buffer = new byte[1024];
            while (true) {
                int bytes;
                try {
                    bytes = mmInStream.read(buffer);
                } catch (IOException e) {
                    // A failed read is handled the same way as the end of the stream.
                    bytes = -1;
                }
                if (bytes < 0) {
                    // the link ended: by the unit, unless this side closed it
                    if (!mmCancelled) {
                        connectionLost();
                    }
                    break;
                }
                // each read gets its own bytes: the buffer is read into again at once
                mHandler.obtainMessage(MainActivity.MESSAGE_READ, bytes, -1,
                        Arrays.copyOf(buffer, bytes)).sendToTarget();
            }
        }

        /**
         * This runs on the caller's thread, not on this thread. Write errors are only logged and
         * the link state is left unchanged.
         */
        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mmOutStream.flush();
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        void cancel() {
            mmCancelled = true;
            closeQuietly(mmSocket);
        }
    }

    /**
     * It takes any Closeable, so it serves both the server socket and the client socket. Null is
     * ignored and a failed close is only logged.
     */
    private static void closeQuietly(Closeable socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close() of " + socket + " failed", e);
        }
    }
}
