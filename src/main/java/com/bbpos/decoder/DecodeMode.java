package com.bbpos.decoder;

/**
 * How AudioFrameDecoder ends a frame: by the lengths its rules give, or by the silence after it.
 */
enum DecodeMode {
    LENGTH, SILENCE
}
