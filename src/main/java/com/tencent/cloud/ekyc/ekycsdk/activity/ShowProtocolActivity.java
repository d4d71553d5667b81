/*
 * Shows the protocol text, stored as HTML in a string resource, with a back control that finishes
 * the activity.
 */
package com.tencent.cloud.ekyc.ekycsdk.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.tencent.cloud.ekyc.ekycsdk.R;

public class ShowProtocolActivity extends BaseActivity {

    private void initViews() {
        TextView textView = findViewById(R.id.txy_protocol_context_text1);
        // Legacy mode separates block-level HTML elements with blank lines; the string resource
        // supplies all the markup.
        textView.setText(Html.fromHtml(getString(R.string.ekyc_txy_protocol_details), Html.FROM_HTML_MODE_LEGACY));
        findViewById(R.id.txy_protocol_show_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ekyc_activity_show_protocol);
        initViews();
    }
}
