/*
 * Confirmation screen for a quick card payment: it reads the order, card and amounts from the
 * launching intent and shows them with the card number masked. It collects a payment password and
 * an SMS code on an in-app keyboard, then submits the payment. Each request is built by setting
 * payInfo's action, adding parameters with AddHashMap and calling startAction; handleResult later
 * branches on that same action to tell an SMS resend reply from a payment reply. A one-second
 * thread-and-handler loop counts down sixty ticks, during which the resend button does nothing,
 * and the loop restarts after each resend reply is confirmed. A paid order closes the screen with
 * RESULT_OK; a failed payment or leaving closes it with RESULT_CANCELED.
 */
package com.vallanor.impay.yibao;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.rongfutong.JfpalApplication;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.widget.keyboard.DefineKeyboardUtil;
import com.vallanor.impay.widget.keyboard.StockKeyboardView;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.lang.reflect.Method;

/**
 * Acts as its own click and touch listener, so onClick and onTouch dispatch on the id of the view
 * that fired.
 */
public class NoCardPayYBConfirmActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "NoCardPayYBConfirmActivity";

    private TextView tv_bank_card_num;            // 银行卡号
    private TextView tv_bank_name;            // 银行名字
    private TextView tv_pay_money;            // 支付金额
    private TextView tv_pay_amount;            // 订单总金额
    private TextView tv_actual_amount;            // 实际到账
    private TextView tv_fee;                    // 手续费

    private EditText et_user_password;            // 用户密码
    private EditText et_auth_code;                // 输入验证码

    private LinearLayout ll_check_code; // 验证码父布局

    private Button btn_get_auth_code; // 获取验证码
    private Button btn_go_pay; // 开始支付

    private ScrollView scrollView;

    private boolean isNewCard;            // 是否为新卡
    private CreditCardInfo cardInfo;        // 传回的卡信息
    private String cardNum;                // 完整卡号
    /**
     * Credited amount as received from the extras; only a bound card shows it, formatted with
     * MoneyEncoder.decodeFormat.
     */
    private String accountAmt;
    private String fee;

    /**
     * Order total as received; it is formatted for display but sent unformatted as orderAmt when
     * paying.
     */
    private String transactAmount;

    private boolean haveGetValidate = false;

    private String nocard_phone;
    private String user_name;
    /**
     * Filled by checkIsNull from the inputs just before makePay reads it, so makePay relies on a
     * passing check having run first.
     */
    private String user_password;
    private String auth_code;
    private String card_num;

    /**
     * Keeps the countdown chain alive; the handler starts the next tick only while this is true.
     */
    private boolean isRunningWait = false;
    /**
     * Countdown length in ticks of roughly one second each.
     */
    private static int MSG_WAIT_TIMEOUT = 60;
    /**
     * Ticks since the countdown last restarted; the resend button only sends a request once this
     * reaches MSG_WAIT_TIMEOUT.
     */
    private int mCount = 0;
    /**
     * Latest timer thread; a fresh thread is created for every tick instead of one looping thread.
     */
    private Thread waitThread = null;
    /**
     * Read from the extras and sent as transType with the payment.
     */
    private String blesstype;

    /**
     * One countdown tick: sleeps about a second on a background thread, then posts message 262 so
     * the UI update runs on the main thread, where the handler was created along with the
     * activity.
     */
    class WaitRunnable implements Runnable {
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isRunningWait = true)
                myMessageHandler.sendEmptyMessage(262);

        }
    }

    /**
     * Drives the countdown: each message 262 counts one tick, shows the remaining seconds on the
     * resend button and starts the next tick; at sixty it re-enables and restyles the button and
     * stops the chain.
     */
    Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 验证码倒计时，每秒一次
                case 262:
                    waitThread.interrupt();
                    mCount++;
                    if (isRunningWait) {
                        if (mCount < MSG_WAIT_TIMEOUT) {
                            // Remaining seconds are padded to two digits, e.g. mCount 55 gives 60
                            // - 55 = 5, shown as "05".
                            String second = Integer.toString(MSG_WAIT_TIMEOUT - mCount);
                            if (second.length() == 1) {
                                second = "0";
                                second += Integer.toString(MSG_WAIT_TIMEOUT - mCount);
                            }
                            btn_get_auth_code.setText("重发短信 " + second + getResources().getString(R.string.msg_second));
                            waitThread = new Thread(new WaitRunnable());
                            waitThread.start();
                        } else {
                            // mCount has reached 60, so the button becomes usable again and the
                            // check in onClick now lets a resend through.
                            btn_get_auth_code.setEnabled(true);
                            btn_get_auth_code.setText("获取验证码");
                            btn_get_auth_code.setTextColor(getResources().getColor(R.color.yb_no_card_check_title_font_color));
                            btn_get_auth_code.setBackgroundResource(R.drawable.btn_auth_code);
                            isRunningWait = false;
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the reply to whichever request was sent last, telling them apart by payInfo's
     * action, which onClick and makePay set before each startAction.
     */
    @Override
    protected void handleResult(EpaymentXMLData xml) {
        if (payInfo.getDoAction().equals("HuiYiSendSMSAgain")) {
            haveGetValidate = true;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.hint_info)
                    .setMessage(R.string.msg_success_get_code)
                    .setIcon(R.drawable.icon_success)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The countdown restarts only when the user confirms this dialog, not
                            // when the reply arrives.
                            btn_get_auth_code.setEnabled(false);
                            btn_get_auth_code.setTextColor(getResources().getColor(R.color.gray_text));
                            mCount = 0;
                            isRunningWait = true;
                            waitThread = new Thread(new WaitRunnable());
                            waitThread.start();
                        }
                    }).show();
        } else if (payInfo.getDoAction().equals("HuiYiQuickPay")) {
            try {

                // 支付请求已经提交
                if (!StringUtil.isBlank(xml.getResultValue()) && "0000".equals(xml.getResultValue())) {
                    // The screen closes with RESULT_OK only from this non-cancelable dialog, so
                    // the user has to confirm it.
                    new AlertDialog.Builder(NoCardPayYBConfirmActivity.this).setTitle("提示")
                            .setMessage("支付成功!")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }).setCancelable(false).show();
                    return;
                } else {
                    // The server message is preferred and the fixed text is the fallback; either
                    // way the screen closes with RESULT_CANCELED at once, so retrying needs a new
                    // order.
                    if (xml != null && xml.getResultMessage() != null) {
                        showToast(xml.getResultMessage());
                    } else {
                        showToast("交易失败，请重新下单");
                    }
                    setResult(RESULT_CANCELED);
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.et_user_password) {
            // A new keyboard helper is bound to whichever field was touched. It is kept in a
            // static field, shared app-wide, until this screen is destroyed.
            JfpalApplication.mDefineKeyboardUtil = new DefineKeyboardUtil(getApplicationContext(), et_user_password,
                    (StockKeyboardView) findViewById(R.id.keyboard_view));
        } else if (v.getId() == R.id.et_auth_code) {
            JfpalApplication.mDefineKeyboardUtil = new DefineKeyboardUtil(getApplicationContext(), et_auth_code,
                    (StockKeyboardView) findViewById(R.id.keyboard_view));
        }
        // The finish key hides the keyboard and scrolls back to the top, while showing the
        // keyboard scrolls the form to the bottom.
        JfpalApplication.mDefineKeyboardUtil.setDoAfterFinished(new DefineKeyboardUtil.IFinishPressed() {
            @Override
            public void doAfterFinished() {
                JfpalApplication.mDefineKeyboardUtil.hideKeyboard();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            }
        });
        JfpalApplication.mDefineKeyboardUtil.showKeyboard();
        JfpalApplication.mDefineKeyboardUtil.hidePreview();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        // Returning false leaves the touch to the field's normal handling, so it still takes focus
        // and places the cursor.
        return false;
    }

    /**
     * Clears any helper left in the shared static field, wires both inputs to onTouch and stops
     * the system keyboard from appearing on them; the first tap on a field then builds a new
     * helper.
     */
    private void setDefineKeyboard() {
        JfpalApplication.mDefineKeyboardUtil = null;
        et_user_password = (EditText) findViewById(R.id.et_user_password);
        et_auth_code = (EditText) findViewById(R.id.et_auth_code);
        et_user_password.setOnTouchListener(this);
        et_auth_code.setOnTouchListener(this);

        hideInputType();
    }

    /**
     * Back from the title bar: if the custom keyboard is showing, the press only hides it;
     * otherwise the screen closes with RESULT_CANCELED.
     */
    private void pressBack() {
        if (JfpalApplication.mDefineKeyboardUtil != null && JfpalApplication.mDefineKeyboardUtil.isShowKeyboard()) {
            JfpalApplication.mDefineKeyboardUtil.hideKeyboard();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Keeps the system keyboard away from both inputs so only the custom keyboard is used.
     */
    @SuppressLint("NewApi")
    private void hideInputType() {
        // On API 10 and below the inputs get TYPE_NULL; newer levels keep their input type and
        // instead hide the window's soft input and switch off show-on-focus through reflection. A
        // reflection failure is only logged, and then the system keyboard can still appear.
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            et_user_password.setInputType(InputType.TYPE_NULL);
            et_auth_code.setInputType(InputType.TYPE_NULL);
        } else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(et_user_password, false);
                setShowSoftInputOnFocus.invoke(et_auth_code, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Order matters: views are found before getData writes into them, and setDefineKeyboard runs
     * last. The countdown starts straight away, so the resend button stays inert for the first
     * sixty ticks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_card_yb_confirm_pay);

        initUI();
        initNetwork();
        initTitle("订单详情");
        clickPreButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressBack();
            }
        });
        getData();

        setDefineKeyboard();

        mCount = 0;
        isRunningWait = true;
        waitThread = new Thread(new WaitRunnable());
        waitThread.start();
    }

    // 获取数据
    public void getData() {

        // Without extras the method returns early, payInfo keeps whatever value it had and no card
        // or amounts are shown.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) return;

        try {
            isNewCard = bundle.getBoolean("isNewCard");
            payInfo = (PayInfo) bundle.getSerializable("payInfo");
            nocard_phone = bundle.getString("nocard_phone");
            card_num = bundle.getString("card_num");
            blesstype = bundle.getString("blesstype");
            accountAmt = bundle.getString("accountAmt");
            fee = bundle.getString("feeAmt");
            transactAmount = bundle.getString("transactAmount");
            // A new card shows only the order total; a bound card also shows the credited amount
            // and the fee.
            if (isNewCard) {
                ll_check_code.setVisibility(View.VISIBLE);
                cardNum = bundle.getString("card_num");
                // Keeps the first six and the 13th to 16th characters, e.g. 6222021234567890
                // becomes 622202******7890. A number shorter than 16 characters throws here, the
                // catch below skips the rest of the branch, and the empty card field then makes
                // checkIsNull refuse payment.
                String maskedNum = cardNum.substring(0, 6) + "******" + cardNum.substring(12, 16);
                tv_bank_card_num.setText(maskedNum);
                tv_bank_name.setText(bundle.getString("bankName"));
                tv_pay_amount.setText(MoneyEncoder.decodeFormat(transactAmount));
                user_name = bundle.getString("cardname");


            } else {
                ll_check_code.setVisibility(View.VISIBLE);
                // The bound card arrives as a serialized CreditCardInfo and is masked the same
                // way.
                cardInfo = (CreditCardInfo) bundle.getSerializable("checkedBoundCard");
                String maskedNum = cardInfo.getCard().substring(0, 6) + "******" + cardInfo.getCard().substring(12, 16);
                tv_bank_card_num.setText(maskedNum);
                tv_bank_name.setText(cardInfo.getBankname());
                tv_pay_amount.setText(MoneyEncoder.decodeFormat(transactAmount));
                tv_actual_amount.setText("实际到账 " + MoneyEncoder.decodeFormat(accountAmt));
                tv_fee.setText("手续费 " + MoneyEncoder.decodeFormat(fee));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // UI初始化
    public void initUI() {

        scrollView = (ScrollView) findViewById(com.example.i_dai.R.id.scrollView);
        tv_bank_card_num = (TextView) findViewById(R.id.tv_bank_card_num); // 银行卡号
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);  // 银行名字
        tv_pay_money = (TextView) findViewById(R.id.tv_pay_money); // 支付金额
        tv_pay_amount = (TextView) findViewById(R.id.tv_pay_amount); // 金额
        tv_actual_amount = (TextView) findViewById(R.id.tv_actual_amount); // 实际到账
        tv_fee = (TextView) findViewById(R.id.tv_fee); // 手续费
        et_user_password = (EditText) findViewById(R.id.et_user_password); // 用户密码
        et_auth_code = (EditText) findViewById(R.id.et_auth_code); // 验证码填写
        ll_check_code = (LinearLayout) findViewById(R.id.ll_check_code); // 验证码父布局
        btn_get_auth_code = (Button) findViewById(R.id.btn_get_auth_code); // 获取验证码
        btn_go_pay = (Button) findViewById(R.id.btn_go_pay); // 马上支付

        // Both buttons route to this activity's onClick.
        btn_get_auth_code.setOnClickListener(this);
        btn_go_pay.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_get_auth_code: {
                try {
                    // A tap during the countdown does nothing; a resend request is only built once
                    // mCount has reached MSG_WAIT_TIMEOUT.
                    if (mCount >= MSG_WAIT_TIMEOUT) {
                        payInfo.setDoAction("HuiYiSendSMSAgain");

                        AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
                        AddHashMap("mobile", payInfo.getOrderDesc()); //交易手机号
                        AddHashMap("huie_order_id", payInfo.getOrderId());

                        // Pay tool "01" maps to JFPalCardPay, "02" and "03" to JFPalAcctPay and
                        // "04" to PrepaidPay, set both on payInfo and as appType; any other value
                        // sends no appType.
                        if ("01".equals(payInfo.getPayTool())) {
                            payInfo.setSysType("JFPalCardPay");
                            AddHashMap("appType", "JFPalCardPay"); // 支付类型
                        } else if ("02".equals(payInfo.getPayTool())) {
                            payInfo.setSysType("JFPalAcctPay");
                            AddHashMap("appType", "JFPalAcctPay"); // 支付类型
                        } else if ("03".equals(payInfo.getPayTool())) {
                            payInfo.setSysType("JFPalAcctPay");
                            AddHashMap("appType", "JFPalAcctPay"); // 支付类型
                        } else if ("04".equals(payInfo.getPayTool())) {
                            payInfo.setSysType("PrepaidPay");
                            AddHashMap("appType", "PrepaidPay"); // 支付类型
                        }

                        AddHashMap("orderId", payInfo.getOrderId());
                        // The reply comes back through handleResult under the HuiYiSendSMSAgain
                        // action.
                        startAction(getResources().getString(R.string.yb_query_verification_code), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.btn_go_pay: {
                if (checkIsNull()) {
                    makePay();
                }
            }
            break;
        }
    }

    // 检查输入是否为空
    public boolean checkIsNull() {
        boolean result = false;

        user_password = et_user_password.getText().toString().trim();
        auth_code = et_auth_code.getText().toString();
        if (StringUtil.isBlank(user_password)) {
            showToast("请输入支付密码");
        } else if (StringUtil.isBlank(auth_code)) {
            showToast("请输入短信验证码");
        } else if (StringUtil.isBlank(tv_bank_card_num.getText().toString().trim())) {
            showToast("信用卡号不能为空");
        } else if (StringUtil.isBlank(tv_bank_name.getText().toString().trim())) {
            showToast("未知的发卡行");
        } else {
            result = true;
        }
        return result;
    }

    // 进行支付
    public void makePay() {
        if (isNewCard) {
            try {
                if (!auth_code.equals("")) {
                    payInfo.setDoAction("HuiYiQuickPay");
                    AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
                    AddHashMap("mobile", mSettings.getString("BINDPHONENUM", "")); //交易手机号
                    AddHashMap("merchantId", "0070000040");
                    AddHashMap("productId", "0070000034");
                    AddHashMap("orderNo", payInfo.getOrderId());
                    AddHashMap("transType", blesstype);
                    AddHashMap("billNo", payInfo.getOrderId());
                    AddHashMap("mpPaySmsData", auth_code); //验证码
                    payInfo.setPwd(user_password);
                    AddHashMap("payPassword", payInfo.getPwd());
                    AddHashMap("password", payInfo.getPwd());
                    // The amount is sent as received in the extras, not as the formatted text
                    // shown on screen.
                    AddHashMap("orderAmt", transactAmount);
                    
                    // The reply comes back through handleResult under the HuiYiQuickPay action.
                    startAction(getResources().getString(R.string.msg_wait_to_pay), false);
                } else {
                    showToast("请输入短信验证码");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {
                payInfo.setDoAction("HuiYiQuickPay");
                AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
                AddHashMap("mobile", mSettings.getString("BINDPHONENUM", "")); //交易手机号
                AddHashMap("merchantId", "0070000040");
                AddHashMap("productId", "0070000034");
                AddHashMap("orderNo", payInfo.getOrderId());
                AddHashMap("transType", blesstype);
                AddHashMap("billNo", payInfo.getOrderId());
                AddHashMap("mpPaySmsData", auth_code); //验证码
                payInfo.setPwd(user_password);
                AddHashMap("payPassword", payInfo.getPwd());
                AddHashMap("password", payInfo.getPwd());
                AddHashMap("orderAmt",transactAmount);
                
                startAction(getResources().getString(R.string.msg_wait_to_pay), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The helper is static and would outlive this activity, so it is told to finish and let go
        // before the screen is destroyed.
        if (JfpalApplication.mDefineKeyboardUtil != null) {
            JfpalApplication.mDefineKeyboardUtil.finishedDoNothing();
            JfpalApplication.mDefineKeyboardUtil = null;
        }
        super.onDestroy();
    }

    /**
     * Same rule as pressBack, applied to the hardware back key.
     */
    @Override
    public void onBackPressed() {
        if (JfpalApplication.mDefineKeyboardUtil != null && JfpalApplication.mDefineKeyboardUtil.isShowKeyboard()) {
            JfpalApplication.mDefineKeyboardUtil.hideKeyboard();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
