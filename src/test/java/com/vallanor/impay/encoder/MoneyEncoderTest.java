/*
 * Checks MoneyEncoder's conversions between a yuan amount, its ￥ display form, fen and the
 * twelve-digit post field, and what each conversion returns for text that holds no amount.
 */
package com.vallanor.impay.encoder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoneyEncoderTest {

    @Test
    public void yuanShownAndPostedAsFen() {
        assertEquals("￥1,234.50", MoneyEncoder.EncodeFormat("1234.5"));
        assertEquals("1234.50", MoneyEncoder.CleanFormat("￥1,234.50"));
        assertEquals("123450", MoneyEncoder.decode2UnitFen("1234.5"));
        // A trailing point with no decimals still counts as whole yuan, so 5. gives 500 fen.
        assertEquals("500", MoneyEncoder.decode2UnitFen("5."));
        assertEquals("000000123450", MoneyEncoder.encodeToPost("123450"));
        assertEquals("￥1,234.50", MoneyEncoder.decodeFormat("000000123450"));
    }

    @Test
    public void textThatIsNoAmount() {
        assertEquals("￥", MoneyEncoder.EncodeFormat("abc"));
        assertEquals("", MoneyEncoder.decode2UnitFen(""));
        assertEquals("000000000000", MoneyEncoder.encodeToPost(""));
        assertEquals("￥", MoneyEncoder.decodeFormat(null));
    }
}
