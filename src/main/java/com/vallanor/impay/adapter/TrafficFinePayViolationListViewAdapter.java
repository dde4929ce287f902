/*
 * Shows violation records as selectable rows and keeps at most one checked after each check click,
 * with the selection stored on the records rather than in the views. Rows are recycled through a
 * holder kept as a keyed tag; each bind restores the checkbox from its record, installs a click
 * handler that updates the record, and then asks the hosting activity to refresh its summary.
 * Records whose canProcess is 0 hide their checkbox.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vallanor.impay.data.TrafficFineRecord;
import com.vallanor.impay.ui.rongfutong.TrafficFinePayViolationListActivity;
import com.vallanor.impay.ui.yjqb.R;

import java.util.ArrayList;

/**
 * 罚款支付--违章信息列表的适配器*
 *
 */
public class TrafficFinePayViolationListViewAdapter extends BaseAdapter {
	private Context context;
	
	/**
	 * Each record's checked flag holds the selection state for the list.
	 */
	private ArrayList<TrafficFineRecord> trafficFineRecordList = null;
	
	public TrafficFinePayViolationListViewAdapter(Context context, ArrayList<TrafficFineRecord> trafficFineRecordList) {
		this.context = context;
		this.trafficFineRecordList = trafficFineRecordList;
	}

	@Override
	public int getCount() {
		return trafficFineRecordList == null ? 0 : trafficFineRecordList.size();
	}

	@Override
	public Object getItem(int position) {
		return trafficFineRecordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null ;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_trafficfinepay_violation_list, null);
			
			viewHolder.cbox = (CheckBox) convertView.findViewById(R.id.cbox);//多选框
			viewHolder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);//违章地点
			viewHolder.tv_punish = (TextView) convertView.findViewById(R.id.tv_punish);//罚款金额   扣分
			viewHolder.tv_dateTime = (TextView) convertView.findViewById(R.id.tv_dateTime);//时间
			viewHolder.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);//违章原因
			viewHolder.tv_canProcess = (TextView) convertView.findViewById(R.id.tv_canProcess);//是否可办理
			viewHolder.tv_canprocessMsg = (TextView) convertView.findViewById(R.id.tv_canprocessMsg);//不可办理的信息
			
			// The holder is stored under a resource id key, so it must be read back with that same
			// key.
			convertView.setTag(R.id.traffic_fine_01, viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.traffic_fine_01) ;
		}
		
		final TrafficFineRecord trafficFineRecord = (TrafficFineRecord) getItem(position);
		// The box is set from the record on every bind because a recycled view still shows the
		// previous row's state; a click listener does not fire on this programmatic setChecked.
		if (trafficFineRecord.isChecked()) {
			viewHolder.cbox.setChecked(true);
		} else {
			viewHolder.cbox.setChecked(false);
		}
		// The handler casts the context to TrafficFinePayViolationListActivity after every click,
		// so the adapter must be built with that activity.
		viewHolder.cbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isChecked = ((CheckBox) v).isChecked();
				if (isChecked) {
					trafficFineRecord.setChecked(true);
					// Checking selects this row, clears all others and redraws the list;
					// unchecking only clears this record.
					updateCheckData(position);
				} else {
					trafficFineRecord.setChecked(false);
				}
				
				((TrafficFinePayViolationListActivity)context).updateShowCheckData();
			}
		});
		viewHolder.tv_location.setText("["+trafficFineRecord.getLocationName()+"]"+trafficFineRecord.getLocation());
		viewHolder.tv_punish.setText("罚款"+trafficFineRecord.getCount()+"元  |  扣"+trafficFineRecord.getDegree()+"分");
		viewHolder.tv_dateTime.setText(trafficFineRecord.getTime());
		viewHolder.tv_reason.setText(trafficFineRecord.getReason());
		if ("0".equals(trafficFineRecord.getCanProcess())) {
			viewHolder.tv_canProcess.setText("不可办理");
			// INVISIBLE keeps the checkbox's space so the layout does not shift; a canProcess
			// value other than 0 or 1 leaves the text and visibility from the row that last used
			// this view.
			viewHolder.cbox.setVisibility(View.INVISIBLE);
		} else if ("1".equals(trafficFineRecord.getCanProcess())) {
			viewHolder.tv_canProcess.setText("可办理");
			viewHolder.cbox.setVisibility(View.VISIBLE);
		}
		viewHolder.tv_canprocessMsg.setText(trafficFineRecord.getCanprocessMsg());

		return convertView;
	}
	
	/**
	 * 保持列表中只能勾选一个
	 */
	private void updateCheckData(int position) {
		// For a list of 3 and position 1, rows 0 and 2 are unchecked and row 1 checked;
		// notifyDataSetChanged then rebinds visible rows so their boxes match.
		for (int i = 0; i < trafficFineRecordList.size(); i++) {
			if (i == position) {
				trafficFineRecordList.get(i).setChecked(true);
			} else {
				trafficFineRecordList.get(i).setChecked(false);
			}
		}
		notifyDataSetChanged();
	}
	
	private static class ViewHolder {
		CheckBox cbox;
		TextView tv_location;//违章地点
		TextView tv_punish;//罚款金额   扣分
		TextView tv_dateTime;//时间
		TextView tv_reason;//违章原因
		TextView tv_canProcess;//是否可办理
		TextView tv_canprocessMsg;//不可办理的信息
	}
}
