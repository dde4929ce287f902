/*
 * Fetches the branch list for the bank passed in, shows the branch names, and hands the tapped
 * branch back to the caller. onCreate builds a GetBankBranch request from the bank's id, province
 * and city and starts it. handleResult parses the reply into branchList and builds a fresh adapter
 * from it. The click listener indexes branchList by row position, so the adapter must be filled in
 * branchList's order.
 */
package com.vallanor.impay.ui.rongfutong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;

import org.json.simple.parser.ParseException;

/**
 * Lists the branches of the bank in extra "bank" (bankId, bankProvinceId, bankCityId) and returns
 * the picked one with RESULT_OK under "result": its bankName is the branch name, its bankId the
 * branch id.
 */
public class BankBranchListActivity extends BaseActivity {

    /**
     * Starts empty, so a reply that fails to parse or carries no list leaves an empty list rather
     * than null, and the adapter loop still runs.
     */
    private ArrayList<BankInfo> branchList = new ArrayList<BankInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_branch_list);
        initTitle(R.string.title_choose_bank_branch);
        clickPreButton();
        initNetwork();

        // Only the bank's id, province id and city id are read from the extra; together they form
        // the request parameters.
        BankInfo bank = (BankInfo) getIntent().getSerializableExtra("bank");
        payInfo.setDoAction("GetBankBranch");
        AddHashMap("bankId", bank.getBankId());
        AddHashMap("provinceId", bank.getBankProvinceId());
        AddHashMap("cityId", bank.getBankCityId());
        startAction(getResources().getString(R.string.msg_wait_to_load), true);

        ((ListView) findViewById(R.id.lv_bank)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The incoming intent is reused as the result, so the caller gets its own extras
                // back along with "result".
                Intent intent = getIntent();
                intent.putExtra("result", branchList.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
        try {
            BankQueryResponseMessage branchQuery = new BankQueryResponseMessage();
            branchQuery.parseResponse(xmlData.getJSONData());
            // A null list keeps the earlier value, which at first is the empty list.
            if (branchQuery.getBankInfoList() != null) {
                branchList = branchQuery.getBankInfoList();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Names are added in branchList order, so a row's position is also the index of its
        // BankInfo in branchList.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (BankInfo branch : branchList) {
            adapter.add(branch.getBankName());
        }
        ((ListView) findViewById(R.id.lv_bank)).setAdapter(adapter);
    }
}
