/*
 * Bottom-anchored dialog that shows a single non-looping wheel of item names and hands the chosen
 * item back to a listener. builder must run first, since it creates the dialog, title and wheel
 * that the other setters and show use. setArrayList copies each item's name into the wheel, tracks
 * the wheel's selection in positon and picks the starting row. The confirm button passes the
 * original list and that index to the listener, then closes the dialog.
 */
package com.android.college.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.utils.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class WheelViewDialog {

  private Context context;
  private Dialog dialog;
  private TextView title;
  private Display display;
  private LoopView loopView;
  private List<WheelItem> wheelItems;
  /**
   * Index into wheelItems of the selected row; set first by setArrayList, then updated by the
   * wheel's selection callback.
   */
  private int positon;

  public WheelViewDialog(Context context) {
    this.context = context;
    WindowManager wm = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
    display = wm.getDefaultDisplay();
  }

  public WheelViewDialog builder() {
    // 获取Dialog布局
    View view = LayoutInflater.from(context).inflate(
            R.layout.wheel_view_dialog, null);
    // The content and the wheel both take the full display width, so the sheet spans the screen.
    view.setMinimumWidth(display.getWidth());

    // 获取自定义Dialog布局中的控件
    LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);
    title = (TextView) view.findViewById(R.id.title);
    LinearLayout ensure = (LinearLayout) view.findViewById(R.id.ensure);
    loopView = (LoopView) view.findViewById(R.id.loop_view);
    loopView.setWidth(display.getWidth());

    // 定义Dialog布局和参数
    dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
    dialog.setContentView(view);
    Window dialogWindow = dialog.getWindow();
    // Anchored bottom-left with zero offsets, so the sheet sits flush against the bottom edge.
    dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = 0;

    dialogWindow.setAttributes(lp);

    // 取消 按钮的触发事件
    cancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    // 确定 按钮的触发事件
    ensure.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Without a listener, confirm only closes the dialog.
        if (itemListener != null)
          itemListener.choseItem(wheelItems, positon);
        dialog.dismiss();


      }

    });

    return this;

  }

  /**
   * 设置 dialog的 标签
   *
   * @param titleString 标签名字
   * @return WheelViewDialog
   */
  public WheelViewDialog setTitle(String titleString) {
    // The null check covers a call made before builder; an empty title leaves the title view's
    // visibility unchanged.
    if (!UtilTools.isEmpty(titleString) && null != title) {
      title.setVisibility(View.VISIBLE);
      title.setText(titleString);
    }
    return this;
  }

  /**
   * 设置 dialog 是否可以取消
   *
   * @param cancel 是否
   * @return WheelViewDialog
   */
  public WheelViewDialog setCancelable(boolean cancel) {
    // Needs builder first, since dialog is null until then.
    dialog.setCancelable(cancel);
    return this;
  }

  public WheelViewDialog setCanceledOnTouchOutside(boolean cancel) {
    dialog.setCanceledOnTouchOutside(cancel);
    return this;
  }

  /**
   * wheelItems must be non-null; the list itself is kept so the listener later receives the same
   * list.
   */
  public WheelViewDialog setArrayList(List<WheelItem> wheelItems, String checkItem) {
    this.wheelItems = wheelItems;
    ArrayList<String> arrayList = new ArrayList<>();
    for (int i = 0; i < wheelItems.size(); i++) {
      arrayList.add(wheelItems.get(i).getName());
    }

    /**设置是否循环播放*/
    loopView.setNotLoop();
    /**滚动监听*/
    loopView.setListener(new LoopListener() {
      @Override
      public void onItemSelect(int item) {
        positon = item;
      }
    });
    /**设置原始数据*/
    loopView.setArrayList(arrayList);
    /**初始化位置*/
    if (!UtilTools.isEmpty(checkItem)) {
      // Matches by name and the first match wins; if none matches, positon keeps its previous
      // value, which is 0 on a fresh dialog.
      for (int i = 0; i < arrayList.size(); i++) {
        if (checkItem.equals(arrayList.get(i))) {
          positon = i;
          break;
        }
      }
    } else {
      // With no preselection the start is the middle, e.g. 5 items gives index 2.
      positon = arrayList.size() / 2;
    }

    loopView.setPosition(positon);
    loopView.setTextSize(18);
    return this;
  }

  public void show() {
    dialog.show();
  }

  /**
   * 滚轮监听器
   */
  public interface OnWheelItemListener {
    void choseItem(List<WheelItem> wheelItemList, int pos);
  }

  private OnWheelItemListener itemListener;

  public void setOnItemViewListner(OnWheelItemListener listner) {
    itemListener = listner;
  }
}
