/*
 * Pages through the transaction history of the current phone number with "GetJFPalDetail2"
 * requests keyed by mobileNo and offset. The first page loads in onCreate. The footer bar asks for
 * the page at the current offset, and the refresh button resets all paging state and reloads from
 * 0. Each response goes through setTransactionUI, which appends its records to
 * transactionInfoList, the same list MyAdapter holds, and removes the footer once the server marks
 * the last page. Tapping a row opens TransactionRecordDetail with that record.
 */
package com.vallanor.impay.ui.rongfutong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.TransactionInfo;
import com.vallanor.impay.protocol.TransactionListResponse;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ParseException;

public class TransactionRecordActivity extends BaseActivity {
	
	/**
	 * Rebuilt from the full record list on each response, with one map holding the name and date
	 * of each record.
	 */
	private List<Map<String, Object>>listData = new ArrayList<Map<String, Object>>();
	private ArrayList<TransactionInfo> transactionInfoList = new ArrayList<TransactionInfo>();
	/**
	 * A running total of the counts the responses report; while it is still 0 after a response,
	 * the empty-record toast is shown.
	 */
	private int transactionNum = 0;
	/**
	 * The record offset of the next page. It advances by 10 for each response once any record has
	 * been loaded.
	 */
	private int offset = 0;
	private View footView;
	private ListView listView;
	private MyAdapter adapter;
	private Button btn_update;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_record);
		
		initTitle(R.string.title_transaction_record);
		initNetwork();
		
		initFootView();
		btn_update	=	(Button) findViewById(R.id.btn_add);
		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paging state is reset before the request so that the reply is treated as the
				// first page.
				offset = 0;
				transactionNum = 0;
				transactionInfoList.clear();
				// Removing the footer first keeps a single footer, whether or not a last-page
				// reply had already removed it.
				listView.removeFooterView(footView);
				listView.addFooterView(footView);
				
    			payInfo.setDoAction("GetJFPalDetail2");
    			AddHashMap("offset", "0");
    			AddHashMap("mobileNo", payInfo.getPhoneNum());
    			startAction(getResources().getString(R.string.msg_wait_to_query), true);		
			}
		});
	
    	listView=(ListView)findViewById(R.id.lv_passenger);
    	// The adapter keeps this same list object, so clearing or appending here changes what it
    	// shows.
    	adapter = new MyAdapter(this, transactionInfoList);
    	// The footer is added before setAdapter, which older Android versions require.
    	listView.addFooterView(footView);
    	listView.setAdapter(adapter);
    	
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(TransactionRecordActivity.this, TransactionRecordDetail.class);
				// The position indexes transactionInfoList directly.
				it.putExtra("transaction", transactionInfoList.get(position));
				startActivity(it);
			}
		});
    	
    	payInfo.setDoAction("GetJFPalDetail2");
    	AddHashMap("mobileNo", payInfo.getPhoneNum());
    	AddHashMap("offset", "0");
    	startAction(getResources().getString(R.string.msg_wait_to_query), true);	
	}
	
	@Override
	protected void onDestroy() {
		listView.removeFooterView(footView);
		clear();
		super.onDestroy();
	}
	
	private void initFootView() {
		// 下一页
		footView = getLayoutInflater().inflate(R.layout.next_page_bar, null);
		View next_page = footView.findViewById(R.id.next_page);
		TextView more_text = (TextView) footView	.findViewById(R.id.more_text);
		more_text.setTextColor(getResources().getColor(R.color.BLACK));
		
		next_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    			payInfo.setDoAction("GetJFPalDetail2");
    			AddHashMap("mobileNo", payInfo.getPhoneNum());
    			// The offset sent is the running total, so after two responses it is "20".
    			AddHashMap("offset", offset + "");
    			startAction(getResources().getString(R.string.msg_wait_to_query),
    					true);
			}
		});
		
	}
	
	private void setTransactionUI(String resultStr) {
        TransactionListResponse listResponse = new TransactionListResponse();
		try {
			// A parse failure is only logged, and the code carries on with whatever listResponse holds.
			listResponse.parseResponse(resultStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// "1" marks the last page, and removing the footer means no further page can be requested.
		if(listResponse.getIsLast().equals("1")){
			listView.removeFooterView(footView);
		}
		
		transactionNum += listResponse.getTransactionCount();
	
		listData.clear();
		
		if (transactionNum == 0) {
				showToastInfo(this, getResources().getString(R.string.msg_error_no_transaction_record), Toast.LENGTH_SHORT);
		}
		else
		{
			// offset moves by a fixed 10, whatever count this page held. After a first page of 10
			// records and a second page of 0, the total is still 10, so this branch runs and the
			// offset goes from 10 to 20.
			offset += 10;
				
			transactionInfoList.addAll(listResponse.getTransactionInfoList());
				
			if (transactionInfoList != null && transactionInfoList.size() > 0) {
				// The loop covers all loaded records, not only the new page, because listData was
				// cleared above.
				for (int i = 0; i < transactionInfoList.size(); i++) {
						TransactionInfo trans = transactionInfoList.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("method", trans.getTransName());
						map.put("date", trans.getTransDate());
						listData.add(map);
				}
			}		
		}
		// This is reached on both branches, so the list redraws after every reply.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {		
   		LogUtil.printInfo(xmlData.getJSONData());
    		// Every reply is routed here regardless of doAction, since this screen sends only one
    		// kind of request.
    		setTransactionUI(xmlData.getJSONData());
	}
	class MyAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<TransactionInfo> arrayList;

		public MyAdapter(Context context,
				ArrayList<TransactionInfo> arrayList) {
			super();
			this.context = context;
			this.arrayList = arrayList;
			
		}

		@Override
		public int getCount() {
			// A null or empty list yields a count of 0.
			return (arrayList != null && arrayList.size() > 0) ? arrayList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id passed to item clicks carries no meaning.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled: a new view is inflated, and its holder stored in the tag, only
			// when no old view is supplied.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.list_item_record, null);
				viewHolder.rel_trans = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
				viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_result = (TextView) convertView.findViewById(R.id.tv_result);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(position == arrayList.size()){
				viewHolder.rel_trans.setVisibility(View.GONE);
			}else{
				TransactionInfo transinfo = arrayList.get(position);
				viewHolder.tv_result.setText(transinfo.getPayTag());
				viewHolder.tv_time.setText(transinfo.getTransDate());	
				viewHolder.tv_type.setText(transinfo.getTransName());	
			}
				
			return convertView;
		}

		class ViewHolder {
			RelativeLayout rel_trans;
			TextView tv_type;
			TextView tv_result;
			TextView tv_time;
			ImageView iv_trans;
			ImageView iv_split; //左侧竖线
		}

	}
}
