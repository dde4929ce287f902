package com.bbpos.decoder;

/**
 * A frame rule of AudioFrameDecoder in LENGTH mode; the decoder holds its rules but reads no member of them.
 */
final class DecodeRule {
}
