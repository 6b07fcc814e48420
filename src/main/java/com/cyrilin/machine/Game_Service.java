package com.cyrilin.machine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/*
  Started by MainActivity2 when a link is stored; it only runs, nothing binds to it.
*/
public class Game_Service extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Null refuses every bind, so the service only runs when started.
        return null;
    }
}
