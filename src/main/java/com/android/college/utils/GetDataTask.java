/*
 * Background task that waits briefly off the UI thread. Back on the main thread, it shows a "data
 * loaded" toast and ends the refresh of the pull-to-refresh view passed to the constructor.
 */
package com.android.college.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.android.college.pulltorefresh.PullToRefreshBase;

public class GetDataTask extends AsyncTask<Void, Void, Void> {
  private Context context;
  private PullToRefreshBase pullToRefreshListView;

  public GetDataTask(Context context, PullToRefreshBase pullToRefreshListView) {
    this.context = context;
    this.pullToRefreshListView = pullToRefreshListView;
  }

  // 后台处理部分
  @Override
  protected Void doInBackground(Void... params) {
    try {
      // The interrupt is swallowed, so an interrupted sleep just ends the wait early.
      Thread.sleep(200);
    } catch (InterruptedException e) {
    }
    return null;
  }

  // 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
  @Override
  protected void onPostExecute(Void result) {
    super.onPostExecute(result);
    // 任务完成，把PullToRefreshListView上端的文字改回来
    UtilTools.showToast(context, "数据已加载完");
    // Ends the refresh only after the toast, so the header leaves its refreshing state once
    // loading is reported.
    pullToRefreshListView.onRefreshComplete();
  }

}
