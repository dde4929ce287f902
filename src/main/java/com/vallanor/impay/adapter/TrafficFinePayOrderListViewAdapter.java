/*
 * Binds each fine record in a list to one order-summary row, showing the plate from a single
 * shared car object and an order number that is the same on every row. getView fetches the record
 * through getItem, shows the fine, surcharge and service fee as given, and computes the amount due
 * by adding the three.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallanor.impay.data.TrafficFineCarInfo;
import com.vallanor.impay.data.TrafficFineRecord;
import com.vallanor.impay.ui.yjqb.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 罚款支付--订单信息列表的适配器*
 */
public class TrafficFinePayOrderListViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null, in which case getCount reports no rows.
     */
    private List<TrafficFineRecord> list;
    private String orderId;
    /**
     * One car object shared by all rows; only its plate number is read.
     */
    private TrafficFineCarInfo trafficFineCarInfo;

    public TrafficFinePayOrderListViewAdapter(Context context,
            List<TrafficFineRecord> list, TrafficFineCarInfo trafficFineCarInfo,
            String orderId) {
        this.context = context;
        this.list = list;
        this.trafficFineCarInfo = trafficFineCarInfo;
        this.orderId = orderId;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a fresh row and ignores any recycled convertView, so nothing from an
        // earlier bind carries over.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_trafficfinepay_order_list, null);

        TextView tv_carNumber = (TextView) convertView
                .findViewById(R.id.tv_carNumber);// 车牌号
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);// 时间
        TextView tv_fineMoney = (TextView) convertView
                .findViewById(R.id.tv_fineMoney);// 违法罚款
        TextView tv_serviceMoney = (TextView) convertView
                .findViewById(R.id.tv_serviceMoney);// 手续费
        TextView tv_orderId = (TextView) convertView
                .findViewById(R.id.tv_orderId);// 订单编号
        TextView tv_needMoney = (TextView) convertView
                .findViewById(R.id.tv_needMoney);// 需支付金额


        TrafficFineRecord trafficFineRecord = (TrafficFineRecord) getItem(position);

        tv_carNumber.setText(trafficFineCarInfo.getCarNumber() + "违章罚款");
        String violationTime = trafficFineRecord.getTime();
        tv_time.setText(violationTime);
        // Fine and surcharge are joined as raw strings with a plus sign, not summed here.
        tv_fineMoney.setText("￥"+ trafficFineRecord.getCount()+"+"+trafficFineRecord.getDegreePoundage() );
        tv_serviceMoney.setText("￥"+ trafficFineRecord.getPoundage());

        tv_orderId.setText(orderId);
        // All three amounts are strings that must parse as numbers, since Double.parseDouble
        // throws on null or non-numeric text. For fine "200", surcharge "5.5" and fee "3", the sum
        // is 208.5.
        double needMoney = Double.parseDouble(trafficFineRecord.getCount())
				+ Double.parseDouble(trafficFineRecord.getDegreePoundage())
				+ Double.parseDouble(trafficFineRecord.getPoundage());
        // The pattern keeps at least one integer digit and exactly two decimals, so 208.5 becomes
        // "208.50" and 0.5 becomes "0.50".
        tv_needMoney.setText("需支付￥"+new DecimalFormat("#0.00").format(needMoney));//保留2位小数

        return convertView;
    }
}
