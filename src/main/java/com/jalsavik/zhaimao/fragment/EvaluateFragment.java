/*
 * Shows a paged list of expert evaluations fetched by a POST request, and hosts two dialogs: an
 * expert evaluation dialog and a phone-binding dialog. initFragment wires the title bar and list,
 * then initData issues the first getEvaluate call. The network callback posts a Message to
 * mHandler, which parses the response into mEvaluate through showEvaluate and closes the loading
 * indicators. onRefresh and onLoadMore change currentPage and request again. Both dialogs store
 * their views in the fragment's own fields and send every click to the fragment's onClick, so
 * dialog views exist in the fragment only after that dialog's view has been created.
 */
package com.jalsavik.zhaimao.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseFragment;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.adapter.EvaluateAdapter;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.EvaluateBean;
import com.jalsavik.zhaimao.swipemenulistview.AbOnListViewListener;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.CircleImageView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc : 专家点评
 */

public class EvaluateFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbOnListViewListener {
    private AbPullListView mListview;                            //评文列表
    private ImageView mMenu;                                     //右部标头
    private TextView mTitle;                                     //中间标题
    private List<EvaluateBean> mEvaluate;                        //评文数据模型
    private EvaluateAdapter mEvaluateAdapter;                    //评文适配器
    /**
     * Values for Message.what that tell the handler which network callback fired.
     */
    private final int ONSUCCESS = 100;                           //成功接口
    private final int ONFAILURE = 200;                           //失败接口
    /**
     * The page sent to the server starts at 1. onRefresh resets it to 1 and onLoadMore increments
     * it, and showEvaluate uses 1 to decide between replacing the list and appending to it.
     */
    private int currentPage = 1;                                 //页码
    private SharedPreferenceUtil sp;                             //配置文件
    /**
     * Assigned only in EvaluateBindDialog.initUI, so it stays null until that dialog has built its
     * view.
     */
    private EditText mEt_phoneNumber;                            //绑定手机号码
    private EditText mEd_number;                                 //绑定号码验证码
    private TextView mTv_number;                                 //获取验证码
    private TextView mTv_nor;                                    //取消
    private TextView mTv_sure;                                   //确定
    /**
     * This field and the ones down to imageView_dis are assigned by EvaluateDialog.initUI when
     * that dialog inflates its layout.
     */
    private TextView dialog_name;                                //专家姓名
    private TextView dialog_grade;                               //专家评分
    private TextView tradingz_number;                            //交易套数
    private TextView Praise_number;                              //好评数量
    private CircleImageView dialog_circleHeader;                 //专家头像
    private LinearLayout ln_good;                                //很好
    private LinearLayout ln_middle;                              //一般
    private LinearLayout ln_poor;                                //很差
    private EditText edittext;                                   //输入框
    private TextView tv_next;                                    //一键排查
    private TextView tv_commit;                                  //立即提交
    private TextView tv_share;                                   //朋友圈分享
    private ImageView imageView_dis;                             //关闭Dialog
    /**
     * Created once in initData and reused for every show and dismiss.
     */
    private EvaluateDialog mEvaluateDialog;                      //专家点评Dialog
    /**
     * Replaced by a new instance each time the submit button in the evaluation dialog is clicked.
     */
    private EvaluateBindDialog evaluateBindDialog;               //评价绑定手机号码Dialog


