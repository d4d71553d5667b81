/*
 * Gives flow fragments a shared view lifecycle: each onCreateView first lets the subclass set its
 * stage, then asks a StateShowActivity host to redraw the step bar, then returns the subclass's
 * cached view.
 */
package com.tencent.cloud.ekyc.ekycsdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.cloud.ekyc.ekycsdk.activity.StateShowActivity;

/**
 * Base for the flow's fragments. Subclasses inflate and keep rootView themselves; beginStage()
 * runs on every onCreateView, so each time the fragment is shown it sets its flow state again.
 */
public class BaseFragment extends Fragment {

    protected View rootView;

    /**
     * Empty by default; subclasses override it to set their step states.
     */
    protected void beginStage() {

    }

    /**
     * Does nothing if the host is already finishing. requireActivity() throws if the fragment is
     * not attached.
     */
    public void finishHostActivity() {
        // Checking isFinishing first keeps a second finish request from reaching a host that is
        // already closing.
        if (requireActivity().isFinishing()) {
            return;
        }
        requireActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // beginStage() runs before updateFlowStates(), so the host redraws with the states this
        // fragment has just set.
        beginStage();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Hosts other than StateShowActivity get no redraw.
            if (activity instanceof StateShowActivity) {
                ((StateShowActivity) activity).updateFlowStates();
            }
        }
        // A subclass must assign rootView before calling this; otherwise the Fragment default is
        // returned.
        if (rootView != null) {
            return rootView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference lets the cached view be collected once the fragment is gone.
        if (rootView != null) {
            rootView = null;
        }
    }

    public boolean handleBackPressed() {
        return true;
    }
}
