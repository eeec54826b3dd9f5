/*
 * Main-thread handler for wheel messages: 1000 redraws the view, 2000 settles it onto an item, and
 * 3000 reports the selected item.
 */
package com.android.college.wheelview;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler{
	final LoopView loopView;
	MessageHandler(LoopView loopView) {
		this.loopView = loopView;
	}
	public final void handleMessage(Message msg)
	  {
	    if (msg.what == 1000) 
	    	this.loopView.invalidate();

	    if (msg.what == 2000)
	    	LoopView.settle(this.loopView);
	    else if (msg.what == 3000)
	    	this.loopView.reportSelected();
	    
	    super.handleMessage(msg);
	  }
}