    /**
     * 接口回调Handler
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        // A Handler built from a Callback with no Looper is bound to the looper of the thread that
        // constructs the fragment, so responses posted from the network callbacks are handled on
        // that thread.
        @Override
        public boolean handleMessage(Message msg) {
            // When the fragment is detached there is no activity to update, so the message is
            // dropped before any view or toast work.
            if (getActivity() == null) {
                return false;
            }
            String data;
            switch (msg.what) {
                case ONSUCCESS:                                         //请求成功
                    // onSuccess puts the raw response body in obj; no other message type carries
                    // data.
                    data = (String) msg.obj;
                    try {
                        showEvaluate(data);                             //展示评文数据
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
            // Runs after the switch, so the pull indicators and the loading indicator opened by
            // getEvaluate close on success, on ONFAILURE and when parsing throws.
            mListview.stopRefresh();
            mListview.stopLoadMore();
            dismissProgressDia();       //消隐加载进度条
            return false;
        }
    });

    @Override
    protected int getContentView() {
        return R.layout.fragment_evaluate;
    }

    /**
     * Runs in this order because initData attaches the adapter to the list view that initUI looks
     * up, and then starts the first request.
     */
    @Override
    protected void initFragment() {
        initTitleBar();
        initUI();
        initData();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        mMenu = (ImageView) findViewById(R.id.titlebar_imgmenu);
        mTitle = (TextView) findViewById(R.id.titlebar_title);
        RelativeLayout Heaback = (RelativeLayout) findViewById(R.id.titlebar_lnback);
        Heaback.setVisibility(View.VISIBLE);
        // The back layout and the menu icon both send clicks to this fragment's onClick.
        Heaback.setOnClickListener(this);
        mTitle.setText(getResources().getString(R.string.evaluate));
        mMenu.setOnClickListener(this);
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        mListview = (AbPullListView) findViewById(R.id.listview_evaluate);
        mListview.setOnItemClickListener(this);
        mListview.setPullRefreshEnable(true);
        // Load-more starts off. showEvaluate turns it on only after a page returns at least 10
        // items.
        mListview.setPullLoadEnable(false);
        mListview.setAbOnListViewListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        sp = new SharedPreferenceUtil(getActivity());
        mEvaluate = new ArrayList<>();
        mEvaluateDialog = new EvaluateDialog();
        // The adapter is given mEvaluate, which showEvaluate later clears and fills in place
        // before it calls notifyDataSetChanged.
        mEvaluateAdapter = new EvaluateAdapter(getActivity(), mEvaluate, null);
        mListview.setAdapter(mEvaluateAdapter);
        // Loads the first page as soon as the fragment is set up.
        getEvaluate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_lnback:
                getFragmentManager().popBackStack();
                break;
            case R.id.tv_number:                   //获取手机验证码
                DebugLog.e("获取验证码");
                break;
            case R.id.tv_nor:                      //取消
                evaluateBindDialog.dismiss();
                break;
            case R.id.tv_sure:                     //确定
                // Both the phone number and the code must be non-empty after trimming; otherwise
                // the bind dialog stays open. This case is reachable only from the bind dialog, so
                // both fields are set by then.
                if ("".equals(mEt_phoneNumber.getText().toString().trim()) || "".equals(mEd_number.getText().toString().trim())) {
                    break;
                }
                DebugLog.e("网络请求");
                evaluateBindDialog.dismiss();
                break;
            case R.id.imageView_dis:               //销毁专家Dialog
                mEvaluateDialog.dismiss();
                break;
            case R.id.tv_next:                   //一键排查
                mEvaluateDialog.dismiss();
                break;
            case R.id.tv_commit:                 //立即提交
                mEvaluateDialog.dismiss();
                // A fresh dialog each time means its onCreateView runs again and rebinds the phone
                // fields and the watcher.
                evaluateBindDialog = new EvaluateBindDialog();
                evaluateBindDialog.show(getFragmentManager(), "evBindDialog");
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 请求评价数据
     */
    private void getEvaluate() {
        // This loading indicator is closed by dismissProgressDia in the handler on both success
        // and failure.
        showLoading();
        List<BasicNameValuePair> basicNameValuePairs = new ArrayList<>();
        // The user id stored in preferences is sent along with the page number for every page.
        basicNameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
        basicNameValuePairs.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));

