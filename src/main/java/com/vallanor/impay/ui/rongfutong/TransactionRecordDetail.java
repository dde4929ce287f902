/*
 * Shows the fields of one transaction passed in the "transaction" extra, which
 * TransactionRecordActivity puts on an item click. The screen sends no requests, and handleResult
 * does nothing.
 */
package com.vallanor.impay.ui.rongfutong;

import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.TransactionInfo;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

public class TransactionRecordDetail extends BaseActivity {
	
	private TextView tv_name;
	private TextView tv_method;
	private TextView tv_amount;
	private TextView tv_fee;
	private TextView tv_total_amount;
	private TextView tv_date;
	private TextView tv_time;
	private TextView tv_tag;
	private TextView tv_account;
	private TextView tv_account2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_record_detail);
		
		initTitle(R.string.title_transaction_detail);
		
		// This is null when the extra is missing, and the text views then keep whatever the layout
		// sets.
		TransactionInfo trans = (TransactionInfo) getIntent().getSerializableExtra("transaction");
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_method = (TextView) findViewById(R.id.tv_payMethod);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_account2 = (TextView) findViewById(R.id.tv_account2);
		
		if(trans!=null){
			tv_name.setText(trans.getTransName());
			tv_method.setText(trans.getTransType());
			tv_fee.setText(trans.getFee());
			// The total view shows getTransAmount, the amount view shows getTransBizAmount, and
			// the fee has its own view.
			tv_total_amount.setText(trans.getTransAmount());
			tv_amount.setText(trans.getTransBizAmount());
			
			tv_date.setText(trans.getTransDate());
			tv_time.setText(trans.getTransTime());
			tv_tag.setText(trans.getPayTag());
			tv_account2.setText(trans.getAccount2());
			tv_account.setText(trans.getTransAccount());
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}
}
