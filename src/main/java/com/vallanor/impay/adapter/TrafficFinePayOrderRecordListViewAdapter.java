/*
 * Binds each order record to a history row showing order number, time, plate, amount and status.
 * getView joins the record's separate date and time strings, parses them as one timestamp and
 * reformats it for display, and turns numeric status codes into readable labels before filling the
 * row's text views.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallanor.impay.data.TrafficFineOrderRecord;
import com.vallanor.impay.ui.yjqb.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 罚款支付--订单记录列表的适配器*
 */
public class TrafficFinePayOrderRecordListViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * A null list yields zero rows from getCount.
     */
    private ArrayList<TrafficFineOrderRecord> trafficFineOrderRecordList;

    public TrafficFinePayOrderRecordListViewAdapter(Context context,
            ArrayList<TrafficFineOrderRecord> trafficFineOrderRecordList) {
        this.context = context;
        this.trafficFineOrderRecordList = trafficFineOrderRecordList;
    }

    @Override
    public int getCount() {
        return trafficFineOrderRecordList == null ? 0 : trafficFineOrderRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return trafficFineOrderRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call; the passed-in convertView is not reused.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_trafficfinepay_order_record_list, null);

        TextView tv_orderId = (TextView) convertView
                .findViewById(R.id.tv_orderId);// 订单编号
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);// 时间
        TextView tv_carNumber = (TextView) convertView
                .findViewById(R.id.tv_carNumber);// 车牌号
        TextView tv_orderMoney = (TextView) convertView
                .findViewById(R.id.tv_orderMoney);// 订单金额
        TextView tv_status = (TextView) convertView
                .findViewById(R.id.tv_status);// 状态


        TrafficFineOrderRecord trafficFineOrderRecord = (TrafficFineOrderRecord) getItem(position);
        
        // The read pattern expects an eight-digit date followed by a six-digit time, fourteen
        // digits in all.
        SimpleDateFormat readFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat shownFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String orderDate = trafficFineOrderRecord.getOrderDate();
        String orderTime = trafficFineOrderRecord.getOrderTime();
        String dateAndTime = "";
		try {
			// Concatenation puts the date first to match the read pattern; the shown form keeps
			// minutes and drops seconds, so a time of 143059 shows as 14:30.
			dateAndTime = shownFormat.format(readFormat.parse(orderDate + orderTime));
		} catch (ParseException e) {
			// On a parse failure the error is printed and dateAndTime stays empty, so the time
			// cell is blank and the row still binds.
			System.out.println(e);
		}
        
		// Codes 0 to 4 map to pending, paid, failed, completed and refunded; any other value is
		// displayed unchanged.
		String status = trafficFineOrderRecord.getStatus();
		if("0".equals(status)) {
		    status = "待支付";
		} else if("1".equals(status)) {
		    status = "已支付";
		} else if("2".equals(status)) {
		    status = "支付失败";
		} else if("3".equals(status)) {
		    status = "已完成";
		} else if("4".equals(status)) {
		    status = "已退款";
        }
        
        
        tv_orderId.setText(trafficFineOrderRecord.getOrderId());// 订单编号
        tv_time.setText(dateAndTime);// 时间
        tv_carNumber.setText(trafficFineOrderRecord.getCarNumber());// car车牌号
        // The amount is shown as stored, prefixed with the yuan sign and not reformatted.
        tv_orderMoney.setText("￥" + trafficFineOrderRecord.getOrderAmt());// 订单金额
        tv_status.setText(status);// 状态


        return convertView;
    }
}
