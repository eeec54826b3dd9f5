/*
 * Shows one recruitment position's details in text views and lets the user dial the position's
 * phone number. On attach it keeps the host as a RecruitmentDetailActivity, and once that activity
 * is created it calls the activity's getDetail. The data arrives through setInfo, which stores it
 * and fills every view. The dial listener reads that stored detail, so a tap before setInfo has
 * run does nothing.
 */
package com.android.college.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.activity.RecruitmentDetailActivity;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.RecruitmentDetail;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class InfoPositionFragment extends NetWorkFragment {
    @ViewInject(R.id.title_position)
    private TextView positionTitle;
    @ViewInject(R.id.update_time)
    private TextView updateTime;
    @ViewInject(R.id.salay_position)
    private TextView positionSalay;
    @ViewInject(R.id.company_name)
    private TextView companyName;
    @ViewInject(R.id.work_area)
    private TextView workeare;
    @ViewInject(R.id.number_position)
    private TextView positionNumber;
    @ViewInject(R.id.education_position)
    private TextView positionEducation;
    @ViewInject(R.id.sex_position)
    private TextView positionSex;
    @ViewInject(R.id.work_year)
    private TextView workyear;
    @ViewInject(R.id.brief_position)
    private TextView positionBrief;
    @ViewInject(R.id.offer_position)
    private TextView positionOffer;
    @ViewInject(R.id.phone_position)
    private TextView positionPhone;
    private RecruitmentDetail mDetail;
    /**
     * Set in onAttach by casting the host, so attaching this fragment to any other activity type
     * throws ClassCastException.
     */
    private RecruitmentDetailActivity detailActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        detailActivity = (RecruitmentDetailActivity) activity;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_info_position, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is a field initialised when the fragment is constructed, so it is already
        // non-null when it is registered here.
        findViewById(R.id.tel_phone).setOnClickListener(telListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks the host for the detail only after the activity's own creation has finished.
        if (detailActivity != null)
            detailActivity.getDetail();
    }

    public void setInfo(RecruitmentDetail detail) {
        this.mDetail = detail;
        // A null detail is still stored, which leaves the views as they were and makes the dial
        // tap do nothing.
        if (mDetail != null) {
            positionTitle.setText(mDetail.getTitle());
            updateTime.setText("更新时间：" + mDetail.getUpdate_at());
            positionSalay.setText(mDetail.getSalary());
            companyName.setText(mDetail.getCompany_name());
            workeare.setText(mDetail.getWorksarea());
            // Appending an empty string passes a text value to setText; if getNumber returns an
            // int, passing it directly would select the resource-id overload instead.
            positionNumber.setText(mDetail.getNumber() + "");
            positionEducation.setText(mDetail.getEducation());
            positionSex.setText(mDetail.getSex());

            workyear.setText(mDetail.getWorkinglife());
            positionBrief.setText(mDetail.getDescription());
            positionOffer.setText(mDetail.getOfficer());
            positionPhone.setText(mDetail.getTelphone());
        }
    }

    private View.OnClickListener telListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dials only when a detail exists and its phone string is non-empty.
            if (mDetail != null && !UtilTools.isEmpty(mDetail.getTelphone())) {
                UtilTools.telPhone(getActivity(), mDetail.getTelphone());
            }
        }
    };

    /**
     * This fragment sends no requests of its own, so both network callbacks are empty.
     */
    @Override
    protected void onSuccess(JSONObject result, int where) {

    }

    @Override
    protected void onFailure(String result, int where, String code) {

    }
}
