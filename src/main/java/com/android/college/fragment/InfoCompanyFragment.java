/*
 * Shows the company details of a RecruitmentDetail that another class passes in through setInfo. A
 * "show other" row opens RecruitmentListActivity for the same company. setInfo writes into the
 * injected TextViews, so it needs the views to exist before it is called. onSuccess and onFailure
 * have empty bodies, so the fragment shows only what setInfo gives it.
 */
package com.android.college.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.activity.RecruitmentListActivity;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.RecruitmentDetail;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class InfoCompanyFragment extends NetWorkFragment{

    @ViewInject(R.id.company_name)
    private TextView companyName;

    @ViewInject(R.id.business_license)
    private TextView businessLicense;

    @ViewInject(R.id.industry_company)
    private TextView companyIndustry;

    @ViewInject(R.id.scale_company)
    private TextView companyScale;

    @ViewInject(R.id.property_company)
    private TextView companyProperty;

    @ViewInject(R.id.address_company)
    private TextView companyAddress;

    @ViewInject(R.id.introduction_company)
    private TextView companyIntroduction;

    @ViewInject(R.id.show_other)
    private RelativeLayout otherLayout;

    private boolean mRelated;

    private RecruitmentDetail mDetail;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_info_company, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.show_other).setOnClickListener(showOtherListener);
    }

    /**
     * Stores the detail and flag for the click listener, then fills the text fields. A null detail
     * leaves the fields as they were, while the flag is still applied.
     */
    public void setInfo(RecruitmentDetail detail, boolean related){
        mDetail = detail;
        mRelated = related;
        // A related view hides the "show other" row. A later call with false does not show it
        // again.
        if(mRelated){
            otherLayout.setVisibility(View.GONE);
        }
        if(mDetail != null){
            companyName.setText(mDetail.getCompany_name());
            businessLicense.setText(mDetail.getBusinesslicense());
            companyIndustry.setText(mDetail.getIndustry());
            companyScale.setText(mDetail.getScale());
            companyProperty.setText(mDetail.getProperty());
            companyAddress.setText(mDetail.getAddress());
            companyIntroduction.setText(mDetail.getIntroduction());
        }
    }

    private View.OnClickListener showOtherListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Does nothing without a detail and a non-empty company id. Otherwise it opens the
            // list in related mode, keyed by the company id and titled with the company name.
            if(mDetail != null && !UtilTools.isEmpty(mDetail.getCompany_id())){
                Intent intent = new Intent(getActivity(), RecruitmentListActivity.class);
                intent.putExtra("related", true);
                intent.putExtra("recr_id", mDetail.getCompany_id());
                intent.putExtra("title_cre", mDetail.getCompany_name());
                startActivity(intent);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {

    }

    @Override
    protected void onFailure(String result, int where, String code) {

    }
}
