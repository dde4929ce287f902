/*
 * Builds the personal-account screen in one of three layouts chosen by the "template" resource,
 * filling menu lists from "label:icon" strings and showing the balance, withdrawable amount and
 * points either masked or in full. onResume shows placeholders when the stored token equals the
 * "0000" default; otherwise it sends the JFPalAcctEnquiry request. handleResult picks its branch
 * by the action name set on payInfo before each request, and chains the balance reply into
 * UserInfoQuery and a withdraw tap through QueryUserCash and GetBankCardList2. The avatar flow
 * runs a pick or capture, then a crop, then a hex-encoded JPEG upload. The fields money,
 * canTakeMoney, integral and isRefreshData carry state between these callbacks.
 */
package com.vallanor.impay.ui.rongfutong;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.adapter.PersonGridViewAdapter;
import com.vallanor.impay.adapter.PersonListViewAdapter;
import com.vallanor.impay.base.AppManager;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.base.OemConfigure;
import com.vallanor.impay.ebusiness.BusinessWebViewActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.hotel.AsyncImageLoader;
import com.vallanor.impay.laterpay.GuideCommonFunctionsActivity;
import com.vallanor.impay.payview.PayPasswordSettingActivity;
import com.vallanor.impay.protocol.QueryUserInfoResponse;
import com.vallanor.impay.rapidcollection.BindDebitCardActivity;
import com.vallanor.impay.roundimageview.RoundImageView;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.UIUitls;
import com.vallanor.impay.utils.Utils;
import com.vallanor.impay.view.BadgeView;
import com.vallanor.impay.view.MyListView;
import com.vallanor.impay.view.ScrollTextView;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.simple.parser.ParseException;

