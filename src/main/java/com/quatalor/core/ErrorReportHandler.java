/*
 * Static relay that forwards error reports to a single registered listener: registerSubscriber
 * replaces any earlier one, and reports are silently dropped while none is registered.
 */
package com.quatalor.core;

import android.content.Context;

public class ErrorReportHandler {
    @SuppressWarnings("unused")
    public static void initProvider(Context context) {
    }

    private static ErrorReportListener mErrorReportListener;

    public static void registerSubscriber(ErrorReportListener errorReportListener) {
        mErrorReportListener = errorReportListener;
    }

    public static void unregisterSubscriber() {
        mErrorReportListener = null;
    }

    public static void reportException(String strMessage)
    {
        if(mErrorReportListener != null) {
            mErrorReportListener.reportException(strMessage);
        }
    }
    public static void reportException(Exception exception)
    {
        if(mErrorReportListener != null) {
            // Exceptions are wrapped in FillrException before being passed on.
            mErrorReportListener.reportException(new FillrException(exception));
        }
    }

    public interface ErrorReportListener {
        void reportException(String error);
        void reportException(Exception fillrException);
    }
}
