/*
 * Checks that TransactionListResponse still reads as an empty last page after a null or non-JSON
 * reply makes it throw ParseException, and that QueryUserInfoResponse gives no user for a reply
 * without one or a null reply.
 */
package com.vallanor.impay.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.json.simple.parser.ParseException;
import org.junit.Test;

public class TransactionListResponseTest {

	@Test
	public void aReplyThatIsNoListReadsAsAnEmptyLastPage() throws Exception {
		for (String reply : new String[] { null, "<html>" }) {
			TransactionListResponse response = new TransactionListResponse();
			// The parse must fail, and the getters below are read after the failure, so these
			// defaults have to hold even when parsing throws.
			try {
				response.parseResponse(reply);
				fail();
			} catch (ParseException expected) {
			}
			assertEquals("1", response.getIsLast());
			assertEquals(0, response.getTransactionCount());
			assertEquals(0, response.getTransactionInfoList().size());
		}
		// A profile reply without a user, or none at all, gives no user.
		QueryUserInfoResponse profile = new QueryUserInfoResponse();
		profile.parseResponse("{\"resultBean\":{\"RESULT\":\"0000\"}}");
		assertNull(profile.getUserInfo());
		profile.parseResponse(null);
		assertNull(profile.getUserInfo());
	}
}
