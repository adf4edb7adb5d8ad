/*
 * Holds the app's server endpoints and local cache paths as static strings. Every endpoint is the
 * base URL plus a fixed path, joined once when the class is first loaded. The cache paths join a
 * storage root, a "zhaimao" folder and a "cache" folder, ending with a separator. Nothing here
 * issues requests or creates folders; other code reads these fields.
 */
package com.jalsavik.zhaimao;

import android.os.Environment;

import com.jalsavik.zhaimao.util.SdcardUtil;

import java.io.File;

public class AppConfig {
    /**
     * The base URL comes from the "zhaimao.url" system property, falling back to the literal
     * default. It must stay declared above every field that uses it, because static initializers
     * run in text order. Because the other fields copy its value at load time, assigning URL later
     * changes none of the derived endpoint strings.
     */
    public static String URL = System.getProperty("zhaimao.url", "http://www.houseapp.example/app");
    public static String SHAICOMMUNITY = URL + "/mobile/community/list";
    /**
     * These two differ only in the trailing path segment, 1 versus 2, under the same nearby-expert
     * path.
     */
    public static String NEARBYEXPERTCOMMUNITY = URL + "/mobile/expert/list/nearby/1";
    public static String NEARBYEXPERTPROJECT = URL + "/mobile/expert/list/nearby/2";
    public static String COMMUNITYMAIN = URL + "/mobile/community/index";
    public static String EXPERTMAIN = URL + "/mobile/expert/index";
    public static String HOUSERESOUSEMAIN = URL + "/mobile/house/index";
    public static String TIMELINE = URL + "/mobile/schedules/timeline";
    public static String FAVORITE = URL + "/mobile/favorites/create";
    public static String NOFAVORITE = URL + "/mobile/favorites/destroy";
    public static String cityId = URL + "/data/list/district";
    public static String districtId = URL + "/data/list/area";
    public static String ALLHOUSELISE = URL + "/mobile/community/house/list";
    public static String CALENDER = URL + "/mobile/schedules/calendar";
    //一键通功能
    public static String YIIJIANTONG = URL + "/mobile/schedules/timeline/save/2";
    //获取当前用户位置，城市
    public static String GETLOCATIONCOMMUNITY = URL + "/mobile/location";
    //获取全部城市
    public static String GETCITY = URL + "/data/list/city";
    //搜索专家
    public static String SEARCHEXPERT = URL + "/mobile/expert/list/search";
    //获取PAGEINFO
    public static String PAGEINFO = URL + "/mobile/pageInfo";
    //带看排期
    public static String DAYANPAI = URL + "/mobile/schedules/day";

    //最近联系
    public static String ZUIJINLIANXI = URL + "/mobile/expert/list/contact";

    //相互确认
    public static String ORDER = URL + "/mobile/house/deal/index";

    //确认提交
    public static String CONFIRMATIONSUBMIT = URL + "/mobile/house/deal/submit";

    //注册
    public static String REGISTER = URL + "/mobile/user/create";
    //获取用户信息
    public static String USERINFO = URL + "/mobile/user/info";
    //保存用户昵称
    public static String SAVEUSERINFO = URL + "/mobile/user/save/name";
    //绑定手机号码
    public static String BINDPHONE = URL + "/mobile/user/save/mobilenum";
    //获取短信验证码
    public static String MOBILECODE = URL + "/mobile/send/mobilecode";
    //获取自己的房源收藏
    public static String FAVORITESHOUSE = URL + "/mobile/favorites/list/1";
    //获取自己的专家收藏
    public static String FAVORITESEXPERT = URL + "/mobile/favorites/list/2";
    //获取自己的小区收藏
    public static String FAVORITESCOMMUNITY = URL + "/mobile/favorites/list/3";
    //联系专家
    public static String EXPERTLIST = URL + "/mobile/expert/list/contact";
    //消息列表
    public static String MESSAGELIST = URL + "/mobile/message/list";
    //消息详情
    public static String MESSAGEINFO = URL + "/mobile/message/info";
    //上传用户头像
    public static String UPLOAD = URL + "/mobile/user/upload";
    //添加评论
    public static String COMMENT = URL + "/mobile/comment/create";
    //聊天记录
    public static String CHATLIST = URL + "/mobile/chat/list";
    //退出聊天
    public static String QUIT_CHAT = URL + "/mobile/chat/quit";
    //聊天批量已读
    public static String MESSAGE_UNREAD = URL + "/mobile/chat/unread";
    //消息数量
    public static String MESSAGECOUNT = URL + "/mobile/message/count/1";
    //保存聊天记录
    public static String CHATSAVE = URL + "/mobile/chat/save";
    //绑定微信
    public static String SAVEWECHAT = URL + "/mobile/user/save/wechat";
    //绑定微博
    public static String SAVEWEIBO = URL + "/mobile/user/save/weibo";
    //安排行程
    public static String SAVETIMELINE = URL + "/mobile/schedules/timeline/save/1";
    //deletechatlist
    public static String DELETECHATLIST = URL + "/mobile/chat/delete";
    //deleteallchatlist
    public static String DELETEALLCHATLIST = URL + "/mobile/chat/deleteall";
    //意见反馈
    public static String SUGGESTION = URL + "/mobile/suggestion";


    /****
     * file related
     *******/
    public static final String SD = Environment.getExternalStorageDirectory().toString();
    /**
     * Both roots are read once at class load. SD is the external storage directory as a string;
     * PHONE is whatever SdcardUtil.getPath() returns at that moment.
     */
    public static final String PHONE = SdcardUtil.getPath();

    /**
     * The folder name starts with a separator so it can be appended straight onto a root path.
     */
    public static final String BRFiles = File.separator + "zhaimao";
    /**
     * Built as root + "/zhaimao/cache/" (File.separator is "/" on Android), so a root of
     * "/storage/emulated/0" gives "/storage/emulated/0/zhaimao/cache/". The trailing separator
     * lets callers append a file name directly.
     */
    public static final String SD_CACHE = SD + BRFiles + File.separator + "cache"
            + File.separator;
    /**
     * Same layout as SD_CACHE, but under the PHONE root.
     */
    public static final String PHONE_CACHE = PHONE + BRFiles + File.separator
            + "cache" + File.separator;


    /**
     * The login endpoint is also built from URL, so it follows the same load-time copying rule as
     * the fields above.
     */
    public static String LOGIN = URL + "/mobile/login";

    /***
     * coachinfo list
     **/
    public static String COACHINFOLIST = URL + "/mobile/coachInfo/list";
    /**
     * 头像上传
     **/
    public static String HEADIMGTOSERVIEURL = URL + "/uploadFile.do";

}
