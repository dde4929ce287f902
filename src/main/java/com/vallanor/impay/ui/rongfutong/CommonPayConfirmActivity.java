package com.vallanor.impay.ui.rongfutong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.blueswiper.BlueSwiperActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * Shows the request in extra "payInfo" by its label (product type). On confirm the card is read
 * through BlueSwiperActivity, which sends payInfo's own doAction with that card, and the reply is
 * shown: the balance for BankCardBalance, the server's message otherwise.
 */
public class CommonPayConfirmActivity extends BaseActivity {

    private TextView tvContent;
    private Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_pay_confirm);
        initTitle(R.string.title_pay_confirm);
        clickPreButton();
        payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");

        tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent.setText(payInfo.getProductType());
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(CommonPayConfirmActivity.this, BlueSwiperActivity.class)
                        .putExtra("payInfo", payInfo), 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if ("BankCardBalance".equals(payInfo.getDoAction())) {
            tvContent.setText(getResources().getString(R.string.text_balance)
                    + MoneyEncoder.decodeFormat(data.getStringExtra("balanceValue")));
        } else {
            tvContent.setText(data.getStringExtra("result"));
        }
        btnOk.setVisibility(View.GONE);
    }

    /**
     * No request of its own: BlueSwiperActivity sends it with the card.
     */
    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
    }
}
