/*
 * Lets the user enter a plate, frame number and engine number, query unpaid traffic violations and
 * view past fine payments. On creation it requests the city rule list, and handleResult turns that
 * list into short-name, province and city lists that feed two picker dialogs. The rule picked in
 * those dialogs sets which frame and engine fields are shown and how many characters they expect.
 * The query and order-record buttons send further requests; handleResult chooses its parser by the
 * action name last set on payInfo and opens the matching result screen. A saved car returned from
 * the My Cars screen refills the form through onActivityResult.
 */
package com.vallanor.impay.ui.rongfutong;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.TrafficFineCarInfo;
import com.vallanor.impay.data.TrafficFineOrderRecord;
import com.vallanor.impay.data.TrafficFineRecord;
import com.vallanor.impay.data.TrafficFineRule;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.view.AllCapTransformationMethod;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询缴纳车辆违章费用
 */
public class TrafficFinePayActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox cbox_protocol; // 同意协议
    private TextView tv_protocol;//授权协议
    private TextView tv_licence_belong; // 车牌归属地
    private ImageView iv_my_car; // 我的车辆
    private EditText et_licenceNum; // 车牌号码
    private EditText et_frameNum; // 车架后几位车架号
    private RelativeLayout rl_frameNum; // 车架后几位车架号
    private EditText et_engineNum; // 发动机后几位发动机号
    private RelativeLayout rl_engineNum; // 发动机后几位发动机号
    private EditText et_location; // 违章地点
    private ImageView iv_frame_hint; // 车架号提示
    private ImageView iv_engine_hint; // 发动机号提示
    private Button btn_query; // 查询
    private TextView tv_orderRecord;//查询缴费记录
    /**
     * Holds the car returned from My Cars, or null; addCarInfo creates it when needed and
     * overwrites its fields from the form before it is passed to the violation list.
     */
    private TrafficFineCarInfo trafficFineCarInfo; // 车辆信息
    /**
     * Null until a TrafficRule response succeeds; both pickers, the prefix lookups and
     * onActivityResult search it in list order.
     */
    private ArrayList<TrafficFineRule> trafficFineRuleList; // 车辆规则
    /**
     * Distinct short names in first-seen rule order, built once from the rules; a rule with prefix
     * "AB" adds "A".
     */
    private List<String> licenceBelongList; // 车牌简称信息
    /**
     * Replaced by numberPickerSetValueChange whenever the first plate picker moves, and the
     * confirm handler reads it at the second picker's index.
     */
    private List<String> cityLetterList; // 城市字母信息
    private List<String> provinceList; // 省份信息
    /**
     * Replaced by numberPickerSetValueChange_area for the province on screen; the area confirm
     * handler looks up a rule by the city name at the second picker's index.
     */
    private List<String> cityList; // 城市信息
    /**
     * Null until a prefix or area is picked or a saved car matches a rule; its city id goes into
     * the violation query and the car info, and updateViewByRule treats null as no rule.
     */
    private TrafficFineRule trafficFineRule_select; // 当前选择城市对应的车辆规则信息

    /**
     * Fixed merchant and product codes, sent with each of the three requests.
     */
    private final static String merchantId = "0000000096";
    private final static String productId = "0000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_fine_pay);
        // Network setup comes first because initData, the last step, prepares and starts the rule
        // request.
        initNetwork(); // 初始化网络参数设置
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        initTitle(title);
        initNotice(Constants.INTRO_CODE_TRAFFIC_FINE);
        // Views are bound before the rule request starts, since the pickers and response handling
        // write to these fields.
        initViews(); // 控件初始化
        initData(); // 数据初始化
    }

    /**
     * 标题初始化
     */
    @Override
    public void initTitle(String title) {
        // The back button uses the activity's shared click handler, which finishes the screen for
        // btn_pre.
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        Button btn_pre = (Button) findViewById(R.id.btn_pre);
        tv_title.setText(title);
        btn_pre.setOnClickListener(this);
    }

    /**
     * 控件初始化
     */
    public void initViews() {
        tv_licence_belong = (TextView) findViewById(R.id.tv_licence_belong);
        iv_my_car = (ImageView) findViewById(R.id.iv_my_car);
        btn_query = (Button) findViewById(R.id.btn_query);
        et_licenceNum = (EditText) findViewById(R.id.et_licenceNum);
        et_frameNum = (EditText) findViewById(R.id.et_frameNum);
        et_engineNum = (EditText) findViewById(R.id.et_engineNum);
        et_location = (EditText) findViewById(R.id.et_location);
        rl_engineNum = (RelativeLayout) findViewById(R.id.rl_engineNum);
        rl_frameNum = (RelativeLayout) findViewById(R.id.rl_frameNum);
        iv_frame_hint = (ImageView) findViewById(R.id.iv_frame_hint);
        iv_engine_hint = (ImageView) findViewById(R.id.iv_engine_hint);
        cbox_protocol = (CheckBox) findViewById(R.id.cbox_protocol);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        tv_orderRecord = (TextView) findViewById(R.id.tv_orderRecord);
        // 不允许输入小写字母
        et_licenceNum.setTransformationMethod(new AllCapTransformationMethod(true));
        // 设置事件监听
        iv_my_car.setOnClickListener(this);
        btn_query.setOnClickListener(this);
        tv_licence_belong.setOnClickListener(this);
        et_location.setOnClickListener(this);
        iv_frame_hint.setOnClickListener(this);
        iv_engine_hint.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        tv_orderRecord.setOnClickListener(this);
        tv_orderRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    }

    /**
     * 根据规则刷新页面Edit的数值，显示长度，提示信息
     */
    public void updateViewByRule(TrafficFineRule trafficFineRule) {
        // With no rule, both fields are emptied and shown with generic hints, so no length is
        // implied.
        if (trafficFineRule == null) { // 未检索到相应城市规则
            et_frameNum.setText("");
            et_frameNum.setHint("请输入车身架号");
            rl_frameNum.setVisibility(View.VISIBLE);
            et_engineNum.setText("");
            et_engineNum.setHint("请输入发动机号");
            rl_engineNum.setVisibility(View.VISIBLE);
        } else {
            // The lengths are strings: "0" hides the field, "99" asks for the full number, and any
            // other value must parse as an integer giving the count of trailing characters.
            String carCodeLen = trafficFineRule.getCarCodeLen(); // 车架号长度
            String carEngineLen = trafficFineRule.getCarEngineLen(); // 发动机号长度
            if ("0".equals(carCodeLen)) { // 不需要填写
                et_frameNum.setText("");
                rl_frameNum.setVisibility(View.GONE);
            } else if ("99".equals(carCodeLen)) { // 需要填写全部
                et_frameNum.setText("");
                et_frameNum.setHint("请输入完整车身架号");
                rl_frameNum.setVisibility(View.VISIBLE);
            } else { // 需要填写后N位数字
                // Existing text survives only if its length already equals the required count. For
                // example, with "6" a 6-character entry is kept and a 17-character one is cleared;
                // the full-number branch above clears the field unconditionally.
                if (et_frameNum.getText().length() != Integer.parseInt(carCodeLen)) {
                    et_frameNum.setText("");
                }
                et_frameNum.setHint("请输入车身架号(后" + carCodeLen + "位)");
                rl_frameNum.setVisibility(View.VISIBLE);
            }
            if ("0".equals(carEngineLen)) { // 不需要填写
                et_engineNum.setText("");
                rl_engineNum.setVisibility(View.GONE);
            } else if ("99".equals(carEngineLen)) { // 需要填写全部
                et_engineNum.setText("");
                et_engineNum.setHint("请输入完整发动机号");
                rl_engineNum.setVisibility(View.VISIBLE);
            } else { // 需要填写后N位数字
                // The engine number follows the same rule: with "4", text of length 4 is kept and
                // anything else is emptied.
                if (et_engineNum.getText().length() != Integer.parseInt(carEngineLen)) {
                    et_engineNum.setText("");
                }
                et_engineNum.setHint("请输入发动机号(后" + carEngineLen + "位)");
                rl_engineNum.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Splits the saved car number after its first character, so "AB12345" shows "A" in the
     * short-name label and "B12345" in the plate field. The area field is emptied.
     */
    public void updateViewByCarInfo(TrafficFineCarInfo trafficFineCarInfo) {
        String carNumber = trafficFineCarInfo.getCarNumber(); // 车牌号
        tv_licence_belong.setText(carNumber.substring(0, 1)); // 车牌归属地
        et_licenceNum.setText(carNumber.substring(1, carNumber.length())); // 车牌号码
        et_frameNum.setText(trafficFineCarInfo.getCarCode()); // 车架号
        et_engineNum.setText(trafficFineCarInfo.getCarDriverNumber()); // 发动机号
        et_location.setText("");
    }

    /**
     * 数据初始化，获取车辆规则
     */
    public void initData() {
        // handleResult compares against this action name to choose the rule parser; the merchant
        // and product codes are added as parameters before startAction is called.
        payInfo.setDoAction("TrafficRule");
        AddHashMap("merchantId", merchantId);//商户号
        AddHashMap("productId", productId);//产品号
        this.startAction(getString(R.string.msg_wait_to_load), false);
    }

    /**
     * 查询车辆违章记录
     */
    public void queryViolation() {
        // 校验所有规则
        if ("".equals(et_licenceNum.getText().toString().trim())) {
            showToast("请输入车牌号码!");
        } else if ((tv_licence_belong.getText().toString().length() + et_licenceNum.getText().toString().trim()
                .length()) != 7) {
            // The short name and the trimmed plate must total seven characters, for example "A"
            // plus "B12345".
            showToast("请输入正确车牌号码!");
        } else if (!cbox_protocol.isChecked()) {
            showToast("请同意并阅读《授权协议》!");
        } else {
            // The request is built only after all three checks pass; handleResult matches this
            // action name to open the violation list.
            payInfo.setDoAction("SelectViolationRecord");
            AddHashMap("merchantId", merchantId);//商户号
            AddHashMap("productId", productId);//产品号
            AddHashMap("carCode", et_frameNum.getText().toString().trim());//车架号
            AddHashMap("carDriveNumber", et_engineNum.getText().toString().trim());//发动机号
            // The bound phone number comes from the stored settings and is empty if none was
            // saved.
            AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));//手机号码
            try {
                // The province code is always sent empty; the city code comes from the selected
                // rule, or is empty when none is selected.
                AddHashMap("provinceId", "");//省代码
                AddHashMap("cityId", trafficFineRule_select == null ? "" : trafficFineRule_select.getCityID());//城市代码
                // The short name and the upper-cased plate are joined and URL-encoded as UTF-8
                // before being added as the car number.
                AddHashMap("carNumber", URLEncoder.encode(tv_licence_belong.getText().toString() + et_licenceNum.getText().toString().trim().toUpperCase(), "UTF-8"));//车牌号码
            } catch (UnsupportedEncodingException e) {
                // Java guarantees UTF-8 support, so this branch is not expected to run; if it did,
                // the car number parameter would be missing and the request would still be sent
                // below.
                e.printStackTrace();
            }
            this.startAction(getString(R.string.msg_wait_to_load), false);
        }
    }

    /**
     * 添加车辆信息
     */
    public void addCarInfo() {
        // Reuses the car returned from My Cars when there is one, otherwise creates a new one,
        // then overwrites its fields from the form and clears the car id and prefix.
        if (trafficFineCarInfo == null) {
            trafficFineCarInfo = new TrafficFineCarInfo();
        }
        trafficFineCarInfo.setCarCode(et_frameNum.getText().toString().trim()); // 车架号
        trafficFineCarInfo.setCarDriverNumber(et_engineNum.getText().toString().trim()); // 发动机号
        trafficFineCarInfo.setCarId("");
        trafficFineCarInfo.setCarNumber(tv_licence_belong.getText().toString()
                + et_licenceNum.getText().toString().trim().toUpperCase());
        trafficFineCarInfo.setCarNumberPrefix("");
        trafficFineCarInfo.setCityId(trafficFineRule_select == null ? "" : trafficFineRule_select.getCityID());
        // The city name is whatever the area field shows; the area picker fills that field from
        // the selected rule.
        trafficFineCarInfo.setCityName(et_location.getText().toString().trim());
        trafficFineCarInfo.setMobileNo(""); // 手机号
    }

    /**
     * 显示车牌归属地选择下拉框
     */
    public void selectLicenceBelong() {
        // Like selectViolationArea: the lists stay null until the rules have loaded.
        if (licenceBelongList == null || licenceBelongList.size() <= 0) {
            showToast("无可选车牌归属地");
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.number_picker_traffic_fine, null);
        final NumberPicker np_second = (NumberPicker) view.findViewById(R.id.np_second);
        final NumberPicker np_first = (NumberPicker) view.findViewById(R.id.np_first);
        // The first picker lists the short names, with a range of 0 to size-1 that matches the
        // array.
        np_first.setDisplayedValues(licenceBelongList.toArray(new String[0]));
        np_first.setMaxValue(licenceBelongList.size() - 1);
        np_first.setMinValue(0);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // being edited.
        np_first.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np_first.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Moving the first picker rebuilds the second picker with the city letters of the
                // newly shown short name.
                numberPickerSetValueChange(np_second, licenceBelongList.get(newVal));
            }
        });
        // Fills the second picker for the entry at index 0 before the dialog opens, because no
        // change event fires for the initial value.
        numberPickerSetValueChange(np_second, licenceBelongList.get(0));
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("请选择")
                .setView(view).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_licence_belong.setText(licenceBelongList.get(np_first.getValue()));
                        // When the short name has no letters, the second picker shows one blank
                        // entry and the plate field is cleared instead.
                        if (cityLetterList == null || cityLetterList.size() == 0) {
                            et_licenceNum.setText("");
                        } else {
                            et_licenceNum.setText(cityLetterList.get(np_second.getValue()));
                        }
                        // 获取车牌归属地
                        String carNumberPrefix = tv_licence_belong.getText() + et_licenceNum.getText().toString();
                        // The exact prefix is looked up, so "A" plus "B" gives "AB"; the first
                        // rule with that prefix becomes the selection.
                        for (TrafficFineRule tfr : trafficFineRuleList) {
                            if (carNumberPrefix.equals(tfr.getCarNumberPrefix())) {
                                trafficFineRule_select = tfr;
                                break;
                            }
                        }
                        // Rule-based hints and visibility are refreshed, and the area field is
                        // emptied because it is not derived from the plate.
                        updateViewByRule(trafficFineRule_select);
                        et_location.setText("");
                    }
                });
        builder.show();
    }

    /**
     * 根据车牌归属地获取相应城市信息
     */
    public void numberPickerSetValueChange(NumberPicker numberPicker, String matchStr) {
        // Collects distinct city letters for the given short name: a rule with prefix "AB" and
        // short name "A" adds "B", while a one-character prefix adds nothing. The list is replaced
        // on every call, not appended to.
        cityLetterList = new ArrayList<String>();
        for (TrafficFineRule trafficFineRule : trafficFineRuleList) {
            String carNumberPrefixShortName = trafficFineRule.getCarNumberPrefixShortName();
            if (matchStr.equals(carNumberPrefixShortName)) {
                String carNumberPrefix = trafficFineRule.getCarNumberPrefix();
                if (carNumberPrefix.length() > 1) {
                    String cityLetter = carNumberPrefix.substring(1, carNumberPrefix.length());
                    if (!cityLetterList.contains(cityLetter)) {
                        cityLetterList.add(cityLetter);
                    }
                }
            }
        }
        // Displayed values are cleared before min and max change, so the old labels are not
        // applied against the new range.
        numberPicker.setDisplayedValues(null);
        numberPicker.setMinValue(0);
        // An empty letter list still gets a range of 0..0 and a single blank label, so the picker
        // keeps one selectable entry.
        numberPicker.setMaxValue(cityLetterList.size() > 0 ? cityLetterList.size() - 1 : 0);
        numberPicker.setDisplayedValues(cityLetterList.size() > 0 ? cityLetterList.toArray(new String[0])
                : new String[]{" "});
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * 显示违章地区选择下拉框
     */
    public void selectViolationArea() {
        // The province list is null or empty until a successful rule response has been parsed.
        if (provinceList == null || provinceList.size() <= 0) {
            showToast("无可选违章区域");
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.number_picker_traffic_fine, null);
            final NumberPicker np_second = (NumberPicker) view.findViewById(R.id.np_second);
            final NumberPicker np_first = (NumberPicker) view.findViewById(R.id.np_first);
            np_first.setDisplayedValues(provinceList.toArray(new String[0]));
            np_first.setMaxValue(provinceList.size() - 1);
            np_first.setMinValue(0);
            np_first.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            np_first.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    numberPickerSetValueChange_area(np_second, provinceList.get(newVal));
                }
            });
            // Fills the city picker for the first province, because no change event fires for the
            // initial value.
            numberPickerSetValueChange_area(np_second, provinceList.get(0));
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("请选择")
                    .setView(view).setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 根据城市名称获取相应TrafficFineRule对象
                            for (TrafficFineRule trafficFineRule : trafficFineRuleList) {
                                // The city name at the second picker's index is compared with each
                                // rule's name, and the first match becomes the selection.
                                if (cityList.get(np_second.getValue()).equals(trafficFineRule.getName())) {
                                    trafficFineRule_select = trafficFineRule;
                                    break;
                                }
                            }
                            // The area field shows the selected rule's full city name, or is
                            // emptied when no rule is selected.
                            et_location
                                    .setText(trafficFineRule_select != null ? trafficFineRule_select.getCityName() : "");
                            updateViewByRule(trafficFineRule_select);
                        }
                    });
            builder.show();
        }
    }

    /**
     * 根据省份获取相应城市信息
     */
    public void numberPickerSetValueChange_area(NumberPicker numberPicker, String matchStr) {
        // Collects distinct non-empty city names, in rule order, from the rules whose derived
        // province equals the chosen one.
        cityList = new ArrayList<String>();
        for (TrafficFineRule trafficFineRule : trafficFineRuleList) {
            String province = trafficFineRule.getProvince();
            if (matchStr.equals(province)) {
                String city = trafficFineRule.getName();
                if (city.length() > 0 && !cityList.contains(city)) {
                    cityList.add(city);
                }
            }
        }
        numberPicker.setDisplayedValues(null);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(cityList.size() - 1);
        numberPicker.setDisplayedValues(cityList.toArray(new String[0]));
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * 显示提示框
     *
     * @param resId 被点击的提示控件id
     */
    public void showImageHint(int resId) {
        // A new image view is made for each dialog and shows the help picture for the tapped icon;
        // any other id leaves it empty.
        ImageView imageView = new ImageView(this);
        switch (resId) {
            case R.id.iv_frame_hint:
                imageView.setImageResource(R.drawable.hint_traffic_fine_frame);
                break;
            case R.id.iv_engine_hint:
                imageView.setImageResource(R.drawable.hint_traffic_fine_engine);
                break;
        }
        new AlertDialog.Builder(this).setTitle("怎么查找发动机号和车身架号？").setView(imageView).setPositiveButton("返回", null).show();
    }

    /**
     * 查询缴费记录
     */
    public void queryOrderRecord() {
        // Requests the paid-order history for the bound phone number; handleResult opens the
        // record list when this action succeeds.
        payInfo.setDoAction("TrafficOrderList");
        AddHashMap("merchantId", merchantId);//商户号
        AddHashMap("productId", productId);//产品号
        AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));//手机号码
        this.startAction(getString(R.string.msg_wait_to_load), false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_licence_belong: // 选择车牌归属地
                selectLicenceBelong();
                break;
            case R.id.iv_my_car: // 我的车辆
                Intent intent = new Intent(this, TrafficFinePayMyCarsActivity.class);
                // Request code 1234 is the code onActivityResult checks to read the chosen car
                // back.
                startActivityForResult(intent, 1234);
                break;
            case R.id.et_location: // 选择地区
                selectViolationArea();
                break;
            case R.id.iv_frame_hint:
            case R.id.iv_engine_hint: // 查找信息图片显示
                showImageHint(v.getId());
                break;
            case R.id.tv_protocol: //授权协议
                Intent intent_protocol = new Intent(this, RegisterProtocolActivity.class);
                // The title extra is passed as a string resource id (an int), not as text.
                intent_protocol.putExtra("title", R.string.title_protocol_traffic_fine);
                startActivity(intent_protocol);
                break;
            case R.id.btn_query: // 查询违章信息
                queryViolation();
                break;
            case R.id.tv_orderRecord: // 查询缴纳信息
                queryOrderRecord();
                break;
            case R.id.btn_pre: //返回
                finish();
                break;
        }
    }

    /**
     * 回调函数
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从我的车辆界面返回
        if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK from My Cars carries the chosen car in the trafficFineCarInfo extra.
            switch (requestCode) {
                case 1234:
                    // 获取车辆信息
                    trafficFineCarInfo = (TrafficFineCarInfo) data.getSerializableExtra("trafficFineCarInfo");
                    // 获取规则,并更新页面显示信息
                    // With no matching rule, or no rules loaded, no rule is selected and the
                    // generic hints show.
                    trafficFineRule_select = null;
                    // The first rule in list order whose prefix occurs anywhere in the car number
                    // is chosen, so "AB12345" matches a rule with prefix "AB", or an
                    // earlier-listed rule with a shorter prefix it contains.
                    for (TrafficFineRule trafficFineRule : trafficFineRuleList == null ? new ArrayList<TrafficFineRule>() : trafficFineRuleList) {
                        if (trafficFineCarInfo.getCarNumber().contains(trafficFineRule.getCarNumberPrefix())) {
                            trafficFineRule_select = trafficFineRule;
                            break;
                        }
                    }
                    // The rule is applied before the car fields are filled, because
                    // updateViewByRule clears text in full-number mode or when the length does not
                    // fit; swapping the two calls would wipe the restored numbers.
                    updateViewByRule(trafficFineRule_select);
                    // 更新页面显示信息
                    updateViewByCarInfo(trafficFineCarInfo);
                    break;
            }
        }
        // 大于一个界面的直接finish
        else if (resultCode == 128) {
            // Result code 128, from any screen this activity started, closes this screen as well,
            // whatever the request code.
            finish();
        }
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
        // The branch is chosen by the last action name set on payInfo, so each response is parsed
        // as the request most recently prepared here.
        if ("TrafficRule".equals(payInfo.getDoAction())) {
            String jsonStr = xmlData.getJSONData();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                JSONObject resultBean = jsonObject.getJSONObject("resultBean");
                String result = resultBean.getString("RESULT");
                // On any result other than "0000" the lists are left as they were, which on first
                // load means null, so both pickers report that no options are available.
                if ("0000".equals(result)) {
                    JSONArray ruleList = resultBean.getJSONArray("ruleList");
                    // Gson maps the ruleList array straight into rule objects; the short-name and
                    // province fields are filled in by the loop below.
                    trafficFineRuleList = new Gson().fromJson(ruleList.toString(),
                            new TypeToken<ArrayList<TrafficFineRule>>() {
                            }.getType());
                    licenceBelongList = new ArrayList<String>();
                    provinceList = new ArrayList<String>();
                    String carNumberPrefix;
                    String cityName;
                    String name;
                    for (TrafficFineRule trafficFineRule : trafficFineRuleList) {
                        carNumberPrefix = trafficFineRule.getCarNumberPrefix();
                        cityName = trafficFineRule.getCityName();
                        name = trafficFineRule.getName();
                        // Each rule with a non-empty prefix gets a short name, which is the prefix
                        // minus its last character ("AB" gives "A"); a one-character prefix is
                        // used whole. The short name is stored on the rule so the plate picker can
                        // match it.
                        if (carNumberPrefix.length() > 0) {
                            // 车牌归属地
                            String licenceBelong;
                            if (carNumberPrefix.length() > 1) {
                                licenceBelong = carNumberPrefix.substring(0, carNumberPrefix.length() - 1);
                            } else {
                                licenceBelong = carNumberPrefix;
                            }
                            trafficFineRule.setCarNumberPrefixShortName(licenceBelong);
                            if (!licenceBelongList.contains(licenceBelong)) {
                                licenceBelongList.add(licenceBelong);
                            }
                        }
                        if (cityName.length() > 0) {
                            // 所属省份
                            String province;
                            // The province is the city name with the rule name removed from its
                            // end, so cityName "HebeiShijiazhuang" with name "Shijiazhuang" gives
                            // "Hebei"; equal names use the whole value. The rule name must not be
                            // longer than the city name.
                            if (cityName.equals(name)) {
                                province = cityName;
                            } else {
                                province = cityName.substring(0, cityName.length() - name.length());
                            }
                            trafficFineRule.setProvince(province);
                            if (!provinceList.contains(province)) {
                                provinceList.add(province);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed response is only logged, and the lists keep their previous state.
                e.printStackTrace();
            }
        } else if ("SelectViolationRecord".equals(payInfo.getDoAction())) {
            String jsonStr = xmlData.getJSONData();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                JSONObject resultBean = jsonObject.getJSONObject("resultBean");
                String result = resultBean.getString("RESULT");
                //返回记录
                ArrayList<TrafficFineRecord> trafficFineRecordList = new ArrayList<TrafficFineRecord>();
                // Only records with status "0" are passed on, so a successful reply with no unpaid
                // records still opens the list, but empty.
                if ("0000".equals(result)) {
                    JSONArray recordList = resultBean.getJSONArray("recordList");
                    ArrayList<TrafficFineRecord> trafficFineRecordList_full = new Gson().fromJson(
                            recordList.toString(), new TypeToken<ArrayList<TrafficFineRecord>>() {
                            }.getType());
                    //未缴费记录
                    for (int i = 0; i < trafficFineRecordList_full.size(); i++) {
                        if ("0".equals(trafficFineRecordList_full.get(i).getStatus())) {
                            trafficFineRecordList.add(trafficFineRecordList_full.get(i));
                        }
                    }
                    // The car info is rebuilt from the form so the list screen receives the same
                    // plate and numbers that were queried.
                    addCarInfo();
                    Intent intent = new Intent(this, TrafficFinePayViolationListActivity.class);
                    intent.putExtra("title", getIntent().getStringExtra("title"));
                    intent.putExtra("trafficFineRecordList", trafficFineRecordList);
                    intent.putExtra("trafficFineCarInfo", trafficFineCarInfo);
                    // Request code 0 is not matched in onActivityResult, but a 128 result from the
                    // list screen still finishes this one.
                    startActivityForResult(intent, 0);
                } else {
                    // On failure the server's RESULT_MSG is shown and no screen is opened.
                    showToast(resultBean.getString("RESULT_MSG"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("TrafficOrderList".equals(payInfo.getDoAction())) {
            String jsonStr = xmlData.getJSONData();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                JSONObject resultBean = jsonObject.getJSONObject("resultBean");
                String result = resultBean.getString("RESULT");
                if ("0000".equals(result)) {
                    // Orders are read from the "list" array and passed to the record screen
                    // unfiltered.
                    JSONArray orderRecordList = resultBean.getJSONArray("list");
                    ArrayList<TrafficFineOrderRecord> trafficFineOrderRecordList = new Gson().fromJson(
                            orderRecordList.toString(), new TypeToken<ArrayList<TrafficFineOrderRecord>>() {
                            }.getType());
                    Intent intent = new Intent(this, TrafficFinePayOrderRecordActivity.class);
                    intent.putExtra("trafficFineOrderRecordList", trafficFineOrderRecordList);
                    startActivity(intent);
                } else {
                    showToast(resultBean.getString("RESULT_MSG"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
