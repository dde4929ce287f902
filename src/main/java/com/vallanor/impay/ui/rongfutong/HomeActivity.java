/*
 * Shows the main menu as a grid of 23 services and sends each tap either to the login screen or to
 * enterItem. Tapped positions are stored in index, so after a successful login onActivityResult
 * can resume the same item. Most items open an activity directly. The three card-repayment items
 * instead send a "GetBankCardList2" request, and handleResult forwards its reply to
 * RecvBankListActivity. onCreate must run initData and build the shader before attaching the
 * adapter, because getView reads iconNames and shader. Pressing Back asks for confirmation before
 * the app exits.
 */
package com.vallanor.impay.ui.rongfutong;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.AppManager;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.cardassistant.CardAssistantMainActivity;
import com.vallanor.impay.flight.FlightQueryActivity;
import com.vallanor.impay.highend.HighendTouristListActivity;
import com.vallanor.impay.hotel.HotelSearchActivity;
import com.vallanor.impay.rate.QueryExchangeRateActivity;
import com.vallanor.impay.shop.ProductMainTabActivity;
import com.vallanor.impay.tourism.CarRentalQueryActivity;
import com.vallanor.impay.tourism.CommonSrvQueryActivity;
import com.vallanor.impay.train.TrainQueryActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.hnair.activity.DingdingActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeActivity extends BaseActivity {

    private GridView gridView;

    /**
     * Grid position i shows itemArr[i], and enterItem branches on the same position, so changing
     * this order means changing enterItem to match.
     */
    private final String[] itemArr = {
            "信用卡还款", "转账还款", "手机充值", "个人付款", "订单支付", "个人还贷",
            "支付宝订单", "支付宝充值", "火车票", "余额查询", "彩票", "丁丁优惠",
            "公共缴费", "信用卡助手", "机票预订", "酒店预订", "租车", "商品购物",
            "高尔夫", "游艇","公务机","直升机","高端旅游"
    };
    /**
     * Vertical gradient from white to light gray over the first 20 pixels. CLAMP keeps light gray
     * beyond that, and getView applies it to every title.
     */
    private Shader shader;
    /**
     * Must equal itemArr.length. A larger value makes initData read past itemArr, and a smaller
     * one leaves iconNames short when getView indexes it.
     */
    private final int TOTAL_SIZE = 23;
    ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<>();

    /**
     * Last tapped grid position. It is kept so a login round trip can reopen the same item, and
     * handleResult sends it on as the "activity" extra.
     */
    private int index = 0;
    private final ArrayList<String> iconNames = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked. Any returned Intent with isLogin true
        // reopens the stored item.
        if (data != null) {//重新登录成功,处理事情
            boolean isLogin = data.getBooleanExtra("isLogin", false);
            if (isLogin) {
                enterItem(index);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_page);
        setIsCheckStatus(false);

        // Created before the adapter because getView sets this same shader on every title paint.
        shader = new LinearGradient(0, 0, 0, 20, Color.WHITE,
                Color.LTGRAY, Shader.TileMode.CLAMP);

        initNetwork();

        // Must run before the adapter is attached, since getView indexes iconNames by position.
        initData();

        gridView = (GridView) findViewById(R.id.gridView1);
        MyAdapter adapter = new MyAdapter(this);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Stored before the login check so the item can be reopened once login returns.
                index = position;

                // The login state in settings is read on every tap, so a logout elsewhere sends
                // the next tap to LoginActivity.
                boolean isLogin = mSettings.getBoolean("isLogin", false);
                if (!isLogin) {
                    Intent it = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivityForResult(it, 0);
                } else {
                    enterItem(position);
                }


            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;

        // Back is consumed by returning true. Cancel only closes the dialog, while OK finishes
        // this activity and asks AppManager to exit the app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setTitle(com.example.i_dai.R.string.app_name)
                    .setIcon(R.drawable.icon)
                    .setMessage(R.string.msg_app_quit)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            finish();
                            AppManager.getAppManager().AppExit(HomeActivity.this);

                        }
                    }).show();
            bRet = true;
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;

    }


    /**
     * Builds the icon names in grid order, so iconNames.get(i) lines up with itemArr[i].
     */
    private void initData() {


        // Names run from icon_jfpay_1 to icon_jfpay_23, so grid position i uses icon number i + 1.
        // getIdentifier returns 0 when no drawable has that name.
        for (int i = 0; i < TOTAL_SIZE; i++) {
            iconNames.add("icon_jfpay_" + Integer.toString(i + 1));
            int drawableId = getResources().getIdentifier(iconNames.get(i), "drawable",
                    getPackageName());

            HashMap<String, Object> map = new HashMap<>();
            map.put("itemImage", drawableId);//添加图像资源的ID
            map.put("itemText", itemArr[i]);//按序号做ItemText
            lstImageItem.add(map);
        }


    }

    class MyAdapter extends BaseAdapter {
        private final Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count comes from itemArr.length, so positions run from 0 to 22.
            return itemArr.length;
        }

        @Override
        public Object getItem(int position) {
            return itemArr[position];
        }

        @Override
        public long getItemId(int position) {
            // All rows share id 0. Item clicks are identified by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // A recycled row reuses the holder stored in its tag, skipping inflate and
            // findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.menu_item, null);
                // 加载自定义GridView每个Item布局

                viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
                viewHolder.title = (TextView) convertView.findViewById(R.id.textView1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.title.setText(itemArr[position]);
            // All titles share one Shader instance with the same 20-pixel gradient.
            viewHolder.title.getPaint().setShader(shader);

            // The drawable id is looked up by name each time a row is bound, and it is set as the
            // background rather than the image source.
            int drawableId = getResources().getIdentifier(iconNames.get(position), "drawable",
                    getPackageName());
            viewHolder.icon.setBackgroundResource(drawableId);

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
        }

    }

    private void enterItem(int position) {
        Bundle bundle = new Bundle();
        //信用卡还款
        if (position == 0) {
            // Positions 0, 1 and 5 all send "GetBankCardList2" and differ only in bindType: "04",
            // "02" and "03". payInfo keeps that value as its card type, which handleResult later
            // passes on as the "bindType" extra.
            payInfo.setDoAction("GetBankCardList2");
            payInfo.setCardType("04");
            payInfo.setCardIdx("00");
            payInfo.setCardNum("05");

            AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
            AddHashMap("bindType", "04");
            AddHashMap("cardIdx", "00");
            AddHashMap("cardNum", "05");
            startAction(getResources().getString(R.string.msg_wait_to_query), true);

        } else if (position == 1) {
            //转账还款
            payInfo.setDoAction("GetBankCardList2");
            payInfo.setCardType("02");
            payInfo.setCardIdx("00");
            payInfo.setCardNum("05");

            AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
            AddHashMap("bindType", "02");
            AddHashMap("cardIdx", "00");
            AddHashMap("cardNum", "05");
            startAction(getResources().getString(R.string.msg_wait_to_query), true);
        } else if (position == 2) {
            //手机充值
            Intent it = new Intent(HomeActivity.this, MobileRechargeActivity.class);
            startActivity(it);

        } else if (position == 3) {
            //个人付款
            Intent it = new Intent(HomeActivity.this, ImToPayActivity.class);
            startActivity(it);
        } else if (position == 4) {
            //订单查询
            Intent it = new Intent(HomeActivity.this, QueryOrderActivity.class);
            startActivity(it);
        } else if (position == 5) {
            //个人还款
            payInfo.setDoAction("GetBankCardList2");
            payInfo.setCardType("03");
            payInfo.setCardIdx("00");
            payInfo.setCardNum("05");

            AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
            AddHashMap("bindType", "03");
            AddHashMap("cardIdx", "00");
            AddHashMap("cardNum", "05");
            startAction(getResources().getString(R.string.msg_wait_to_query), true);
        } else if (position == 6) {
            //支付宝订单
            Intent it = new Intent(HomeActivity.this, AlipayQueryOrderActivity.class);
            startActivity(it);
        } else if (position == 7) {
            //支付宝充值
            Intent it = new Intent(HomeActivity.this, AlipayRechargeActivity.class);
            startActivity(it);
        } else if (position == 8) {
            //火车票
            Intent it = new Intent(HomeActivity.this, TrainQueryActivity.class);
            startActivity(it);

        } else if (position == 9) {
            //余额查询
            payInfo.setDoAction("BankCardBalance");
            // A balance query is a card swipe with amount "0" and an order id of sixteen zeros,
            // confirmed through CommonPayConfirmActivity with payInfo attached.
            payInfo.setOrderId("0000000000000000");//以16个0，占位
            payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
            payInfo.setProductType("余额查询");
            payInfo.setTransactAmount("0");//刷卡查余额，金额为0

            Intent it = new Intent(HomeActivity.this, CommonPayConfirmActivity.class);
            it.putExtra("payInfo", payInfo);
            startActivity(it);

        } else if (position == 10) {
            //彩票
            if (mSettings.getString("authFlag", "0").equals("0")) {
                // The lottery opens only when authFlag is not "0". A missing flag defaults to "0",
                // so the user gets a toast instead.
                this.showToastInfo(getApplicationContext(),
                        getResources().getString(R.string.msg_error_fill_userinfo), Toast.LENGTH_SHORT);
            } else {
                Intent it = new Intent(HomeActivity.this, LotteryTicketActivity.class);
                startActivity(it);
            }
        } else if (position == 11) {
            //丁丁优惠
            Intent it = new Intent(HomeActivity.this, DingdingActivity.class);
            startActivity(it);
        } else if (position == 12) {
            //公共缴费
            Intent it = new Intent(HomeActivity.this, PublicUtilityPayActivity.class);
            startActivity(it);
        } else if (position == 13) {
            //信用卡助手
            Intent it = new Intent(HomeActivity.this, CardAssistantMainActivity.class);
            startActivity(it);
        } else if (position == 14) {
            //机票预订
            Intent it = new Intent(HomeActivity.this, FlightQueryActivity.class);
            startActivity(it);
        } else if (position == 15) {
            //酒店预定
            Intent it = new Intent(HomeActivity.this, HotelSearchActivity.class);
            startActivity(it);
        } else if (position == 16) {
            //租车
            Intent it = new Intent(HomeActivity.this, CarRentalQueryActivity.class);
            // Car rental and positions 18 to 21 pass a business type in the bundle. Golf, yacht,
            // business jet and helicopter all share CommonSrvQueryActivity, told apart only by
            // that value.
            bundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_CAR_HIRE);
            it.putExtras(bundle);
            startActivity(it);
        } else if (position == 17) {
            //商品购物
            Intent it = new Intent(HomeActivity.this, ProductMainTabActivity.class);
            startActivity(it);
        } else if (position == 18) {
            //高尔夫
            Intent it = new Intent(HomeActivity.this, CommonSrvQueryActivity.class);
            bundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_GOLF);
            it.putExtras(bundle);
            startActivity(it);
        } else if (position == 19) {
            //游艇活动
            Intent it = new Intent(HomeActivity.this, CommonSrvQueryActivity.class);
            bundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_YACHT);
            it.putExtras(bundle);
            startActivity(it);
        }
        else if (position == 20) {
            //公务机包机
            Intent it = new Intent(HomeActivity.this, CommonSrvQueryActivity.class);
            bundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_BUSINESS_FLIGHT);
            it.putExtras(bundle);
            startActivity(it);
        } else if (position == 21) {
            //直升机旅行
            Intent it = new Intent(HomeActivity.this, CommonSrvQueryActivity.class);
            bundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_HELICOPTER);
            it.putExtras(bundle);
            startActivity(it);
        } else if (position == 22) {
            //高端旅游
            Intent it = new Intent(HomeActivity.this, HighendTouristListActivity.class);
            startActivity(it);
        } else if (position == 23) {
            //嘉福通积分充值
            Intent it = new Intent(HomeActivity.this, JfpalAccountRechargeActivity.class);
            startActivity(it);
        } else if (position == 24) {
            //汇率查询
            Intent it = new Intent(HomeActivity.this, QueryExchangeRateActivity.class);
            startActivity(it);
        } else if (position == 25) {
            //账户充值
            Intent it = new Intent(HomeActivity.this, AccountRechargeActivity.class);
            startActivity(it);
        }

    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
        // Runs for every action other than "getUserInstruction". The requests sent in this class
        // are the card-list queries. For example, tapping position 1 forwards the raw JSON with
        // activity "1" and bindType "02".
        if (!"getUserInstruction".equals(payInfo.getDoAction())) {
            Intent it = new Intent(HomeActivity.this, RecvBankListActivity.class);
            it.putExtra("bankInfo", xmlData.getJSONData());
            it.putExtra("activity", Integer.toString(index));
            it.putExtra("bindType", payInfo.getCardType());
            startActivity(it);
        }
    }
}
