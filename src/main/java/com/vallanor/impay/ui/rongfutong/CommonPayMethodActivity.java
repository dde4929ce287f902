package com.vallanor.impay.ui.rongfutong;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * 支付: shows the order in extra "payInfo" (product type, amount, description) and sends
 * payInfo's own doAction on confirm. On success it returns 128, so that the calling screens close.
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
                startAction(getResources().getString(R.string.msg_wait_to_query), true);
            }
        });
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
        showToastSuccess(xmlData.getResultMessage());
        setResult(128);
        finish();
    }
}
