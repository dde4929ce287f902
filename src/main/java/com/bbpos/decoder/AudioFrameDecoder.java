/*
 * Turns a stream of decoded bits into byte frames, using a three-state machine (IDLE, PREAMBLE,
 * DATA) and two 2048-byte buffers. Callers read the sample-count thresholds computed from sample
 * rate and baud rate, feed each bit to onBit and move the machine with setState. In SILENCE mode a
 * frame is queued when DATA drops back to IDLE; in LENGTH mode onBit queues it once the byte count
 * reaches the expected length. A caller polls frameQueued and then calls takeFrame, which copies
 * the frame out and frees the queue slot for the next one.
 */
package com.bbpos.decoder;

/**
 * Frame decoder
 */
final class AudioFrameDecoder {
    private static final byte[] syncByte1 = new byte[] { (byte) 0xB7, (byte) 0x41, (byte) 0xB0, (byte) 0x44 };
    /**
     * Set once the second byte of a frame starts filling (byteCounter == 1) and kept until the
     * first byte of the next frame, entry into DATA, reset or takeFrame clears it.
     */
    protected boolean syncDetected;

    /**
     * Samples in one bit period, e.g. 44100 / 1200 baud = 36.75; every threshold below is a
     * fraction or multiple of it, recomputed by computeTimings.
     */
    private double samplesPerBit;
    private double quarterBit;
    private double fourTenthsBit;
    private double sixTenthsBit;
    private double threeQuartersBit;
    private double oneAndQuarterBit;
    private double oneAndThreeQuartersBit;
    private double twoAndQuarterBit;
    /**
     * Six bit periods in samples, exposed as a protected field rather than through a getter; e.g.
     * 96 samples at 16000 Hz and 1000 baud.
     */
    protected double sixBit;
    /**
     * Change it only through setState, so the buffer swaps and counter resets tied to each
     * transition run.
     */
    private DecodeState state = DecodeState.IDLE;

    /**
     * Set while a finished frame sits in queuedPacket; while set, a newly finished frame is not
     * queued, so takeFrame must run before the next frame completes. Entering PREAMBLE also clears
     * it, so an untaken frame is no longer reported.
     */
    protected boolean frameQueued = false;
    private byte[] firstBuffer = new byte[2048]; // 保存接收到的数据
    private byte[] secondBuffer = new byte[2048];
    /**
     * Buffer receiving bits; it flips between firstBuffer and secondBuffer each time a frame is
     * queued, so the queued frame is not overwritten.
     */
    private byte[] fillingPacket = firstBuffer;
    /**
     * Buffer holding the last finished frame; null until a frame is queued and again after reset.
     */
    private byte[] queuedPacket = null;
    /**
     * Index of the byte being filled, capped at 2047 so writes stay inside the 2048-byte buffers.
     */
    private int byteCounter = 0;
    /**
     * Bytes in the queued frame, read by takeFrame; taken from byteCounter in SILENCE mode and
     * from trailByteCount + leadByteCount in LENGTH mode.
     */
    private int packetLength = 0;
    private int leadByteCount = 0;
    private int trailByteCount = 0;
    /**
     * Marks the bit being written, most significant first: 0x80, 0x40 down to 0x01, then 0 signals
     * a full byte.
     */
    private byte bitMask = (byte) 0x80; // 10000000

    private DecodeRule[] rules;
    private DecodeMode mode;
    private int sampleRate;
    private int baudRate;

    /**
     * Constructor
     * 
     * @param decodeMode           LENGTH or SILENCE
     * @param baudRate             Bits per second that the decoding reader
     *                             operates at
     * @param sampleRate           Digitization frequency of your signal; only
     *                             16000 is taken, otherwise 44100 is used.
     * @param frameRules           Frame rules
     */
    public AudioFrameDecoder(DecodeMode decodeMode, int baudRate, int sampleRate,
            DecodeRule[] frameRules) {
        rules = frameRules;
        mode = decodeMode;
        // The rate starts at 44100 whatever the argument; only 16000 replaces it below, so 8000 or
        // 48000 are treated as 44100.
        this.sampleRate = 44100;
        this.baudRate = baudRate;
        samplesPerBit = (double) this.sampleRate / this.baudRate; // 每bit的采集点数
        computeTimings();
        // For 16000 the timings are computed again over the 44100 ones, e.g. 16000 / 1000 baud
        // gives 16 samples per bit and a quarterBit of 4.
        if (sampleRate == 16000) {
            this.sampleRate = sampleRate;
            samplesPerBit = (double) this.sampleRate / this.baudRate; // 每bit的采集点数
            computeTimings();
        }
        // Starts in IDLE with empty buffers, so the first onBit writes byte 0 from its top bit.
        reset();
    }

