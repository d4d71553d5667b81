// Stand-in for Google Pay's PaymentsClient (Play services wallet, not served here): not ready to pay unless a test's
// own call says so; the payment data comes back from the payment sheet (see AutoResolveHelper).
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    private static boolean readyToPay;

    private final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    /** Test side: whether this device has a card Google Pay can pay with. */
    public static void setReadyToPay(boolean ready) {
        readyToPay = ready;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        // Always answers with the flag from setReadyToPay, false until a test sets it, and ignores
        // the request; the real client asks Google Play services about this device and the
        // request's payment methods.
        return Tasks.forResult(readyToPay);
    }

    /** The user answers on the payment sheet, so the task itself never completes here. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        // This task never completes, whereas the real task completes, often with a
        // ResolvableApiException that AutoResolveHelper resolves into the sheet.
        return new TaskCompletionSource<PaymentData>().getTask();
    }
}
