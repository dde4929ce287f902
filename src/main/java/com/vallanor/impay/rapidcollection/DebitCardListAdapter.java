/*
 * Renders the user's debit cards as list rows, each freshly inflated and tagged with its BankInfo
 * so a click handler can read the card back with getTag. A row shows a local bank icon, the holder
 * name above a masked account number, a default-card marker and an icon for the card's usage
 * state.
 */
package com.vallanor.impay.rapidcollection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.ui.yjqb.R;

import java.util.ArrayList;

public class DebitCardListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BankInfo> bankInfoList;

	public DebitCardListAdapter(Context context, ArrayList<BankInfo> bankInfoList) {
		this.context = context;
		this.bankInfoList = bankInfoList;
	}


	public ArrayList<BankInfo> getBankInfoList() {
		return bankInfoList;
	}


	public void setBankInfoList(ArrayList<BankInfo> bankInfoList) {
		this.bankInfoList = bankInfoList;
	}


	@Override
	public int getCount() {
		return bankInfoList == null ? 0 : bankInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_debitcard_list, null);
		// 显示银行卡图标
		ImageView img_bank = (ImageView) view.findViewById(R.id.img_bank);
		// 显示银行卡卡号
		TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
		// 显示默认图标
		ImageView img_default = (ImageView) view.findViewById(R.id.img_default);
		// 显示状态图标
		ImageView img_use = (ImageView) view.findViewById(R.id.img_use);
		BankInfo bank = bankInfoList.get(position);
		
		// Icons are drawables named bank_ plus the bank id; getIdentifier returns 0 when none
		// exists, and the row then uses bank_000.
		int id = context.getResources().getIdentifier("bank_" + bank.getBankId(), "drawable", context.getPackageName());
		if(id == 0) {
			id = context.getResources().getIdentifier("bank_" + "000", "drawable", context.getPackageName());
		}
		img_bank.setImageResource(id);
		
		// 显示银行卡卡号
		String accountNo = bank.getAccountNo();
		// Same masking as the credit card list: numbers over 10 characters keep the first 6 and
		// last 4 with asterisks between.
		if (accountNo.length() > 10) {
			String mask = "***************************";
			accountNo = accountNo.substring(0, 6)
					+ mask.substring(6, accountNo.length() - 4)
					+ accountNo.substring(accountNo.length() - 4);
		}
		nameTv.setText(bank.getRealName() + "\n" + accountNo);

		// 默认的卡
		String isDefault = bank.getIsDefault();
		System.out.println("isDefault: " + isDefault);
		// Only an isDefault of exactly 1 shows the marker; null or any other value hides it.
		if ("1".equals(isDefault)) {
			img_default.setVisibility(View.VISIBLE);
		} else {
			img_default.setVisibility(View.GONE);
		}

		// 支持的银行卡
		String isUse = bank.getIsUse();
		// isUse 0 and 2 each set their own state icon, 1 clears the icon, and any other value
		// leaves the layout's image.
		if ("0".equals(isUse)) {
			img_use.setImageResource(R.drawable.icon_card_ing);
		} else if ("1".equals(isUse)) {
			img_use.setImageDrawable(null);
		} else if ("2".equals(isUse)) {
			img_use.setImageResource(R.drawable.icon_card_unsue);
		}

		view.setTag(bank);

		return view;
	}

}
