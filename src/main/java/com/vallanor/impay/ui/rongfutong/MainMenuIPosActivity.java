/*
 * Builds a text list of screen entries and starts the matching intent when a row is tapped. names
 * and intents are parallel lists that are filled together by addEntry only. Row i therefore shows
 * names[i] and launches intents[i]. initEntries runs before the adapter wraps the names list.
 */
package com.vallanor.impay.ui.rongfutong;

import java.util.ArrayList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.rapidcollection.QueryAuthCreditCardActivity;
import com.vallanor.impay.supercollection.SuperCollectionActivity;
import com.vallanor.impay.supercollection.SuperCollectionFillMerchantInfoActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * The launcher: one row for the login and one for each screen that nothing else opens, started
 * with the extras it reads.
 */
public class MainMenuIPosActivity extends BaseActivity {
	/**
	 * Kept the same length as intents; change the two only through addEntry.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<Intent> intents = new ArrayList<Intent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		initTitle(R.string.title_main_menu);
		clickPreButton();
		initEntries();
		ListView lv_menu = (ListView) findViewById(R.id.lv_menu);
		lv_menu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same Intent instance is started on every tap, with the extras set in
				// initEntries.
				startActivity(intents.get(position));
			}
		});
	}

	private void addEntry(String name, Intent intent) {
		names.add(name);
		intents.add(intent);
	}

	/**
	 * The order of these calls is the order of the rows. Screens given a "title" extra read their
	 * title from it.
	 */
	private void initEntries() {
		addEntry(getString(R.string.title_login), new Intent(this, LoginActivity.class));
		addEntry("刷卡器自检", new Intent(this, SelfCheckSwiperActivity.class));
		addEntry(getString(R.string.title_home), new Intent(this, HomeActivity.class));
		addEntry("我的", new Intent(this, PersonalActivity_t10.class));
		addEntry(getString(R.string.title_transaction_record), new Intent(this, TransactionRecordActivity.class));
		addEntry(getString(R.string.title_help_farmers_transfer), new Intent(this, HelpFarmersTransferActivity.class)
				.putExtra("title", getString(R.string.title_help_farmers_transfer)));
		addEntry(getString(R.string.title_im_receive_pay), new Intent(this, ImReceivePayActivity.class)
				.putExtra("title", getString(R.string.title_im_receive_pay)));
		addEntry(getString(R.string.title_high_user_info), new Intent(this, HighUserInfoActivity.class));
		addEntry(getString(R.string.title_i_dai), new Intent(this, IDaiActivity.class)
				.putExtra("title", getString(R.string.title_i_dai)));
		addEntry(getString(R.string.title_traffic_fine), new Intent(this, TrafficFinePayActivity.class)
				.putExtra("title", getString(R.string.title_traffic_fine)));
		addEntry("信用卡认证", new Intent(this, QueryAuthCreditCardActivity.class));
		addEntry("超级收款", new Intent(this, SuperCollectionActivity.class).putExtra("title", "超级收款"));
		addEntry("完善商户信息", new Intent(this, SuperCollectionFillMerchantInfoActivity.class));
	}

	@Override
	protected void handleResult(EpaymentXMLData result) {
	}
}
