// Stand-in for the bank-card camera OCR screen (vendor code, not served). With no camera recogniser, the user types
// the number that the camera would read: 确定 returns 201 with "get_back_camera_card", 重扫 returns 202.
package com.etop.BankCard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CameraScanCardActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText cardNo = new EditText(this);
        cardNo.setHint("银行卡号");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(201, new Intent().putExtra("get_back_camera_card", cardNo.getText().toString()));
                finish();
            }
        });
        Button again = new Button(this);
        again.setText("重扫");
        again.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(202);
                finish();
            }
        });
        layout.addView(cardNo);
        layout.addView(ok);
        layout.addView(again);
        setContentView(layout);
    }
}
