/*
 * Binds a list of discovered Bluetooth devices to rows that show only a device name, for whichever
 * reader type the adapter was built with. The BLUE_TYPES value fixed at construction decides which
 * class each list element is cast to and which name accessor is read, so every element passed in
 * through the constructor, setList or addDev must match that type. Callers change the list through
 * clearList, addDev and setList, and the public clickPos is put back through resetClickPos, which
 * also redraws the rows.
 */
package com.vallanor.impay.blueswiper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.anfu.anf01.lib.bluetooth4.AFBleDevice;
import com.dynamicode.p27.lib.bluetooth4.DcBleDevice;
import com.vallanor.impay.blueswiper.BlueSwiper.BLUE_TYPES;
import com.vallanor.impay.newland.yinjia.def.BlueToothHelper;
import com.vallanor.impay.ui.yjqb.R;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeDevice;

import java.util.ArrayList;
import java.util.List;

public class BlueSwiperConnectDeviceAdater extends BaseAdapter {
    /**
     * Not null after construction, because a null constructor argument is replaced by an empty
     * list, so getCount and clearList work on a freshly built adapter.
     */
    private List<Object> mList = null;

    private Context mContext = null;
    private LayoutInflater layoutInflater;
    private BLUE_TYPES mType;
    /**
     * Starts at -1, and resetClickPos returns it to -1 before asking the list to redraw.
     */
    public int clickPos = -1;

    public BlueSwiperConnectDeviceAdater(Context context, BLUE_TYPES type, ArrayList<Object> list) {
        mContext = context;
        layoutInflater = (LayoutInflater) mContext.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
        mList = (list == null ? new ArrayList<Object>() : list);

        mType = type;
    }

    public void resetClickPos() {
        clickPos = -1;
        notifyDataSetChanged();
    }

    public void setList(List<Object> list) {
        this.mList = list;
    }

    public List<Object> getDeviceList() {
        return mList;
    }

    public void clearList() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void addDev(Object dev) {
        mList.add(dev);
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        // Row ids are the positions themselves, so an item's id changes when earlier entries are
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Recycled rows carry their Holder in the view tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView == null) {
            holder = new Holder();
            convertView = layoutInflater.inflate(R.layout.blue_list_connect_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        try {

            // Each branch casts the element to the class that reader type's list holds; an element
            // of another class throws ClassCastException, which the catch below turns into the
            // fallback label.
            if (mType.equals(BLUE_TYPES.ME30) || mType.equals(BLUE_TYPES.ME15C)) {//Me30设备
                BlueToothHelper.BluetoothDeviceContext dev = (BlueToothHelper.BluetoothDeviceContext) mList.get(position);
                holder.name.setText(dev.name);
            } else if (mType.equals(BLUE_TYPES.MF60) || mType.equals(BLUE_TYPES.TY633) || mType.equals(BLUE_TYPES.TY711) || mType.equals(BLUE_TYPES.TYH711)) {//MF60或TY设备
                BluetoothDevice dev = (BluetoothDevice) mList.get(position);
                holder.name.setText(dev.getName());
            } else if (mType.equals(BLUE_TYPES.A80) || mType.equals(BLUE_TYPES.M60)) {
                BluetoothIBridgeDevice device = (BluetoothIBridgeDevice) mList.get(position);
                // A null name, an empty name or the literal text "None" is shown as the fallback
                // label instead of the device name.
                if (device.getDeviceName() == null || device.getDeviceName().equals("") || device.getDeviceName().equals("None"))
                    holder.name.setText("未知设备");
                else holder.name.setText(device.getDeviceName());

            } else if (mType.equals(BLUE_TYPES.ANF01) || mType.equals(BLUE_TYPES.G30)) {
                AFBleDevice device = (AFBleDevice) mList.get(position);
                if (device.getDeviceName() == null || device.getDeviceName().equals("") || device.getDeviceName().equals("None"))
                    holder.name.setText("未知设备");
                else
                    holder.name.setText(device.getDeviceName());
            } else if (mType.equals(BLUE_TYPES.P27) || mType.equals(BLUE_TYPES.P84)) {
                // This branch, like the plain BluetoothDevice branches, has no fallback for
                // unnamed devices, so the row shows whatever getDeviceName returns.
                DcBleDevice device = (DcBleDevice) mList.get(position);
                holder.name.setText(device.getDeviceName());
            } else if (mType.equals(BLUE_TYPES.C821E) || mType.equals(BLUE_TYPES.WP30) || mType.equals(BLUE_TYPES.M188) || mType.equals(BLUE_TYPES.M198)
                    || mType.equals(BLUE_TYPES.M360) || mType.equals(BLUE_TYPES.M361)) {
                BluetoothDevice dev = (BluetoothDevice) mList.get(position);
                holder.name.setText(dev.getName());
            } else if (mType.equals(BLUE_TYPES.ZF200)) {
                BluetoothDevice dev = (BluetoothDevice) mList.get(position);
                holder.name.setText(dev.getName());
            }
        } catch (Exception e) {
            // Any exception thrown in the branches ends here, including a cast failure or a null
            // mType, and shows the same fallback label used for unnamed devices.
            holder.name.setText("未知设备");
        }

        return convertView;
    }

    private static class Holder {
        private TextView name;
    }
}
