/*
 * Renders the user's authenticated credit cards in a list, one freshly inflated row per position,
 * each showing a remote bank icon, a masked card number and a review status. Each row's delete
 * label asks for confirmation and then queues a DeletePayCreditCard request on the hosting
 * activity. That activity must be a BaseActivity, because the context is cast to it, and its
 * handleResult receives the reply.
 */
package com.vallanor.impay.rapidcollection;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.yjqb.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class CreditCardListAdapter extends BaseAdapter {
	private Context context;
	private List<AuthCreditCardInfo> lists;
	
	public CreditCardListAdapter(Context context, List<AuthCreditCardInfo> lists) {
		this.context = context;
		this.lists = lists;
	}
	

	public List<AuthCreditCardInfo> getLists() {
		return lists;
	}

	/**
	 * Replaces the list reference only; callers must call notifyDataSetChanged afterwards for the
	 * rows to refresh.
	 */
	public void setLists(List<AuthCreditCardInfo> lists) {
		this.lists = lists;
	}


	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return lists == null ? 0 : lists.size();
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
		View view = LayoutInflater.from(context).inflate(R.layout.item_creditcard_list, null);
		final AuthCreditCardInfo cardInfo = lists.get(position);
		//显示卡的图标
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		// 显示银行卡卡号
		TextView cardNumTv = (TextView) view.findViewById(R.id.cardNumTv);
		// 状态
		TextView statusTv = (TextView) view.findViewById(R.id.statusTv);
		// 删除
		TextView deleteTv = (TextView) view.findViewById(R.id.deleteTv);

		// The icon is fetched by bank id from a server whose host depends on Constants.DEBUG;
		// ImageLoader is initialised with defaults before each display.
		if(Constants.DEBUG){
			String uri = "http://192.168.10.179:7002/infointrfc/showBankPic.action?bankid="+lists.get(position).getBankId();
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
			ImageLoader.getInstance().displayImage(uri, imageView);
		}else{
			String uri = "http://images.example:10083/infointrfc/showBankPic.action?bankid="+lists.get(position).getBankId();
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
			ImageLoader.getInstance().displayImage(uri, imageView);
		}

		// 显示银行卡卡号
		String accountNo = cardInfo.getCardNo();
		// Numbers longer than 10 characters keep the first 6 and last 4 with asterisks between: a
		// 16-digit number becomes its first 6 digits, 6 asterisks and its last 4, so the length
		// stays 16. Shorter numbers are shown as they are.
		if (accountNo.length() > 10) {
			String mask = "***************************";
			accountNo = accountNo.substring(0, 6)
					+ mask.substring(6, accountNo.length() - 4)
					+ accountNo.substring(accountNo.length() - 4);
		}
		cardNumTv.setText(accountNo);
		// Status 0 and 1 both read as under review, 2 as approved and 3 as rejected; any other
		// value leaves the layout's default text.
		if("0".equals(cardInfo.getStatus()) || "1".equals(cardInfo.getStatus())) {
			statusTv.setText("审核中");
		} else if ("2".equals(cardInfo.getStatus())) {
			statusTv.setText("审核通过");
		} else if ("3".equals(cardInfo.getStatus())) {
			statusTv.setText("审核驳回");
		}

		deleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming queues DeletePayCreditCard with the bound phone and the row's full,
				// unmasked card number; cancelling only dismisses the dialog.
				new AlertDialog.Builder(context).setTitle(R.string.hint_info)
				.setIcon(R.drawable.icon_success)
				.setMessage("确认删除?")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((BaseActivity)context).payInfo.setDoAction("DeletePayCreditCard");
						((BaseActivity)context).AddHashMap("mobileNo", BaseActivity.mSettings.getString("BINDPHONENUM", ""));
						((BaseActivity)context).AddHashMap("cardNo", cardInfo.getCardNo());
						((BaseActivity)context).startAction(context.getResources().getString(R.string.msg_wait_to_delete), false);
						dialog.dismiss();
					}
				}).show();
				
			}
		});

		return view;
	}
	
	

}