public class PersonalActivity_t10 extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private static final String TAG=PersonalActivity_t10.class.getName();
    
    private MyListView listView_one;
    private MyListView listView_two;
    private MyListView listView_three;
    private TextView usernameTv;
    private TextView moneyTv;
    private TextView canTakeMoneyTv;
    private TextView integralTv;
    private RoundImageView headIv;
    private ImageView arrowsIv;
    private ScrollTextView tv_auth;
    
    private PersonGridViewAdapter adapter_two;
    
    private String money;//账户余额
    private String canTakeMoney;//可取现金额
    private String integral;//积分
    /**
     * cashAmt, fastCash and realName are written by earlier handleResult branches and only read
     * when the GetBankCardList2 reply opens the card list, so that step relies on the
     * JFPalAcctEnquiry and QueryUserCash replies having arrived first.
     */
    private String cashAmt;
    private String fastCash;
    private String realName;
    
    private static final int REQUEST_CODE_WITHDRAW = 1001;
    private static final int REQUEST_CODE_SAFECENTER = 1002;
    private static final int REQUEST_CODE_OTHER = 1003;
    /**
     * Cleared by uploadHead so that the onResume which follows the picker and crop screens skips
     * one balance refresh. onResume sets it back to true after skipping, and the upload reply or
     * an upload failure also restores it.
     */
    private boolean isRefreshData = true;
    
    /**
     * Each entry is "label:icon". initOem may drop entries from str_one and str_two before
     * initView_t10 hands them to the adapters; str_three is never filtered.
     */
    private String[] str_one={"提款:icon_withdraw_t10","我的预付卡:icon_prepay_card_t10","分享有礼:icon_share_earn","我的金库:icon_coffers"};
    private String[] str_two={"关注微信:icon_weixin_t10","我的客服:icon_customer","合作伙伴:icon_frends","联系我们:icon_us_t10","招商热线:icon_bus_phone"};
    private String[] str_three={"安全中心:icon_safe_t10","更多:icon_more_t10"};
    
    /**
     * Used only by the t11 layout, and never passed through initOem, so every t11 build shows all
     * nine entries.
     */
    private String[] str_t11={"提现:icon_t11_withdraw_my","账单明细:icon_t11_trade_record","实名认证:icon_t11_auth","购买设备:icon_t11_device_buy",
                              "购机优惠券:icon_t11_coupon","关于我们:icon_t11_about_us","客服电话:icon_t11_service_tel","安全中心:icon_safe_t11",
                              "更多:icon_more_t11"};
    
    /**
     * t12
     */
    private PersonListViewAdapter adapter_t12;
    /**
     * Labels here must match the strings compared in onItemClick; for example "修改密码" and "绑定收款卡"
     * are handled only there.
     */
    private String[] str_t12={"提款:icon_t11_withdraw_my","实名认证:icon_t11_auth","修改密码:icon_safe_t11",
    							"交易查询:icon_t11_trade_record","绑定收款卡:icon_card_t12"};
    private TextView tv_qdcode;
    
    /**
     * Only initView_t10 looks this view up, so it stays null in the t11 and t12 layouts. That is
     * why updateUserState checks it for null each time it is used.
     */
    private CheckBox cb_eye;    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //初始化oem参数
        initOem();
        
        // initOem has already filtered the arrays before any list is built. Only t10 and t11 call
        // initViews, so usernameTv, headIv and tv_auth stay null under t12. If the template
        // matches none of the three names, no layout is set.
        if("t10".equals(Utils.getResourcesString(this, "template"))){
        	setContentView(R.layout.activity_personal_t10);
            initView_t10();
            initViews();
        }else if("t11".equals(Utils.getResourcesString(this, "template"))){
        	setContentView(R.layout.activity_personal_t11);
            initView_t11();
            initViews();
        }else if("t12".equals(Utils.getResourcesString(this, "template"))){
        	setContentView(R.layout.activity_personal_t12);
        	initView_t12();
        }
        initNetwork();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	initNetwork();
        
        // "0000" is both the default for a missing token and the value written by the quit button,
        // so it marks a logged-out user. In that case the cached fields are shown without any
        // request being sent.
        if("0000".equals(mSettings.getString("token", "0000"))){
            updateUserState(money, canTakeMoney, integral);
            
        }else{
            // false here means an avatar upload has just been sent. This resume skips the refresh
            // once and re-arms the flag for the next resume.
            if(isRefreshData)
                refreshData();
            else
                isRefreshData = true;
        }
    }
    
    @Override
    protected void onDestroy() {
        // Passes false so Unicorn drops the same listener instance that initViews registered with
        // true.
        addUnreadCountChangeListener(false);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is a gallery pick, 2 a camera capture, 3 the crop result, and 400 the
        // MoreActivity screen. Cases 1 and 2 both feed startPhotoZoom, so every avatar goes
        // through the crop step.
        switch (requestCode) {  
        case 1:  
            if(data != null){
                startPhotoZoom(data.getData());  
            }
            break;  
        // The camera writes to the file path passed as EXTRA_OUTPUT in showPicDialog, so the
        // result intent carries no image. The same path is rebuilt here, which means both places
        // must keep the name APPUSER + "_head.jpg".
        case 2:  
            if(resultCode != RESULT_OK)
                break;
            File temp = new File(Environment.getExternalStorageDirectory() + "/"+Constants.APPUSER+"_head.jpg");          
            startPhotoZoom(Uri.fromFile(temp));  
            break;  
        case 3:
            if (data != null) {  
                setPicToView(data);  
            }  
            break;  
        // MoreActivity returning result code 128 closes this screen as well; any other result
        // leaves it open.
        case 400: 
            if(resultCode == 128){
                finish();
            }
            break;
        }  
    }
    
    /**
     * 初始化oem
     */
    private void initOem(){
    	//oem放开显示权限
		List<String> oneList = new ArrayList<String>();
		// The entries are copied into lists because List.remove(Object) needs a resizable list.
		// remove deletes the first equal string and does nothing when the label is absent.
		for(int i=0;i<str_one.length;i++){
			oneList.add(str_one[i]);
		}
		
		List<String> twoList = new ArrayList<String>();
		for(int i=0;i<str_two.length;i++){
			twoList.add(str_two[i]);
		}
		/**
		 * 对商户联系我们的处理
		 */
        if("yjqb".equals(Constants.APPUSER) || "roc".equals(Constants.APPUSER)){
        	// For these two app users, only the contact-us entry is removed; both lists otherwise
        	// keep all their entries.
        	twoList.remove("联系我们:icon_us_t10");
		}else{
			// For flinmen, the prepaid-card, WeChat and contact-us entries are removed, which
			// leaves three entries in each list.
			if("flinmen".equals(Constants.APPUSER)){
				twoList.remove("联系我们:icon_us_t10");
				oneList.remove("我的预付卡:icon_prepay_card_t10");
				twoList.remove("关注微信:icon_weixin_t10");
			}else if("gyt".equals(Constants.APPUSER)){
				// For gyt, only the WeChat entry is removed from the second list.
				twoList.remove("关注微信:icon_weixin_t10");
			}else{
				// For every other app user, the prepaid-card, WeChat and customer-service entries
				// are removed. The four names below also lose the hotline entry, which leaves, for
				// example, just the partner and contact-us entries.
				oneList.remove("我的预付卡:icon_prepay_card_t10");
				twoList.remove("关注微信:icon_weixin_t10");
				twoList.remove("我的客服:icon_customer");
				if("yinqianbao".equals(Constants.APPUSER) || "jinqianbao".equals(Constants.APPUSER) || "ruiqianbao".equals(Constants.APPUSER) || "fqzf".equals(Constants.APPUSER)){
					twoList.remove("招商热线:icon_bus_phone");
				}
			}
		}

    	// Every branch leaves at least three entries in oneList and two in twoList. Since the
    	// size-1 array passed in is never larger than the list, toArray returns a new array of
    	// exactly the list's size with no trailing null.
    	str_one = oneList.toArray(new String[1]);
    	str_two = twoList.toArray(new String[1]);
    }
    
    public void initViews() {
        usernameTv = (TextView) findViewById(R.id.usernameTv);
        moneyTv = (TextView) findViewById(R.id.moneyTv);
        canTakeMoneyTv = (TextView) findViewById(R.id.canTakeMoneyTv);
        integralTv = (TextView) findViewById(R.id.integralTv);
        headIv = (RoundImageView) findViewById(R.id.headIv);
        arrowsIv = (ImageView) findViewById(R.id.arrowsIv);
        tv_auth = (ScrollTextView)findViewById(R.id.tv_auth);	
        
        headIv.setOnClickListener(this);
        arrowsIv.setOnClickListener(this);
        tv_auth.setOnClickListener(this);
        // The badge starts hidden and only becomes visible through the unread listener when a
        // count above zero is reported.
        badge_message = new BadgeView(this);
        badge_message.setTextSize(8);
        badge_message.setVisibility(View.GONE);
        addUnreadCountChangeListener(true);
    }
    
    /** 处理未读消息的角标 */  
    private BadgeView badge_message;  
    /** 未读消息数量观察者的实现 */  
    private UnreadCountChangeListener listener = new UnreadCountChangeListener() {  
        //未读消息数量
        @Override  
        public void onUnreadCountChange(int count) {  
        	// A count of zero or below resets the badge to 0 and hides it, so a stale number never
        	// stays on screen.
        	if(count > 0){
        		badge_message.setBadgeCount(count);
        		badge_message.setVisibility(View.VISIBLE);
        	}else{
        		badge_message.setBadgeCount(0);
        		badge_message.setVisibility(View.GONE);
        	}
        }  
    }; 
    
    /** 
     * 添加或者移除未读消息数变化的监听 
     */  
    private void addUnreadCountChangeListener(boolean add) {  
        // The listener is kept in a field so that the false call in onDestroy removes the very
        // instance that was added here.
        Unicorn.addUnreadCountChangeListener(listener, add);  
    }  
    
    /**
     * t10主页面的展示
     */
    public void initView_t10(){
      //初始化第一组数据
        listView_one = (MyListView) findViewById(R.id.listView_one);
        // All three lists send their item clicks to this activity's onItemClick, which dispatches
        // on the clicked view's tag rather than on the list or the position.
        listView_one.setAdapter(new PersonListViewAdapter(this, str_one));
        listView_one.setOnItemClickListener(this);
        
      //初始化第二组数据
        listView_two = (MyListView) findViewById(R.id.listView_two);
        listView_two.setAdapter(new PersonListViewAdapter(this, str_two));
        listView_two.setOnItemClickListener(this);
        
      //初始化第三组数据
        listView_three = (MyListView) findViewById(R.id.listView_three);
        listView_three.setAdapter(new PersonListViewAdapter(this, str_three));
        listView_three.setOnItemClickListener(this);
        
        //眼睛显示状态
        cb_eye = (CheckBox) findViewById(R.id.cb_eye);
        // Clicks go to onClick, which stores the new checked state as the
        // "user_show_sensitive_info" preference.
        cb_eye.setOnClickListener(this);
    }
    
    /**
     * t11主页面的展示
     */
    public void initView_t11(){
      //初始化第一组数据
        MyListView lv_t11 = (MyListView) findViewById(R.id.lv_t11);
        lv_t11.setAdapter(new PersonListViewAdapter(this, str_t11));
        lv_t11.setOnItemClickListener(this);
    }
        
    /**
     * t12主页面的展示
     */
    public void initView_t12(){
    	// t12 has its own title bar with a back button. In t12, onBackPressed takes the plain back
    	// path instead of showing the quit dialog.
    	initTitle("我的");
    	initNotice("");
    	findViewById(R.id.btn_pre).setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			onBackPressed();
    		}
    	});
      //初始化第一组数据
        MyListView lv_t12 = (MyListView) findViewById(R.id.lv_t12);
        adapter_t12 = new PersonListViewAdapter(this, str_t12);
        lv_t12.setAdapter(adapter_t12);
        lv_t12.setOnItemClickListener(this);
        
        //初始化头部数据
        moneyTv = (TextView) findViewById(R.id.moneyTv);
        canTakeMoneyTv = (TextView) findViewById(R.id.canTakeMoneyTv);
        
        // The quit button exists only in this layout; its click is handled in onClick under
        // R.id.btn_quit.
        Button btn_quit = (Button) findViewById(R.id.btn_quit);
        btn_quit.setOnClickListener(this);
    }
    
    public void updateUserState(String money , String canTakeMoney , String integral){
        
        // Logged out: the name becomes a login/register prompt and amounts show dashes. Clicks on
        // the prompt reach onClick, where the login check runs before the id switch.
        if("0000".equals(mSettings.getString("token", "0000"))){
            if(usernameTv != null){
                usernameTv.setText("登录/注册");
                usernameTv.setOnClickListener(this);
                if(cb_eye != null)
                    cb_eye.setVisibility(View.GONE);
            }
            if(moneyTv != null)
                moneyTv.setText("￥--.--");
            if(canTakeMoneyTv != null)
                canTakeMoneyTv.setText("￥--.--");
            if(integralTv != null)
                integralTv.setText("--");
        }else{
            // The preference defaults to true, so the real values show until the eye checkbox is
            // unchecked.
            if(!mSettings.getBoolean("user_show_sensitive_info", true)){
                if(usernameTv != null){
                    if(cb_eye != null){
                        cb_eye.setVisibility(View.VISIBLE);
                        cb_eye.setChecked(false);
                    }
                    // The regex masks the middle four digits of the first 3+4+4 digit run it
                    // finds. For example, "13812345678" becomes "138****5678"; a number with fewer
                    // digits is left unchanged.
                    usernameTv.setText(mSettings.getString("BINDPHONENUM", "").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                }
                if(moneyTv != null)
                    moneyTv.setText("￥**.**");
                if(canTakeMoneyTv != null)
                    canTakeMoneyTv.setText("￥**.**");
                if(integralTv != null)
                    integralTv.setText("***");
            }else{
                if(usernameTv != null){
                    if(cb_eye != null){
                        cb_eye.setVisibility(View.VISIBLE);
                        cb_eye.setChecked(true);
                    }
                    usernameTv.setText(mSettings.getString("BINDPHONENUM", ""));
                }
                // These are the values cached by the last JFPalAcctEnquiry reply. Before that
                // reply arrives they are still unset.
                if(moneyTv != null)
                    moneyTv.setText(money);
                if(canTakeMoneyTv != null)
                    canTakeMoneyTv.setText(canTakeMoney);
                if(integralTv != null)
                    integralTv.setText(integral);
            }
        }
    }

    
    /**
     * @Description:设置头像及认证标识
     */
    public void setAuthAndHead() {
    	// Only t10 redraws the avatar and the auth banner; t12 only re-renders its list, and t11
    	// does nothing. An authFlag of "3" hides the banner, the same value that onItemClick
    	// requires before a withdrawal.
    	if("t10".equals(Utils.getResourcesString(this, "template"))){
    		showHeadPic();
    		if(tv_auth != null){
	    		if("3".equals(mSettings.getString("authFlag", "")) ){
	    			tv_auth.setVisibility(View.GONE);
	    		}else{
	    			tv_auth.setVisibility(View.VISIBLE);
	    		}
    		}
    	}else if("t12".equals(Utils.getResourcesString(this, "template"))){
    		adapter_t12.notifyDataSetChanged();
    	}
	}

    
    
    /**
     * @MethodName:refreshData
     * @Description:查询账户余额信息
     */
    public void refreshData(){
        // An empty string is sent as the mobile number when no phone is bound. The other
        // parameters are fixed literals.
        String bindPhone = mSettings.getString("BINDPHONENUM", "");
        
        payInfo.setDoAction("JFPalAcctEnquiry");
        AddHashMap("mobileNo", bindPhone);
        AddHashMap("acctType", "00");
        AddHashMap("payTool", "02");
        AddHashMap("queryFlag", "1");
        AddHashMap("merchantId", "0009000001");
        AddHashMap("productId", "0000000001");
        startAction(getResources().getString(R.string.msg_wait_to_load), true);
    }
    
    private void showPicDialog(){
        new AlertDialog.Builder(this)  
        .setTitle("设置头像...")  
        .setNegativeButton("相册", new DialogInterface.OnClickListener() {  
             public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();  
                // The result returns under request code 1, with the picked image's URI in the
                // intent data.
                Intent intent = new Intent(Intent.ACTION_PICK, null); 
                intent.setDataAndType(  
                         MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
                startActivityForResult(intent, 1);  
             }  
        })  
        .setPositiveButton("拍照", new DialogInterface.OnClickListener() {  
        public void onClick(DialogInterface dialog, int whichButton) {  
            dialog.dismiss();  
            // The photo is written to the external-storage file. onActivityResult request 2
            // reopens the same file path instead of reading the intent.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
            intent.putExtra(MediaStore.EXTRA_OUTPUT,  
                   Uri.fromFile(new File(Environment.getExternalStorageDirectory(), Constants.APPUSER+"_head.jpg")));  
            startActivityForResult(intent, 2);  
        }
        })  
        .show(); 
    }
    
    /**调用系统的裁图功能 》*/
    public void startPhotoZoom(Uri uri) {  
        // A 1:1 crop at 150x150 with return-data true means the cropped bitmap comes back inline
        // in the "data" extra. setPicToView reads that extra under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        // 设置裁剪  
        intent.putExtra("crop", "true");  
        // aspectX aspectY 是裁剪框宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        // outputX outputY 是裁剪后生成图片的宽高  
        intent.putExtra("outputX", 150);  
        intent.putExtra("outputY", 150);  
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, 3);  
    }

    private void setPicToView(Intent picdata) {  
        // If the crop screen returns no extras, nothing is uploaded.
        Bundle extras = picdata.getExtras();  
        if (extras != null) {  
            // If "data" is missing, a null bitmap reaches uploadHead. Compressing it throws there,
            // and the catch shows the failure toast.
            Bitmap photo = extras.getParcelable("data");  
            uploadHead(photo);
        }  
    } 
    
    @SuppressWarnings("null")
    private void uploadHead(Bitmap bmp){
        try{
            initNetwork();
            // Set before the request is queued so the onResume that follows this callback skips
            // refreshData.
            isRefreshData = false;
            payInfo.setDoAction("UserPictureUpload");
            
            
            AddHashMap("customerId", mSettings.getString("customerId", ""));
            // The JPEG bytes are sent as lowercase hex text, two characters per byte. A
            // 10,000-byte image therefore becomes a 20,000-character parameter.
            AddHashMap("userPicAscii", bytesToHexString(getBitmapByte(bmp)));
            AddHashMap("imgApplyType", ".jpg");
            startAction(getResources().getString(R.string.msg_wait_to_upload_head), true);
        }catch(Exception ex){
            // The flag is restored because no upload reply will come to reset it, so the next
            // resume refreshes again.
            isRefreshData = true;
            showToast("头像上传失败");
        }
    }

    /**
     * byte数组转为16进制
     * @param src
     * @return
     */
    public String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input yields null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a signed byte into 0..255; for example, byte -1 becomes 255
            // and then "ff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values are padded with a leading zero; for example, 10 gives "a", which
            // is written as "0a", so each byte is always two characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
    
    /**
     * bitmap转为字节
     * @param bitmap
     * @return
     */
    public byte[] getBitmapByte(Bitmap bitmap) {      
        //Stream 变量
        ByteArrayOutputStream out = new ByteArrayOutputStream();  
        //bitmap 到 out 转换
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);  
        // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray after close
        // still returns the compressed bytes.
        try {
            //刷新 out
            out.flush();
            //关闭out
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //转byte 返回
        return out.toByteArray();  
    }
    
    private void showHeadPic(){
        // The URL is stored per bound phone number under "head_url_" plus the number. It is
        // written both by the upload reply and by UserInfoQuery.
        String headUrl = mSettings.getString("head_url_" + mSettings.getString("BINDPHONENUM", ""), "");
        if(TextUtils.isEmpty(headUrl))
            headIv.setImageResource(R.drawable.icon_camera);
        else{
            // The bitmap arrives in a callback. A null bitmap falls back to the camera icon, the
            // same image shown when no URL is stored.
            AsyncImageLoader.loadBitmap(headUrl, new AsyncImageLoader.ImageCallback() {
                
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    if(bitmap != null){
                        headIv.setImageBitmap(bitmap);
                        headIv.postInvalidate();
                        // The URL is recorded under USER_HEAD_IMAGE only after a load succeeds.
                        mSettings.edit().putString("USER_HEAD_IMAGE", imageUrl).commit();
                    }else{
                        headIv.setImageResource(R.drawable.icon_camera);
                    }
                }
            });
        }
    }
    
    @Override
    public void onBackPressed() {
    	// Outside t12, back asks for confirmation. Confirming clears the Unicorn user before
    	// AppExit closes the app.
    	if("t12".equals(Utils.getResourcesString(this, "template"))){
    		super.onBackPressed();
    	}else{
    		// 返回键退出
            new AlertDialog.Builder(this).setTitle(com.example.i_dai.R.string.app_name).setIcon(R.drawable.icon).setMessage(R.string.msg_app_quit)
            .setNegativeButton(R.string.button_cancel,null)
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    //退出七鱼客服
                    Unicorn.setUserInfo(null);
                    //退出应用
                    AppManager.getAppManager().AppExit(PersonalActivity_t10.this);
                }
            }).show();
    	}
    }

    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    	//加载动画  
        final Animation shake = AnimationUtils.loadAnimation(this,  
                R.anim.scale1);  
        // The animation plays before the login check, so the tap still gets feedback when the user
        // is sent to log in instead.
        view.startAnimation(shake);
        
        //判断是否登录
        if(UIUitls.loginOrRegist(this)){
        	return;
        }
        
        // The withdraw and cash-out labels share one flow with two gates. The first requires
        // authFlag "3" and the second requires pay_password "1". Only when both pass is
        // QueryUserCash sent, which handleResult chains into GetBankCardList2.
        if("提款".equals(view.getTag()) || "提现".equals(view.getTag())){
            if(!"3".equals(mSettings.getString("authFlag", ""))){
                new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle("消息提示")
                .setMessage("实名认证后，方可进行提款！")
                .setPositiveButton(R.string.button_ok, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent  = new Intent(PersonalActivity_t10.this,RealNameIdentificationActivity.class);
                        intent.putExtra("actionType", 2);
                        startActivity(intent);
                    }
                }).show();
            }else if(!"1".equals(mSettings.getString("pay_password", ""))){
                // The dialog cannot be cancelled and its only button opens the pay-password screen
                // in set mode.
                new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle("消息提示")
                .setMessage("您还没有设置支付密码，请先设置支付密码！")
                .setPositiveButton(R.string.button_ok, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	Intent intent = new Intent(PersonalActivity_t10.this,PayPasswordSettingActivity.class);
             		    intent.putExtra("Mode", PayPasswordSettingActivity.Mode.set.toString());
             			startActivity(intent);
                    }
                }).setCancelable(false).show();
            }
            else{
                payInfo.setDoAction("QueryUserCash");
                AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
                startAction(getResources().getString(R.string.msg_wait_to_query), true);
            }
            
        }else if("安全中心".equals(view.getTag())){
            
            Intent it = new Intent(PersonalActivity_t10.this,GuideCommonFunctionsActivity.class);
            it.putExtra("title", getString(R.string.safe_center));
            startActivity(it);
            
        }else if("关注微信".equals(view.getTag())){
            Intent intent = new Intent(this,AttentionActivity.class); 
            startActivity(intent);
            
        }else if("招商热线".equals(view.getTag())){
            // The number comes from OemConfigure, and the final local lets the dialog's click
            // handler read it later.
            final String merchantHotline = OemConfigure.getOemConfigure(this).business_hotline;
            
            new AlertDialog.Builder(this)
            .setTitle(R.string.hint_info)
            .setIcon(R.drawable.icon_success)
            .setMessage("招商热线: " + merchantHotline)
            .setNegativeButton(R.string.button_cancel,null)
            .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_CALL throws a SecurityException without the call-phone permission.
                    // The catch turns that, or a missing dialer, into a toast.
                    try {
                        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel://"+merchantHotline));
                        PersonalActivity_t10.this.startActivity(intent);
                    } catch (Exception e) {
                        System.out.println(e);
                        showToast("拨打失败");
                    }
                }
            }).show();
        }else if("联系我们".equals(view.getTag())){
            // Fills the placeholders of the text_more_contact_info resource with the web address
            // and then the hot line, in that order.
            CharSequence message = MessageFormat.format(getResources().getString(R.string.text_more_contact_info), OemConfigure.getOemConfigure(this).webAddr, OemConfigure.getOemConfigure(this).hotLine);
            
            new AlertDialog.Builder(this)
            .setTitle(com.example.i_dai.R.string.app_name)
            .setIcon(R.drawable.icon)
            .setMessage(message)
            .setNegativeButton(R.string.button_cancel,null)
            .setPositiveButton(R.string.button_call, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+OemConfigure.getOemConfigure(PersonalActivity_t10.this).hotLine));
                        PersonalActivity_t10.this.startActivity(intent);
                    } catch (Exception e) {
                        System.out.println(e);
                        showToast("拨打失败");
                    }
                }
            }).show();
        }else if("分享有礼".equals(view.getTag())){
            Intent intent = new Intent(this,ShareAndEarnActivity.class); 
            startActivity(intent);
            
        }else if("我的金库".equals(view.getTag())){
            Intent intent = new Intent(this,LicaitongActivity.class); 
            // Constants.DEBUG chooses between two base addresses. The phone number from payInfo is
            // appended to the query string as is.
            if(Constants.DEBUG){
            	intent.putExtra("url", "http://192.168.10.179:7003/infopages/myCoffers.action?cellphone=" + payInfo.getPhoneNum());
            }else{
                intent.putExtra("url", "https://infosys.wallet.example:10084/infopages/myCoffers.action?cellphone=" + payInfo.getPhoneNum());
            }
            startActivity(intent);
            
        }else if("合作伙伴".equals(view.getTag())){
        	Intent intent = new Intent(this,BusinessWebViewActivity.class); 
            if(Constants.DEBUG){
                intent.putExtra("url", "http://203.0.113.10:8088/ACCT/appQuery/initApp.do");
                intent.putExtra("title", (String)view.getTag());
            }else{
                intent.putExtra("url", "http://fenrun.wallet.example:9400/ACCT/appQuery/initApp.do");
                intent.putExtra("title", (String)view.getTag());
            }
            startActivity(intent);
            
        }else if("我的客服".equals(view.getTag())){
            Intent intent = new Intent(this,MyCustomerActivity.class); 
            startActivity(intent);
            
        }else if("更多".equals(view.getTag())){
            Intent intent = new Intent(this,MoreActivity.class); 
            // Started for a result so that onActivityResult case 400 can close this screen when
            // MoreActivity returns 128.
            startActivityForResult(intent, 400);
            
        }else if("账单明细".equals(view.getTag()) || "交易查询".equals(view.getTag())){
            // The bill-detail and trade-query labels open the same record page keyed by the phone
            // number.
            Intent it = new Intent(PersonalActivity_t10.this,LicaitongActivity.class);
            if(Constants.DEBUG){
                it.putExtra("url", "http://192.168.10.179:7003/infopages/peopleRecord.action?MOBILENO=" + payInfo.getPhoneNum());
            }else{
                it.putExtra("url", "https://infosys.wallet.example:10084/infopages/peopleRecord.action?MOBILENO=" + payInfo.getPhoneNum());
            }
            startActivity(it);
            
        }else if("实名认证".equals(view.getTag())){
            Intent intent = new Intent(this,RealNameIdentificationActivity.class); 
            intent.putExtra("actionType", 2);
            startActivity(intent);

        }else if("购买设备".equals(view.getTag())){
            // The device-purchase and coupon labels both open the same screen, passing the tag as
            // its title.
            Intent it = new Intent(PersonalActivity_t10.this,WaitToReleaseActivity.class);
            it.putExtra("title", (String)view.getTag());
            startActivity(it);
        }else if("购机优惠券".equals(view.getTag())){
            Intent it = new Intent(PersonalActivity_t10.this,WaitToReleaseActivity.class);
            it.putExtra("title", (String)view.getTag());
            startActivity(it);
        }else if("关于我们".equals(view.getTag())){
        	Intent it = new Intent(PersonalActivity_t10.this,VersionActivity.class);
            startActivity(it);
        }else if("客服电话".equals(view.getTag())){
            final String serviceTel = OemConfigure.getOemConfigure(this).hotLine;
            new AlertDialog.Builder(this)
            .setTitle(R.string.hint_info)
            .setIcon(R.drawable.icon_success)
            .setMessage("客服电话: " + serviceTel)
            .setNegativeButton(R.string.button_cancel,null)
            .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel://"+serviceTel));
                        PersonalActivity_t10.this.startActivity(intent);
                    } catch (Exception e) {
                        System.out.println(e);
                        showToast("拨打失败");
                    }
                }
            }).show();
        }
    	else if("修改密码".equals(view.getTag())){
        	Intent it = new Intent();
            it.setClass(PersonalActivity_t10.this, PasswordSettingActivity.class);
            startActivity(it);
            
        }else if("绑定收款卡".equals(view.getTag())){
        	Intent intent = new Intent(this,BindDebitCardActivity.class); 
            startActivity(intent);
        }
    }
    
    @Override
    public void onClick(View v) {
        //加载动画  
        final Animation shake = AnimationUtils.loadAnimation(this,  
                R.anim.scale1);  
        // Same animation-then-login-check order as onItemClick.
        v.startAnimation(shake);
        
        //判断是否登录
        if(UIUitls.loginOrRegist(this)){
        	return;
        }
        
        switch (v.getId()) {
            // Tapping the avatar or the arrow opens the same picker dialog.
            case R.id.headIv://上传头像
                showPicDialog();
                break;
                
            case R.id.arrowsIv://上传头像
                showPicDialog();
                break;
                
            case R.id.tv_auth://实名认证

                Intent intent = new Intent(this,RealNameIdentificationActivity.class); 
                startActivity(intent);
                
            break;
                
            case R.id.btn_quit://安全退出
                // Writing "0000" makes onResume treat the user as logged out. Each value is
                // committed by its own editor call before the main menu opens and this screen
                // finishes.
                mSettings.edit().putString("token", "0000").commit();
                mSettings.edit().putString("BINDPHONENUM", "").commit();
                mSettings.edit().putBoolean("isLogin", false).commit();
                //退出七鱼客服
                Unicorn.setUserInfo(null);
                showToastSuccess("安全退出成功!");
                Intent it = new Intent(PersonalActivity_t10.this,MainMenuIPosActivity.class);
                startActivity(it);
                finish();
                
            break;
                
             case R.id.cb_eye:
                // The checkbox has already toggled by the time onClick runs, so isChecked gives
                // the new state. The redraw reuses the cached values without a new request.
                if(cb_eye.isChecked()){
                    mSettings.edit().putBoolean("user_show_sensitive_info", true).commit();
                }else{
                    mSettings.edit().putBoolean("user_show_sensitive_info", false).commit();
                }
                updateUserState(money , canTakeMoney, integral);
             break;
        }

    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
        // The balance reply is shown first, then UserInfoQuery is sent at once with the second
        // flag false. Its reply fills the settings that setAuthAndHead and the withdraw gates
        // read.
        if(payInfo.getDoAction().equals("JFPalAcctEnquiry")){
            fastCash = xmlData.getFastCashDay();
            money = MoneyEncoder.decodeFormat(xmlData.getBalanceValue());
            canTakeMoney = MoneyEncoder.decodeFormat(xmlData.getBalanceB());
            integral = MoneyEncoder.decodeFormat(xmlData.getUserScore());
            // The decoded points value is stripped of the "￥" sign, so it shows as a bare number
            // while the two amounts keep theirs.
            integral = integral.replaceAll("￥", "");
            updateUserState(money , canTakeMoney, integral);
            
            payInfo.setDoAction("UserInfoQuery");
            AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
            startAction(getResources().getString(R.string.msg_wait_to_load), false);
            
        }else if(payInfo.getDoAction().equals("QueryUserCash")){
            // The real name is cached both in the field for the card-list intent and in settings.
            realName = xmlData.getRealName();
            cashAmt = xmlData.getCashAmt();
            mSettings.edit().putString("realName", realName).commit();
            
            // The card type, index and count are set on payInfo and also sent as request
            // parameters. payInfo's card type is read back later as the bindType extra.
            payInfo.setDoAction("GetBankCardList2");
            payInfo.setCardType("01");
            payInfo.setCardIdx("00");
            payInfo.setCardNum("05");
            
            AddHashMap("mobileNo", payInfo.getPhoneNum());
            AddHashMap("bindType", "01");
            AddHashMap("cardIdx", "00");
            AddHashMap("cardNum", "05");
            isRunning = false;
            startAction(getResources().getString(R.string.msg_wait_to_query), true);
            
        }else if(payInfo.getDoAction().equals("GetBankCardList2")){
            // Passes together the values gathered by the two earlier replies and this reply's
            // JSON.
            Intent it = new Intent(this, RecvBankListActivity.class);
            it.putExtra("realName", realName);
            it.putExtra("cashAmt", cashAmt);
            it.putExtra("bankInfo", xmlData.getJSONData());
            it.putExtra("bindType", payInfo.getCardType());
            it.putExtra("fastAmt", fastCash);
            startActivity(it);
        }
    	else if(payInfo.getDoAction().equals("UserPictureUpload")){
            try{
                // The reply's "memo" field holds the new avatar URL, stored per phone number. If
                // parsing fails, the previously stored avatar is redrawn instead.
                isRefreshData = true;
                String jsonStr = xmlData.getJSONData();
                if(!TextUtils.isEmpty(jsonStr)){
                    JSONObject json= new JSONObject(jsonStr);
                    mSettings.edit().putString("head_url_" + mSettings.getString("BINDPHONENUM", ""),json.getString("memo")).commit();
                    showHeadPic();
                }
            }catch(Exception ex){
                showHeadPic();
            }
        }else if(payInfo.getDoAction().equals("UserLoginOut")){
            Log.d(TAG, "onPressBack安全退出");
            mSettings.edit().putBoolean("isLogin", false).commit();
            //退出七鱼客服
            boolean isLoginOut = Unicorn.setUserInfo(null);
            Log.e("PersonalActivity_t10-->", "setUserInfo: "+isLoginOut+"用户退出");
            finish();
            AppManager.getAppManager().AppExit(this);
        }else if("UserInfoQuery".equals(payInfo.getDoAction())){
        	// All profile fields are written in one editor commit. authFlag and pay_password gate
        	// withdrawals and customerId is sent with avatar uploads. setAuthAndHead runs even
        	// when no user info is returned, but a ParseException skips it.
        	String jsonStr = xmlData.getJSONData();
        	QueryUserInfoResponse queryUserResponse = new QueryUserInfoResponse();
        	try {
				queryUserResponse.parseResponse(jsonStr);
				if(queryUserResponse.getUserInfo() != null){
					mSettings.edit().putString("head_url_" + mSettings.getString("BINDPHONENUM", ""),queryUserResponse.getUserInfo().getMemo())
									.putString("authFlag",queryUserResponse.getUserInfo().getAuthFlag())
									.putString("reMark",queryUserResponse.getUserInfo().getRemark())
									.putString("high_authFlag",queryUserResponse.getUserInfo().getVipCert())
									.putString("customerId",queryUserResponse.getUserInfo().getCertPid())
									.putString("email",queryUserResponse.getUserInfo().getEmail())
									.putString("realName",queryUserResponse.getUserInfo().getRealName())
									.putString("pay_password",queryUserResponse.getUserInfo().getIniPswdFlag())
									.putString("reffercode",queryUserResponse.getUserInfo().getRefferCode())
									.putString("branchname",queryUserResponse.getUserInfo().getBranchName())
									.commit();
				}
				setAuthAndHead();
			} catch (ParseException e) {
				e.printStackTrace();
			}
        }
    }
}
