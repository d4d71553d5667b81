/*
 * Singleton holding the FragmentManager for the eKYC screens, which places each screen in the
 * single container ekyc_main_state_show_frame. setFragmentManager must be called first; until
 * then, and after release clears the field, the other methods log an error or return null or
 * false. switchFragment adds a back-stack entry while replaceFragment does not. popFragment first
 * asks the current fragment's handleBackPressed, then either pops or, at the last entry, finishes
 * the activity.
 */
package com.tencent.cloud.ekyc.ekycsdk.manager;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.fragment.BaseFragment;

/**
 * fragment的管理类
 */
public class AuthFragmentManager {

    /**
     * 懒加载单例对象
     */
    static final class InstanceHolder {
        /**
         * Created on first access to InstanceHolder under JVM class-initialization rules, giving
         * one lazily built instance without explicit locking.
         */
        static final AuthFragmentManager instance = new AuthFragmentManager();
    }

    /**
     * 获取单例对象
     */
    public static AuthFragmentManager getInstance() {
        return AuthFragmentManager.InstanceHolder.instance;
    }

    private FragmentManager fragmentManager;
    /**
     * Keeps only the most recent transaction; it is not reused after commit.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * 将fragment放到堆栈上
     */
    public void switchFragment(Fragment fragment) {
        if (fragmentManager != null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            // commitAllowingStateLoss lets the commit run even after the activity state is saved,
            // though the change can then be lost on restore.
            fragmentTransaction.replace(R.id.ekyc_main_state_show_frame, fragment).addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            LogUtil.getInstance().error("AuthFragmentManager",
                    "switch fragment: " + (fragmentManager == null) + ", false");
        }
    }

    /**
     * 判断是否可以弹出fragment
     */
    public boolean canPopBackStack() {
        if (fragmentManager == null) {
            LogUtil.getInstance().error("AuthFragmentManager", "popBackFragment fragmentManager == null");
            return false;
        } else if (fragmentManager.getBackStackEntryCount() > 1) {
            return true;
        }
        return false;
    }

    /**
     * 弹出栈顶fragment
     */
    public void popFragment() {
        if (fragmentManager == null) {
            LogUtil.getInstance().error("AuthFragmentManager", "popBackFragment fragmentManager == null");
            return;
        }
        synchronized (this) {
            if (fragmentManager == null) {
                LogUtil.getInstance().error("AuthFragmentManager", "popFragment fragmentManager == null");
                return;
            }
            BaseFragment fragment = getCurrentFragment();
            if (fragment != null) {
                // A fragment returning false vetoes the pop entirely; ShowCheckResultFragment does
                // so after swapping itself out.
                if (!fragment.handleBackPressed()) {
                    return;
                }
            }
            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStack();
            } else {
                // With one or zero entries left, the activity of the current fragment is finished;
                // if the container holds no BaseFragment, only the log happens.
                if (fragment == null) {
                    LogUtil.getInstance().error("AuthFragmentManager", "fragment == null");
                } else {
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * 资源释放
     */
    public void release() {
        // Drops the references only; nothing is committed or popped, and setFragmentManager must
        // be called again before further switches.
        if (fragmentTransaction != null) {
            fragmentTransaction = null;
        }
        if (fragmentManager != null) {
            fragmentManager = null;
        }
    }

    /**
     * 构造函数
     */
    private AuthFragmentManager() {
    }

    /**
     * 替换堆栈上的fragment
     */
    public void replaceFragment(Fragment fragment) {
        if (fragmentManager != null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            // No back-stack entry is added, so the replaced fragment cannot be returned to with a
            // pop.
            fragmentTransaction.replace(R.id.ekyc_main_state_show_frame, fragment).commitAllowingStateLoss();
        } else {
            LogUtil.getInstance().error("AuthFragmentManager",
                    "switch fragment no stack: " + (fragmentManager == null) + ", false");
        }
    }

    /**
     * 设置fragment管理器
     */
    public void setFragmentManager(FragmentManager manager) {
        fragmentManager = manager;
    }

    /**
     * 获取当前的fragment
     */
    public BaseFragment getCurrentFragment() {
        if (fragmentManager == null) {
            return null;
        }
        // A fragment that is not a BaseFragment yields null, so popFragment treats it as absent.
        Fragment fragment = fragmentManager.findFragmentById(R.id.ekyc_main_state_show_frame);
        if (fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        }
        return null;
    }

}
