/*
 * Handles an account-receive screen: the user enters an amount and a reason, which can be picked
 * from a preset list. After validation, the values are written into the inherited payInfo and
 * CommonPayMethodActivity is started for a result. Validation runs in a fixed order: empty amount,
 * leading dot, above 100000, below 5000, then amount reformatting, then empty reason and a reason
 * of three characters or fewer. The first failing check shows a toast and stops. When the started
 * activity returns result code 128, this screen closes too.
 */
package com.vallanor.impay.ui.rongfutong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

/**
 * 账户收款： 输入金额，选择或输入原因，确认并发起付款
 */
public class ImReceivePayActivity extends BaseActivity {
    private Button btn_next;
    private Button btn_reason;
    private EditText et_pay_amount;
    private EditText et_pay_reason;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 from the pay-method screen passes this test. A non-OK result of 128 finishes
        // this screen, and any other non-OK code is ignored.
        if (requestCode != PICK_CONTACT_SUBACTIVITY) {
            if (RESULT_OK != resultCode) {
                switch (resultCode) {
                case 128:
                    finish();
                    break;
                default:
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private ButtonOnClickListener listener_btn = null;
    private static final int PICK_CONTACT_SUBACTIVITY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_receive_pay);
        String titleStr = this.getIntent().getStringExtra("title");
        // 初始化标题栏
        initTitle(titleStr);

        initNetwork();

        // 设置温馨提示
        initNotice(Constants.INTRO_CODE_RECEIVE_PAY);

        listener_btn = new ButtonOnClickListener();
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_reason = (Button) findViewById(R.id.btn_reason);
        btn_next.setOnClickListener(listener_btn);
        btn_reason.setOnClickListener(listener_btn);

        et_pay_amount = (EditText) findViewById(R.id.et_pay_amount);
        et_pay_reason = (EditText) findViewById(R.id.et_pay_reason);
    }

    @Override
    protected void onDestroy() {
        clear();
        super.onDestroy();
    }

    /**
     * Six preset reasons shown in the picker dialog, indexed by the dialog's "which".
     */
    private static final String[] reasonArr = { "货款", "餐费", "房租", "运费", "代购", "水电费" };

    /**
     * Shared by both buttons: the reason button only opens the picker and returns, and any other
     * click runs the full validation and submit path.
     */
    class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btn_reason) {
                // 选择原因下拉
                new AlertDialog.Builder(ImReceivePayActivity.this).setTitle(R.string.msg_please_choose)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setItems(reasonArr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The chosen reason is prefixed with "支付", e.g. picking index 2 gives
                            // "支付房租".
                            et_pay_reason.setText("支付" + reasonArr[which]);
                            dialog.dismiss();
                        } }).show();
                return;
            }

            // 付款金额
            if (et_pay_amount.getText().toString().length() == 0) {
                showToastInfo(ImReceivePayActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),
                                                                              getResources().getString(R.string.hint_pay_amount)), Toast.LENGTH_SHORT);
                return;
            } else if (et_pay_amount.getText().toString().startsWith(".")) {
                showToastInfo(ImReceivePayActivity.this, getResources().getString(R.string.hint_btc_ok_amount), Toast.LENGTH_SHORT);
                return;
            }

            // 不能超过10万
            if (Double.parseDouble(et_pay_amount.getText().toString().replace("￥", "").replace(",", "")) - 100000 > 0) {
                showToastInfo(ImReceivePayActivity.this, getResources().getString(R.string.pay_amount_limit_over), Toast.LENGTH_SHORT);
                return;
            }
            // 不能低于5000
            if (Double.parseDouble(et_pay_amount.getText().toString().replace("￥", "").replace(",", "")) - 5000 < 0) {
                showToastInfo(ImReceivePayActivity.this, "收款金额不能低于最小值", Toast.LENGTH_SHORT);
                return;
            }
            // 格式化金额
            et_pay_amount.setText(MoneyEncoder.EncodeFormat(et_pay_amount.getText().toString()));

            // 校验原因字符串
            if (et_pay_reason.getText().toString().length() == 0) {
                showToastInfo(ImReceivePayActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),
                                      getResources().getString(R.string.hint_pay_reason)), Toast.LENGTH_SHORT);
                return;
            } else if (et_pay_reason.getText().toString().length() <= 3) {
                showToastInfo(ImReceivePayActivity.this, getResources().getString(R.string.msg_error_reason_must_more_than_three_word), Toast.LENGTH_SHORT);
                return;
            }


            // Fixed merchant and product identifiers and an empty order description are sent with
            // every order from this screen.
            payInfo.setDoAction("SubmitOrder");
            payInfo.setProductType("账户收款");
            payInfo.setTransactAmount(et_pay_amount.getText().toString());
            payInfo.setMerchantId("0002000002");
            payInfo.setProductId("0000000003");
            payInfo.setOrderDesc("");
            payInfo.setComment(et_pay_reason.getText().toString());

            Intent intent = new Intent();
            intent.setClass(ImReceivePayActivity.this, CommonPayMethodActivity.class);
            intent.putExtra("payInfo", payInfo);
            // Request code 0 differs from PICK_CONTACT_SUBACTIVITY, so a non-OK return reaches the
            // result-code switch in onActivityResult.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {

    }
}
