/*
 * Builds the downlink that drives the device buzzer. Duration, interval and repeat count are kept
 * as ints, with -1 meaning not set. serialize joins them into one ASCII text,
 * "duration,interval,times", under tag 0xBF10, then lets the inherited serialization run.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

public class BuzzerControlDownlink extends DownlinkBaseDeviceProtocolInitiative {

	/**
	 * 持续时长
	 */
	private int duration = -1;
	/**
	 * 间隔时长
	 */
	private int interval = -1;
	/**
	 * 鸣叫次数
	 */
	private int times = -1;

	/**
	 * 以“时长,间隔,次数”格式发送的参数，ASCII文本【0xBF10】
	 */
	private String commandParameters = "";

	public BuzzerControlDownlink() {
		super();
		this.setCommandNumber((byte) 0x0A);
		this.setCommandType((byte) 0xFF);
	}

	public int getDuration() {
		return duration;
	}

	public int getInterval() {
		return interval;
	}

	public int getTimes() {
		return times;
	}

	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			// The text is rebuilt from scratch on each call, so repeated serialize calls do not
			// append to the earlier result. For example, duration 100, interval unset and times 3
			// give "100,,3", and with nothing set the text is ",,".
			commandParameters = "";
			if (duration != -1) {
				commandParameters = String.valueOf(duration);
			}
			// Both commas are appended in every case, so each value keeps its position even when
			// an earlier one is unset.
			commandParameters += ",";
			if (interval != -1) {
				commandParameters += interval;
			}
			commandParameters += ",";
			if (times != -1) {
				commandParameters += times;
			}
			
			if (commandParameters != null && !"".equals(commandParameters)) {
				FieldImpl impl = new FieldImpl(commandParameters);
				// The ASCII encoding is set so that the digits and commas are sent as text
				// characters.
				impl.setEncoding("ascii");
				this.fields.put(0xBF10, impl);
			}
			
			return super.serialize();
		} catch (ProtocolException e) {
			// Errors are rethrown under SerializePosMessage with the original as the cause.
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setTimes(int times) {
		this.times = times;
	}

}
