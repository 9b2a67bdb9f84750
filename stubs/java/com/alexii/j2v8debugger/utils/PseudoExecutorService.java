// Stands in for the JS debugger library's executor: runs the debugger's tasks on the main thread.
package com.alexii.j2v8debugger.utils;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executor;

public class PseudoExecutorService implements Executor {

    private final Handler handler;

    public PseudoExecutorService(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
