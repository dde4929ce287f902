/*
 * Adapts a list of Bluetooth devices into list rows, each showing a display name and the hardware
 * address. Devices are added one at a time and deduplicated by address, and clearList empties the
 * list and refreshes the view. getView reuses row views through a Holder stored in each view's
 * tag. It shows a progress bar only on the row whose index equals clickPos.
 */
package com.vallanor.impay.v50;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallanor.impay.ui.yjqb.R;

import java.util.ArrayList;

public class V50DeviceAdater extends BaseAdapter {

    /**
     * When the caller passes a list, that same list is kept rather than copied, so changes made
     * through either reference show up in both.
     */
    private ArrayList<BluetoothDevice> mList = null;
    private Context mContext = null;
    private LayoutInflater layoutInflater;

    public V50DeviceAdater(Context context,ArrayList<BluetoothDevice> datas) {
        this.mContext = context;
        layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = datas==null?new ArrayList<BluetoothDevice>():datas;
    }

    /**
     * 替换数据列表(不会自动刷新ListView)
     */
    public void setList(ArrayList<BluetoothDevice> list) {
        mList=list;
    }
    public ArrayList<BluetoothDevice> getDeviceList(){
        return mList;
    }
    /**
     * Scans the list and skips any device whose address is already present. It does not call
     * notifyDataSetChanged, so the caller must refresh the view to show a new row.
     */
    public void addDevice(BluetoothDevice d){
        boolean isExisted=false;

        for (BluetoothDevice dev:mList){
            if(dev.getAddress().equals(d.getAddress())){
                isExisted=true;
                break;
            }
        }
        if(!isExisted){
            mList.add(d);
        }
    }
    public void clearList(){
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot rather than the device.
        return position;
    }

    /**
     * Index of the row that shows its progress bar; -1 matches no row. Callers set it and then
     * refresh the adapter for the change to appear.
     */
    public int clickPos=-1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A reused view already carries its Holder in its tag, so the findViewById lookups run
        // only once per inflated row.
        if (convertView == null) {
            holder = new Holder();
            convertView = layoutInflater.inflate(R.layout.history_item, null);
            holder.txtContent = (TextView) convertView
                    .findViewById(R.id.content);
            holder.txtname = (TextView) convertView.findViewById(R.id.name);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.first_letter);
            holder.progressBar1=(ProgressBar)convertView.findViewById(R.id.progressBar1);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        BluetoothDevice dev=mList.get(position);

        holder.txtTitle.setVisibility(View.GONE);
        try{
            // Names that are null, empty or the literal "None" fall back to the address: an
            // address starting AB:AB is shown as "V90", and any other as the fallback label.
            if(dev.getName()!=null&&!dev.getName().equals("")&&!dev.getName().equals("None")){
                holder.txtname.setText(dev.getName());
            }else{
                String[] mac =dev.getAddress().split(":");
                if((mac[0]+mac[1]).equals("ABAB")){
                    holder.txtname.setText("V90");
                }else {
                    holder.txtname.setText("未知设备");
                }
            }
        }catch (Exception e){
            // Reached, for example, when the address has no colon and the split gives fewer than
            // two parts, so the row still gets a label.
            holder.txtname.setText("未知设备");
        }

        holder.txtContent.setText(dev.getAddress());
        if(clickPos==position){
            holder.progressBar1.setVisibility(View.VISIBLE);
        }else {
            holder.progressBar1.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private static class Holder {
        private TextView txtContent;
        private TextView txtname;
        private TextView txtTitle;
        private ProgressBar progressBar1;
    }

}
