/*
 * Checks the transaction record list against records put into the logged-in user's transactions on
 * the PayServer rule. It covers pages of ten loaded through a footer row, the footer disappearing
 * after the last page, a tapped record opening its detail screen, and the toast plus empty list
 * shown when there are no records. Every tap that loads a page is followed by
 * PayServer.finishRequest before the list is read.
 */
package com.vallanor.impay.ui.rongfutong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.data.TransactionInfo;
import com.vallanor.impay.server.PayServer;
import com.vallanor.impay.server.User;
import com.vallanor.impay.ui.yjqb.R;

import org.json.simple.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionRecordActivityTest {
	@Rule
	public PayServer server = new PayServer();

	/** Taps the footer, the list's last row. */
	private static void nextPage(ListView list) {
		// The footer is included in the adapter's count, so while more pages remain the last
		// position is the footer.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void pagesByTenDropsTheFooterOnTheLastPageAndOpensATappedRecord() throws Exception {
		User user = server.login();
		// 25 records, so the pages hold 10, 10 and 5.
		for (int i = 1; i <= 25; i++) {
			JSONObject record = new JSONObject();
			record.put("transName", "消费" + i);
			// Days below 10 get a leading zero, e.g. 2026-12-05.
			record.put("transDate", "2026-12-" + (i < 10 ? "0" + i : i));
			record.put("transAmount", "1.00");
			record.put("payTag", "成功");
			user.list("transactions").add(record);
		}
		TransactionRecordActivity records = Robolectric.buildActivity(TransactionRecordActivity.class).setup().get();
		PayServer.finishRequest(records);
		ListView list = (ListView) records.findViewById(R.id.lv_passenger);
		// The adapter count includes the footer, so it is subtracted to count only records.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(1, list.getFooterViewsCount());

		nextPage(list);
		PayServer.finishRequest(records);
		assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
		nextPage(list);
		PayServer.finishRequest(records);
		// After the third page of 5 the footer is removed, so the adapter count equals the record
		// count.
		assertEquals(25, list.getAdapter().getCount());
		assertEquals(0, list.getFooterViewsCount());

		// Position 12 is the thirteenth record, 消费13, because records are listed in the order they
		// were added.
		list.performItemClick(null, 12, 0);
		Intent detail = shadowOf(records).getNextStartedActivity();
		assertEquals("消费13", ((TransactionInfo) detail.getSerializableExtra("transaction")).getTransName());
		TransactionRecordDetail shown = Robolectric.buildActivity(TransactionRecordDetail.class, detail).setup().get();
		assertEquals("消费13", ((TextView) shown.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("1.00", ((TextView) shown.findViewById(R.id.tv_total_amount)).getText().toString());
	}

	@Test
	public void anEmptyListSaysSo() throws Exception {
		server.login();
		TransactionRecordActivity records = Robolectric.buildActivity(TransactionRecordActivity.class).setup().get();
		PayServer.finishRequest(records);
		// With no records the screen shows this message as a toast, read through
		// CreditCardBindActivityTest's helper.
		assertEquals(records.getString(R.string.msg_error_no_transaction_record), CreditCardBindActivityTest.latestToast());
		assertEquals(0, ((ListView) records.findViewById(R.id.lv_passenger)).getAdapter().getCount());
	}
}
