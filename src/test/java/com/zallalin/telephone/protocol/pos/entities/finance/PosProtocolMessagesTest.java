/*
 * Checks command by command that a downlink serializes to a command byte, a 0xFF byte and a TLV
 * body. That body holds the fields the test set plus the downlink's fixed defaults, and the test
 * also checks that an uplink reads a terminal reply into its getters. request serializes a
 * downlink, checks both header bytes and returns the decoded field map. reply builds a successful
 * reply behind a three-byte header. text, bytes and prompt build or read field values in GBK.
 * PosTerminalTransceiveTest reuses reply as its simulated terminal's answer, and the last test
 * covers the error paths.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.zallalin.device.protocol.Field;
import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.device.protocol.TlvSerializer;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolErrorCode;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.message.PromptMessageItem;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.pos.entity.EMVHandleResultCode;
import com.zallalin.telephone.protocol.pos.entity.EMVParameterOperaterType;
import com.zallalin.telephone.protocol.pos.entity.FileType;
import com.zallalin.telephone.protocol.pos.entity.IcCardStateType;
import com.zallalin.telephone.protocol.pos.entity.KeypadPositionValues;
import com.zallalin.telephone.protocol.pos.entity.PosCurrentOperationStepType;
import com.zallalin.telephone.protocol.pos.entity.ShowPatternValue;
import com.zallalin.telephone.protocol.track.FindCardType;
import com.zallalin.telephone.protocol.track.NewFindCardType;
import com.zallalin.telephone.protocol.track.TrackItem;

/**
 * 每组指令：下行报文只带设置过的数据域，终端应答解析到各属性。
 */
public class PosProtocolMessagesTest {

	/**
	 * Charset for every text field, both when building replies and when reading sent fields back;
	 * a Chinese character takes two bytes in it.
	 */
	private static final Charset GBK = Charset.forName("GBK");

	/** 组包，检查命令号和命令类型，返回各数据域 */
	static Map<Integer, Field> request(DownlinkBaseDeviceProtocolInitiative downlink, int command) {
		// serialize yields the command number, a 0xFF byte and then the TLV-encoded fields.
		byte[] data = downlink.serialize();
		assertEquals((byte) command, data[0]);
		assertEquals((byte) 0xFF, data[1]);
		// Skipping the two header bytes leaves only the TLV body, so the map holds exactly what
		// the downlink emitted, which the containsKey checks below rely on.
		return TlvSerializer.deserialize(Arrays.copyOfRange(data, 2, data.length));
	}

