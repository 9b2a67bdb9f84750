// Stands in for the JS debugger library's inspector setup. This stand-in has no debugger domain
// of its own, so the inspector gets the default modules and the scripts are not listed in it.
package com.alexii.j2v8debugger;

import android.content.Context;

import com.facebook.stetho.InspectorModulesProvider;
import com.facebook.stetho.Stetho;

public final class StethoHelper {

    private StethoHelper() {
    }

    public static InspectorModulesProvider defaultInspectorModulesProvider(final Context context, final ScriptSourceProvider scriptSourceProvider) {
        return () -> new Stetho.DefaultInspectorModulesBuilder(context).finish();
    }
}
