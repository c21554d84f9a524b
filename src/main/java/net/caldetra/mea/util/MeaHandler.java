/*
 * Handler that holds back messages while paused and replays them in their arrival order on resume,
 * ahead of anything already queued.
 */
package net.caldetra.mea.util;

import android.os.Handler;
import android.os.Message;

import java.util.Stack;

public class MeaHandler extends Handler {
    private static final String TAG = "MeaHandler";

    private boolean isPausing;

    private Stack mMsgStack;


    public MeaHandler() {
        mMsgStack = new Stack();
    }


    public void pauseHandler() {
        isPausing = true;
    }

    public void resumeHandler() {
        isPausing = false;
        // The stack pops newest first and each message goes to the front, so A, B, C pushed come
        // out C, B, A and end queued as A, B, C.
        while(!mMsgStack.isEmpty()) {

            sendMessageAtFrontOfQueue((Message) mMsgStack.pop());
        }
    }

    public boolean isPaused(){
        return isPausing;
    }

    @Override
    public void handleMessage(Message msg) {
        if(isPausing) {
            mMsgStack.push(Message.obtain(msg));
        } else {
            super.handleMessage(msg);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        if(isPausing) {
            // A copy is kept because the dispatched message is recycled after dispatch.
            mMsgStack.push(Message.obtain(msg));
        } else {
            super.dispatchMessage(msg);
        }
    }

}
