package com.vallanor.impay.ui.rongfutong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.blueswiper.BlueSwiperActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import org.json.JSONObject;

/**
 * 支付: shows the order in extra "payInfo" (product type, amount, description) and sends
 * payInfo's own doAction (SubmitOrder) on confirm. The order it places is paid by card through
 * BlueSwiperActivity (JFPalCardPay, that order id, the amount in fen); once the card pay
 * succeeds it returns 128, so that the calling screens close. A refused or cancelled card pay
 * leaves the order unpaid: confirm again reads a card for the same order.
 */
public class CommonPayMethodActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_pay_method);
        initTitle(R.string.title_pay_method);
        clickPreButton();
        payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
        initNetwork();

        ((TextView) findViewById(R.id.tv_order)).setText(getResources().getString(R.string.text_product_type)
                + payInfo.getProductType() + "\n" + getResources().getString(R.string.text_transact_amount)
                + payInfo.getTransactAmount() + "\n" + getResources().getString(R.string.text_order_desc)
                + payInfo.getOrderDesc());
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ("JFPalCardPay".equals(payInfo.getDoAction())) {
                    swipe();
                } else {
                    startAction(getResources().getString(R.string.msg_wait_to_query), true);
                }
            }
        });
    }

    private void swipe() {
        startActivityForResult(new Intent(this, BlueSwiperActivity.class).putExtra("payInfo", payInfo), 0);
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
        try {
            payInfo.setOrderId(new JSONObject(xmlData.getJSONData()).getString("orderId"));
        } catch (Exception e) {
            showToast(getResources().getString(R.string.msg_error_net_no_response));
            return;
        }
        payInfo.setDoAction("JFPalCardPay");
        payInfo.setTransactAmount(MoneyEncoder.decode2UnitFen(payInfo.getTransactAmount()));
        swipe();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            showToastSuccess(data.getStringExtra("result"));
            setResult(128);
            finish();
        } else {
            showToast(getResources().getString(R.string.msg_order_unpaid)
                    + (data == null ? "" : "：" + data.getStringExtra("result")));
        }
    }
}
