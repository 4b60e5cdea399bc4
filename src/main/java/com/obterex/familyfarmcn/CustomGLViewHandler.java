/*
 * Skips the first onResume. On each later onResume it posts a message carrying
 * FamilyFarm.sharedInstance(), and 600 ms later that message calls resumeOnHandler on it.
 */
package com.obterex.familyfarmcn;

import android.os.Handler;
import android.os.Message;

public class CustomGLViewHandler {

    private boolean m_isFirstRun = true;

    public CustomGLViewHandler() {
        m_isFirstRun = true;
    }

    public void onResume(){
        if (!m_isFirstRun) {
            // The no-argument Handler constructor binds to the calling thread's Looper, so
            // onResume needs a Looper thread, and handleMessage runs on that same thread.
            Handler handler = new Testing();
            Message msg = new Message();
            msg.obj = FamilyFarm.sharedInstance();
            handler.sendMessageDelayed(msg, 600);
        }else{
            m_isFirstRun = false;
        }

    }


    class Testing extends Handler{
        @Override
        public void handleMessage(Message msg){
            ((FamilyFarm)msg.obj).resumeOnHandler();
        }
    }
}
