// Stand-in for Google Pay's AutoResolveHelper (Play services wallet, not served here): opens the payment sheet as an
// activity started for result; the sheet answers in onActivityResult (RESULT_OK with PaymentData, RESULT_CANCELED,
// or RESULT_ERROR with a Status).
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    public static final String ACTION_PAYMENT_SHEET = "com.google.android.gms.wallet.ACTION_LOAD_PAYMENT_DATA";
    private static final String EXTRA_STATUS_CODE = "com.google.android.gms.common.api.AutoResolveHelper.statusCode";
    private static final String EXTRA_STATUS_MESSAGE = "com.google.android.gms.common.api.AutoResolveHelper.statusMessage";

    private AutoResolveHelper() {
    }

    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        // The task is ignored and the sheet always opens; Google Pay's helper first waits for the
        // task and may answer without a sheet.
        activity.startActivityForResult(new Intent(ACTION_PAYMENT_SHEET).setPackage("com.google.android.gms"), requestCode);
    }

    public static void putStatusIntoIntent(Intent data, Status status) {
        data.putExtra(EXTRA_STATUS_CODE, status.getStatusCode()).putExtra(EXTRA_STATUS_MESSAGE, status.getStatusMessage());
    }

    public static Status getStatusFromIntent(Intent data) {
        if (!data.hasExtra(EXTRA_STATUS_CODE)) return null;
        return new Status(data.getIntExtra(EXTRA_STATUS_CODE, 0), data.getStringExtra(EXTRA_STATUS_MESSAGE));
    }
}
