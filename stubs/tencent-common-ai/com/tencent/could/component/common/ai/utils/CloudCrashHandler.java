// Small working replacement of the Tencent common AI component's crash handler (the real library isn't served).
package com.tencent.could.component.common.ai.utils;

import android.content.Context;

import com.tencent.could.component.common.ai.callback.CrashListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Installs itself as the default uncaught-exception handler: a crash whose stack names the filter
 * package is reported to the listeners, then the previous handler runs.
 */
public final class CloudCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CloudCrashHandler INSTANCE = new CloudCrashHandler();

    private final List<CrashListener> listeners = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler previous;
    private String filter = "";
    private String name = "";

    private CloudCrashHandler() {
    }

    public static CloudCrashHandler instance() {
        return INSTANCE;
    }

    /**
     * @param name      the reporting module's name
     * @param enable    whether to install the handler
     * @param filter    package prefix a crash must name to be reported ("" reports all)
     * @param catchAll  unused here: the previous handler always runs afterwards
     */
    public synchronized void init(Context context, String name, boolean enable, String filter, boolean catchAll) {
        this.name = name;
        this.filter = filter == null ? "" : filter;
        if (enable && Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void addCrashListener(CrashListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        if (filter.isEmpty() || trace.toString().contains(filter)) {
            String report = name + " crash in " + thread.getName() + ": " + trace;
            for (CrashListener listener : listeners) {
                listener.onCrash(report);
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