    /** Getters */
    final DecodeState getState() {
        return state;
    }

    final DecodeMode getMode() {
        return mode;
    }

    final double getSamplesPerBit() {
        return samplesPerBit;
    }

    final double getQuarterBit() {
        return quarterBit;
    }

    final double getFourTenthsBit() {
        return fourTenthsBit;
    }

    final double getSixTenthsBit() {
        return sixTenthsBit;
    }

    final double getThreeQuartersBit() {
        return threeQuartersBit;
    }

    final double getOneAndQuarterBit() {
        return oneAndQuarterBit;
    }

    final double getOneAndThreeQuartersBit() {
        return oneAndThreeQuartersBit;
    }

    final double getTwoAndQuarterBit() {
        return twoAndQuarterBit;
    }

    /** State machine names */
    enum DecodeState {
        /**
         * Entering IDLE or PREAMBLE resets the byte position in setState; entering DATA only
         * clears syncDetected.
         */
        IDLE, PREAMBLE, DATA
    }

    /** State machine reset */
    final void reset() {
        // Sets every field directly, without the frame-queuing side effects of setState; fresh
        // buffers drop any queued or partial data.
        state = DecodeState.IDLE;
        firstBuffer = new byte[2048];
        secondBuffer = new byte[2048];
        fillingPacket = firstBuffer;
        queuedPacket = null;
        byteCounter = 0;
        packetLength = 0;
        bitMask = (byte) 0x80;
        frameQueued = false;
        leadByteCount = 0;
        trailByteCount = 0;
        syncDetected = false;
    }

