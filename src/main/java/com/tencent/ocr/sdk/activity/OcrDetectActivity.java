/*
 * Capture host that adds the detect fragment on a fresh start and relays callbacks: permission
 * results go to the shared PermissionsHandler, and activity results go to whichever fragment is
 * bound in eventFragment.
 */
package com.tencent.ocr.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.ocr.sdk.fragment.BaseFragment;
import com.tencent.ocr.sdk.fragment.OcrDetectFragment;

/**
 * Capture screen: hosts the detect fragment and passes it the album and permission results.
 */
public class OcrDetectActivity extends Activity {
    /** The fragment bound through bindActivityEventListener; null once it unbinds. */
    public BaseFragment eventFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the framework restores the fragment, so adding it again would stack a
        // duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new OcrDetectFragment()).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded; the handler itself filters by request code.
        PermissionsHandler.Holder.INSTANCE.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no bound fragment the result is dropped.
        if (eventFragment != null) {
            eventFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
