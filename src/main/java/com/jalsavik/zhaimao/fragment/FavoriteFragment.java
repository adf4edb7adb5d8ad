/*
 * Shows the user's saved houses, experts and communities in three switchable list views, each
 * loaded with a POST request. initFragment wires the title bar and tabs, builds the adapters and
 * fetches houses right away; tapping the expert or community tab fetches that list. Each request
 * callback posts a message with its own code to mHandler. The handler's callback parses the JSON
 * reply on the handler's looper, refills the list behind the matching adapter and closes the
 * loading dialog. The house reply also carries the three counts shown on the tab labels.
 */
package com.jalsavik.zhaimao.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseFragment;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.adapter.CommunityFragmentAdapter;
import com.jalsavik.zhaimao.adapter.FavoriteHouseAdapter;
import com.jalsavik.zhaimao.adapter.NearbyExpertAdapter;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.CommunityBean;
import com.jalsavik.zhaimao.model.HouseResouseBean;
import com.jalsavik.zhaimao.model.NearByExpertBean;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 收藏的房源、社区、专家
 */
public class FavoriteFragment extends BaseFragment {

    /**
     * Backing list of mFavoriteHouseAdapter. showHouse appends to it in place, so it must stay the
     * same instance the adapter was built with.
     */
    private List<HouseResouseBean> mHouses;
    private AbPullListView mListview_favorite, mListview_expert, mListview_community;
    private FavoriteHouseAdapter mFavoriteHouseAdapter;
    private NearbyExpertAdapter expertAdapter;
    private CommunityFragmentAdapter communityAdapter;
    /**
     * Both lists are created at construction and filled in place by showExpert and showCommunity.
     * The adapters made in initData hold these same lists, which is why they are cleared and
     * refilled rather than reassigned.
     */
    private List<NearByExpertBean> expertlist = new ArrayList<NearByExpertBean>();
    private List<com.jalsavik.zhaimao.model.CommunityBean> communitylist = new ArrayList<CommunityBean>();
    private SharedPreferenceUtil sp;
    private ImageView mMenu;
    private TextView mTitle; // 加载标题
    private TextView mTv_house, mTv_expert, mTv_community;

    /**
     * Sent as the currentPage parameter of all three requests and used to choose between replacing
     * and appending results. Nothing in this class changes it, so it stays 1.
     */
    private int currentPage = 1;// 默认为第一页
    /**
     * Each request has its own success/failure pair of message codes so the handler can route the
     * reply to the matching parser. The values only need to be distinct.
     */
    private final int ONSUCCESS = 100;
    private final int ONFAILURE = 200;
    private final int ONSUCCESS2 = 300;
    private final int ONFAILURE2 = 400;
    private final int ONSUCCESS3 = 500;
    private final int ONFAILURE3 = 600;

