// Stands in for the closed SDK's PasswordInput: the password the user typed.
package com.ts.mobile.sdk;

public class PasswordInput implements InputResponseType {
    private final String mPassword;

    private PasswordInput(String password) {
        mPassword = password;
    }

    public static PasswordInput create(String password) {
        return new PasswordInput(password);
    }

    public String getPassword() {
        return mPassword;
    }
}