    /**
     * State machine's input signal
     * 
     * @param outputBit 0 bit, 1 bit, -1 error
     */
    final void onBit(byte outputBit) {
        // 0 clears and 1 sets the bit under bitMask; any other value, such as -1, leaves whatever
        // bit the buffer held but still advances to the next position.
        if (outputBit == 0) {
            fillingPacket[byteCounter] &= ~bitMask;
        }
        else if (outputBit == 1) {
            fillingPacket[byteCounter] |= bitMask;
        }
        // bitMask is a signed byte, so 0x80 shifts to 0xC0 by sign extension; masking with 0x7F
        // clears that top bit to give 0x40, then 0x20 and so on to 0x01 and finally 0.
        bitMask >>= 1;
        bitMask &= 0x7F;
        // syncDetected tracks the byte position: false while filling byte 0, true from byte 1 on.
        if (byteCounter < 2)
        {
            if (byteCounter == 0) {
                syncDetected = false;
            } else if (byteCounter == 1) {
                syncDetected = true;
            }
        }
        // 收齐了1byte
        if (bitMask == 0) {
            bitMask = (byte) 0x80;
            // At index 2047 the counter stops, so further bytes keep overwriting the last slot
            // instead of running past the array.
            if (byteCounter < 2047) {
                byteCounter++;
            }
            // SILENCE mode does nothing more here; its frames are queued in setState when DATA
            // ends.
            if (mode != DecodeMode.SILENCE)
            {
                if (mode == DecodeMode.LENGTH)
                {
                    if (rules != null) {
                        // Masking to 0..255 makes a byte such as 0xB7 compare as 183, not -73.
                        int firstByte = fillingPacket[0] & 0xFF;
                        // After the first byte, a first byte of 0 keeps the frame and clears
                        // trailByteCount; any other value, or an empty rules array where the loop
                        // never runs, sends the machine to IDLE, which restarts at byte 0 if the
                        // state changed.
                        if (byteCounter == 1)
                        {
                            boolean messageStart = false;
                            for (int i = 0, l = rules.length; i < l; i++) {
                                if (firstByte == 0) {
                                    trailByteCount = 0;
                                    messageStart = true;
                                    break;
                                }
                            }
                            if (!messageStart)
                            {
                                setState(DecodeState.IDLE); // 重新回到IDLE
                            }

                        } else if (byteCounter == 4)
                        {
                            // After the fourth byte, a first byte of 0 with a non-empty rules
                            // array sets leadByteCount to 0.
                            for (int i = 0, l = rules.length; i < l; i++) {
                                if (firstByte == 0) {
                                    leadByteCount = 0;
                                    break;
                                }
                            }
                        } else if (byteCounter > 4) // 解析第5个byte及后的字符
                        {
                            // Checked only from the fifth byte on: once byteCounter reaches
                            // trailByteCount + leadByteCount the state goes to IDLE, which resets
                            // byteCounter only if the state was not already IDLE.
                            if (byteCounter >= trailByteCount + leadByteCount) {
                                setState(DecodeState.IDLE);
                                // Buffers swap only if the previous frame was taken; the finished
                                // bytes then stay in queuedPacket while new bits fill the other
                                // buffer from byte 0.
                                if (frameQueued == false)
                                {
                                    if (fillingPacket == firstBuffer) {
                                        fillingPacket = secondBuffer;
                                        queuedPacket = firstBuffer;
                                    } else {
                                        fillingPacket = firstBuffer;
                                        queuedPacket = secondBuffer;
                                    }
                                    frameQueued = true;
                                    byteCounter = 0;
                                    bitMask = (byte) 0x80;
                                    packetLength = trailByteCount + leadByteCount;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Sets an Enum state and performs state change actions */
    final void setState(DecodeState state) {
        DecodeState lastState = this.state;
        // Entry actions run only on a real change, so setState(IDLE) while already IDLE keeps the
        // current byte position.
        if (state != this.state) {
            this.state = state;
            if (this.state == DecodeState.IDLE) {
                // In SILENCE mode, leaving DATA for IDLE closes the frame with packetLength equal
                // to the completed bytes, e.g. 12 full bytes give 12 and a partial 13th byte is
                // left out.
                if (mode == DecodeMode.SILENCE) {
                    if (lastState == DecodeState.DATA) {
                        if (!frameQueued)
                        {
                            if (fillingPacket == firstBuffer) {
                                fillingPacket = secondBuffer;
                                queuedPacket = firstBuffer;
                            } else {
                                fillingPacket = firstBuffer;
                                queuedPacket = secondBuffer;
                            }
                            frameQueued = true; // 只有读完了一轮数据才会置true
                            packetLength = byteCounter;
                            byteCounter = 0;
                            bitMask = (byte) 0x80;

                        }
                    }
                } else if (mode == DecodeMode.LENGTH) {

                }
                // Every entry into IDLE restarts at byte 0 and bit 0x80, whether or not a frame
                // was queued.
                byteCounter = 0;
                bitMask = (byte) 0x80;
            } else if (this.state == DecodeState.PREAMBLE) {
                // Entering PREAMBLE drops the queued flag and counts and starts a fresh frame at
                // byte 0.
                frameQueued = false;
                leadByteCount = 0;
                trailByteCount = 0;
                byteCounter = 0;
                bitMask = (byte) 0x80;
            } else if (this.state == DecodeState.DATA) {
                // onBit sets syncDetected again once the second byte starts.
                syncDetected = false;
            }
        }
        if (lastState != this.state) {
            if ((lastState == DecodeState.IDLE && this.state == DecodeState.PREAMBLE)) {

            } else if ((lastState == DecodeState.PREAMBLE && this.state == DecodeState.DATA)) {

            } else if ((lastState == DecodeState.DATA && this.state == DecodeState.IDLE)) {

            } else if ((lastState == DecodeState.PREAMBLE && this.state == DecodeState.IDLE)) {

            }
        }
    }

    /** Returns a copy of the queued frame and clears the queued flag */
    final byte[] takeFrame() {
        // Call only while frameQueued is true: queuedPacket is null after reset, and packetLength
        // belongs to the last queued frame. The copy keeps the data valid after the buffer is
        // refilled.
        byte[] receivedData = new byte[packetLength];
        System.arraycopy(queuedPacket, 0, receivedData, 0, packetLength);
        // Clearing the flag frees the slot so the next finished frame can be queued.
        frameQueued = false;
        syncDetected = false;
        return receivedData;
    }

    /** Computes audio timings in units of audio samples */
    private void computeTimings() {
        // Thresholds are fractions of one bit period in samples, e.g. at 44100 Hz and 1000 baud
        // samplesPerBit is 44.1, fourTenthsBit 17.64 and twoAndQuarterBit 99.225.
        quarterBit = samplesPerBit * 0.25;
        fourTenthsBit = samplesPerBit * 0.40;
        sixTenthsBit = samplesPerBit * 0.60;
        threeQuartersBit = samplesPerBit * 0.75;
        oneAndQuarterBit = samplesPerBit * 1.25;
        oneAndThreeQuartersBit = samplesPerBit * 1.75;
        twoAndQuarterBit = samplesPerBit * 2.25;
        sixBit = samplesPerBit * 6;
    }
}
