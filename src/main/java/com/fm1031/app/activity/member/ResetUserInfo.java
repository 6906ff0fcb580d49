/*
 * Lets the user pick a sex with a radio group and returns the choice at once, since the right
 * button is hidden. The current value is read from the global MobileUser and preselected. Picking
 * a value that differs from the stored one sends it back as the int extra "sexSelect" through
 * setResult and closes the screen.
 */
package com.fm1031.app.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.zm.telbefen.annotation.view.ViewInject;

/***
 * Des:重置个人信息（性别）
 */
public class ResetUserInfo extends APubActivity {

    public static final String TAG = "ResetUserInfo";
    @ViewInject(id = R.id.rusv_sex_rg)
    RadioGroup sexRadioGroup;
    /**
     * Set by the change listener to 1 for the male button and 2 for the female button, with 1 for
     * any other id.
     */
    private int selectIndex;
    private MobileUser mobileUser = MobileUser.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_user_sex_v);
    }

    @Override
    public void initUi() {
        super.initUi();

        navTitleTv.setText("性别");
        navRightBtn.setVisibility(View.GONE);

        // A stored "0" or "2" checks the female button, and "1" or any other number checks male; a
        // null or non-numeric value throws NumberFormatException, which is caught, leaving nothing
        // checked.
        try {
            switch (Integer.valueOf(mobileUser.sex)) {
                case 0:
                case 2:
                    sexRadioGroup.check(R.id.rusv_femal_rb);
                    break;
                case 1:
                    sexRadioGroup.check(R.id.rusv_male_rb);
                    break;
                default:
                    sexRadioGroup.check(R.id.rusv_male_rb);
                    break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        super.initListener();

        sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rusv_male_rb:
                        selectIndex = 1;
                        break;
                    case R.id.rusv_femal_rb:
                        selectIndex = 2;
                        break;
                    default:
                        selectIndex = 1;
                        break;
                }
                Log.i(TAG, "setOnCheckedChangeListener=" + selectIndex);
                // The male path updates only when the stored string is not "1", e.g. stored "2"
                // and tapping male returns 1.
                if (selectIndex == 1 && (!(selectIndex + "").equals(mobileUser.sex))) {
                    updateUserInfo();
                    Log.i(TAG, "selectIndex1" + mobileUser.sex);
                }
                // For selectIndex 2 both halves reduce to the stored string not being "2", so a
                // stored "0" or "1" returns 2.
                if ((selectIndex == 0 || selectIndex == 2) && (!((selectIndex + "").equals(mobileUser.sex)) || !("2".equals(mobileUser.sex)))) {
                    updateUserInfo();
                    Log.i(TAG, "selectIndex0" + mobileUser.sex);
                }
            }
        });
    }

    private void updateUserInfo() {
        // Maps 0 to 2, so the returned value is always 1 or 2.
        int sex = (selectIndex ==0)? 2: selectIndex;
        Intent intent = new Intent();
        intent.putExtra("sexSelect", sex);
        setResult(RESULT_OK, intent);

        finish();
        // After finish, the screen is also removed through BaseApp with the same key as TAG.
        BaseApp.exitActivity("ResetUserInfo");
    }

    /**
     * The base-class hooks stay empty; the choice is returned from the change listener instead.
     */
    @Override
    public void doPost() {
    }

    @Override
    public boolean filter() {
        return false;
    }
}
