// Stand-in (outside code): the local music player's service, which this app only stops.
package com.localmusic.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the local music player's service, outside code that this app only stops.
 * It plays nothing.
 */
public class ApolloService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
