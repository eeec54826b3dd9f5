/*
 * Loads one flea-market item by the id passed in MARKET_ID and shows its title, prices, seller,
 * description and an image carousel. It also offers buttons to call the seller, favourite the
 * item, share it and open the seller's profile. onCreate fires the detail request and a
 * favourite-status request together. onSuccess switches on the request code, either filling the
 * views through initView and refreshImageUI or updating isCollectioned and the favourite icon.
 * Favouriting needs a logged-in user: without one, the login screen is opened for a result, and
 * after a successful login the same toggle is sent from onActivityResult.
 */
package com.android.college.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.ImgAdapter;
import com.android.college.adapter.ImgStrAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Banner;
import com.android.college.bean.FleaMarketDetail;
import com.android.college.custom.CircleImageView;
import com.android.college.custom.ShareDialog;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.android.college.view.loopviewpager.LoopViewPager;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import org.json.JSONObject;

/**
 * 二手贸易市场详情页
 */
public class FleaMarketDetailActivity extends NetWorkActivity {

    /**
     * Intent extra key under which callers pass the item id; onCreate reads it into marketID.
     */
    public static final String MARKET_ID = "market_id";
    private String marketID;
    // 跳蚤市场详情
    private static final int MARKET_DETAIL = 70007;

    // 头部信息
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.time_flea)
    private TextView time;
    @ViewInject(R.id.price_now)
    private TextView salePrice;
    @ViewInject(R.id.brefore_price)
    private TextView originPrice;

    // 个人信息
    @ViewInject(R.id.icon)
    private CircleImageView iconImgView;
    @ViewInject(R.id.sex_img)
    private ImageView sexImg;
    @ViewInject(R.id.name_user)
    private TextView nameUser;
    @ViewInject(R.id.college)
    private TextView college;
    @ViewInject(R.id.tel_number)
    private TextView telNumber;
    @ViewInject(R.id.tel_phone)
    private ImageView telView;
    @ViewInject(R.id.item_desc)
    private TextView itemDesc;
    // 图片轮播
    @ViewInject(R.id.viewpager_home)
    private LoopViewPager mViewPager;
    @ViewInject(R.id.point_layout)
    private LinearLayout mPointLayout;
    @ViewInject(R.id.framgeLayout)
    private FrameLayout frameLayout;
    private int oldPosition;
    private ImgStrAdapter adapter;
    private ShareDialog shareDialog;
    @ViewInject(R.id.head_collect)
    private ImageView collectionView;
    // 判读是否收藏
    private static final int IS_CHECK = 60002;
    // 取消收藏
    private static final int CANCEL_CHECK = 60003;
    // 进行收藏
    private static final int ADD_CHECK = 60004;
    /**
     * Favourite state mirrored by the header icon; collect and onActivityResult read it to choose
     * between the cancel and the add request.
     */
    private boolean isCollectioned = false;
    /**
     * Request code for the login screen opened from collect, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_COLLECT = 9994;
    /**
     * Stays null until the detail response arrives; showInfo checks it before reading the seller
     * id.
     */
    private FleaMarketDetail marketDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flea_market_detail);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "商品详情");
        setLeftIC(true, R.mipmap.nav_icon_back);
        iconImgView.setOnClickListener(showInfo);
        int width = UtilTools.getScreenWidth(this);
        // Keeps the carousel at an 8:3 width-to-height ratio; for example, a screen 1080 px wide
        // gives a height of 405 px.
        mViewPager.getLayoutParams().height = width * 3 / 8;
        mViewPager.startAutoScroll();
        adapter = new ImgStrAdapter(this);
        marketID = getIntent().getStringExtra(MARKET_ID);
        getDetail(marketID);
        // 判断是否收藏的请求
        checkCollection(marketID, IS_CHECK, "v1/mark/check");
    }

    /**
     * One method serves the status check, the add and the cancel calls: url picks the endpoint and
     * where picks the onSuccess branch, while the parameters are always the stored user id, the
     * item id and type 3.
     */
    private void checkCollection(String prid, int where, String url) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=" + url,
                new String[]{"user_id", "obj_id", "type"},
                new String[]{Sp.getUserId(), prid, "3"}, where, true);
    }

    // 获取跳蚤市场信息
    private void getDetail(String id) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=v1/fleamarket/detail/", new String[]{"id"}, new String[]{id}, MARKET_DETAIL, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case IS_CHECK:
                if (result != null) {
                    String stat = result.optString("stat");
                    // Only a stat of exactly "1" counts as favourited; a missing or different
                    // value shows the empty icon.
                    if (!UtilTools.isEmpty(stat) && stat.equals("1")) {
                        isCollectioned = true;
                        collectionView.setImageResource(R.mipmap.nav_icon_fav_full);
                    } else {
                        isCollectioned = false;
                        collectionView.setImageResource(R.mipmap.nav_icon_fav);
                    }
                }
                break;
            case CANCEL_CHECK:
                // Cancel and add accept any successful response and set the state without reading
                // result.
                isCollectioned = false;
                collectionView.setImageResource(R.mipmap.nav_icon_fav);
                break;
            case ADD_CHECK:
                isCollectioned = true;
                collectionView.setImageResource(R.mipmap.nav_icon_fav_full);
                break;
            case MARKET_DETAIL:
                if (result != null) {
                    marketDetail = new FleaMarketDetail(result);
                    initView(marketDetail);
                }
                break;
        }
    }

    /**
     * Failures are ignored, so a failed add or cancel leaves isCollectioned and the icon as they
     * were.
     */
    @Override
    protected void onFailure(String result, int where, String code) {

    }

    private void initView(final FleaMarketDetail detail) {
        if (detail != null) {
            title.setText(detail.getTitle());
            time.setText(detail.getCreate_at());
            salePrice.setText("￥" + detail.getSale_price());
            originPrice.setText("￥" + detail.getOrigin_price());
            // setFlags replaces the paint flags, so anti-aliasing is set again together with the
            // strike-through on the original price.
            originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            Glide.with(this)
                    .load(detail.getIcon())
                    .placeholder(R.mipmap.avatar)
                    .error(R.mipmap.avatar)
                    .crossFade()
                    .centerCrop()
                    .into(iconImgView);
            // A sex value of "1" shows the male icon; any other value, empty included, shows the
            // female icon.
            if (!UtilTools.isEmpty(detail.getSex()) && detail.getSex().equals("1")) {
                sexImg.setImageResource(R.mipmap.gender_male);
            } else {
                sexImg.setImageResource(R.mipmap.gender_female);
            }
            nameUser.setText(detail.getUsername());
            college.setText(detail.getCollege());
            telNumber.setText(detail.getMobile());
            // The description is rendered through Html.fromHtml, so markup in it shows as styled
            // text.
            itemDesc.setText(Html.fromHtml(detail.getDescription()));
            telView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // detail is captured by this listener, so the number dialled is the one from
                    // the response that built the view, and an empty number does nothing.
                    if (!UtilTools.isEmpty(detail.getMobile())) {
                        UtilTools.telPhone(FleaMarketDetailActivity.this, detail.getMobile());
                    }
                }
            });
            List<String> images = detail.getImages();
            // With no images, the carousel frame is not made visible and the pager gets no
            // adapter.
            if (images != null && images.size() > 0) {
                refreshImageUI(images);
            }
        }
    }

    /**
     * 刷新图片
     *
     * @param images
     */
    private void refreshImageUI(List<String> images) {
        frameLayout.setVisibility(View.VISIBLE);
        // Clears the old dots so that a repeated call does not add a second row.
        mPointLayout.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            String url = images.get(i);
            // A dot is added only for a non-empty url, while the adapter below receives the whole
            // list.
            if (!UtilTools.isEmpty(url)) {
                View dotView = new View(this);
                // Each dot is 20 by 20 pixels with 6 pixels on either side; the first dot starts
                // selected, matching the initial oldPosition of 0.
                LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(20, 20);
                if (i == 0) {
                    dotView.setBackgroundResource(R.drawable.circle_select);
                } else {
                    dotView.setBackgroundResource(R.drawable.circle_noselect);
                }
                par.leftMargin = 6;
                par.rightMargin = 6;
                dotView.setLayoutParams(par);
                mPointLayout.addView(dotView);
            }
        }
        adapter.setDatas(images);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            if (mPointLayout != null && mPointLayout.getChildCount() > 0) {
                // Deselects the previously selected dot and selects the new one, then records the
                // new position for the next change.
                mPointLayout.getChildAt(oldPosition).setBackgroundResource(R.drawable.circle_noselect);
                mPointLayout.getChildAt(position).setBackgroundResource(R.drawable.circle_select);
                oldPosition = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    // 收藏
    @OnClick(R.id.head_collect)
    public void collect(View view) {
        // A non-empty stored user id is treated as logged in; the current isCollectioned value
        // decides whether this click cancels or adds.
        if (!UtilTools.isEmpty(Sp.getUserId())) {
            if (isCollectioned) {
                checkCollection(marketID, CANCEL_CHECK, "v1/mark/cancel");
            } else {
                checkCollection(marketID, ADD_CHECK, "v1/mark/add");
            }
        } else {
            // The login screen is opened for a result, so onActivityResult can finish the
            // favourite toggle once login succeeds.
            Intent login = new Intent(this, LoginActivity.class);
            login.putExtra("login_collect", true);
            startActivityForResult(login, REQUEST_CODE_COLLECT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_COLLECT:
                // Only RESULT_OK continues, and it then sends the same add-or-cancel choice that
                // collect would have made.
                if (resultCode == RESULT_OK) {
                    if (isCollectioned) {
                        checkCollection(marketID, CANCEL_CHECK, "v1/mark/cancel");
                    } else {
                        checkCollection(marketID, ADD_CHECK, "v1/mark/add");
                    }
                }
                break;
        }
    }

    @OnClick(R.id.head_shared)
    public void share(View view) {
        // A new dialog is built on each click, replacing the one held in shareDialog.
        shareDialog = new ShareDialog(this).builder();
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    private ImgAdapter.OnShowBigpicListener picClick = new ImgAdapter.OnShowBigpicListener() {
        @Override
        public void showBigPic(int position, List<Banner> list) {
        }
    };

    public void share(String name) {

    }

    // 查看用户信息
    public View.OnClickListener showInfo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 详情尚未加载时忽略点击
            if (marketDetail == null) {
                return;
            }
            Intent intent = new Intent(FleaMarketDetailActivity.this, MineActivity.class);
            // Opens the seller's profile using the user id from the loaded detail.
            intent.putExtra("user_id", marketDetail.getUser_id());
            startActivity(intent);
        }
    };


    @OnClick(R.id.head_left)
    public void back(View view) {
        finish();
    }
}
