/*
 * Shows the user's stored real name, masked identity number and bound phone, and lets a user who
 * is not yet VIP-certified get a bank card number and submit it for VIP verification. The stored
 * flag high_authFlag picks the layout. "0" or empty shows the card entry and submit button. "1" or
 * "2" hides them, shows a hint and asks the server for the card on record. Each request follows
 * the base-class pattern: payInfo.setDoAction names the action, AddHashMap adds parameters,
 * startAction sends, and handleResult branches on the same doAction to read the reply. A
 * successful submission stores flag "1" and returns result 128.
 */
package com.vallanor.impay.ui.rongfutong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.blueswiper.BlueSwiperActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.etop.BankCard.CameraScanCardActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * V证认证
 */

public class HighUserInfoActivity extends BaseActivity {

    private TextView tv_realName;
    private TextView tv_identity;
    private TextView tv_phone;
    private EditText et_card_num;
    private Button btn_ok;

    private ImageView ivCamera;
    private ImageView ivSwiper;
    private LinearLayout layoutGetCardNum;
    private LinearLayout layoutShowCardNo;
    private TextView tvCardNum;
    private View dividerLayoutNum;

    private TextView tvHint;

    ///////////高级认证标志：0-未认证 1-审核中 2-已认证
    private String high_flag;
    private String account;
    private ButtonOnClickListener btn_clickListener = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result 128 is passed upward: this activity sets 128 as its own result and closes, the
        // same way it does after a successful submission.
        if (resultCode == 128) {
            setResult(128);
            finish();
        } else if (resultCode == RESULT_OK) {

        } else if (resultCode == BlueSwiperActivity.RESULT_CARD_NUM) {   //得到蓝牙刷卡器结果
            // The Bluetooth swiper returns the card number under the "result" extra. A null Intent
            // leaves the field unchanged.
            if (data != null) {
                String cardNum = data.getStringExtra("result");
                et_card_num.setText(cardNum);
            }

        } else if (resultCode == 201) {
            // Code 201 carries the camera-scanned number under "get_back_camera_card". A missing
            // extra leaves the field as it was.
            if (data != null) {
                String cardNum = data.getStringExtra("get_back_camera_card");
                if (cardNum != null) {
                    et_card_num.setText(cardNum);
                }
            }
        } else if (resultCode == 202) {
            // Code 202 reopens the scanner with request code 0, so the next scan result comes back
            // to this method.
            Intent intent = new Intent(this, CameraScanCardActivity.class);
            startActivityForResult(intent, 0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.high_user_info);
        initTitle(R.string.title_high_user_info);

        initNetwork();
        initNotice("SeniorCer");

        tv_realName = (TextView) findViewById(R.id.tv_realName);
        tv_identity = (TextView) findViewById(R.id.tv_identity);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        et_card_num = (EditText) findViewById(R.id.et_card_num);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        btn_clickListener = new ButtonOnClickListener();

        ivCamera = (ImageView) findViewById(R.id.ivCamera);
        ivCamera.setOnClickListener(btn_clickListener);
        ivSwiper = (ImageView) findViewById(R.id.ivSwiper);
        ivSwiper.setOnClickListener(btn_clickListener);


        btn_ok.setOnClickListener(btn_clickListener);

        layoutGetCardNum = (LinearLayout) findViewById(R.id.layoutNum);
        dividerLayoutNum = findViewById(R.id.dividerLayoutNum);
        tvCardNum = (TextView) findViewById(R.id.tvCardNum);
        layoutShowCardNo = (LinearLayout) findViewById(R.id.layoutCardNo);

        tvHint = (TextView) findViewById(R.id.tvHint);

        // Masks the identity number, keeping the first 6 and last 2 characters with one star per
        // hidden character. For example, an 18-character value becomes 6 characters, 10 stars and
        // 2 characters, still 18 long. Values of 8 characters or fewer are shown unmasked.
        String identity = mSettings.getString("usrIdentity", "");
        if (identity.length() > 8) {
            int num = identity.length() - 8;
            identity = identity.substring(0, 6);
            for (int j = 0; j < num; j++) {
                identity = identity + "*";
            }
            identity = identity + mSettings.getString("usrIdentity", "").
                    substring(mSettings.getString("usrIdentity", "").length() - 2,
                            mSettings.getString("usrIdentity", "").length());
        }
        tv_identity.setText(identity);

        tv_realName.setText(mSettings.getString("realName", ""));
        tv_phone.setText(mSettings.getString("BINDPHONENUM", ""));
        // The default "0" makes a user with no stored flag see the entry form.
        high_flag = mSettings.getString("high_authFlag", "0");

        // Only one card source is offered: the camera scanner when OCR is enabled, otherwise the
        // Bluetooth swiper.
        if (Constants.isShowOCR) {
            ivCamera.setVisibility(View.VISIBLE);
            ivSwiper.setVisibility(View.GONE);
        } else {
            ivCamera.setVisibility(View.GONE);
            ivSwiper.setVisibility(View.VISIBLE);
        }
        // An empty or "0" flag means not certified, so the card entry and submit button are shown.
        if (TextUtils.isEmpty(high_flag) || high_flag.equals("0")) {
            layoutGetCardNum.setVisibility(View.VISIBLE);
            dividerLayoutNum.setVisibility(View.VISIBLE);
            btn_ok.setVisibility(View.VISIBLE);
            layoutShowCardNo.setVisibility(View.GONE);
            tvHint.setVisibility(View.GONE);
        } else {
            // A flag other than "0", "1" or "2" changes no visibility and sends no query.
            if (high_flag.equals("1") || high_flag.equals("2")) {
                layoutGetCardNum.setVisibility(View.GONE);
                dividerLayoutNum.setVisibility(View.GONE);
                btn_ok.setVisibility(View.GONE);
                layoutShowCardNo.setVisibility(View.VISIBLE);
                tvHint.setVisibility(View.VISIBLE);
                if (high_flag.equals("1")) {//审核中
                    tvHint.setText("提交成功,系统将会自动处理您的认证,请耐心等待");
                } else if (high_flag.equals("2")) {//已认证
                    tvHint.setText("VIP审核已通过");
                }
                // Queries the account on record. handleResult fills tvCardNum with it in masked
                // form.
                payInfo.setDoAction("SeniorRealNameAuth");
                AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
                startAction(getResources().getString(R.string.msg_wait_to_query), true);
            }
        }

    }

