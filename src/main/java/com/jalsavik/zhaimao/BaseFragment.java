/*
 * Abstract base for the app's fragments. The final onCreateView inflates the layout id from
 * getContentView into rootView, then runs initFragment. Subclasses therefore build their UI
 * through these two hooks and look views up with findViewById on rootView. The toast, dialog and
 * chat-login helpers match those of the activity base but use getActivity() as context. The
 * asynchronous login callbacks check isAdded() before touching the UI. A nested interface declares
 * a side-menu callback.
 */
package com.jalsavik.zhaimao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalsavik.zhaimao.util.DebugLog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Replaced by a new inflation on each onCreateView call; findViewById relies on it being set.
     */
    protected View rootView;
    protected Toast mToast;

    /**
     * bar loading
     **/
    protected ProgressDialog bar;

    /**
     * Declared final so subclasses cannot bypass the inflate, initFragment, detach sequence.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot returns the inflated layout root without adding it to
        // container.
        rootView = inflater.inflate(getContentView(), container, false);
        // Runs after rootView is assigned, so initFragment can already call findViewById.
        initFragment();
        // A view returned with an existing parent makes the framework's addView throw
        // IllegalStateException, so any parent is removed first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    protected abstract int getContentView();

    protected abstract void initFragment();

    /**
     * getResources() throws IllegalStateException when the fragment is not attached. The float
     * pixel size is truncated, so 10.7 becomes 10.
     */
    protected int getDemonIntegerMethod(int mRid) {
        return (int) getResources().getDimension(mRid);
    }

    /**
     * Finds a view that was identified by the id attribute from the fragment's
     * root.
     *
     * @param id
     */
    protected View findViewById(int id) {
        // Searches only the fragment's inflated layout, not the rest of the activity's views.
        return rootView.findViewById(id);
    }

    public void toastDismis() {
        if (mToast != null)
            mToast.cancel();
    }

    public void lToast(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    public void lToast(int msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    public void sToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void sToast(int msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Same reuse rule as the activity base: only the first call's duration applies. The context is
     * getActivity(), which is null while the fragment is detached.
     */
    private void showToast(String msg, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), msg, duration);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    private void showToast(int msg, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), msg, duration);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    public void showLongToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    public void showShortToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * bar loading
     */
    public void showLoading() {
        if (bar == null) {
            // The dialog is tied to the host activity. It is created only when bar is null.
            bar = ProgressDialog.show(getActivity(), null, null);
            bar.setContentView(R.layout.include_loading);
        }
    }

    public void showProgressDia() {
        if (bar == null) {
            bar = ProgressDialog.show(getActivity(), null, null);
            ProgressBar progressBar = new ProgressBar(getActivity());
            bar.setContentView(progressBar);
        }
    }

    /**
     * Setting bar to null lets the next loading call create a new dialog.
     */
    public void dismissProgressDia() {
        if (bar != null && bar.isShowing()) {
            bar.dismiss();
            bar = null;
        }
    }

    public void loginEMChat(String userId) {
        // An empty id skips the login. A null id throws NullPointerException.
        if (!userId.equals("")) {
            if (EMChat.getInstance().isLoggedIn()) {
                DebugLog.e("LoginEMChat--------->return");
                MyApplication.getInstance().setLogin(true);
                return;
            } else if (MyApplication.getInstance().isLogin) {
                DebugLog.e("环信已经登录" + userId);
                return;
            }
            // The dialog is opened before the asynchronous login, and each callback closes it.
            showLoading();
            // The host activity is captured now because getActivity() returns null once the
            // fragment is detached. The callbacks post through this captured reference instead.
            final Activity activity = getActivity();
            EMChatManager.getInstance().login(userId, "EMCHAT_PASSWORD", new EMCallBack() {
                @Override
                public void onSuccess() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.e("环信登录成功");
                            // The app flag is set even if the fragment has been detached; only the
                            // dialog dismissal is skipped.
                            MyApplication.getInstance().setLogin(true);
                            if (isAdded()) {
                                dismissProgressDia();
                            }
                        }
                    });
                }

                @Override
                public void onProgress(int progress, String status) {
                    DebugLog.e("环信onProgress---------》" + status);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Once the fragment is no longer added, the toast and the dialog are
                            // left untouched.
                            if (!isAdded()) {
                                return;
                            }
                            sToast("聊天服务器登录失败");
                            dismissProgressDia();
                        }
                    });
                }

                @Override
                public void onError(int code, String message) {
                    // The code and message are logged; the app login flag is left unchanged on
                    // this path.
                    DebugLog.e("环信onError---------》" + code + message);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            sToast("聊天服务器登录失败");
                            dismissProgressDia();
                        }
                    });
                }
            });
        }
    }

    /**
     * 侧滑menu callback
     */
    public interface SLMenuListClickListener {
        /**
         * Implementers receive an int id together with a Fragment. This class itself never calls
         * the interface.
         */
        public void selectId(int id, Fragment fragment);

        public void selectListener();
    }
}
