/*
 * Lets the user pick a bank head office from a list fetched from the server and hands the choice
 * back to the calling screen. onCreate starts the request and sets up the RecyclerView.
 * handleResult parses the response into bankList and gives it to the adapter. A row tap goes
 * through the adapter's OnItemClick to returnBank, which finishes the activity with the chosen
 * BankInfo.
 */
package com.vallanor.impay.ui.rongfutong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.widget.DividerItemDecoration;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.parser.ParseException;

public class BankHeadListActivity extends BaseActivity {

    @Bind(R.id.recylerView)
    RecyclerView recylerView;

    LinearLayoutManager mLayoutManager;
    MyAdapter adapter;
    /**
     * Null until a response is parsed. returnBank indexes this list, and after setList the adapter
     * shares the same object, so a row position is also a position here.
     */
    private ArrayList<BankInfo> bankList = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_head_list);
        ButterKnife.bind(this);
        initTitle(R.string.title_choose_bank_head);
        clickPreButton();
        initNetwork();

        // The action must be set on payInfo before startAction is called, so that the call works
        // with the GetBankHeadQuarter action.
        payInfo.setDoAction("GetBankHeadQuarter");
        startAction(getResources().getString(R.string.msg_wait_to_load), true);

        mLayoutManager = new LinearLayoutManager(this);
        recylerView.setLayoutManager(mLayoutManager);
        recylerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new MyAdapter();
        recylerView.setAdapter(adapter);
        adapter.setOnItemClick((pos) -> returnBank(pos));
    }

    /**
     * Puts the BankInfo at pos into the launching intent under "result", which compiles only
     * because BankInfo is Serializable or Parcelable. It returns RESULT_OK, and finish closes the
     * screen so the caller receives the pick in its result callback.
     */
    final void returnBank(int pos) {
        Intent intent = getIntent();
        intent.putExtra("result", bankList.get(pos));
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
        // Clearing empties the previous list in place, and that list is also the adapter's list,
        // before the parsed one replaces it.
        try {
            if (bankList != null) {
                bankList.clear();
            }
            BankQueryResponseMessage bankQuery = new BankQueryResponseMessage();
            // Parses the JSON held by mEXMLData. A ParseException and a null bank list both end in
            // the same server-error toast.
            bankQuery.parseResponse(mEXMLData.getJSONData());
            bankList = bankQuery.getBankInfoList();
            if (bankList != null) {
                // setList only swaps the reference, so notifyDataSetChanged is what makes the rows
                // redraw.
                adapter.setList(bankList);
                adapter.notifyDataSetChanged();
            } else {
                showToastInfo(this, "服务器响应异常", Toast.LENGTH_SHORT);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            showToastInfo(this, "服务器响应异常", Toast.LENGTH_SHORT);
        }
    }

    /**
     * banks starts empty, so getItemCount is 0 until setList supplies the parsed list.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private OnItemClick click;

        private List<BankInfo> banks;

        public MyAdapter() {
            banks = new ArrayList<>();
        }

        public MyAdapter(List<BankInfo> banks) {
            this.banks = banks;
        }

        public void setList(List<BankInfo> banks) {
            this.banks = banks;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(BankHeadListActivity.this).inflate(R.layout.list_items_banks, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            String url;

            // Only the host depends on Constants.DEBUG, and the bank id is appended as the bankid
            // query value.
            if (Constants.DEBUG) {
                url = "http://192.168.10.179:7002/infointrfc/showBankPic.action?bankid=" + banks.get(position).getBankId();
            } else {
                url = "http://images.example:10083/infointrfc/showBankPic.action?bankid="+ banks.get(position).getBankId();
            }
            // Picasso loads the logo asynchronously and shows bank_000 while loading and on
            // failure. fit scales the image to the ImageView's measured size.
            Picasso.with(BankHeadListActivity.this)
                    .load(url)
                    .placeholder(R.drawable.bank_000)
                    .error(R.drawable.bank_000)
                    .fit()
                    .into(holder.bankItemsImage);
            holder.bankItemsText.setText(banks.get(position).getBankName());
            // A listener is attached only if click was set before this row was bound.
            // getAdapterPosition is read at click time, so the index still matches after rows
            // shift.
            if (click != null) {
                holder.itemView.setOnClickListener((v) -> click.onItemClick(holder.getAdapterPosition()));
            }
        }

        @Override
        public int getItemCount() {
            return banks.size();
        }

        public void setOnItemClick(OnItemClick itemClick) {
            this.click = itemClick;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.bank_items_image)
            ImageView bankItemsImage;
            @Bind(R.id.bank_items_text)
            TextView bankItemsText;

            public MyViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    public interface OnItemClick {
        void onItemClick(int position);
    }
}
