/*
 * Buffers log messages in a lock-free queue and passes them to native code on a timer thread.
 * onAddMessage only enqueues. After startALSLogging, a timer task runs after 100 ms and then every
 * 500 ms, and each run removes at most one message and calls addMessageNative with level 1. The
 * queue therefore drains at up to two messages a second.
 */
package com.obterex.familyfarmcn;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ALSLogger
{
    private ConcurrentLinkedQueue<String> messageQueue = new ConcurrentLinkedQueue<String>(); // lock free

    public native void  addMessageNative(String msg_, int logLevel_);

    public void startALSLogging() {
        try{
            Timer timer = new Timer();
            timer.scheduleAtFixedRate(new CustomTimerTask(), 100, 500);
        }catch(Exception e){
            e.printStackTrace();
            Log.e("FamilyFarm","Failed to start ALS log");
        }
    }

    public class CustomTimerTask extends TimerTask {
        @Override
        public void run() {
            if(!messageQueue.isEmpty()) {
                String message = messageQueue.remove();
                addMessageNative(message, 1);
            }
        }
    }

    public void onAddMessage(String message) {
        Log.i("", "Watcher:: in Native");
        // This may be called from any thread. Messages added before startALSLogging stay queued
        // until the timer starts.
        messageQueue.add(message);
    }

}
