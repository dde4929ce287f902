/*
 * Shows a dialog-style screen where the user picks a previously bound credit card for a card-less
 * payment, or goes on to add a new card. It sends a "QueryBindCard" request on creation, and
 * handleResult branches on the action currently stored in payInfo, so every request sets doAction
 * just before startAction and each response is read as the answer to the action set last. Confirm
 * sends "BindedPrePay" for the selected card; on code "0000" it opens the confirm screen with
 * request code 0. onActivityResult then closes this screen. isQuitActivity records whether the
 * card list is open, which decides whether cancel collapses the list or finishes.
 */
package com.vallanor.impay.yibao;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;

import org.json.JSONObject;
import org.json.simple.parser.ParseException;

public class NoCardYBCheckActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener{
	private static final String TAG = "NoCardYBCheckActivity";
	private Button btn_confirm;//确认按钮
	private TextView tv_add_new_card;//添加新卡
	private LinearLayout ll_ib_into_credit_list;
	private ListView card_list;
	private LinearLayout ll_add_old_card;
	private TextView tv_title;// 标题
	private Button btn_cancel;//取消按钮
	private ImageButton ib_inner;
	private LinearLayout ll_bounded_card_Container;//已绑定的卡
	private LinearLayout ll_top_nav;//顶部导航栏容器
	private LinearLayout ll_into_iv_close;
	private View iv_line;
	private LinearLayout ll_bottom_confirm;
	private CreditCardInfo unBoundCard;// 没绑定的卡
	private ArrayList<CreditCardInfo> creditCardInfos;
	/**
	 * Card used by confirm; displayDefaultCard sets it to the first card and onItemClick replaces
	 * it, and until a non-empty list arrives it is null, so confirm only shows a toast.
	 */
	private CreditCardInfo checkedBoundCard;// 即将被支付的绑定过卡
	private BoundCardAdapter boundCardAdapter;
	/**
	 * True while the summary panel is shown; false while the card list is open, so that cancel
	 * collapses the list instead of finishing.
	 */
	private boolean isQuitActivity  = true;// 是否结束Activity
	private TextView tv_card_name;
	private ImageView iv_bank_logo;
	private int tag;
	/**
	 * Index of the card removed after a successful "YeePay007" response.
	 */
	private int mPosition;
	/**
	 * Taken from the launching intent and forwarded unchanged to both follow-up screens.
	 */
	private String nocard_phone;

	public NoCardYBCheckActivity() {
	}

