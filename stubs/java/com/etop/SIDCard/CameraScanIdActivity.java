// Stand-in for the ID-card camera OCR screen (vendor code, not served). With no camera recogniser, the user types
// what the camera would read: 确定 returns 200 with "get_back_camera_id" = "name#idNo".
package com.etop.SIDCard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CameraScanIdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setHint("姓名");
        final EditText idNo = new EditText(this);
        idNo.setHint("身份证号");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(200, new Intent().putExtra("get_back_camera_id", name.getText() + "#" + idNo.getText()));
                finish();
            }
        });
        layout.addView(name);
        layout.addView(idNo);
        layout.addView(ok);
        setContentView(layout);
    }
}