    @Override
    protected void onDestroy() {
        this.clear();
        btn_clickListener = null;

        super.onDestroy();
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
        // Dispatches on the doAction of the last request sent, either the record query from
        // onCreate or the submission from the OK button.
        if (payInfo.getDoAction().equals("SeniorRealNameAuth")) {
            try {

                // The reply's "message" and "seniorRealNameAuth" fields are themselves JSON
                // strings, so each is parsed a second time. A missing key throws, and the empty
                // catch leaves the label as it was.
                final String json = xmlData.getJSONData();
                if (json != null && !json.equals("")) {
                    JSONObject obj = new JSONObject(json);

                    String message = obj.getString("message");
                    JSONObject objmess = new JSONObject(message);
                    final String resultCode = objmess.getString("resultCode");

                    if (!TextUtils.isEmpty(resultCode) && resultCode.equals("0000")) {
                        String seniorRealNameAuth = obj.getString("seniorRealNameAuth");
                        JSONObject objSenior = new JSONObject(seniorRealNameAuth);
                        account = objSenior.getString("account");
                        if (!TextUtils.isEmpty(account)) {

                            // Keeps the first and last 4 characters and fills the middle with len
                            // - 8 stars cut from hide. For example, a 16-digit account becomes 4
                            // digits, 8 stars and 4 digits. Accounts longer than 31 characters
                            // make substring throw, which the catch absorbs. Accounts shorter than
                            // 8 characters are shown as is.
                            if (account.length() >= 8) {
                                String hide = "***************************";
                                account = account.substring(0, 4) + hide.substring(4, account.length() - 4) + account.substring(account.length() - 4);
                            }
                            tvCardNum.setText(account);
                        }

                    }

                }
            } catch (Exception e) {
            }

        } else if (payInfo.getDoAction().equals("VipCertificat")) {
            // On "0000" the flag is stored as "1", so reopening the page shows the under-review
            // state and the OK button refuses to resubmit.
            if (mEXMLData.getResultValue().equals("0000")) {
                mSettings.edit().putString("high_authFlag", "1").commit();
                new AlertDialog.Builder(HighUserInfoActivity.this)
                        .setTitle(R.string.hint_info)
                        .setIcon(R.drawable.icon_success)
                        .setMessage("请3分钟后重新访问此页面查看审核结果!")
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Closing with 128 lets the caller's onActivityResult handle it
                                // the same way this class does.
                                setResult(128);
                                finish();

                            }
                        }).show();
            } else if (mEXMLData.getResultValue().equals("00")) {
                // Only "00" gives a failure toast. Any other code shows nothing.
                showToastInfo(HighUserInfoActivity.this, "VIP验证失败", Toast.LENGTH_SHORT);
            }


        }
    }

    /**
     * One listener serves the camera icon, the swiper icon and the OK button, telling them apart
     * by view id.
     */
    class ButtonOnClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivCamera) {
                Intent intent = new Intent(HighUserInfoActivity.this, CameraScanCardActivity.class);
                startActivityForResult(intent, 0);
            } else if (v.getId() == R.id.ivSwiper) {
                // The swiper needs payInfo with doAction "BankCardNum", an order id of sixteen
                // zeros and the bound phone. Its card number comes back through onActivityResult.
                payInfo.setDoAction("BankCardNum");

                payInfo.setOrderId("0000000000000000");
                payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));

                Intent it = new Intent();
                it.setClass(HighUserInfoActivity.this, BlueSwiperActivity.class);
                it.putExtra("payInfo", payInfo);
                startActivityForResult(it, 0);


            } else if (v.getId() == R.id.btn_ok) {

                // Re-reads the flag from settings rather than using the field, so a submission
                // made earlier in this session is seen.
                high_flag = mSettings.getString("high_authFlag", "0");

                if (high_flag.equals("1")) {
                    showToastInfo(HighUserInfoActivity.this, "VIP审核中...", Toast.LENGTH_SHORT);
                } else if (high_flag.equals("2")) {
                    showToastInfo(HighUserInfoActivity.this, "VIP审核已通过", Toast.LENGTH_SHORT);
                } else {
                    // doAction is set before the empty-card check, so an early return still leaves
                    // it as "VipCertificat".
                    payInfo.setDoAction("VipCertificat");
                    try {
                        if (TextUtils.isEmpty(et_card_num.getText().toString())) {
                            showToast("请先获取卡号");
                            return;
                        }
                        // The phone number comes from payInfo, not from settings as in the
                        // onCreate query.
                        AddHashMap("mobileNo", payInfo.getPhoneNum());//手机号
                        // URLEncoder.encode declares UnsupportedEncodingException, which is why
                        // these calls sit in a try block.
                        AddHashMap("realName", URLEncoder.encode(tv_realName.getText().toString(), "UTF-8"));//姓名
                        AddHashMap("cardIdx", et_card_num.getText().toString());//银行卡卡号

                        AddHashMap("certPid", mSettings.getString("usrIdentity", ""));//证件号

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The request is sent even if adding a parameter threw.
                    startAction(getResources().getString(R.string.msg_wait_to_query), true);
                }

            }
        }

    }
}