    /**
     * Built with the constructor that takes only a callback, so it is tied to the Looper of the
     * thread that constructs the fragment. Whatever thread the HTTP callbacks run on, parsing and
     * view updates happen on that looper.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // If the fragment is no longer attached, the reply is dropped before any view or
            // resource is touched, and the loading dialog is not dismissed.
            if (getActivity() == null) {
                return false;
            }
            String data;
            // msg.obj holds the raw response body only for the success codes. Failure messages are
            // sent empty, so their cases read nothing.
            switch (msg.what) {
                case ONSUCCESS: // 成功
                    data = (String) msg.obj;
                    try {
                        // A JSONException from malformed or incomplete JSON is only printed. The
                        // lists keep their previous contents and the dialog is still dismissed
                        // below.
                        showHouse(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // The failure codes only fall through to the dialog dismissal below; no error is
                // shown to the user.
                case ONFAILURE: // 失败
                    break;
                case ONSUCCESS2: // 成功
                    data = (String) msg.obj;
                    try {
                        showExpert(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case ONFAILURE2: // 失败
                    break;
                case ONSUCCESS3:
                    data = (String) msg.obj;
                    try {
                        showCommunity(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case ONFAILURE3:
                    break;
                default:
                    break;
            }
            // Runs for every code, failures and unknown codes included, so the loading dialog
            // opened by showLoading() closes once a reply arrives while the fragment is attached.
            dismissProgressDia();
            return false;
        }
    });

    @Override
    protected int getContentView() {
        return R.layout.fragment_favorite;
    }

    @Override
    protected void initFragment() {
        // Order matters: initUI must find the list views before initData attaches adapters to
        // them, and initData creates sp before getHouse reads the user id from it.
        initTitleBar();
        initUI();
        initData();
    }

    @Override
    public void onClick(View v) {
        // Each tab highlights its own label with bg_blue, resets the other two labels to bg_menu
        // and makes only its own list visible. INVISIBLE keeps the layout space of the hidden
        // lists.
        switch (v.getId()) {
            case R.id.tv_expert:
                mTv_expert.setBackgroundResource(R.drawable.bg_blue);
                mTv_house.setBackgroundResource(R.drawable.bg_menu);
                mTv_community.setBackgroundResource(R.drawable.bg_menu);
                mListview_favorite.setVisibility(View.INVISIBLE);
                mListview_community.setVisibility(View.INVISIBLE);
                mListview_expert.setVisibility(View.VISIBLE);
                // Every tap on the expert tab sends a fresh request. With currentPage at 1, the
                // reply replaces the list rather than adding to it.
                getExpert();
                break;
            case R.id.tv_house:
                mTv_house.setBackgroundResource(R.drawable.bg_blue);
                mTv_expert.setBackgroundResource(R.drawable.bg_menu);
                mTv_community.setBackgroundResource(R.drawable.bg_menu);
                mListview_favorite.setVisibility(View.VISIBLE);
                mListview_community.setVisibility(View.INVISIBLE);
                mListview_expert.setVisibility(View.INVISIBLE);
                // The house tab only switches visibility. Houses are fetched once, from initData,
                // and are not reloaded here.
                break;
            case R.id.tv_community:
                mTv_community.setBackgroundResource(R.drawable.bg_blue);
                mTv_expert.setBackgroundResource(R.drawable.bg_menu);
                mTv_house.setBackgroundResource(R.drawable.bg_menu);
                mListview_favorite.setVisibility(View.INVISIBLE);
                mListview_community.setVisibility(View.VISIBLE);
                mListview_expert.setVisibility(View.INVISIBLE);
                // Like the expert tab, each tap reloads communities from the server.
                getCommunity();
                break;
            // The back area in the title bar pops the top entry of the fragment manager's back
            // stack.
            case R.id.titlebar_lnback:
                getFragmentManager().popBackStack();
                break;
            // Clicks on the title-bar menu icon, which initTitleBar also routes to onClick, land
            // in this branch and do nothing.
            default:
                break;
        }

    }

    /**
     * Binds the title-bar views. Both the back area and the menu icon report their clicks to
     * onClick.
     */
    private void initTitleBar() {
        mMenu = (ImageView) findViewById(R.id.titlebar_imgmenu);
        mTitle = (TextView) findViewById(R.id.titlebar_title);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.titlebar_lnback);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        mTitle.setText(getResources().getString(R.string.evaluate));
        mMenu.setOnClickListener(this);
    }

    /**
     * Looks up the three tab labels and the three pull lists. The labels' text is later
     * overwritten with the counts from the house reply.
     */
    private void initUI() {
        mTv_house = (TextView) findViewById(R.id.tv_house);
        mTv_expert = (TextView) findViewById(R.id.tv_expert);
        mTv_community = (TextView) findViewById(R.id.tv_community);
        mListview_favorite = (AbPullListView) findViewById(R.id.listview_favorite);
        mListview_expert = (AbPullListView) findViewById(R.id.listview_expert);
        mListview_community = (AbPullListView) findViewById(R.id.listview_community);
        mTv_house.setOnClickListener(this);
        mTv_expert.setOnClickListener(this);
        mTv_community.setOnClickListener(this);
    }

    /**
     * The house and community lists get their adapters here. The expert list gets expertAdapter
     * only in showExpert, after its first successful reply.
     */
    private void initData() {
        sp = new SharedPreferenceUtil(getActivity());
        mHouses = new ArrayList<>();
        mFavoriteHouseAdapter = new FavoriteHouseAdapter(getActivity(), mHouses);
        mListview_favorite.setAdapter(mFavoriteHouseAdapter);
        expertAdapter = new NearbyExpertAdapter(getActivity(), expertlist);
        communityAdapter = new CommunityFragmentAdapter(getActivity(), communitylist);
        mListview_community.setAdapter(communityAdapter);
        // Only the house list is requested on start; the other two wait for a tab tap.
        getHouse();
    }

    // 获取收藏的房源
    private void getHouse() {
        // Opens the loading dialog that the handler closes when the reply arrives.
        showLoading();
        // 通过 List<NameValuePair> 传递请求参数，key、value
        List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
        // The user id stored through SharedPreferenceUtil selects whose favorites are returned.
        // With currentPage at 1, the body carries currentPage=1.
        basicNameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
        basicNameValuePairs.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
        NetService netServiice = new NetService();
        // The reply is handed to mHandler either as ONSUCCESS with the body as obj or as an empty
        // ONFAILURE message; the int id argument is ignored.
        netServiice.doAsynPostRequest(AppConfig.FAVORITESHOUSE, basicNameValuePairs, new HttpCallBack() {

            @Override
            public void onSuccess(String data, int id) {
                DebugLog.e("data————————>" + data);
                // obtainMessage takes a pooled Message that is already targeted at mHandler.
                Message message = mHandler.obtainMessage();
                message.what = ONSUCCESS;
                message.obj = data;
                mHandler.sendMessage(message);

            }

            @Override
            public void onFailure(Exception e, String msg, int id) {
                DebugLog.e("e————————>" + e.getMessage());
                DebugLog.e("msg————————>" + msg);
                mHandler.sendEmptyMessage(ONFAILURE);

            }
        });
    }

    // 社区
    private void getCommunity() {
        showLoading();
        // 通过 List<NameValuePair> 传递请求参数，key、value
        List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
        basicNameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
        basicNameValuePairs.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
        NetService netServiice = new NetService();
        // Same request shape as getHouse. Only the URL differs, along with the codes ONSUCCESS3
        // and ONFAILURE3, which route the reply to showCommunity.
        netServiice.doAsynPostRequest(AppConfig.FAVORITESCOMMUNITY, basicNameValuePairs, new HttpCallBack() {

            @Override
            public void onSuccess(String data, int id) {
                DebugLog.e("data————————>" + data);
                Message message = mHandler.obtainMessage();
                message.what = ONSUCCESS3;
                message.obj = data;
                mHandler.sendMessage(message);

            }

            @Override
            public void onFailure(Exception e, String msg, int id) {
                DebugLog.e("e————————>" + e.getMessage());
                DebugLog.e("msg————————>" + msg);
                mHandler.sendEmptyMessage(ONFAILURE3);

            }
        });
    }

    // 获取收藏的专家
    private void getExpert() {
        showLoading();
        // 通过 List<NameValuePair> 传递请求参数，key、value
        List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
        basicNameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
        basicNameValuePairs.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
        NetService netServiice = new NetService();
        // Same request shape as getHouse. Only the URL differs, along with the codes ONSUCCESS2
        // and ONFAILURE2, which route the reply to showExpert.
        netServiice.doAsynPostRequest(AppConfig.FAVORITESEXPERT, basicNameValuePairs, new HttpCallBack() {

            @Override
            public void onSuccess(String data, int id) {
                DebugLog.e("data————————>" + data);
                Message message = mHandler.obtainMessage();
                message.what = ONSUCCESS2;
                message.obj = data;
                mHandler.sendMessage(message);

            }

            @Override
            public void onFailure(Exception e, String msg, int id) {
                DebugLog.e("e————————>" + e.getMessage());
                DebugLog.e("msg————————>" + msg);
                mHandler.sendEmptyMessage(ONFAILURE2);

            }
        });
    }

    /**
     * 将收藏的房源加载
     * 
     * @param data
     * @throws JSONException
     */
    private void showHouse(String data) throws JSONException {
        // Expects an object with status and dataList, plus houseCount, expertCount and
        // communityCount. A missing key throws a JSONException, which the handler catches; if only
        // dataList is missing, the labels have already been changed by then.
        JSONObject jsonObject = new JSONObject(data);
        // 状态码
        String status = jsonObject.getString("status");
        // Any status other than the string "1" leaves the lists and labels untouched.
        if ("1".equals(status)) {
            // 套房源
            mTv_house.setText(jsonObject.getString("houseCount") + "套房源");
            // 专家
            mTv_expert.setText(jsonObject.getString("expertCount") + "位专家");
            // 社区
            mTv_community.setText(jsonObject.getString("communityCount") + "个社区");

            // 获取数组List<HouseResouseBean>
            String dataList = jsonObject.getJSONArray("dataList").toString();
            // The array is serialized back to text so JsonBeans can map it to beans using the
            // TypeToken's generic type.
            List<HouseResouseBean> houses = JsonBeans.getJsonList(dataList, new TypeToken<List<HouseResouseBean>>() {
            });
            // Appends without clearing. getHouse runs once per initData, which also creates a
            // fresh mHouses, so the list holds just that reply.
            mHouses.addAll(houses);
            mFavoriteHouseAdapter.notifyDataSetChanged();
            // Checked after the append, so the toast appears only when the reply's dataList is
            // empty.
            if (mHouses.isEmpty()) {
                sToast("暂无数据");
            }
        }

    }

    /**
     * 将收藏的专家加载
     * 
     * @param data
     * @throws JSONException
     */
    private void showExpert(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        // 状态码
        String status = jsonObject.getString("status");
        if ("1".equals(status)) {
            // 获取数组List<NearByExpertBean>
            String arrayexpertlist = jsonObject.getJSONArray("dataList").toString();
            List<NearByExpertBean> list = JsonBeans.getJsonList(arrayexpertlist, new TypeToken<List<NearByExpertBean>>() {
            });
            // Page 1 replaces the list and later pages append. For example, a first reply of 4
            // experts followed by a page-2 reply of 3 would show 7. Since currentPage stays 1,
            // repeated taps replace the list.
            if (currentPage == 1) { // 第一页
                expertlist.clear();
                expertlist.addAll(list);
                expertAdapter.notifyDataSetChanged();
            } else { // 不是第一页
                expertlist.addAll(list);
                expertAdapter.notifyDataSetChanged();
            }
            // Setting the adapter on every successful reply attaches it the first time; the expert
            // list has no adapter before that.
            mListview_expert.setAdapter(expertAdapter);

        }

    }

    /**
     * 将收藏的社区加载
     * 
     * @param data
     * @throws JSONException
     */
    private void showCommunity(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        // 状态码
        String status = jsonObject.getString("status");
        if ("1".equals(status)) {
            // 获取数组List<CommunityBean>
            String arraycommunitylist = jsonObject.getJSONArray("dataList").toString();
            List<com.jalsavik.zhaimao.model.CommunityBean> list = JsonBeans.getJsonList(arraycommunitylist, new TypeToken<List<com.jalsavik.zhaimao.model.CommunityBean>>() {
            });
            // Same replace-or-append rule as for experts. Unlike in showExpert, the community
            // adapter was already attached in initData, so notifyDataSetChanged alone refreshes
            // the list.
            if (currentPage == 1) { // 第一页
                communitylist.clear();
                communitylist.addAll(list);
                communityAdapter.notifyDataSetChanged();
            } else { // 不是第一页

                communitylist.addAll(list);
                communityAdapter.notifyDataSetChanged();
            }

        }

    }

}
