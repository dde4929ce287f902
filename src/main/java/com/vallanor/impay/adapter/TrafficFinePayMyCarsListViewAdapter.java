/*
 * Backs the traffic-fine car list: each row shows a car's plate number and, while edit state is
 * on, a delete button that passes that car to TrafficFinePayMyCarsActivity.deleteCarInfo. The
 * activity replaces the list with setTrafficFineCarInfos and switches the button with
 * setEditState. Neither setter refreshes the rows, so notifyDataSetChanged has to follow them. The
 * context must be that activity, because the delete click casts it.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.vallanor.impay.data.TrafficFineCarInfo;
import com.vallanor.impay.ui.rongfutong.TrafficFinePayMyCarsActivity;
import com.vallanor.impay.ui.yjqb.R;

import java.util.ArrayList;

/**
 * 罚款支付--我的车辆列表的适配器*
 *
 */
public class TrafficFinePayMyCarsListViewAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<TrafficFineCarInfo> trafficFineCarInfos = null;
	/** 编辑状态：显示删除按钮 */
	private boolean editState;

	public TrafficFinePayMyCarsListViewAdapter(Context context, ArrayList<TrafficFineCarInfo> trafficFineCarInfos, boolean editState) {
		this.context = context;
		this.trafficFineCarInfos = trafficFineCarInfos;
		this.editState = editState;
	}

	public void setEditState(boolean editState) {
		this.editState = editState;
	}

	public void setTrafficFineCarInfos(ArrayList<TrafficFineCarInfo> trafficFineCarInfos) {
		this.trafficFineCarInfos = trafficFineCarInfos;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of throwing; getItem has no such guard and
		// relies on the ListView asking only for positions below this count.
		return trafficFineCarInfos == null ? 0 : trafficFineCarInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return trafficFineCarInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the id passed to a click cannot tell rows apart; use the
		// position or the car in the row's tag.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row's plain tag is the car itself (read back by the activity's onItemClick), so the
		// holder is kept under the key R.id.traffic_fine_01.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_trafficfinepay_my_cars_list, null);
			viewHolder.tv_carNumber = (TextView) convertView.findViewById(R.id.tv_carNumber);//车牌号
			viewHolder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);//删除
			convertView.setTag(R.id.traffic_fine_01, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.traffic_fine_01);
		}

		final TrafficFineCarInfo trafficFineCarInfo = (TrafficFineCarInfo) getItem(position);
		convertView.setTag(trafficFineCarInfo);
		viewHolder.tv_carNumber.setText(trafficFineCarInfo.getCarNumber());
		// GONE rather than INVISIBLE, so outside edit state the button takes no room in the row.
		viewHolder.btn_delete.setVisibility(editState ? View.VISIBLE : View.GONE);
		// Set again on every bind because a recycled row keeps its old listener, which would
		// delete the car that row showed before.
		viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((TrafficFinePayMyCarsActivity) context).deleteCarInfo(trafficFineCarInfo);
			}
		});

		return convertView;
	}

	private static class ViewHolder {
		TextView tv_carNumber;//车牌号
		Button btn_delete;//删除
	}
}