	/**
	 * Response parse failures are printed and swallowed, leaving the screen as it was.
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		System.out.println(xmlData.getJSONData());
		if (payInfo.getDoAction().equals("QueryBindCard")) {
			CreditCardListInfoResponse response = new CreditCardListInfoResponse();
			try {
				response.parseResponse(xmlData.getJSONData());
				// The adapter reads this field on every call, so replacing the list here is what
				// it shows once it is notified.
				creditCardInfos = response.getCreditCardInfos();
				displayDefaultCard();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (payInfo.getDoAction().equals("BindedPrePay")) {
			try {
				JSONObject object = new JSONObject(xmlData.getJSONData());
				JSONObject resultBean = object.getJSONObject("resultBean");
				String result = resultBean.getString("RESULT");
				// Only result "0000" moves on; any other code does nothing visible, and a missing
				// key throws JSONException, which the catch below absorbs.
				if (!StringUtil.isBlank(result) && result.equals("0000")) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("checkedBoundCard",
							checkedBoundCard);
					bundle.putBoolean("isNewCard", false);
					// Absent amount fields are passed on as "0".
					bundle.putString("accountAmt",resultBean.has("accountAmt")?resultBean.getString("accountAmt"):"0");
					bundle.putString("feeAmt",resultBean.has("feeAmt")?resultBean.getString("feeAmt"):"0");
					// Set before payInfo goes into the bundle, so the confirm screen receives the
					// server's order id and the card's phone number as the order description.
					payInfo.setOrderId(resultBean.getString("HUIE_ORDER_ID"));
					payInfo.setOrderDesc(checkedBoundCard
							.getMobilephone());
					bundle.putSerializable("payInfo", payInfo);
					bundle.putString("nocard_phone", nocard_phone);
					bundle.putString("blesstype","2");
					bundle.putString("transactAmount",payInfo.getTransactAmount());//传递交易金额

					Intent intent = new Intent(NoCardYBCheckActivity.this,
							NoCardPayYBConfirmActivity.class);
					intent.putExtras(bundle);
					// Request code 0 routes the child's outcome to onActivityResult.
					startActivityForResult(intent, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (payInfo.getDoAction().equals("YeePay007")) {
			try {
				JSONObject object = new JSONObject(xmlData.getJSONData());
				JSONObject resultBeanJson = object.getJSONObject("resultBean");
				if (!StringUtil.isBlank(resultBeanJson.getString("RESULT"))
						&& resultBeanJson.getString("RESULT").equals("0000")) {
					// 显示服务器返回的提示信息
					new AlertDialog.Builder(NoCardYBCheckActivity.this).setTitle("提示")
							.setMessage(resultBeanJson.getString("RESULT_MSG"))
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// Removing and then notifying keeps the adapter count
											// in step with the list; once the list is empty, both
											// the summary container and the list are hidden.
											creditCardInfos.remove(mPosition);
											boundCardAdapter.notifyDataSetChanged();
											if(creditCardInfos.size() == 0){
												tv_title.setText("请选择支付卡");
												ll_bounded_card_Container.setVisibility(View.GONE);
												card_list.setVisibility(View.GONE);
												showToast("没有绑定过的卡");
											}

										}
									}).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null or empty list hides the bound-card row. Otherwise the first card becomes the
	 * selection and is shown as bank name plus last four digits, e.g. card "6225880012345678" has
	 * length 16, so substring(12, 16) gives "5678"; this assumes at least four characters.
	 */
	public void displayDefaultCard(){
		if(creditCardInfos == null || creditCardInfos.size() == 0){
			ll_add_old_card.setVisibility(View.GONE);
		}else{
			checkedBoundCard = creditCardInfos.get(0);
			ll_add_old_card.setVisibility(View.VISIBLE);
			int cardLength = checkedBoundCard.getCard().length();
			// 截取卡号后4位
			String cardno = checkedBoundCard.getCard().substring(cardLength - 4, cardLength);
			// 获取银行卡的ICO资源ID
			int id = getResources().getIdentifier("bank_" + checkedBoundCard.getBankid(), "drawable", getPackageName());

			if (id != 0){
				Drawable drawable = getResources().getDrawable(id);
				iv_bank_logo.setBackground(drawable);
			}
			else{
				iv_bank_logo.setBackground(getResources().getDrawable(
						R.drawable.bank_000));
			}
			tv_card_name.setText(checkedBoundCard.getBankname() + "信用卡" + "( "
					+ cardno + " )");
			//说明creditCardInfos集合有数据
			card_list.setAdapter(boundCardAdapter);
			card_list.setOnItemClickListener(this);
			boundCardAdapter.notifyDataSetChanged();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dg_check_credit_card);
		// Stretches the window to full width while keeping its height to the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Runs before initUI, which ends by issuing the bound-card query.
		initNetwork();
		initUI();
    }

