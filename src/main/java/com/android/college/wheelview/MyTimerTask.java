/*
 * Timer task that scrolls the wheel so a target row reaches the center. Each run moves it 10
 * pixels and requests a redraw. It cancels itself and sends the settle message once under one
 * pixel remains.
 */
package com.android.college.wheelview;

import java.util.Timer;
import java.util.TimerTask;

final class MyTimerTask extends TimerTask {

	float distance;
	float speed;
	final int target;
	final LoopView loopView;
	final Timer timer;
	
	MyTimerTask(LoopView loopView, int target, Timer timer) {
		this.loopView = loopView;
		this.target = target;
		this.timer = timer;
		this.distance = Integer.MAX_VALUE;
		this.speed = 0.0F;
	}
	public final void run()
	  {
	    if (this.distance == Integer.MAX_VALUE)
	    {
	      int current = LoopView.centerRow(this.loopView);
	      float rows = this.target - current;
	      float itemHeight = this.loopView.lineSpacing * this.loopView.textHeight;
	      // Index difference times lineSpacing * textHeight, e.g. 2 * 50 = 100.
	      this.distance = (rows * itemHeight);
	      // A target below the current center row gives a negative speed, so the step is -10 and
	      // totalScrollY grows while distance shrinks.
	      if (this.target > LoopView.centerRow(this.loopView))
	        this.speed = -1000.0F;
	      else
	        this.speed = 1000.0F;
	    }
	    if (Math.abs(this.distance) < 1.0F)
	    {
	      this.timer.cancel();
	      this.loopView.handler.sendEmptyMessage(2000);
	      return;
	    }
	    int step = (int)(this.speed * 10.0F / 1000.0F);
	    // The final step is cut to the remaining distance; e.g. distance 4 with step -10 becomes
	    // step -4, leaving distance 0.
	    if (Math.abs(this.distance) < Math.abs(step))
	      step = (int)-this.distance;
	    this.loopView.totalScrollY -= step;
	    this.distance += step;
	    this.loopView.handler.sendEmptyMessage(1000);
	  }
}
