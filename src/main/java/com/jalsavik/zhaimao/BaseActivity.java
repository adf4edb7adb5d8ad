/*
 * Abstract base for the app's activities. onCreate registers the activity with MyApplication, sets
 * the content from getContentResView, then calls initView, initData and getNetData in that order.
 * Subclasses supply those four hooks and then share three helpers: a toast that is reused across
 * calls, a single loading dialog held in bar, and a login to the chat server through EMChatManager
 * that updates MyApplication's login state.
 */
package com.jalsavik.zhaimao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalsavik.zhaimao.util.DebugLog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

public abstract class BaseActivity extends FragmentActivity implements
        View.OnClickListener {

    /**
     * Set to this in onCreate and used as the toast context.
     */
    protected Activity mActivity;

    /**
     * Created on the first sToast or lToast and reused afterwards. A later message only replaces
     * the text, so the duration stays the one from the first call: after sToast, an lToast is
     * still shown short.
     */
    protected Toast mToast;
    /**
     * bar loading
     **/
    protected ProgressDialog bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        MyApplication.getInstance().addActivity(this);
        // An Integer is treated as a layout resource id and a View is set directly. Anything else,
        // including null (null fails both instanceof checks), throws IllegalStateException.
        Object object = getContentResView();
        if (object instanceof Integer) {
            setContentView((Integer) object);
        } else if (object instanceof View) {
            setContentView((View) object);
        } else {
            throw new IllegalStateException("getContentResView返回不是integer或者view类型");
        }
        // Views are initialized before data and before network loading, so both later hooks can
        // use the views set up in initView.
        initView();
        initData();
        getNetData();
    }

    public abstract Object getContentResView();

    public abstract void initView();

    public abstract void initData();

    public abstract void getNetData();

    /**
     * getDimension returns pixels as a float, and the cast truncates toward zero: 10.7 becomes 10.
     */
    protected int getDemonIntegerMethod(int mRid) {
        return (int) getResources().getDimension(mRid);
    }

    /**
     * Cancels the shared toast but keeps the instance, so the next sToast or lToast reuses it.
     */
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

    private void showToast(String msg, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(mActivity, msg, duration);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    private void showToast(int msg, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(mActivity, msg, duration);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    /**
     * Unlike lToast and sToast, this builds a fresh Toast on every call, separate from mToast.
     */
    public void showLongToast(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
    }

    public void showShortToast(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * ProgressDialog.show displays the dialog at once, then its content is swapped for the
     * include_loading layout. While bar is non-null, further calls do nothing.
     */
    public void showLoading() {
        if (bar == null) {
            bar = ProgressDialog.show(this, null, null);
            bar.setContentView(R.layout.include_loading);
        }
    }

    /**
     * Same single-dialog guard as showLoading, but the content is a plain ProgressBar.
     */
    public void showProgressDia() {
        if (bar == null) {
            bar = ProgressDialog.show(this, null, null);
            ProgressBar progressBar = new ProgressBar(this);
            bar.setContentView(progressBar);
        }
    }

    /**
     * Clearing bar after dismissal lets the next showLoading or showProgressDia build a fresh
     * dialog.
     */
    public void dismissProgressDia() {
        if (bar != null && bar.isShowing()) {
            bar.dismiss();
            bar = null;
        }
    }

    /**
     * 环信登录
     */
    public void loginEMChat(String userId) {
        // An empty id skips the login entirely. A null id throws NullPointerException from equals.
        if (!userId.equals("")) {
            // If the SDK already reports a session, the method only syncs the app flag and
            // returns, without showing a dialog.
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
            EMChatManager.getInstance().login(userId, "EMCHAT_PASSWORD", new EMCallBack() {
                @Override
                public void onSuccess() {
                    // Each callback hops to the UI thread with runOnUiThread before touching the
                    // toast or the dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.e("环信登录成功");
                            MyApplication.getInstance().setLogin(true);
                            dismissProgressDia();
                        }
                    });
                }

                @Override
                public void onProgress(int progress, String status) {
                    DebugLog.e("环信onProgress---------》" + status);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sToast("聊天服务器登录失败");
                            dismissProgressDia();
                        }
                    });
                }

                @Override
                public void onError(int code, String message) {
                    // This path leaves the app login flag unchanged; it shows a failure toast and
                    // closes the dialog.
                    DebugLog.e("环信onError---------》" + code + message);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sToast("聊天服务器登录失败");
                            dismissProgressDia();
                        }
                    });
                }
            });
        }
    }
}
