/*
 * Backs a ListView of found Bluetooth card readers and shows one device name per row. The list
 * holds untyped objects, and mType, fixed in the constructor, decides which device class getView
 * casts each element to, so the elements must match that type. addDev and setList change the data
 * without refreshing, so callers follow them with notifyDataSetChanged. clearList and
 * resetClickPos refresh the view themselves.
 */
package com.vallanor.impay.ui.rongfutong;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.anfu.anf01.lib.bluetooth4.AFBleDevice;
import com.dynamicode.p27.lib.bluetooth4.DcBleDevice;
import com.vallanor.impay.newland.yinjia.def.BlueToothHelper;
import com.vallanor.impay.ui.yjqb.R;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙连接适配器
 */
public class BlueConnectDeviceAdater extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<Object> mList = null;
    private Context mContext = null;
    // 按钮点击状态
    public int clickPos = -1;
    // 蓝牙刷卡器设备类型
    private SelfCheckSwiperActivity.BLUE_DEV_TYPES mType = null;

    /**
     * A null datas becomes a new empty list. Otherwise the caller's list is kept without copying,
     * so later changes from either side are shared.
     */
    public BlueConnectDeviceAdater(Context context, SelfCheckSwiperActivity.BLUE_DEV_TYPES type, ArrayList<Object> datas) {
        mContext = context;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = datas == null ? new ArrayList<>() : datas;
        mType = type;
    }

    public void resetClickPos() {
        clickPos = -1;
        this.notifyDataSetChanged();
    }

    public void setList(List<Object> list) {
        mList = list;
    }

    public List<Object> getDeviceList() {
        return mList;
    }

    /**
     * Clears the current list in place, so a list handed in through the constructor or setList is
     * emptied for its owner too.
     */
    public void clearList() {
        mList.clear();
        this.notifyDataSetChanged();
    }

    public void addDev(Object o) {
        mList.add(o);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with a device when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row inflates the layout and caches its TextView in a Holder stored as the tag. A
        // recycled row reuses that Holder, so findViewById runs once per row view.
        if (convertView == null) {
            holder = new Holder();
            convertView = layoutInflater.inflate(R.layout.blue_list_connect_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        try {
            // Each branch casts the element to the class used for its group of device types. For
            // ME30 and ME15 the shown text is the name field of a helper context object.
            if (mType.equals(SelfCheckSwiperActivity.BLUE_DEV_TYPES.ME30) ||
                    mType.equals(SelfCheckSwiperActivity.BLUE_DEV_TYPES.ME15)) {
                BlueToothHelper.BluetoothDeviceContext deviceContext = (BlueToothHelper.BluetoothDeviceContext) mList.get(position);
                holder.name.setText(deviceContext.name);
            } else if (mType.equals(SelfCheckSwiperActivity.BLUE_DEV_TYPES.MF60) ||
                    mType.equals(SelfCheckSwiperActivity.BLUE_DEV_TYPES.TY633) ||
                    mType.equals(SelfCheckSwiperActivity.BLUE_DEV_TYPES.TY711)) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) mList.get(position);
                holder.name.setText(bluetoothDevice.getName());
            } else if (mType.equals(SelfCheckSwiperActivity.BLUE_DEV_TYPES.A80) ||
                    mType.equals(SelfCheckSwiperActivity.BLUE_DEV_TYPES.M60)) {
                BluetoothIBridgeDevice device = (BluetoothIBridgeDevice) mList.get(position);

                // A null, empty or "None" name falls back to the unknown-device label.
                if (device.getDeviceName() != null &&
                        !device.getDeviceName().equals("") &&
                        !device.getDeviceName().equals("None")) {
                    holder.name.setText(device.getDeviceName());
                } else {
                    holder.name.setText("未知设备");
                }
            } else if (mType.equals(SelfCheckSwiperActivity.BLUE_DEV_TYPES.ANF01) ||
                    mType.equals(SelfCheckSwiperActivity.BLUE_DEV_TYPES.G30)) {
                AFBleDevice device = (AFBleDevice) mList.get(position);

                if (device.getDeviceName() != null &&
                        !device.getDeviceName().equals("") &&
                        !device.getDeviceName().equals("None")) {
                    holder.name.setText(device.getDeviceName());
                } else {
                    holder.name.setText("未知设备");
                }
            } else if (mType.equals(SelfCheckSwiperActivity.BLUE_DEV_TYPES.DYNAMIC_P27) ||
                    mType.equals(SelfCheckSwiperActivity.BLUE_DEV_TYPES.DYNAMIC_P84)) {
                DcBleDevice device = (DcBleDevice) mList.get(position);
                holder.name.setText(device.getDeviceName());
            } else if (mType.equals(SelfCheckSwiperActivity.BLUE_DEV_TYPES.M188) ||
                    mType.equals(SelfCheckSwiperActivity.BLUE_DEV_TYPES.M198) ||
                    mType.equals(SelfCheckSwiperActivity.BLUE_DEV_TYPES.M360) ||
                    mType.equals(SelfCheckSwiperActivity.BLUE_DEV_TYPES.M361)) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) mList.get(position);
                holder.name.setText(bluetoothDevice.getName());
            } else if (mType.equals(SelfCheckSwiperActivity.BLUE_DEV_TYPES.ZF200)) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) mList.get(position);
                holder.name.setText(bluetoothDevice.getName());
            }
        } catch (Exception e) {
            // Any exception in the branches, such as a ClassCastException when an element does not
            // match mType or a NullPointerException when mType is null, shows the unknown-device
            // label instead of breaking the row.
            holder.name.setText("未知设备");
        }

        return convertView;
    }

    private static class Holder {
        private TextView name;
    }
}