	/** 成功的终端应答：标签与值成对给出，值为byte[]或GBK文本 */
	static byte[] reply(Object... tagsAndValues) {
		Map<Integer, Field> fields = new HashMap<Integer, Field>();
		// Arguments come in tag/value pairs: an odd count throws ArrayIndexOutOfBoundsException at
		// i + 1, and a repeated tag keeps only its last value.
		for (int i = 0; i < tagsAndValues.length; i += 2) {
			Object value = tagsAndValues[i + 1];
			// Any value that is not a String is cast to byte[], so another type fails here with
			// ClassCastException.
			fields.put((Integer) tagsAndValues[i],
					value instanceof String ? new FieldImpl((String) value) : new FieldImpl((byte[]) value));
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Header of a successful reply: 0 where a request has its command number, the 0xFF marker,
		// and status 0; the last test shows a non-zero status raising an exception.
		output.writeBytes(new byte[] { 0, (byte) 0xFF, 0 });
		try {
			output.writeBytes(TlvSerializer.serialize(fields));
		} catch (IOException e) {
			// The IOException that TlvSerializer.serialize declares becomes an AssertionError, so
			// the test methods need no extra handling for it.
			throw new AssertionError(e);
		}
		return output.toByteArray();
	}

	private static String text(Map<Integer, Field> fields, int tag) {
		// The tag must be present in the sent fields; the value is read back as GBK text.
		return new String(fields.get(tag).getBytes(), GBK);
	}

	private static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// The cast keeps only the low eight bits, so 0xAB becomes the signed byte -85 and
			// values above 255 wrap.
			result[i] = (byte) values[i];
		}
		return result;
	}

	/** 提示列表：条目数，再逐条 长度 + GBK文本 */
	private static byte[] prompt(String line) {
		// For 请刷卡 GBK gives six bytes, so the result is 1, 6 and then those six bytes.
		byte[] text = line.getBytes(GBK);
		byte[] result = new byte[text.length + 2];
		result[0] = 1;
		// The length is a single byte, so this helper only fits lines of up to 255 encoded bytes.
		result[1] = (byte) text.length;
		System.arraycopy(text, 0, result, 2, text.length);
		return result;
	}

	/**
	 * Terminal information, device status, parameter update, work keys and MAC: uplinks read reply
	 * fields, downlinks send the set fields plus their fixed ones.
	 */
	@Test
	public void terminalInfoParametersAndKeys() throws Exception {
		EquipmentInitializationUplink info = new EquipmentInitializationUplink();
		info.deserialize(reply(0xBF05, "898100012340001", 0xBF13, "测试商户", 0xEF14, bytes(0x01, 0x00),
				0x0D, bytes(0x03, 0x01), 0x0E, bytes(0x02), 0x0F, "CSN01", 0x10, "KSN01", 0x12, "PID01"));
		assertEquals("898100012340001", info.getMerchantNumber());
		assertEquals("测试商户", info.getMerchantName());
		// 0xEF14 holds 01 00, read big-endian as 1 * 256 + 0 = 256.
		assertEquals(256, info.getRecordSize());
		// The reply carries no field for the effective record count, and the getter then gives -1.
		assertEquals(-1, info.getEffectiveRecordNumber());
		assertTrue(info.isSupportAudio() && info.isSupportBlueTooth() && info.isSupportUSB());
		assertFalse(info.isSupportPrint() || info.isFactoryModel());
		assertTrue(info.isMainkeyLoaded());
		assertEquals("CSN01", info.getCSN());
		assertEquals("KSN01", info.getKSN());
		assertEquals("PID01", info.getPID());

		DeviceStatusInquiryUplink status = new DeviceStatusInquiryUplink();
		status.deserialize(reply(0xBF21, bytes(0x0D), 0xBF24, bytes(1)));
		assertEquals(KeypadPositionValues.ConfirmKeys, status.getKeypadPosition());
		// The 0xBF24 byte 1 reads as true.
		assertTrue(status.getPsamCardIsIn());

		UpdateTerminalParameterDownlink update = new UpdateTerminalParameterDownlink();
		update.setMerchantNumber("898100012340001");
		Map<Integer, String> extra = new HashMap<Integer, String>();
		extra.put(0xAF09, "收银台");
		// Each entry of this map is sent as GBK text under its own tag, next to the fields from
		// the named setters.
		update.setDeviceParamterMap(extra);
		Map<Integer, Field> sent = request(update, 0x03);
		assertEquals("898100012340001", text(sent, 0xBF05));
		assertEquals("收银台", text(sent, 0xAF09));
		// 0xBF06 was never set, so it is left out rather than sent empty.
		assertFalse(sent.containsKey(0xBF06));

		// ReadTerminalParameter: PosTerminalTransceiveTest, over the link
		SendWorkKeyCryptographDownlink workKeys = new SendWorkKeyCryptographDownlink();
		workKeys.setPinKey("0123456789ABCDEF");
		workKeys.setTpkWorkKeyIndex(1);
		sent = request(workKeys, 0x02);
		// The hex string is packed two digits per byte: 16 characters become the 8 bytes 01 23 45
		// 67 89 AB CD EF.
		assertArrayEquals(bytes(0x01, 0x23, 0x45, 0x67, 0x89, 0xAB, 0xCD, 0xEF), sent.get(0xBF08).getBytes());
		assertArrayEquals(bytes(1), sent.get(0xBF26).getBytes());
		assertFalse(sent.containsKey(0xBF09) || sent.containsKey(0xBF0C));

		DataSafeManageDownlink mac = new DataSafeManageDownlink();
		mac.setSourceDataPackage("0102");
		sent = request(mac, 0x14);
		// The hex text 0102 packs to the bytes 1, 2.
		assertArrayEquals(bytes(1, 2), sent.get(0xBF10).getBytes());
		// 0xBF29, 0xBF0F and 0xBF23 were never set, yet the downlink sends them with fixed values:
		// the byte 1, the text 0 and eight zero bytes.
		assertArrayEquals(bytes(1), sent.get(0xBF29).getBytes());
		assertEquals("0", text(sent, 0xBF0F));
		assertArrayEquals(new byte[8], sent.get(0xBF23).getBytes());
		DataSafeManageUplink macReply = new DataSafeManageUplink();
		macReply.deserialize(reply(0xBF11, bytes(0xAB, 0xCD)));
		// The bytes AB CD come back as upper-case hex text without separators; ReadFileUplink
		// below formats differently.
		assertEquals("ABCD", macReply.getResultDataPackage());
	}

	/**
	 * Card reading: the track request and its reply, the card number, and whether an IC card is
	 * inserted.
	 */
	@Test
	public void cardReading() throws Exception {
		AcquireTrackMessageDownlink track = new AcquireTrackMessageDownlink();
		track.setTimeout(60);
		track.setPromptMessage(Collections.singletonList(new TrackItem("请刷卡")));
		track.setFindCardTypes(FindCardType.AllCardSupport);
		track.setTrackWorkKeyIndex(2);
		Map<Integer, Field> sent = request(track, 0x11);
		// The 60-second timeout goes out as a single byte.
		assertArrayEquals(bytes(60), sent.get(0x04).getBytes());
		// The TrackItem list is encoded in the prompt helper's layout: item count, then length and
		// GBK text for each item.
		assertArrayEquals(prompt("请刷卡"), sent.get(0x05).getBytes());
		assertArrayEquals(bytes(FindCardType.AllCardSupport.getValue()), sent.get(0xEF0B).getBytes());
		assertArrayEquals(bytes(2), sent.get(0xBF28).getBytes());
		// This request adds eight zero bytes under the unset 0xBF23, but leaves out the unset
		// 0xBF0F, which DataSafeManageDownlink sends.
		assertArrayEquals(new byte[8], sent.get(0xBF23).getBytes());
		assertFalse(sent.containsKey(0xBF0F) || sent.containsKey(0xBF02));

		AcquireTrackMessageUplink tracks = new AcquireTrackMessageUplink();
		tracks.deserialize(reply(0xBF02, bytes(0x12, 0x34), 0x07, "6222020200112233=2512", 0xBF14, "6222020200112233",
				0xBF2C, "2512", 0xEF0B, bytes(0x01)));
		// The bytes 12 34 in 0xBF02 read as the hex text 1234, while the text fields 0x07, 0xBF14
		// and 0xBF2C come back unchanged.
		assertEquals("1234", tracks.getTwoTrackDataCryptograph());
		assertEquals("6222020200112233=2512", tracks.getTwoTrackDataPlaintext());
		assertEquals("6222020200112233", tracks.getCardNumber());
		assertEquals("2512", tracks.getCardPeriodValidity());
		assertEquals(NewFindCardType.MagneticCard, tracks.getNewFindCardTypes());
		// A track the reply does not carry reads as null, not as an empty string.
		assertNull(tracks.getOneTrackDataPlaintext());

		// No setter is called. The card types still go out in 0xBF1D as the decimal text of
		// AllCardSupport's value, unlike the one-byte 0xEF0B of the other card commands.
		sent = request(new PosAcquireCardNumberDownlink(), 0x20);
		assertEquals(String.valueOf(FindCardType.AllCardSupport.getValue()), text(sent, 0xBF1D));
		assertFalse(sent.containsKey(0x04));
		PosAcquireCardNumberUplink number = new PosAcquireCardNumberUplink();
		number.deserialize(reply(0xBF14, "6222020200112233"));
		assertEquals("6222020200112233", number.getCardNumber());

		JudgeCardIsLocationDownlink where = new JudgeCardIsLocationDownlink();
		where.setFindCardTypes(FindCardType.AllCardSupport);
		assertArrayEquals(bytes(FindCardType.AllCardSupport.getValue()), request(where, 0x31).get(0xEF0B).getBytes());
		JudgeCardIsLocationUplink state = new JudgeCardIsLocationUplink();
		state.deserialize(reply(0xBF2D, bytes(1)));
		assertEquals(IcCardStateType.IcCardInserted, state.getIcCardState());
	}

	/**
	 * PIN entry, amount entry and sending, and IMEI input.
	 */
	@Test
	public void pinAndKeypadInput() throws Exception {
		AcquirePasswordCryptographDownlink pin = new AcquirePasswordCryptographDownlink();
		pin.setTimeout(30);
		pin.setCardNumber("6222020200112233");
		pin.setPinWorkKeyIndex(1);
		Map<Integer, Field> sent = request(pin, 0x10);
		assertArrayEquals(bytes(30), sent.get(0x04).getBytes());
		// The card number goes out as GBK text, not packed as hex.
		assertEquals("6222020200112233", text(sent, 0xBF14));
		assertArrayEquals(bytes(1), sent.get(0xBF26).getBytes());
		// Unlike the track request, this one adds no 0xBF23 field and no prompt.
		assertFalse(sent.containsKey(0xBF23) || sent.containsKey(0x05));
		AcquirePasswordCryptographUplink pinBlock = new AcquirePasswordCryptographUplink();
		pinBlock.deserialize(reply(0xBF04, bytes(0x11, 0x22)));
		// The PIN block is returned as raw bytes rather than hex text.
		assertArrayEquals(bytes(0x11, 0x22), pinBlock.getPasswordCryptograph());

		InputAmoutDownlink inputAmount = new InputAmoutDownlink();
		inputAmount.setPromptMessage(Collections.singletonList(new TrackItem("请输入金额")));
		assertArrayEquals(prompt("请输入金额"), request(inputAmount, 0x18).get(0x05).getBytes());
		InputAmountUplink amount = new InputAmountUplink();
		amount.deserialize(reply(0xBF1B, "1234"));
		// The amount text is in cents: 1234 becomes 12.34 with scale 2, and BigDecimal.equals
		// checks the scale too.
		assertEquals(new BigDecimal("12.34"), amount.getAmount());

		ReceiveAmountDownlink receive = new ReceiveAmountDownlink();
		receive.setAmount(new BigDecimal("12.3"));
		// Sending goes the other way: 12.3 * 100 = 1230, left-padded with zeros to twelve digits.
		assertEquals("000000001230", text(request(receive, 0x23), 0xBF1B));

		InputIMEICodeDownlink imei = new InputIMEICodeDownlink();
		imei.setInputMinlength(4);
		imei.setInputMaxlength(15);
		sent = request(imei, 0x17);
		// Minimum and maximum input lengths are one byte each.
		assertArrayEquals(bytes(4), sent.get(0xBF1E).getBytes());
		assertArrayEquals(bytes(15), sent.get(0xBF1F).getBytes());
		assertFalse(sent.containsKey(0x05) || sent.containsKey(0xBF1D));
		InputIMEICodeUplink code = new InputIMEICodeUplink();
		code.deserialize(reply(0xBF11, "860000000000001"));
		assertEquals("860000000000001", code.getResultDataPackage());
	}

	/**
	 * IC card power on, power off, reset and APDU exchange.
	 */
	@Test
	public void icCardPowerAndApdu() throws Exception {
		CardElectricPowerOnDownlink on = new CardElectricPowerOnDownlink();
		on.setFindCardTypes(FindCardType.AllCardSupport);
		assertArrayEquals(bytes(FindCardType.AllCardSupport.value()), request(on, 0x32).get(0xEF0B).getBytes());
		CardElectricPowerOnUplink atr = new CardElectricPowerOnUplink();
		atr.deserialize(reply(0xBF11, bytes(0x3B, 0x6E)));
		// The ATR bytes 3B 6E come back as hex text.
		assertEquals("3B6E", atr.getResultDataPackage());

		// Power-off carries no fields, so the TLV body is empty.
		assertTrue(request(new CardElectricPowerDownDownlink(), 0x33).isEmpty());
		CardRestorationDownlink reset = new CardRestorationDownlink();
		reset.setFindCardTypes(FindCardType.AllCardSupport);
		assertEquals(1, request(reset, 0x34).get(0xEF0B).getBytes().length);
		CardRestorationUplink resetReply = new CardRestorationUplink();
		resetReply.deserialize(reply(0xBF11, bytes(0x3B)));
		// The reset reply exposes the 0xBF11 bytes raw, where the power-on reply gives them as hex
		// text.
		assertArrayEquals(bytes(0x3B), resetReply.getSourceDataPackage());

		APDUInstructMutualDownlink apdu = new APDUInstructMutualDownlink(true);
		apdu.setSourceDataPackage("00A404000E");
		// The APDU hex text packs to the five bytes 00 A4 04 00 0E.
		assertArrayEquals(bytes(0x00, 0xA4, 0x04, 0x00, 0x0E), request(apdu, 0x35).get(0xBF10).getBytes());
		APDUInstructMutualUplink response = new APDUInstructMutualUplink();
		response.deserialize(reply(0xBF11, bytes(0x90, 0x00)));
		assertEquals("9000", response.getResultDataPackage());
	}

	/**
	 * EMV flow: start, online result, AID and public key parameters, the simple IC flow, and step
	 * feedback.
	 */
	@Test
	public void emvTransaction() throws Exception {
		EMVBeginTransactionDownlink begin = new EMVBeginTransactionDownlink();
		begin.setPinWorkKeyIndex(1);
		Map<Integer, Field> sent = request(begin, 0x52);
		// Only the PIN key index was set; 0xEF05 = 1, 0xEF04 = 0 and eight zero bytes in 0xBF23
		// are the downlink's fixed values.
		assertArrayEquals(bytes(1), sent.get(0xEF05).getBytes());
		assertArrayEquals(bytes(0), sent.get(0xEF04).getBytes());
		assertArrayEquals(bytes(1), sent.get(0xBF26).getBytes());
		assertArrayEquals(new byte[8], sent.get(0xBF23).getBytes());
		assertFalse(sent.containsKey(0xBF28) || sent.containsKey(0x04) || sent.containsKey(0x05));
		EMVBeginTransactionUplink started = new EMVBeginTransactionUplink();
		started.deserialize(reply(0xEF06, bytes(0x03), 0xEF07, "9F2608AB", 0xFF10, bytes(0x9F, 0x10), 0xBF14,
				"6222020200112233", 0xEF13, bytes(7)));
		// Result byte 3 maps to RequestOnline, and byte 1 further down to TransactionApprove.
		assertEquals(EMVHandleResultCode.RequestOnline, started.getEmvManageResultCode());
		// 0xEF07 was sent as text and returns as is, while the binary 0xFF10 returns as the hex
		// text 9F10.
		assertEquals("9F2608AB", started.getIcCard55DomainData());
		assertEquals("9F10", started.getIcCardReverseData());
		assertEquals("6222020200112233", started.getCardNumber());
		assertArrayEquals(bytes(7), started.getIcCardExtensionField());

		EMVOnlineDataManageDownlink online = new EMVOnlineDataManageDownlink();
		online.setServerResponseData("8A023030");
		online.setPromptMessage(Collections.singletonList(new PromptMessageItem("交易成功")));
		sent = request(online, 0x53);
		// The server response hex is packed to the bytes 8A 02 30 30.
		assertArrayEquals(bytes(0x8A, 0x02, 0x30, 0x30), sent.get(0xEF09).getBytes());
		// 0xEF08 was never set and goes out as the text 00.
		assertEquals("00", text(sent, 0xEF08));
		// A PromptMessageItem list is encoded in the same layout as a TrackItem list.
		assertArrayEquals(prompt("交易成功"), sent.get(0x05).getBytes());
		EMVOnlineDataManageUplink result = new EMVOnlineDataManageUplink();
		result.deserialize(reply(0xEF06, bytes(0x01), 0xFF0A, bytes(0xDF, 0x31)));
		assertEquals(EMVHandleResultCode.TransactionApprove, result.getEmvManageResultCode());
		assertEquals("DF31", result.getTcAndScriptExecuteResult());

		EMVSetAIDParameterDownlink aid = new EMVSetAIDParameterDownlink();
		aid.setUnionpayAIDParameter("9F0608A000000333010101");
		aid.setEmvParameterOperationType(EMVParameterOperaterType.ClearTerminalAid);
		sent = request(aid, 0x50);
		// 22 hex digits pack into 11 bytes.
		assertEquals(11, sent.get(0xEF02).getBytes().length);
		// ClearTerminalAid is sent as the byte 3.
		assertArrayEquals(bytes(3), sent.get(0xEF01).getBytes());
		EMVSetICCardPubkeyParameterDownlink caKey = new EMVSetICCardPubkeyParameterDownlink();
		caKey.setUnionpayICCardPubkeyParameter("9F0605A000000333");
		assertArrayEquals(bytes(0x9F, 0x06, 0x05, 0xA0, 0, 0, 0x03, 0x33), request(caKey, 0x51).get(0xEF03).getBytes());
		AcquireEMVParametersAndPublicKeyVersionUplink versions = new AcquireEMVParametersAndPublicKeyVersionUplink();
		versions.deserialize(reply(0xEF02, bytes(0x20, 0x24), 0xEF03, bytes(0x01)));
		// Version fields come back as hex text: 20 24 becomes 2024, and 01 stays 01.
		assertEquals("2024", versions.getUnionpayAIDParameter());
		assertEquals("01", versions.getUnionpayICCardPubkeyParameter());

		ICCardSimpleFlowDownlink simple = new ICCardSimpleFlowDownlink();
		simple.setPromptMessage(Collections.singletonList(new TrackItem("请插卡")));
		sent = request(simple, 0x25);
		assertArrayEquals(prompt("请插卡"), sent.get(0x05).getBytes());
		ICCardSimpleFlowUplink simpleReply = new ICCardSimpleFlowUplink();
		simpleReply.deserialize(reply(0xEF07, bytes(0x9F, 0x26), 0xBF14, "6222020200112233", 0xEF0D, "001"));
		assertEquals("9F26", simpleReply.getIcCard55DomainData());
		// 0xEF0D is the text 001 and is returned unchanged.
		assertEquals("001", simpleReply.getIcCardSerialNumber());
		ReadICCardTransactionResultInfoUplink resultInfo = new ReadICCardTransactionResultInfoUplink();
		resultInfo.deserialize(reply(0xFF11, bytes(0x9F, 0x26), 0xFF12, bytes(0x71)));
		assertEquals("9F26", resultInfo.getApplicationCiphertextData());
		assertEquals("71", resultInfo.getScriptdDataProcessingResults());

		ProcessFeedbackDownlink feedback = new ProcessFeedbackDownlink();
		feedback.setCurrentOperationSteps(PosCurrentOperationStepType.CardNumberAffirm);
		sent = request(feedback, 0xF0);
		// The step CardNumberAffirm is the byte 0x12 in tag 9, and tag 2 carries the text 00
		// although it was never set.
		assertArrayEquals(bytes(0x12), sent.get(9).getBytes());
		assertEquals("00", text(sent, 2));
		assertFalse(sent.containsKey(0xBF11));
		ProcessFeedbackUplink step = new ProcessFeedbackUplink();
		step.deserialize(reply(9, bytes(0x03), 0xBF14, "6222020200112233", 5, "PIN"));
		// Byte 3 in tag 9 maps to PrepareInputPassword, and tag 5 holds the prompt as plain GBK
		// text.
		assertEquals(PosCurrentOperationStepType.PrepareInputPassword, step.getCurrentOperationSteps());
		assertEquals("6222020200112233", step.getCardNumber());
		assertEquals("PIN", step.getPromptMessage());
	}

	/**
	 * Screen text with a key reply, buzzer control, and QR code display.
	 */
	@Test
	public void displayBuzzerAndQrCode() throws Exception {
		ShowMessagesDownlink show = new ShowMessagesDownlink();
		show.setTimeout(10);
		show.setPromptMessage("请确认");
		show.setShowPattern(ShowPatternValue.WaitingBbuttonBack);
		Map<Integer, Field> sent = request(show, 0x13);
		// Tag 4 holds the timeout and tag 5 the prompt as plain GBK text, without the item-list
		// layout that the List setters use.
		assertArrayEquals(bytes(10), sent.get(4).getBytes());
		assertEquals("请确认", text(sent, 5));
		// WaitingBbuttonBack gives the byte 1 in both 0xBF22 and tag 10.
		assertArrayEquals(bytes(1), sent.get(0xBF22).getBytes());
		assertArrayEquals(bytes(1), sent.get(10).getBytes());
		ShowMessagesUplink key = new ShowMessagesUplink();
		key.deserialize(reply(0xBF21, bytes(0x1B)));
		assertEquals(KeypadPositionValues.CancelKeys, key.getKeypadPosition());

		BuzzerControlDownlink buzzer = new BuzzerControlDownlink();
		buzzer.setTimes(3);
		// setTimes(3) alone yields the text ,,3: comma-separated values whose first two places are
		// empty.
		assertEquals(",,3", text(request(buzzer, 0x0A), 0xBF10));
		// A second serialize of the same downlink gives the same text.
		assertEquals(",,3", text(request(buzzer, 0x0A), 0xBF10));
		// A header-only reply with no TLV fields is accepted.
		new BuzzerControlUplink().deserialize(reply());

		GenerateDisplayTwoDimensionCodeInfoDownlink qr = new GenerateDisplayTwoDimensionCodeInfoDownlink();
		qr.setPromptMessageString("请扫码");
		qr.setSourceDataPackage("68747470");
		sent = request(qr, 0x30);
		assertEquals("请扫码", text(sent, 5));
		// The source package is hex text packed to bytes, here the four ASCII bytes that read as
		// http.
		assertEquals("http", text(sent, 0xBF10));
		assertFalse(sent.containsKey(4) || sent.containsKey(0xBF19));
	}

	@Test
	public void printing() throws Exception {
		PrintDataDownlink print = new PrintDataDownlink();
		print.setPurePrintDataPackage("签购单".getBytes(GBK));
		print.setBmpPicturePrintDataOffset((byte) 8);
		Map<Integer, Field> sent = request(print, 0x16);
		// Print data is sent as raw bytes, here the GBK bytes of 签购单, which read back as the same
		// text.
		assertEquals("签购单", text(sent, 0xBF12));
		assertArrayEquals(bytes(8), sent.get(0xBF18).getBytes());
		assertFalse(sent.containsKey(0xBF19) || sent.containsKey(0xBF2E));
		PrintDataUplink printed = new PrintDataUplink();
		printed.deserialize(reply(0xBF15, bytes(0)));
		// The printer status is the 0xBF15 byte as an int.
		assertEquals(0, printed.getPrinterStatus());
		InquiryPrinterStatusUplink status = new InquiryPrinterStatusUplink();
		status.deserialize(reply(0xBF15, bytes(2)));
		assertEquals(2, status.getPrinterStatus());
	}

	@Test
	public void terminalFiles() throws Exception {
		// File size, read, write, delete and apply on the terminal.
		AcquireFileSizeDownlink size = new AcquireFileSizeDownlink();
		size.setFileName("app.bin");
		assertEquals("app.bin", text(request(size, 0x41), 0xBF2E));
		AcquireFileSizeUplink sizeReply = new AcquireFileSizeUplink();
		sizeReply.deserialize(reply(0xBF11, "2048"));
		assertEquals("2048", sizeReply.getResultDataPackage());

		ReadFileDownlink read = new ReadFileDownlink();
		read.setFileName("app.bin");
		read.setFileSize(1024);
		Map<Integer, Field> sent = request(read, 0x42);
		// The file size goes out as decimal text, and the unset offset 0xBF2F is left out.
		assertEquals("1024", text(sent, 0xBF30));
		assertFalse(sent.containsKey(0xBF2F));
		ReadFileUplink content = new ReadFileUplink();
		content.deserialize(reply(0xBF11, bytes(0x01, 0xAB)));
		// Each byte becomes two hex digits followed by a space, so a trailing space is included.
		assertEquals("01 AB ", content.getResultDataPackage());

		WriteToFileDownlink write = new WriteToFileDownlink();
		write.setFileName("app.bin");
		write.setOffset("0");
		write.setSourceDataPackage(bytes(1, 2, 3));
		sent = request(write, 0x43);
		// The offset string is sent as given, and the data bytes go out raw.
		assertEquals("0", text(sent, 0xBF2F));
		assertArrayEquals(bytes(1, 2, 3), sent.get(0xBF10).getBytes());
		assertFalse(sent.containsKey(0xBF30));
		WriteToFileUplink written = new WriteToFileUplink();
		written.deserialize(reply(0xBF30, "3"));
		assertEquals("3", written.getFileSize());

		DeleteFileDownlink delete = new DeleteFileDownlink();
		delete.setFileName("app.bin");
		assertEquals("app.bin", text(request(delete, 0x44), 0xBF2E));
		FileApplicationDownlink apply = new FileApplicationDownlink();
		apply.setFileName("app.bin");
		apply.setFileType(FileType.ParameterFile);
		// FileType.ParameterFile goes out as the text 3.
		assertEquals("3", text(request(apply, 0x45), 0xBF31));
		new DeleteFileUplink().deserialize(reply());
		// The delete and apply replies carry no fields.
		new FileApplicationUplink().deserialize(reply());
	}

	/**
	 * Terminal record file: size, save, read and delete, plus the serial number counter.
	 */
	@Test
	public void transactionJournal() throws Exception {
		InitializeRecordDocumentDownlink init = new InitializeRecordDocumentDownlink();
		init.setRecordSize(300);
		// 300 is sent as two big-endian bytes: 300 = 1 * 256 + 44, that is 01 2C.
		assertArrayEquals(bytes(0x01, 0x2C), request(init, 0x05).get(0xEF14).getBytes());

		SaveRecordDownlink save = new SaveRecordDownlink();
		save.setType(1);
		save.setKey(258);
		save.setValue(bytes(9));
		// 0xBF10 holds the type in four big-endian bytes, the key in four (258 = 0x0102 gives 00
		// 00 01 02), and then the value.
		assertArrayEquals(bytes(0, 0, 0, 1, 0, 0, 1, 2, 9), request(save, 0x06).get(0xBF10).getBytes());
		ReadRecordDownlink read = new ReadRecordDownlink();
		read.setType(1);
		read.setKey(258);
		// A read sends the same type and key but no value.
		assertArrayEquals(bytes(0, 0, 0, 1, 0, 0, 1, 2), request(read, 0x07).get(0xBF10).getBytes());
		ReadRecordUplink record = new ReadRecordUplink();
		record.deserialize(reply(0xBF11, bytes(9)));
		assertArrayEquals(bytes(9), record.getResultDataPackage());
		DeleteRecordDownlink delete = new DeleteRecordDownlink();
		delete.setType(1);
		// With no key set, the delete sends no 0xBF10 at all.
		assertFalse(request(delete, 0x08).containsKey(0xBF10));

		Map<Integer, Field> sent = request(new IncreaseFlowNoDownlink(), 0x09);
		// The serial number request sends 0xAF06 with an empty value.
		assertEquals(0, sent.get(0xAF06).getBytes().length);
		IncreaseFlowNoUplink flowNo = new IncreaseFlowNoUplink();
		flowNo.deserialize(reply(0xAF06, "000042"));
		// The text 000042 is parsed as the number 42, leading zeros dropped.
		assertEquals(42, flowNo.getSerialNumber());
	}

	/**
	 * Error paths: a non-zero status, a truncated body, a too-short message and an oversized field
	 * each raise ProtocolException.
	 */
	@Test
	public void failedOrMalformedRepliesRaiseProtocolException() throws Exception {
		// The third byte 0xEF is a non-zero status, and the uplink throws with the message for
		// that status instead of reading fields.
		byte[] cancelled = { 0x18, (byte) 0xFF, (byte) 0xEF };
		ProtocolException e = assertThrows(ProtocolException.class, () -> new InputAmountUplink().deserialize(cancelled));
		assertEquals(PosProtocolErrorType.DeserializePosMessage, e.getErrorType());
		assertEquals("用户取消", e.getMessage());

		// Dropping the last byte leaves the 0xBF11 value one byte shorter than its declared
		// length.
		byte[] truncated = reply(0xBF11, bytes(1, 2, 3));
		e = assertThrows(ProtocolException.class,
				() -> new EquipmentInitializationUplink().deserialize(Arrays.copyOf(truncated, truncated.length - 1)));
		assertEquals(ProtocolErrorCode.DeserializePosMessage, e.getErrorType());
		// A single byte cannot hold the three-byte reply header.
		assertThrows(ProtocolException.class, () -> new ReadFileUplink().deserialize(new byte[] { 0x42 }));

		PrintDataDownlink tooLong = new PrintDataDownlink();
		// 0x10000 is 65536 bytes, and serialize throws instead of returning data.
		tooLong.setPurePrintDataPackage(new byte[0x10000]);
		e = assertThrows(ProtocolException.class, tooLong::serialize);
		assertEquals(PosProtocolErrorType.SerializePosMessage, e.getErrorType());
	}
}