        new NetService().doAsynPostRequest(AppConfig.EXPERTLIST, basicNameValuePairs, new HttpCallBack() {
            @Override
            public void onSuccess(String data, int id) {
                DebugLog.e("data————————>" + data);
                // The callback can arrive off the UI thread, so the result goes through mHandler
                // rather than touching views here.
                Message message = mHandler.obtainMessage();
                message.what = ONSUCCESS;
                message.obj = data;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Exception e, String msg, int id) {
                DebugLog.e("e————————>" + e.getMessage());
                DebugLog.e("msg————————>" + msg);
                // Failure sends only the code, so the handler just stops the indicators and keeps
                // the list unchanged.
                mHandler.sendEmptyMessage(ONFAILURE);
            }
        });

    }

    /**
     * 展示评价数据
     */
    @SuppressWarnings("unchecked")
    private void showEvaluate(String dataStr) throws JSONException {
        // The response must be a JSON object with a "status" key; a missing key or malformed text
        // throws JSONException, which the handler catches and logs.
        JSONObject jsonObject = new JSONObject(dataStr);
        String status = jsonObject.getString("status");
        // Any status other than the string "1" leaves the list and load-more state untouched.
        if ("1".equals(status)) {
            // The array is turned back into text so JsonBeans can map it to beans with the Gson
            // TypeToken below.
            String dataList = jsonObject.getJSONArray("dataList").toString();
            TypeToken<List<EvaluateBean>> typeToken = new TypeToken<List<EvaluateBean>>() {
            };
            List<EvaluateBean> beanList = JsonBeans.getJsonList(dataList, typeToken);

            // For example, a page of 10 items enables pulling for more, while a page of 7 disables
            // it because it is treated as the last page.
            if (beanList != null && beanList.size() >= 10) {
                mListview.setPullLoadEnable(true);
            } else {
                mListview.setPullLoadEnable(false);
            }
            // Page 1, whether first load or refresh, replaces the old items. Later pages are
            // appended, so loading page 2 after 10 items gives 20 rows.
            if (currentPage == 1) {
                mEvaluate.clear();
            }
            mEvaluate.addAll(beanList);
            mEvaluateAdapter.notifyDataSetChanged();
            // The toast appears only when the whole merged list is empty, not when a later page
            // comes back empty.
            if (mEvaluate.isEmpty()) {
                sToast("暂无数据");
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always restarts at the first page, which makes showEvaluate clear the
        // list.
        currentPage = 1;
        getEvaluate();
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request, so getEvaluate sends the next page.
        currentPage++;
        getEvaluate();

    }

    /**
     * 专家点评Dialog
     */
    public class EvaluateDialog extends DialogFragment {
        /**
         * The inflated root is kept so initUI can look up the dialog's child views.
         */
        private View inflate;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCancelable(true);
            // The dialog has no title bar and uses the borderless style; setCancelable lets a back
            // press or outside touch close it.
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_No_Border);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            inflate = inflater.inflate(R.layout.dialog_evaluation, container, false);
            // initUI runs after inflate is assigned because every lookup in it goes through that
            // root view.
            initUI();
            return inflate;
        }

        private void initUI() {

            // The outer fragment's fields are written here, so they point at this dialog's current
            // views.
            dialog_circleHeader = (CircleImageView) inflate.findViewById(R.id.dialog_circleHeader);                //专家头像
            dialog_name = (TextView) inflate.findViewById(R.id.dialog_name);                                       //专家姓名
            dialog_grade = (TextView) inflate.findViewById(R.id.dialog_grade);                                     //专家评分
            tradingz_number = (TextView) inflate.findViewById(R.id.tradingz_number);                               //交易套数
            Praise_number = (TextView) inflate.findViewById(R.id.Praise_number);                                   //好评数量
            ln_good = (LinearLayout) inflate.findViewById(R.id.ln_good);                                           //很好
            ln_middle = (LinearLayout) inflate.findViewById(R.id.ln_middle);                                       //一般
            ln_poor = (LinearLayout) inflate.findViewById(R.id.ln_poor);                                           //很差
            edittext = (EditText) inflate.findViewById(R.id.edittext);                                             //输入内容
            tv_next = (TextView) inflate.findViewById(R.id.tv_next);                                               //一键排查
            tv_commit = (TextView) inflate.findViewById(R.id.tv_commit);                                           //立即提交
            tv_share = (TextView) inflate.findViewById(R.id.tv_share);                                             //分享
            imageView_dis = (ImageView) inflate.findViewById(R.id.imageView_dis);                                   //取消dialog

            // Every clickable view goes to EvaluateFragment.onClick, which closes this dialog
            // through mEvaluateDialog or opens the bind dialog.
            tv_next.setOnClickListener(EvaluateFragment.this);
            imageView_dis.setOnClickListener(EvaluateFragment.this);
            ln_good.setOnClickListener(EvaluateFragment.this);
            ln_middle.setOnClickListener(EvaluateFragment.this);
            ln_poor.setOnClickListener(EvaluateFragment.this);
            tv_next.setOnClickListener(EvaluateFragment.this);
            tv_commit.setOnClickListener(EvaluateFragment.this);
            tv_share.setOnClickListener(EvaluateFragment.this);
        }
    }

    /**
     * 评价绑定手机号码Dialog
     */
    class EvaluateBindDialog extends DialogFragment {
        /**
         * The inflated root view, used by initUI for its lookups.
         */
        private View inflate;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCancelable(true);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_No_Border);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflating against the container without attaching lets the DialogFragment place the
            // view itself.
            inflate = inflater.inflate(R.layout.dialog_evaluation_bindphone, container, false);
            initUI();
            return inflate;
        }

        private void initUI() {
            mEt_phoneNumber = (EditText) inflate.findViewById(R.id.et_phoneNumber);
            mEd_number = (EditText) inflate.findViewById(R.id.ed_number);
            mTv_number = (TextView) inflate.findViewById(R.id.tv_number);
            mTv_nor = (TextView) inflate.findViewById(R.id.tv_nor);
            mTv_sure = (TextView) inflate.findViewById(R.id.tv_sure);
            // The get-code button starts disabled and is enabled only by the watcher below.
            mTv_number.setEnabled(false);
            mEt_phoneNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The button is enabled only at exactly 11 characters. Typing the 11th digit
                    // turns it blue and enables it; deleting one leaves 10, which turns it gray
                    // and disables it again.
                    if (s.length() == 11) {
                        mTv_number.setBackgroundResource(R.drawable.bg_blue_shape);
                        mTv_number.setEnabled(true);
                    } else {
                        mTv_number.setBackgroundResource(R.drawable.bg_gray_shape);
                        mTv_number.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The get-code, cancel and confirm buttons all go to the fragment's onClick, which
            // reads mEt_phoneNumber and mEd_number assigned above.
            mTv_number.setOnClickListener(EvaluateFragment.this);
            mTv_nor.setOnClickListener(EvaluateFragment.this);
            mTv_sure.setOnClickListener(EvaluateFragment.this);
        }
    }


}
