/*
 * Maps three decoder choices to int codes and back. fromValue sends any code other than 0 or 1 to
 * INTELLIGENT_DECODER, so unknown values such as -1 or 7 never yield null.
 */
package com.dornelio.tv.decoder;

public enum DecoderMode {

    HARDWARE(0),
    SOFTWARE(1),
    INTELLIGENT_DECODER(2);

    private int value;

    private DecoderMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DecoderMode fromValue(int value) {
        DecoderMode decoderMode = null;
        switch (value) {
            case 0:
                decoderMode = HARDWARE;
                break;
            case 1:
                decoderMode = SOFTWARE;
                break;
            case 2:
                decoderMode = INTELLIGENT_DECODER;
                break;
            default:
                decoderMode = INTELLIGENT_DECODER;
                break;
        }
        return decoderMode;
    }
}