	public void initUI() {
		// Read first because the query below sends this object's order id.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		nocard_phone =  getIntent().getStringExtra("nocard_phone");
		tv_add_new_card = (TextView)findViewById(R.id.tv_add_new_card);//添加新卡
		btn_confirm = (Button) findViewById(R.id.btn_confirm);//确认按钮
		ll_ib_into_credit_list = (LinearLayout) findViewById(R.id.ll_ib_into_credit_list);
		card_list  = (ListView) findViewById(R.id.card_list);
		ll_add_old_card = (LinearLayout) findViewById(R.id.ll_add_old_card);
		tv_title = (TextView) findViewById(R.id.tv_yb_title);
		ll_bounded_card_Container = (LinearLayout) findViewById(R.id.ll_bounded_card_Container);
		ll_top_nav = (LinearLayout) findViewById(R.id.ll_top_nav);
		iv_line = findViewById(R.id.iv_line);
		tv_card_name = (TextView) findViewById(R.id.tv_card_name);
		iv_bank_logo = (ImageView) findViewById(R.id.iv_bank_logo);
		tv_add_new_card.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		ll_ib_into_credit_list.setOnClickListener(this);
		ll_add_old_card.setOnClickListener(this);
		// Starting state: the bound-card row stays hidden until cards arrive, the summary
		// container shows and the list is hidden.
		ll_add_old_card.setVisibility(View.GONE);
		ll_bounded_card_Container.setVisibility(View.VISIBLE);
		card_list.setVisibility(View.GONE);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);//取消按钮
		btn_confirm = (Button) findViewById(R.id.btn_confirm);//确认按钮
		ib_inner = (ImageButton) findViewById(R.id.ib_inner);
		ib_inner.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// Starts empty rather than null, so size checks and the adapter work before the response
		// comes back.
		creditCardInfos = new ArrayList<CreditCardInfo>();
		boundCardAdapter = new BoundCardAdapter();
		card_list.setAdapter(boundCardAdapter);
		try {// 向服务器发送请求，获取绑定过的卡
			payInfo.setDoAction("QueryBindCard");
			// Phone number comes from settings under BINDPHONENUM, defaulting to an empty string.
			AddHashMap("mobile", mSettings.getString("BINDPHONENUM", ""));
			AddHashMap("orderId", payInfo.getOrderId());
			startAction(getResources().getString(R.string.yb_query_bounded_card_list), false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm://确认按钮
				try {
					// Without a selected card no request is sent.
					if (checkedBoundCard != null) {
						payInfo.setDoAction("BindedPrePay");// 易宝支付：旧卡支付预处理接口
						AddHashMap("mobile",
								mSettings.getString("BINDPHONENUM", ""));
						AddHashMap("orderAmt", payInfo.getTransactAmount());
						AddHashMap("tranAmt", payInfo.getTransactAmount());
						AddHashMap("orderId", payInfo.getOrderId());
						// The card's bind id travels under the key "idNumber".
						AddHashMap("idNumber", checkedBoundCard.getBindid());
						AddHashMap("cardNo", checkedBoundCard.getCard());
						startAction(
								getResources().getString(R.string.wait_to_order),
								false);
					} else {
						showToast("您没有绑定过的信用卡!");
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.btn_cancel:
				// While the list is open, cancel restores the summary panel styling instead of
				// closing; the flag is false only after the list was opened with cards present,
				// when displayDefaultCard had already set checkedBoundCard.
				if (isQuitActivity) {
					finish();
					overridePendingTransition(0, R.anim.fade_out);
				} else {
					ll_top_nav.setBackgroundResource(R.color.template_10);
					tv_title.setText("请选择支付卡");
					btn_confirm.setVisibility(View.VISIBLE);
					tv_title.setTextColor(getResources()
							.getColor(R.color.WHITE));
					btn_cancel.setTextColor(getResources().getColor(
							R.color.WHITE));
					iv_line.setBackgroundResource(R.drawable.icon_check_below_line);
					tv_card_name.setText(checkedBoundCard.getBankname());
					ll_bounded_card_Container.setVisibility(View.VISIBLE);
					card_list.setVisibility(View.GONE);
					tv_card_name.setText(checkedBoundCard.getBankname());
					isQuitActivity = true;
				}
				break;
			case R.id.ll_ib_into_credit_list:
			case R.id.ib_inner:
				// Opening the list is refused with a toast when no cards are bound, so
				// isQuitActivity stays true.
				if(creditCardInfos.size()!= 0) {
					ll_top_nav.setBackgroundResource(R.color.WHITE);
					tv_title.setText("更换信用卡");
					tv_title.setTextColor(getResources().getColor(R.color.BLACK));
					btn_cancel.setTextColor(getResources().getColor(R.color.BLACK));
					iv_line.setBackgroundResource(R.drawable.icon_credit_info_line);
					btn_confirm.setVisibility(View.INVISIBLE);
					ll_bounded_card_Container.setVisibility(View.GONE);
					card_list.setVisibility(View.VISIBLE);
					isQuitActivity = false;
				}else{
					showToast("您没有绑定过信用卡!");
				}
				break;
			// Uses request code 0 like confirm, so either child's result closes this screen
			// through onActivityResult.
			case R.id.tv_add_new_card:
				tag = 1;
				Intent intent = new Intent();
				intent.putExtra("title", "无卡支付");
				intent.putExtra("payInfo", payInfo);
				intent.putExtra("nocard_phone", nocard_phone);
				intent.setClass(NoCardYBCheckActivity.this,NoCardPayYBCardCheckActivity.class);
				startActivityForResult(intent, 0);
				break;
		}
	}

	/**
	 * Picking a row selects that card and returns to summary mode with the same styling as
	 * cancel's collapse, relabelling the row with bank name and last four digits.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		checkedBoundCard = creditCardInfos.get(position);
		ll_top_nav.setBackgroundResource(R.color.template_10);
		tv_title.setText("请选择支付卡");
		btn_confirm.setVisibility(View.VISIBLE);
		tv_title.setTextColor(getResources().getColor(R.color.WHITE));
		btn_cancel.setTextColor(getResources().getColor(R.color.WHITE));
		iv_line.setBackgroundResource(R.drawable.icon_check_below_line);
		ll_bounded_card_Container.setVisibility(View.VISIBLE);
		card_list.setVisibility(View.GONE);
		int cardLength = checkedBoundCard.getCard().length();
		// 截取卡号后4位
		String cardno = checkedBoundCard.getCard().substring(cardLength - 4, cardLength);
		tv_card_name.setText(checkedBoundCard.getBankname() + "( " + cardno + " )");
		isQuitActivity = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is passed up to the caller; RESULT_CANCELED finishes with a fade. Other result
		// codes or request codes leave this screen open.
		if ((requestCode == 0) && (resultCode == RESULT_OK)){
			setResult(RESULT_OK);
			finish();
		}else if ((requestCode == 0) && (resultCode == RESULT_CANCELED)){
			finish();
			overridePendingTransition(0, R.anim.fade_out);
		}
	}

	@Override
	public void onBackPressed() {
		// Back always closes the screen, even while the card list is open, unlike cancel.
		finish();
		overridePendingTransition(0, R.anim.fade_out);
	}

	/**
	 * Lists creditCardInfos through the outer field, using the position as the item id.
	 */
	class BoundCardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return creditCardInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return creditCardInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A holder is created and stored in the tag only for freshly inflated rows; recycled
			// rows reuse the holder they already carry.
			if (null == convertView){
				ViewHolder viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.dg_credit_card_choose_card, null);
				convertView.setTag(viewHolder);
				viewHolder.tv_card_name = (TextView) convertView.findViewById(R.id.tv_card_name);
				viewHolder.ll_into_credit_close = (LinearLayout) convertView.findViewById(R.id.ll_into_credit_close);
				viewHolder.tv_default = (TextView) convertView.findViewById(R.id.tv_default);
				viewHolder.iv_bank_logo = (ImageView) convertView.findViewById(R.id.iv_bank_logo);
				viewHolder.iv_delete_card = (ImageView) convertView.findViewById(R.id.iv_delete_card);
			}

			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			int cardLength = creditCardInfos.get(position).getCard().length();
			// 截取卡号后4位
			String cardno = creditCardInfos.get(position).getCard().substring(cardLength - 4, cardLength);
			viewHolder.tv_card_name.setText(creditCardInfos.get(position).getBankname() + "( " + cardno + " )");
			// 根据bankId获取对应的银行图标资源
			int id = getResources().getIdentifier("bank_" + creditCardInfos.get(position).getBankid(), "drawable", getPackageName());
			if (id != 0){
				Drawable drawable = getResources().getDrawable(id);
				viewHolder.iv_bank_logo.setBackground(drawable);
			}
			else{
				viewHolder.iv_bank_logo.setBackground(getResources().getDrawable(R.drawable.bank_000));
			}
				// The delete icon is hidden on every row of this list.
				viewHolder.iv_delete_card.setVisibility(View.GONE);
			return convertView;
		}

		/**
		 * Caches one row's child views, so getView avoids repeated findViewById on recycled rows.
		 */
		class ViewHolder {
			private TextView tv_card_name;
			private LinearLayout ll_into_credit_close;
			private ImageView iv_delete_card;
			private TextView tv_default;
			private ImageView iv_bank_logo;
		}
	}
}
