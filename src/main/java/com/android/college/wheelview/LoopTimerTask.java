/*
 * Timer task that animates a fling on the wheel. Each run moves totalScrollY by a step derived
 * from the current speed, reduces the speed's magnitude by 20 and asks the view's handler to
 * redraw. Once the speed's magnitude is 20 or less, it cancels its timer and sends the settle
 * message instead.
 */
package com.android.college.wheelview;

import java.util.Timer;
import java.util.TimerTask;

final class LoopTimerTask extends TimerTask {

	float speed;
	final float startSpeed;
	final LoopView loopView;
	final Timer timer;
	
	LoopTimerTask(LoopView loopView, float startSpeed, Timer timer) {
		this.loopView = loopView;
		this.startSpeed = startSpeed;
		this.timer = timer;
		this.speed = Integer.MAX_VALUE;
	}
	public final void run()
	  {
	    // First run only, since speed starts at the sentinel: the fling speed is clamped to ±2000,
	    // e.g. 3500 becomes 2000 and -2500 becomes -2000.
	    if (this.speed == Integer.MAX_VALUE)
	      if (Math.abs(this.startSpeed) > 2000.0F)
	      {
	        if (this.startSpeed > 0.0F)
	          this.speed = 2000.0F;
	        else
	          this.speed = -2000.0F;
	      }
	      else
	      {
	        this.speed = this.startSpeed;
	      }
	    if (Math.abs(this.speed) <= 20.0F)
	    {
	      this.timer.cancel();
	      this.loopView.handler.sendEmptyMessage(2000);
	      return;
	    }
	    // Step is speed * 10 / 1000, truncated; e.g. speed 2000 moves 20 pixels per run.
	    int step = (int)(this.speed * 10.0F / 1000.0F);
	    this.loopView.totalScrollY -= step;
	    // Without looping, the offset is pinned at the first or last item. The speed becomes ±40,
	    // whose step truncates to 0, and after the next decrement to ±20 the following run stops
	    // the fling.
	    if (!this.loopView.isLoop)
	    {
	      if (this.loopView.totalScrollY <= (int)(-this.loopView.positon * (this.loopView.lineSpacing * this.loopView.textHeight)))
	      {
	        this.speed = 40.0F;
	        this.loopView.totalScrollY = (int)(-this.loopView.positon * (this.loopView.lineSpacing * this.loopView.textHeight));
	      }
	      else if (this.loopView.totalScrollY >= (int)((this.loopView.arrayList.size() - 1 - this.loopView.positon) * (this.loopView.lineSpacing * this.loopView.textHeight)))
	      {
	        this.loopView.totalScrollY = (int)((this.loopView.arrayList.size() - 1 - this.loopView.positon) * (this.loopView.lineSpacing * this.loopView.textHeight));
	        this.speed = -40.0F;
	      }
	    }
	    if (this.speed < 0.0F)
	      this.speed += 20.0F;
	    else
	      this.speed -= 20.0F;
	    this.loopView.handler.sendEmptyMessage(1000);
	  }
}
