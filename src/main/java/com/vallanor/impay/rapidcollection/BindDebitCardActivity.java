/*
 * Lists the user's bound receiving cards. onCreate attaches an empty adapter and sends
 * GetBankCardList2 for bind type 01; handleResult then reads the reply's bankList into the adapter
 * and refreshes the list.
 */
package com.vallanor.impay.rapidcollection;

import android.os.Bundle;
import android.widget.ListView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import org.json.simple.parser.ParseException;

/**
 * The user's receiving cards (bind type "01"), listed through DebitCardListAdapter.
 */
public class BindDebitCardActivity extends BaseActivity {
	private DebitCardListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_debit_card);
		initTitle("绑定收款卡");
		clickPreButton();
		// The adapter starts with no cards, so the list stays empty until the reply arrives.
		adapter = new DebitCardListAdapter(this, null);
		((ListView) findViewById(R.id.lv_debit_card)).setAdapter(adapter);

		initNetwork();
		// The same card type, index and count are set both on payInfo's own fields and in the
		// param list, so the request carries them in both places.
		payInfo.setDoAction("GetBankCardList2");
		payInfo.setCardType("01");
		payInfo.setCardIdx("00");
		payInfo.setCardNum("05");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("bindType", "01");
		AddHashMap("cardIdx", "00");
		AddHashMap("cardNum", "05");
		startAction(getResources().getString(R.string.msg_wait_to_query), true);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		BankQueryResponseMessage response = new BankQueryResponseMessage();
		try {
			// A reply without bankList sets the adapter's list to null.
			response.parseResponse(xmlData.getJSONData());
			adapter.setBankInfoList(response.getBankInfoList());
			adapter.notifyDataSetChanged();
		} catch (ParseException e) {
			// A malformed reply is only logged, and the list keeps what it showed before.
			e.printStackTrace();
		}
	}
}
