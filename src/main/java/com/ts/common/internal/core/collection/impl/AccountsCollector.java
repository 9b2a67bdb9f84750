/*
 * Records the type of every account the AccountManager returns, as one list under the "accounts"
 * section.
 */
package com.ts.common.internal.core.collection.impl;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.ts.common.api.core.collection.Collector;
import com.ts.common.api.core.collection.Information;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The types of the accounts visible to the app.
 */
public class AccountsCollector implements Collector {

    private static final String ID = "accounts";

    private final AccountManager mAccountManager;

    @Inject
    public AccountsCollector(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public boolean update(Information info, CollectorCallback callback, Map<String, Object> additionalParams) {
        List<String> types = new ArrayList<>();
        // There is one entry per account, so two accounts of the same type add that type twice.
        // With no accounts, an empty list is still put.
        for (Account account : mAccountManager.getAccounts()) {
            types.add(account.type);
        }
        info.putList(ID, types);
        return true;
    }

    @Override
    public String getID() {
        return ID;
    }
}
