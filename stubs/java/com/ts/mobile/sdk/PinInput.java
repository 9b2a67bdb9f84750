// Stands in for the closed SDK's PinInput: the PIN the user typed.
package com.ts.mobile.sdk;

public class PinInput implements InputResponseType {
    private final String mPin;

    private PinInput(String pin) {
        mPin = pin;
    }

    public static PinInput create(String pin) {
        return new PinInput(pin);
    }

    public String getPin() {
        return mPin;
    }
}
