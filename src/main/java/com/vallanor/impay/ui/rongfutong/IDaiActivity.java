/*
 * Collects login and page-styling settings and passes them to an external loan SDK flow that
 * starts when the user taps next. onCreate sets up the title and views and initialises the library
 * factory. onStart then fills the shared PageUIInfo and LoginInfo singletons. next() chains
 * prepare, login, success and error callbacks before calling start. The two environment strings
 * default to "prd"; debug builds start them at "stg1" and let buttons cycle them. onDestroy tears
 * down the SDK singleton before the activity goes away.
 */
package com.vallanor.impay.ui.rongfutong;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.quanora.framework.pahybrid.manager.update.callback.Action;
import com.quanora.iloanlib.api.KeplerPolicy;
import com.quanora.iloanlib.api.LoginInfo;
import com.quanora.iloanlib.api.LoginPolicy;
import com.quanora.iloanlib.api.PageUIInfo;
import com.quanora.iloanlib.api.SDKExternalAPI;
import com.quanora.iloanlib.platform.utils.IloanLibFactory;

public class IDaiActivity extends BaseActivity implements View.OnClickListener {

    private LoginInfo mLoginInfo;
    private PageUIInfo mPageUIInfo;
    /**
     * These initial values are overwritten in initViews: "prd" in release builds, "stg1" again in
     * debug builds.
     */
    private String ssENV = "stg1";
    private String pafENV = "stg1";
    /**
     * The three EditTexts are assigned only in debug builds, and initData reads them only under
     * the same flag.
     */
    private EditText phoneEt;
    private EditText nameEt;
    private EditText identityCardNumEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i_dai);
        initTitle(getIntent().getStringExtra("title"));
        initViews();
        // Runs after initViews, so the views exist before the library factory is set up.
        IloanLibFactory.init(this,"ILoanLib.1.0.0");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running initData on every start, not once, re-reads the stored user settings and the
        // debug field edits each time the activity returns to the foreground. The next tap then
        // uses fresh values.
        initData();
    }

    @Override
    protected void onDestroy() {
        // Releases the SDK singleton before the base class finishes its own teardown.
        SDKExternalAPI.getInstance().destroy();
        super.onDestroy();
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {

    }

    /**
     * 初始化标题栏
     *
     * @param title
     *            标题名
     */
    @Override
    public void initTitle(String title) {

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);

        findViewById(R.id.btn_pre).setOnClickListener(this);

        // This screen has no info action, so the shared title bar's info button is hidden.
        findViewById(R.id.btn_info).setVisibility(View.GONE);

    }

    public void initViews(){
        Button btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        ssENV = "prd";
        pafENV = "prd";

        // Debug builds switch back to staging, show the two environment buttons, and prefill
        // editable test identity fields.
        if(Constants.DEBUG) {
            ssENV = "stg1";
            pafENV = "stg1";
            final Button btn_switch_env = (Button) findViewById(R.id.btn_switch_env);
            btn_switch_env.setVisibility(View.VISIBLE);
            btn_switch_env.setText("环境ss: "+ssENV);
            btn_switch_env.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cycles stg1, stg2, stg3, stg4, stg5 and back to stg1. A value outside this
                    // list is left unchanged, and the button label is refreshed either way.
                    if("stg1" == ssENV){
                        ssENV = "stg2";
                    }else if("stg2" == ssENV){
                        ssENV = "stg3";
                    }else if("stg3" == ssENV){
                        ssENV = "stg4";
                    }else if("stg4" == ssENV){
                        ssENV = "stg5";
                    }else if("stg5" == ssENV){
                        ssENV = "stg1";
                    }
                    btn_switch_env.setText("环境ss: "+ssENV);
                }
            });

            final Button btn_switch_env_paf = (Button) findViewById(R.id.btn_switch_env_paf);
            btn_switch_env_paf.setVisibility(View.VISIBLE);
            btn_switch_env_paf.setText("环境paf: "+pafENV);
            btn_switch_env_paf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The paf environment cycles through only three values, stg1, stg2, stg3, then
                    // back to stg1.
                    if("stg1" == pafENV){
                        pafENV = "stg2";
                    }else if("stg2" == pafENV){
                        pafENV = "stg3";
                    }else if("stg3" == pafENV){
                        pafENV = "stg1";
                    }
                    btn_switch_env_paf.setText("环境paf: "+pafENV);
                }
            });

            phoneEt = (EditText) findViewById(R.id.phoneEt);
            phoneEt.setVisibility(View.VISIBLE);
            phoneEt.setText("13800000000");
            nameEt = (EditText) findViewById(R.id.nameEt);
            nameEt.setVisibility(View.VISIBLE);
            nameEt.setText("张三");
            identityCardNumEt = (EditText) findViewById(R.id.identityCardNumEt);
            identityCardNumEt.setVisibility(View.VISIBLE);
            identityCardNumEt.setText("000000000000000000");
        }
    }

    public void initData(){
        mPageUIInfo=PageUIInfo.getInstance();
        // The product name reuses the same "title" extra that labels this screen.
        mPageUIInfo.setProName(getIntent().getStringExtra("title"));
        //设置页面标题栏填充颜色
        mPageUIInfo.setTitleBarColor("#1ec0ff");
        //设置页面按钮的默认填充颜色
        mPageUIInfo.setButtonColor("#1ec0ff");

        mLoginInfo = LoginInfo.getInstance();
        mLoginInfo.setLoginChannelId("YOUR_CHANNEL_ID");
        mLoginInfo.setLoginLat(Constants.LATITUDE);
        mLoginInfo.setLoginLng(Constants.LONGITUDE);

        mLoginInfo.setLoginCity(Constants.CITY);
        mLoginInfo.setLoginAddress(Constants.ADDRESS);

        //设置登陆信息
        mLoginInfo.setLoginMobile(mSettings.getString("BINDPHONENUM",""));
        mLoginInfo.setLoginCustName(mSettings.getString("realName",""));
        mLoginInfo.setLoginId(mSettings.getString("usrIdentity",""));

        // In debug builds the typed test values replace the stored user's mobile, name and ID.
        if(Constants.DEBUG) {
            mLoginInfo.setLoginMobile(phoneEt.getText().toString());
            mLoginInfo.setLoginCustName(nameEt.getText().toString());
            mLoginInfo.setLoginId(identityCardNumEt.getText().toString());
        }
    }

    public void next(){
        // The environments chosen at the moment of the tap are baked into the policy, so later
        // switch-button presses only affect the next call.
        SDKExternalAPI.getInstance().fromActivity(this)
                .prepare(new KeplerPolicy.Builder()
                                .setEnv(ssENV,  pafENV)// 环境
                                .setPageInfo(mPageUIInfo)// 页面UI信息
                                .setEauthMode(0)// 是否需要电子授权
                                .build())
                .login(new LoginPolicy.Builder().setLoginInfo(mLoginInfo)
                        .build())
                .success(new Action() {
                    @Override
                    public void doAction(int code, String msg, Object obj) {
                        // 1、3、500 不提示
                        if (code != 1 && code != 3 && code != 500) {
                            showToast("success" + code + msg);
                        }
                    }
                }).error(new Action() {
            @Override
            public void doAction(int code, String msg, Object obj) {
                showToast("error" + code + msg);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {

        // Only the back and next buttons are wired to this listener. The debug environment buttons
        // have their own listeners.
        switch (v.getId()) {

            case R.id.btn_pre:
                finish();
                break;

            case R.id.btn_next:
                next();
                break;

            default:
                break;
        }

    }


}
