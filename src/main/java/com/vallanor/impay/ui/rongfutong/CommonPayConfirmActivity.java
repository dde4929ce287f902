package com.vallanor.impay.ui.rongfutong;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * Shows the request in extra "payInfo", sends payInfo's own doAction on confirm and shows the
 * reply: the balance for BankCardBalance, the server's message otherwise.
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
        initNetwork();

        tvContent = (TextView) findViewById(R.id.tv_content);
        String request = payInfo.getDoAction();
        if (!StringUtils.isBlank(payInfo.getTransactAmount())) {
            request += "\n" + payInfo.getTransactAmount();
        }
        tvContent.setText(request);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startAction(getResources().getString(R.string.msg_wait_to_query), true);
            }
        });
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
        if ("BankCardBalance".equals(payInfo.getDoAction())) {
            tvContent.setText(getResources().getString(R.string.text_balance)
                    + MoneyEncoder.decodeFormat(xmlData.getBalanceValue()));
        } else {
            tvContent.setText(xmlData.getResultMessage());
        }
        btnOk.setVisibility(View.GONE);
    }
}
