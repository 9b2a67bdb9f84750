// Stands in for the closed SDK's UnregistrationInput: the answer to an authenticator's unregistration.
package com.ts.mobile.sdk;

public class UnregistrationInput {
    private final int mUserChoice;

    private UnregistrationInput(int userChoice) {
        mUserChoice = userChoice;
    }

    /**
     * @param userChoice 0 to go on with the unregistration
     */
    public static UnregistrationInput create(int userChoice) {
        return new UnregistrationInput(userChoice);
    }

    public int getUserChoice() {
        return mUserChoice;
    }
}
