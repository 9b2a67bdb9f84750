/*
 * Each provider turns the graph's Context into one system service. For the getSystemService calls,
 * it casts the returned Object to the expected manager type. None of the providers is scoped.
 */
package com.ts.common.internal.di.modules;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import dagger.Module;
import dagger.Provides;

/**
 * The system services the collectors read, fetched from the context on each request.
 */
@Module
public class SystemServiceModule {

    @Provides
    TelephonyManager provideTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Provides
    WifiManager provideWifiManager(Context context) {
        // WifiManager is fetched through the application context so that the service does not hold
        // on to an Activity context.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Provides
    ContentResolver provideContentResolver(Context context) {
        return context.getContentResolver();
    }

    @Provides
    ConnectivityManager provideConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Provides
    AccountManager provideAccountManager(Context context) {
        // AccountManager.get wraps the context's account service instead of going through
        // getSystemService.
        return AccountManager.get(context);
    }

    @Provides
    PackageManager getPackageManager(Context context) {
        return context.getPackageManager();
    }
}
