package com.android.college.wheelview;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler{
	final LoopView loopView;
	MessageHandler(LoopView loopView) {
		this.loopView = loopView;
	}
	public final void handleMessage(Message paramMessage)
	  {
	    // 1000 only repaints; 2000 and 3000 are passed on to LoopView methods.
	    if (paramMessage.what == 1000) 
	    	this.loopView.invalidate();

	    if (paramMessage.what == 2000)
	    	LoopView.settle(this.loopView);
	    else if (paramMessage.what == 3000)
	    	this.loopView.reportSelected();
	    
	    super.handleMessage(paramMessage);
	  }
}
