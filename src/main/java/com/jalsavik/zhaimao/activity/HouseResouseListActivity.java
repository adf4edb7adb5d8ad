/*
 * Lists the homes of one community, fetched page by page from the server, with dropdown filters
 * for price and number of bedrooms. initView reads the community id and name from the starting
 * intent and wires the views, and initData builds the two option lists and sends the first
 * request. After that, every filter choice, tab tap, pull-to-refresh or load-more goes through
 * getData, which posts the community id, user id, page and both filter codes. The network
 * callbacks send a message to mHandler, which parses the reply on the UI thread and merges it into
 * listv, the list the adapter shows. Opening a home's detail screen for a result lets its favorite
 * flag be updated in place on return.
 */
package com.jalsavik.zhaimao.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.adapter.CommunityShaiAdapter;
import com.jalsavik.zhaimao.adapter.HotHouseAdapter;
import com.jalsavik.zhaimao.fragment.HouseResouseInfoFragment;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.HouseResouseBean;
import com.jalsavik.zhaimao.swipemenulistview.AbOnListViewListener;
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
 * 房源列表 .
 */
public class HouseResouseListActivity extends BaseActivity {

    /**
     * Adapter over listv; notifyDataSetChanged must follow every change to listv so the list
     * redraws.
     */
    private HotHouseAdapter hadapter;
    private String title;
    private ImageView titlebar_imgmenu;
    private HouseResouseInfoFragment mHouseResouseInfoFragment;

    private TextView text_time, text_mianji, text_shoujia, text_huxing;
    private LinearLayout all_mianji, all_time;
    private ImageView img_mianji, img_time, img_prive, img_huxing;
    private CommunityShaiAdapter mpriceAdapter;
    private CommunityShaiAdapter mHuxingAdapter;
    /**
     * Labels for the two dropdowns, built in initData; a label's index is also the code sent to
     * the server, e.g. index 2 of mPrice2 is 100-300万 and sends priceType 2.
     */
    private List<String> mPrice2, mHuxing;
    private ListView mLv_huxing, mLv_price;
    private LinearLayout mLl_huxing, mLl_price;
    private RelativeLayout mListview_show;

    private String communityid;
    private NetService mNetService;
    private SharedPreferenceUtil sp;

    /**
     * Index of the selected option in each dropdown, handed to a new adapter each time that
     * dropdown opens.
     */
    private int pos_price = 0;
    private int pos_huxing = 0;
    /**
     * Filter codes sent as priceType and bedroom; the starting value 0 is the code of the first
     * option in each list, the all-prices or all-room-types choice.
     */
    private String price = "0";
    private String huxing = "0";
    /**
     * isShow tells whether the dropdown overlay is visible, and position tells which list it
     * shows, 0 for price and 1 for room type; onClick uses the pair to choose between closing and
     * switching.
     */
    private boolean isShow = false;
    private int position = 0;
    /**
     * listv index of the home opened last, kept so onActivityResult can update that row.
     */
    private int mposition;
    private int requestCode = 1003;
    /**
     * Homes currently shown; the same list object is handed to the adapter, so it is cleared and
     * refilled in place, never replaced.
     */
    private List<HouseResouseBean> listv = new ArrayList<HouseResouseBean>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            // The time tab gets the highlight and the area tab loses it, then the list is emptied
            // and reloaded from page 1.
            case R.id.all_time:
                img_time.setImageResource(R.drawable.xiangxiajiantou_huang);
                img_mianji.setImageResource(R.drawable.xiangxiajiantou);
                text_time.setTextColor(0xffff6633);
                text_mianji.setTextColor(0xff353535);
                all_mianji.setBackgroundColor(0xffffffff);
                all_time.setBackgroundColor(0xffffd1c1);
                listv.clear();
                hadapter.notifyDataSetChanged();
                page = 1;
                getData();
                break;
            // Same steps as the time case, with the highlight moved to the area tab.
            case R.id.all_mianji:
                img_time.setImageResource(R.drawable.xiangxiajiantou);
                img_mianji.setImageResource(R.drawable.xiangxiajiantou_huang);
                text_time.setTextColor(0xff353535);
                text_mianji.setTextColor(0xffff6633);
                all_mianji.setBackgroundColor(0xffffd1c1);
                all_time.setBackgroundColor(0xffffffff);
                listv.clear();
                hadapter.notifyDataSetChanged();
                page = 1;
                getData();
                break;
            case R.id.all_price:
                // A second tap on the price header while its list is open closes the overlay;
                // otherwise the overlay opens on the price list and hides the room-type list.
                // Example: room types open (isShow true, position 1), tap price, the else branch
                // runs and position becomes 0.
                if (isShow && position == 0) {
                    isShow = false;
                    mListview_show.setVisibility(View.GONE);
                    img_prive.setImageResource(R.drawable.houselistxia2);
                    mLl_price.setBackgroundColor(0xffffffff);
                    text_shoujia.setTextColor(0xff333333);
                } else {
                    isShow = true;
                    position = 0;
                    mLv_huxing.setVisibility(View.GONE);
                    mLl_huxing.setBackgroundColor(0xffffffff);
                    // A new adapter is built on each open so it receives the current pos_price.
                    mpriceAdapter = new CommunityShaiAdapter(mPrice2, this, pos_price);
                    text_shoujia.setTextColor(0xffff6633);
                    text_huxing.setTextColor(0xff333333);
                    mListview_show.setVisibility(View.VISIBLE);
                    mLv_price.setVisibility(View.VISIBLE);
                    img_prive.setImageResource(R.drawable.ooo);
                    img_huxing.setImageResource(R.drawable.houselistxia2);
                    mLv_price.setAdapter(mpriceAdapter);
                }
                break;
            case R.id.all_huxing:

                // Same toggle as price, with position 1 meaning the room-type list is the one
                // open.
                if (isShow && position == 1) {
                    isShow = false;
                    img_huxing.setImageResource(R.drawable.houselistxia2);
                    mLl_huxing.setBackgroundColor(0xffffffff);
                    text_huxing.setTextColor(0xff333333);
                    mListview_show.setVisibility(View.GONE);
                } else {
                    isShow = true;
                    position = 1;
                    mLv_price.setVisibility(View.GONE);
                    mLl_price.setBackgroundColor(0xffffffff);
                    mHuxingAdapter = new CommunityShaiAdapter(mHuxing, this, pos_huxing);
                    mListview_show.setVisibility(View.VISIBLE);
                    mLv_huxing.setVisibility(View.VISIBLE);
                    text_shoujia.setTextColor(0xff333333);
                    img_prive.setImageResource(R.drawable.houselistxia2);
                    img_huxing.setImageResource(R.drawable.ooo);
                    text_huxing.setTextColor(0xffff6633);
                    mLv_huxing.setAdapter(mHuxingAdapter);
                }
                break;

            // Tapping the overlay outside the lists closes it and resets both headers to their
            // unselected look, leaving the filters unchanged.
            case R.id.ll_show:
                isShow = false;
                mListview_show.setVisibility(View.GONE);
                img_huxing.setImageResource(R.drawable.houselistxia2);
                mLl_huxing.setBackgroundColor(0xffffffff);
                text_huxing.setTextColor(0xff333333);
                img_prive.setImageResource(R.drawable.houselistxia2);
                mLl_price.setBackgroundColor(0xffffffff);
                text_shoujia.setTextColor(0xff333333);
                break;

        }
    }

    @Override
    public Object getContentResView() {
        return R.layout.fragment_houseresouse_list;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // The caller passes communityid and communityname extras; the id goes into every request
        // and the name becomes the title.
        communityid = intent.getStringExtra("communityid");
        title = intent.getStringExtra("communityname");
        sp = new SharedPreferenceUtil(this);


        text_time = (TextView) findViewById(R.id.text_time);
        text_mianji = (TextView) findViewById(R.id.text_mianji);
        img_prive = (ImageView) findViewById(R.id.img_prive);
        img_huxing = (ImageView) findViewById(R.id.img_huxing);
        text_shoujia = (TextView) findViewById(R.id.text_shoujia);
        text_huxing = (TextView) findViewById(R.id.text_huxing);

        all_mianji = (LinearLayout) findViewById(R.id.all_mianji);
        all_time = (LinearLayout) findViewById(R.id.all_time);
        img_mianji = (ImageView) findViewById(R.id.img_mianji);
        img_time = (ImageView) findViewById(R.id.img_time);
        all_mianji.setOnClickListener(this);
        all_time.setOnClickListener(this);

        mLl_price = (LinearLayout) findViewById(R.id.all_price);
        mLl_huxing = (LinearLayout) findViewById(R.id.all_huxing);
        mLv_huxing = (ListView) findViewById(R.id.listview_huxing);
        mLv_price = (ListView) findViewById(R.id.listview_price);

        mListview_show = (RelativeLayout) findViewById(R.id.ll_show);
        mListview_show.setOnClickListener(this);
        mLl_price.setOnClickListener(this);
        mLl_huxing.setOnClickListener(this);


        TextView back = (TextView) findViewById(R.id.titlebar_back);
        TextView title_TextView = (TextView) findViewById(R.id.titlebar_title);
        title_TextView.setText(title);
        TextView titlebar_imgback = (TextView) findViewById(R.id.titlebar_imgback);
        titlebar_imgback.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        titlebar_imgmenu = (ImageView) findViewById(R.id.titlebar_imgmenu);
        titlebar_imgmenu.setOnClickListener(this);

        listview_houseResous = (AbPullListView) findViewById(R.id.listview_houseResous);
        hadapter = new HotHouseAdapter(this, listv);
        listview_houseResous.setAdapter(hadapter);
        listview_houseResous.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HouseResouseListActivity.this, HouseResouseInfoActivity.class);
                intent.putExtra("id", listv.get(position - 1).getId() + "");
                mposition = position - 1;
                intent.putExtra("from", "HouseResouseListActivity");
                startActivityForResult(intent, requestCode);
            }
        });
        // Pull-to-refresh restarts at page 1, whose reply replaces listv in getJsonData; load-more
        // moves to the next page, whose reply is appended.
        listview_houseResous.setAbOnListViewListener(new AbOnListViewListener() {

            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                ++page;
                getData();
            }
        });

    }

    private AbPullListView listview_houseResous;

    /**
     * Passes the reply on only when status is the string 1; any other status shows a toast and
     * leaves listv unchanged. A reply that is not JSON, or has no status, throws JSONException
     * back to the handler.
     */
    private void showData(String ret) throws JSONException {
        JSONObject ob = new JSONObject(ret);

        String retCode = ob.getString("status");
        if ("1".equals(retCode)) {
            getJsonData(ob);
        } else {
            sToast("获取数据失败 ");
        }
    }

    @Override
    public void initData() {
        // The option lists must exist before a header is tapped, because onClick builds the
        // dropdown adapters from them.
        mNetService = new NetService();
        mPrice2 = new ArrayList<String>();
        mPrice2.add("全部售价");
        mPrice2.add("100万以下");
        mPrice2.add("100-300万");
        mPrice2.add("300-1000万");
        mPrice2.add("1000万以上");

        mHuxing = new ArrayList<String>();
        mHuxing.add("全部户型");
        mHuxing.add("一室");
        mHuxing.add("两室");
        mHuxing.add("三室");
        mHuxing.add("三室以上");
        // The first page is requested with both filters at 0 before the dropdown item listeners
        // are attached.
        getData();
        mLv_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Maps the tapped row to its price code and header label; each code equals the row
                // index, so row 3 sends priceType 3 and shows 300-1000万.
                if (position == 0) {
                    price = "0";
                    text_shoujia.setText("全部售价");
                } else if (position == 1) {
                    price = "1";
                    text_shoujia.setText("100万以下");
                } else if (position == 2) {
                    price = "2";
                    text_shoujia.setText("100-300万");
                } else if (position == 3) {
                    price = "3";
                    text_shoujia.setText("300-1000万");
                } else if (position == 4) {
                    price = "4";
                    text_shoujia.setText("1000万以上");
                }

                // Any new price choice empties the list, restarts at page 1, closes the dropdown
                // and fetches again.
                pos_price = position;
                page = 1;
                listv.clear();
                hadapter.notifyDataSetChanged();

                img_prive.setImageResource(R.drawable.houselistxia2);
                mLl_price.setBackgroundColor(0xffffffff);
                text_shoujia.setTextColor(0xff333333);
                mLv_price.setVisibility(View.GONE);
                isShow = false;
                mListview_show.setVisibility(View.GONE);

                getData();
            }
        });

        mLv_huxing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Same mapping for room types: row 2 sends bedroom 2 and shows 两室.
                if (position == 0) {
                    huxing = "0";
                    text_huxing.setText("全部户型");
                } else if (position == 1) {
                    huxing = "1";
                    text_huxing.setText("一室");
                } else if (position == 2) {
                    huxing = "2";
                    text_huxing.setText("两室");
                } else if (position == 3) {
                    huxing = "3";
                    text_huxing.setText("三室");
                } else if (position == 4) {
                    huxing = "4";
                    text_huxing.setText("三室以上");
                }

                pos_huxing = position;

                img_huxing.setImageResource(R.drawable.houselistxia2);
                mLl_huxing.setBackgroundColor(0xffffffff);
                text_huxing.setTextColor(0xff333333);
                mLv_huxing.setVisibility(View.GONE);
                // Restarting at page 1 makes getJsonData replace listv instead of appending to it.
                page = 1;
                listv.clear();
                hadapter.notifyDataSetChanged();
                isShow = false;
                mListview_show.setVisibility(View.GONE);
                getData();
            }
        });

        mLl_price.setOnClickListener(this);
        mLl_huxing.setOnClickListener(this);

    }

    /**
     * The Handler is created while the activity is built on the main thread, so its messages run
     * on the UI thread; this is how the network callbacks reach the views. Case 100 parses a
     * reply, and case 200 stops the pull indicators and shows an error. Both cases then hide the
     * loading dialog, and returning false lets the Handler's own handleMessage run too.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    String ret = (String) msg.obj;
                    DebugLog.e(ret);
                    try {
                        showData(ret);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 200:
                    listview_houseResous.stopLoadMore();
                    listview_houseResous.stopRefresh();
                    // A failed load-more asks for the same page again next time.
                    if (page > 1) {
                        page--;
                    }
                    sToast("网络请求失败 ");
                    break;
            }
            dismissProgressDia();
            return false;
        }
    });

    /**
     * Message codes the getData callbacks send; they equal the 100 and 200 cases that mHandler
     * switches on.
     */
    private int ONSUCCESS = 100;
    private int ONFAILURE = 200;
    /**
     * Page number sent as currentPage, counted from 1.
     */
    private int page = 1;

    /**
     * Shows the loading dialog and sends an asynchronous POST; mHandler hides the dialog after
     * either callback posts its message. getData neither clears listv nor changes page, so callers
     * set both first.
     */
    private void getData() {
        showLoading();
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        // Appending an empty string turns a missing communityid into the text null instead of
        // throwing.
        nameValuePairs.add(new BasicNameValuePair("id", communityid + ""));
        nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
        nameValuePairs.add(new BasicNameValuePair("currentPage", page + ""));
        nameValuePairs.add(new BasicNameValuePair("priceType", price + ""));
        nameValuePairs.add(new BasicNameValuePair("bedroom", huxing + ""));
        mNetService.doAsynPostRequest(AppConfig.ALLHOUSELISE, nameValuePairs, new HttpCallBack() {

            @Override
            public void onSuccess(String str, int id) {
                // The callbacks only package the result into a message for mHandler, so every view
                // update happens in handleMessage.
                Message msg = mHandler.obtainMessage();
                msg.obj = str;
                msg.what = ONSUCCESS;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Exception err, String msg, int id) {
                DebugLog.e(err.getMessage());
                DebugLog.e(msg);
                Message msgs = mHandler.obtainMessage();
                msgs.what = ONFAILURE;
                mHandler.sendMessage(msgs);
            }
        });
    }

    /**
     * Turns dataList into beans and decides whether another page can exist: 20 or more homes turns
     * load-more on and fewer turns it off, e.g. 20 on page 2 keeps it on and 7 turns it off. Page
     * 1 replaces listv and later pages append to it, then both pull indicators stop and the
     * adapter is notified.
     */
    private void getJsonData(JSONObject obj) throws JSONException {

        String lis = obj.getJSONArray("dataList").toString();
        List<HouseResouseBean> hrb = JsonBeans.getJsonList(lis, new TypeToken<List<HouseResouseBean>>() {
        });

        if (hrb != null && hrb.size() >= 20) {
            listview_houseResous.setPullLoadEnable(true);
        } else {
            listview_houseResous.setPullLoadEnable(false);
        }
        if (page == 1) {
            listv.clear();
            listv.addAll(hrb);
        } else {
            listv.addAll(hrb);
        }

        listview_houseResous.stopRefresh();
        listview_houseResous.stopLoadMore();
        hadapter.notifyDataSetChanged();
    }

    @Override
    public void getNetData() {

    }

    /**
     * The detail screen reports the favorite state through its result code: 100 sets the home at
     * mposition to favorite 1 and 200 sets it to 0, then the row is redrawn. Nothing changes when
     * no data intent comes back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.e(resultCode + "----resultCode---" + requestCode + "-----resultCode");
        if (data != null) {
            if (resultCode == 100 && requestCode == requestCode) {
                listv.get(mposition).setFavorite("1");
                hadapter.notifyDataSetChanged();
            }
            if (resultCode == 200 && requestCode == requestCode) {
                listv.get(mposition).setFavorite("0");
                hadapter.notifyDataSetChanged();
            }
        }

    }

}
