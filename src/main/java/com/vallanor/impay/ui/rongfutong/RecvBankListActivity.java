/*
 * Lists the bound cards from a JSON card list and routes the chosen card by bindType. onCreate
 * shows the account extras, fills the list through showList and wires the add button. goOn picks
 * the next screen or, for 01, opens the withdraw dialog. When an add screen returns,
 * onActivityResult asks again with GetBankCardList2. handleResult either ends a withdrawal or
 * redraws the list from the reply, choosing by the doAction left in payInfo.
 */
package com.vallanor.impay.ui.rongfutong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.data.CreditCardInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;

import org.json.simple.parser.ParseException;

/**
 * The user's bound cards of one bindType. Extra "bankInfo" is the JSON data of a card list reply
 * (GetBankCardList2's getJSONData() or GetBankCardList's getCardInfoList(), one form, read by
 * BankQueryResponseMessage). A picked card goes on as a newly entered one does after
 * BankDetailActivity or CreditCardBindActivity: 02/05 to TransferAmountActivity, 03 to
 * LoanRepaymentActivity, 04 to CreditCardRepayActivity; a receiving card (01) asks for the amount
 * and the pay password and withdraws to it (UserWithdraw), then the screen closes.
 * Adding a card opens CreditCardBindActivity for 04, BankDetailActivity otherwise, and the list is
 * asked for again when that screen returns. Result 128 from any child is passed up.
 */
public class RecvBankListActivity extends BaseActivity {

    /**
     * Separates the add-card screens from the card-flow screens started with code 0; only an add
     * screen's return starts a refresh.
     */
    private static final int REQUEST_ADD = 1;

    /**
     * Read once from the intent; it chooses the route in goOn, the add screen, and the bindType
     * sent in the refresh query.
     */
    private String bindType;
    /**
     * Kept in the same order as adapter, so a tapped position indexes this list directly.
     */
    private ArrayList<BankInfo> bankList = new ArrayList<BankInfo>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recv_bank_list);
        initTitle(R.string.title_recv_bank_list);
        clickPreButton();
        initNetwork();
        bindType = getIntent().getStringExtra("bindType");

        // The account screens also hand on the holder's name and the amounts that can be drawn (fen).
        StringBuilder given = new StringBuilder();
        // Each pair is an extra key and its label. Missing extras are skipped, and trim drops the
        // last newline. With only realName and cashAmt present, two lines are shown.
        String[][] labels = {{"realName", "户名："}, {"cashAmt", "可提款金额："}, {"fastAmt", "快速提款额度："}};
        for (String[] label : labels) {
            String value = getIntent().getStringExtra(label[0]);
            if (value != null) {
                // Comparing by reference singles out the realName pair, which is shown as given;
                // the amounts go through MoneyEncoder.decodeFormat.
                given.append(label[1]).append(label == labels[0] ? value : MoneyEncoder.decodeFormat(value)).append('\n');
            }
        }
        ((TextView) findViewById(R.id.tv_content)).setText(given.toString().trim());

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView lvBank = (ListView) findViewById(R.id.lv_bank);
        lvBank.setAdapter(adapter);
        lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goOn(bankList.get(position));
            }
        });
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it;
                // CreditCardBindActivity gets no bindType extra; BankDetailActivity gets the
                // current one.
                if ("04".equals(bindType)) {
                    it = new Intent(RecvBankListActivity.this, CreditCardBindActivity.class);
                } else {
                    it = new Intent(RecvBankListActivity.this, BankDetailActivity.class);
                    it.putExtra("bindType", bindType);
                }
                startActivityForResult(it, REQUEST_ADD);
            }
        });
        showList(getIntent().getStringExtra("bankInfo"));
    }

    private void showList(String json) {
        // Both lists are cleared before parsing, so a parse failure leaves an empty list rather
        // than the old cards.
        bankList.clear();
        adapter.clear();
        try {
            BankQueryResponseMessage cardQuery = new BankQueryResponseMessage();
            cardQuery.parseResponse(json);
            // A null list from the parser adds nothing, which leaves the list empty.
            if (cardQuery.getBankInfoList() != null) {
                bankList.addAll(cardQuery.getBankInfoList());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        for (BankInfo bank : bankList) {
            // Each row has two lines: the bank name, then the account number.
            adapter.add(bank.getBankName() + "\n" + bank.getAccountNo());
        }
    }

    private void goOn(BankInfo bank) {
        Intent it = null;
        // For a bindType outside 01 to 05, it stays null and a tap does nothing.
        if ("02".equals(bindType) || "05".equals(bindType)) {
            it = new Intent(this, TransferAmountActivity.class);
            it.putExtra("bank", bank);
            it.putExtra("bindType", bindType);
        } else if ("03".equals(bindType)) {
            it = new Intent(this, LoanRepaymentActivity.class);
            it.putExtra("bank", bank);
        } else if ("04".equals(bindType)) {
            // The repay screen reads a CreditCardInfo, so one is built with only the card number
            // and the holder's name, the two fields CommonPayAmountActivity uses.
            CreditCardInfo ccInfo = new CreditCardInfo();
            ccInfo.setCardId(bank.getAccountNo());
            ccInfo.setRealName(bank.getRealName());
            it = new Intent(this, CreditCardRepayActivity.class);
            it.putExtra("creditcard", ccInfo);
        } else if ("01".equals(bindType)) {
            // Withdrawal is handled in a dialog on this screen, so it stays null and no child
            // screen starts.
            withdraw(bank);
        }
        if (it != null) {
            startActivityForResult(it, 0);
        }
    }

    private void withdraw(final BankInfo bank) {
        final View form = getLayoutInflater().inflate(R.layout.dg_withdraw, null);
        new AlertDialog.Builder(this)
                .setTitle("提款到" + bank.getBankName() + " " + bank.getAccountNo())
                .setView(form)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is put together only when OK is pressed; cancel sends
                        // nothing. The typed amount is converted to fen by
                        // MoneyEncoder.decode2UnitFen.
                        payInfo.setDoAction("UserWithdraw");
                        AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
                        AddHashMap("accountNo", bank.getAccountNo());
                        AddHashMap("amount", MoneyEncoder.decode2UnitFen(((EditText) form.findViewById(R.id.et_amount)).getText().toString()));
                        AddHashMap("payPassword", ((EditText) form.findViewById(R.id.et_pay_password)).getText().toString());
                        startAction(getResources().getString(R.string.msg_please_wait), true);
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 128 is checked before the request code, so a 128 from an add screen also closes this
        // screen.
        if (resultCode == 128) {
            setResult(128);
            finish();
        } else if (requestCode == REQUEST_ADD) {
            // The refresh runs whatever result the add screen returned, cancel included. The same
            // index and count values go into both payInfo and the request map.
            payInfo.setDoAction("GetBankCardList2");
            payInfo.setCardType(bindType);
            payInfo.setCardIdx("00");
            payInfo.setCardNum("05");
            AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
            AddHashMap("bindType", bindType);
            AddHashMap("cardIdx", "00");
            AddHashMap("cardNum", "05");
            startAction(getResources().getString(R.string.msg_wait_to_query), true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
        // A withdrawal reply shows the server's message and closes the screen; any other reply is
        // treated as a card list and redrawn.
        if ("UserWithdraw".equals(payInfo.getDoAction())) {
            showToastSuccess(xmlData.getResultMessage());
            finish();
            return;
        }
        showList(xmlData.getJSONData());
    }
}
