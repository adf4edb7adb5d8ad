/*
 * Shows a scrolling grid of community or new-house listings under a header with a rotating image
 * banner, a title and info text, plus a search bar that animates in and out as the grid scrolls.
 * Two requests feed it: one for a page of listings filtered by the current search fields, and one
 * for the header content. Their callbacks pass the raw response to mHandler, whose message code
 * picks which parser updates the views. The tab buttons, pull-to-refresh, load-more and results
 * from the search and detail screens all change shared fields (type, type2, page, filters) and
 * then request again. mNetService must exist before either request runs, so initData creates it
 * first.
 */
package com.jalsavik.zhaimao.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.jalsavik.android.grid.StaggeredGridView;
import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseFragment;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.activity.CommunityInfoActivity;
import com.jalsavik.zhaimao.activity.CommunitySearchActivity;
import com.jalsavik.zhaimao.adapter.CommunityFragmentAdapter;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.CommunityBean;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.NetworkImageHolderView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityFragment extends BaseFragment{

    private StaggeredGridView sgv,sgv_xin ;
    private CommunityFragmentAdapter adapter;
    /**
     * Used only to delay refresh and load-more work by one second; responses go through mHandler
     * instead.
     */
    private Handler handler = new Handler();
    private int bedroom = 0;
    private int priceType = 0;
    private int districtId = 0;
    private int areaId = 0;
    private String keyword = "";
    private boolean hasMore = false;
    /**
     * True while the search bar is showing; the scroll listener starts an animation only when this
     * flips, so scrolling within the same state does not restart it.
     */
    private boolean donghua=true;
    /**
     * Set by onActivityResult so that the onResume which follows skips resetting the filters and
     * reloading; onResume clears it again.
     */
    private boolean searchback=false;
    private LinearLayout search;
    private TextView text_title,text_info; //图片上的字
    private ImageView img_search,img_background;//搜索设置
    private TextView searchEditText,text_community,text_newhouse;//编辑框，新房，小区
    private ConvenientBanner<String> convenientBanner;//图片轮播
    private List<String>list_img=new ArrayList<>();
    /**
     * Listing type sent to the list request: "1" on the community tab, "2" on the new-house tab;
     * it also picks the search hint.
     */
    private String type="1";//小区或者楼盘
    /**
     * Type sent to the header request: "3" on the community tab, "4" on the new-house tab.
     */
    private String type2="3";
    private List<CommunityBean> list = new ArrayList<CommunityBean>();
    private List<CommunityBean> list_xin = new ArrayList<CommunityBean>();
    private String hinttext;
    private SharedPreferenceUtil sp;
    /**
     * requestCode tags every search and detail launch; the four message codes must equal the
     * literal case labels in mHandler, or that message falls to default and is not handled.
     */
    private int requestCode=1000,ONSUCCESS=100,ONFAILURE=200,ONSUCCESS3=500,ONFAILURE3=400;
    /**
     * Index in list of the row last opened, used when the detail screen returns a favorite change.
     */
    private int mposition;
    private NetService mNetService;
    /**
     * Sent as currentPage; 1 makes getJsonData replace the list, higher values make it append.
     */
    private int page=1;
    /**
     * Created with no looper argument, so it runs on the thread that builds the fragment; the
     * network callbacks only post here, so parsing and view updates happen on that thread.
     */
    private Handler mHandler=new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // 100 and 500 carry the response body of the list and header requests; 200 and 400 are
            // their failures.
            switch(msg.what){
                case 100:
                    String data=( String) msg.obj;
                    try {
                        showData(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 200:
                    sToast("网络请求失败");
                    break;
                case 400:
                    sToast("网络请求失败");
                    break;
                case 500:
                    String data3=( String) msg.obj;
                    DebugLog.e(data3);
                    try {
                        showData3(data3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            // Runs after every message, success or failure, so the progress dialog is dismissed
            // whichever request finishes; returning false also lets the Handler's own
            // handleMessage run.
            dismissProgressDia();
            return false;
        }
    });

    /**
     * Only a status of "1" reaches the list parser; any other status shows a failure toast, and a
     * missing key throws JSONException, which mHandler catches and prints.
     */
    private void showData(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String status = jsonObject.getString("status");

        if("1".equals(status)){
            getJsonData(jsonObject);
        }else{
            sToast("获取数据失败 ");
        }
    }

    /**
     * Same status check as showData, for the header response.
     */
    private void showData3(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String status = jsonObject.getString("status");

        if("1".equals(status)){
            getJsonData3(jsonObject);
        }else{
            sToast("获取数据失败 ");
        }
    }
    @Override
    protected int getContentView() {
        return R.layout.fragment_community;
    }

    @Override
    protected void initFragment() {
        // Views must exist before initData starts requests, because the responses are written into
        // them.
        initUi();
        initData();

    }

    private void initUi() {
        sp=new SharedPreferenceUtil(getActivity());
        search= (LinearLayout) findViewById(R.id.search);
        search.setOnClickListener(this);
        img_search= (ImageView) findViewById(R.id.img_search);
        img_search.setOnClickListener(this);
        searchEditText= (TextView) findViewById(R.id.searchEditText);
        // The header holds the banner, background image, title and info, and is added to the grid
        // so it scrolls with the listings.
        View v=LayoutInflater.from(getActivity()).inflate(R.layout.heard_community,null);
        text_info= (TextView) v.findViewById(R.id.text_info);
        text_title= (TextView) v.findViewById(R.id.text_title);
        img_background= (ImageView) v.findViewById(R.id.img_background);
        convenientBanner= (ConvenientBanner) v.findViewById(R.id.convenientBanner);
        text_community= (TextView) findViewById(R.id.text_community);
        text_newhouse= (TextView) findViewById(R.id.text_newhouse);
        text_community.setOnClickListener(this);
        text_newhouse.setOnClickListener(this);
        sgv=(StaggeredGridView) findViewById(R.id.grid_view);
        sgv_xin=(StaggeredGridView) findViewById(R.id.grid_view_xin);
        sgv.addHeaderView(v);
        adapter = new CommunityFragmentAdapter(getActivity(), list);
        sgv.setAdapter(adapter);
        sgv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Near the top (first item visible and at most 12 items on screen) the search bar
                // is brought back; otherwise it is hidden.
                if (firstVisibleItem == 0
                        && (visibleItemCount <= 12)) {
                    // Animates only on the hidden-to-shown transition; donghua is then set true so
                    // later scroll events skip this.
                    if(!donghua){
                        img_search.setBackgroundResource(R.drawable.seach_bg);
                        img_search.setImageResource(R.drawable.multi_search_ico);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.search2);
                        search.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                search.setVisibility(View.VISIBLE);
                                search.setBackgroundResource(R.drawable.circle_rectangle_edittext_multi_search);
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                        });
                    }
                    donghua=true;
                } else {
                    // The hide animation plays once per transition; the bar becomes GONE only when
                    // the animation ends.
                    if(donghua){
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.search);
                        search.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                img_search.setBackgroundResource(R.drawable.yuan);
                                img_search.setImageResource(R.drawable.search2);
                                search.setBackgroundColor(0xFFFF6633);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                search.setVisibility(View.GONE);
                            }
                        });
                    }
                    donghua=false;
                }
            }
        });
        sgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent2 = new Intent(getActivity(),CommunityInfoActivity.class);
                // The code treats grid position 3 as list index 0, so position 5 opens
                // list.get(2); the id is passed as a string.
                intent2.putExtra("id",""+list.get(position - 3).getId());
                // Kept so onActivityResult can update this same row's favorite flag.
                mposition = (position - 3);
                startActivityForResult(intent2,requestCode);
            }
        });
        sgv.setIXGreadViewListener(new StaggeredGridView.IXGreadViewListener() {

            @Override
            public void onRefresh() {
                // Runs after one second; stopRefresh is called right after both requests are sent,
                // not when their responses arrive.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Page 1 makes getJsonData replace the list instead of appending.
                        page = 1;
                        getData3(type2);
                        getData();
                        sgv.stopRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Advances to the next page; getJsonData appends its rows.
                        page += 1;
                        getData();
                        sgv.stopLoadMore();

                    }
                }, 1000);
            }
        });
        sgv.setPullRefreshEnable(true);
        // Load-more stays off until a response returns a full page of 20 rows.
        sgv.setPullLoadEnable(false);
    }


    public void initData() {
        // Must be created before the first getData or getData3 call, since both use it.
        mNetService = new NetService();
        getData();
        getData3(type2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search://搜索
                Intent intent1=new Intent(getActivity(),CommunitySearchActivity.class);
                // The hint tells the search screen which kind of name to ask for, based on the
                // current tab.
                if(type.equals("1")){
                    intent1.putExtra("hinttext","请输入小区名");
                }else{
                    intent1.putExtra("hinttext","请输入楼盘名");
                }
                startActivityForResult(intent1,requestCode);
                break;
            case R.id.img_search:
                // Launched without a hint extra; its result is handled in onActivityResult like
                // the search bar's.
                Intent intent2=new Intent(getActivity(),CommunitySearchActivity.class);
                startActivityForResult(intent2,requestCode);
                break;
            case R.id.text_community://小区
                // Switching tab resets to page 1 and reloads both the list and the header for the
                // new type pair, here "1" and "3".
                hintKbTwo();
                searchEditText.setHint("请输入小区名");
                type="1";
                page=1;
                getData();
                type2="3";
                getData3(type2);
                text_newhouse.setBackgroundResource(R.drawable.circle_rectang_news_tag);
                text_newhouse.setTextColor(0xFFFF6633);
                text_community.setBackgroundResource(R.drawable.huangbeijing);
                text_community.setTextColor(0xFFFFFFFF);
                sgv.setSelection(0);
                break;
            case R.id.text_newhouse://新房
                // Same reload as the community tab, with the pair "2" and "4".
                hintKbTwo();
                searchEditText.setHint("请输入楼盘名");
                type="2";
                page=1;
                getData();
                type2="4";
                getData3(type2);
                text_newhouse.setTextColor(0xFFFF6633);
                text_community.setTextColor(0xFFFFFFFF);
                text_community.setBackgroundResource(R.drawable.circle_rectang_news_tag);
                text_community.setTextColor(0xFFFF6633);
                text_newhouse.setTextColor(0xFFFFFFFF);
                text_newhouse.setBackgroundResource(R.drawable.huangbeijing);
                sgv.setSelection(0);
                break;
            default:
                break;
        }
    }
    private void hintKbTwo() {
        // Hides the soft keyboard only when the input method is active and a focused view with a
        // window token exists; otherwise it does nothing.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getActivity().getCurrentFocus() != null) {
            if (getActivity().getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void getData(){
        // No list request is made when the stored user id is an empty string, so the loading
        // dialog is not shown either.
        if(!"".equals(sp.getId())){
            showLoading();
            List<BasicNameValuePair> nameValuePairs=new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("userId",sp.getId()));
            nameValuePairs.add(new BasicNameValuePair("currentPage",page+""));
            nameValuePairs.add(new BasicNameValuePair("districtId",districtId+""));
            nameValuePairs.add(new BasicNameValuePair("areaId",areaId+""));
            nameValuePairs.add(new BasicNameValuePair("cityId",sp.getCityId()));
            nameValuePairs.add(new BasicNameValuePair("type",type));
            nameValuePairs.add(new BasicNameValuePair("priceType",priceType+""));
            nameValuePairs.add(new BasicNameValuePair("bedroom",bedroom+""));
            // keyword can be null after onActivityResult reads a missing extra; both null and
            // empty leave the parameter out.
            if(keyword!=null){
                if(!keyword.equals("")){
                    nameValuePairs.add(new BasicNameValuePair("keyword",keyword));
                }
            }
            Log.e("districtId", districtId + "");
            Log.e("areaId", areaId + "");
            Log.e("bedroom", bedroom + "");
            Log.e("priceType", priceType + "");
            Log.e("keyword", keyword + "");
            // Both callbacks only forward to mHandler; on success the raw body travels in
            // message.obj.
            mNetService.doAsynPostRequest(AppConfig.SHAICOMMUNITY, nameValuePairs, new HttpCallBack() {

                @Override
                public void onSuccess(String data,int id) {
                    Message message=mHandler.obtainMessage();
                    message.obj=data;
                    message.what=ONSUCCESS;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onFailure(Exception e, String msg,int id) {
                    DebugLog.e(e.getMessage());
                    DebugLog.e(msg);
                    Message message=mHandler.obtainMessage();
                    message.what=ONFAILURE;
                    mHandler.sendMessage(message);
                }
            });
        }
    }
    /**
     * Fetches header content for the given type; unlike getData, it runs even when no user id is
     * stored.
     */
    private void getData3(String type){
        showLoading();
        List<BasicNameValuePair>nameValuePairs=new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("type",type));
        nameValuePairs.add(new BasicNameValuePair("cityId", sp.getCityId()+""));
        mNetService.doAsynPostRequest(AppConfig.PAGEINFO, nameValuePairs, new HttpCallBack() {

            @Override
            public void onSuccess(String data, int id) {
                Message message=mHandler.obtainMessage();
                message.obj=data;
                message.what=ONSUCCESS3;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Exception e, String msg, int id) {
                DebugLog.e(e.getMessage());
                DebugLog.e(msg);
                Message message=mHandler.obtainMessage();
                message.what=ONFAILURE3;
                mHandler.sendMessage(message);
            }
        });
    }
    private void getJsonData(JSONObject jsonObject) throws JSONException {
        // The noresult text is shown when dataList is empty, which a JSONArray prints as "[]".
        TextView textView= (TextView) findViewById(R.id.noresult);
        JSONArray jsonArray=jsonObject.getJSONArray("dataList");
        String arraycommunitylist = jsonArray.toString();
        if(arraycommunitylist.equals("")||arraycommunitylist.equals("[]")){
            textView.setVisibility(View.VISIBLE);
        }else{
            textView.setVisibility(View.GONE);
        }
        List<CommunityBean> communityBeanList = JsonBeans.getJsonList(arraycommunitylist,new TypeToken<List<CommunityBean>>() {});

        // a full page of 20 rows means more may follow
        if(communityBeanList != null && communityBeanList.size() >= 20){
            sgv.setPullLoadEnable(true);
        }else{
            sgv.setPullLoadEnable(false);
        }
        // Page 1 replaces the contents and scrolls to the top; later pages append, so two full
        // pages give 40 rows.
        if(page ==1){
            list.clear();
            list.addAll(communityBeanList);
            sgv.setSelection(0);
        }else{
            list.addAll(communityBeanList);
        }
        // Rows changed in place, so the adapter is told to redraw.
        adapter.notifyDataSetChanged();
    }
    private void getJsonData3(JSONObject jsonObject) throws JSONException {
        // imgUrlList feeds the banner and background; title and info fill the header text and
        // throw JSONException if absent.
        JSONArray jsonArray=jsonObject.getJSONArray("imgUrlList");
        String arrayimglist=jsonArray.toString();
        List<String> list = JsonBeans.getJsonList(arrayimglist,new TypeToken<List<String>>() {});
        // An empty image list keeps the previous list_img and background, while the banner still
        // receives the new, empty list.
        if(list.size()!=0){
            list_img.clear();
            list_img.addAll(list);
            // Picks a random index from 0 to size-1: with 4 URLs, Math.random()*4 truncates to 0,
            // 1, 2 or 3.
            ImageUtil.load(list_img.get((int)(Math.random()*list.size())),img_background);
        }
        convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, list);
        text_title.setText(jsonObject.getString("title"));
        text_info.setText(jsonObject.getString("info"));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.e(resultCode+"----resultCode---"+requestCode+"-----resultCode");
        // Set for every returning activity, so the onResume that follows keeps the filters instead
        // of resetting them.
        searchback=true;
        if(data!=null){
            // RESULT_OK from the search screen carries the filters; missing int extras fall back
            // to 0, and the list reloads from page 1.
            if(resultCode==Activity.RESULT_OK&&requestCode==this.requestCode){
                DebugLog.e("-----------66"+data.getIntExtra("bedroom",0));
                bedroom=data.getIntExtra("bedroom", 0);
                priceType=data.getIntExtra("priceType", 0);
                districtId=data.getIntExtra("districtId", 0);
                areaId=data.getIntExtra("areaId", 0);
                keyword=data.getStringExtra("keyword");
                page=1;
                getData();
                data.getStringExtra("city");
            }
            //得到新Activity 关闭后返回的数据
            if(resultCode==100&&requestCode==this.requestCode){
                // Result code 100 marks the row opened at mposition as a favorite ("1"); code 200
                // below clears it ("0").
                list.get(mposition).setFavorite("1");
                sToast("收藏");
                adapter.notifyDataSetChanged();
            }
            if(resultCode==200&&requestCode==this.requestCode){
                list.get(mposition).setFavorite("0");
                sToast("取消收藏");
                adapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Returning without a result resets every filter and reloads page 1.
        if(!searchback){
            bedroom=0;
            priceType=0;
            districtId=0;
            areaId=0;
            keyword="";
            page=1;
            getData();
        }
        searchback=false;
        // The banner turns its page every 5000 ms while the fragment is visible; onPause stops it.
        convenientBanner.startTurning(5000);
    }

    // 停止自动翻页
    @Override
    public void onPause() {
        super.onPause();

        //停止翻页
        convenientBanner.stopTurning();
    }
}
