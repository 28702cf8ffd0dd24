/*
 * Builds the absolute endpoint addresses of the app's JSON API by appending fixed paths to one
 * base address. The base comes from the system property "elderel.url", with a built-in default
 * when the property is unset. Every endpoint field is computed once, when the class is
 * initialized, and callers read the static fields directly when they issue requests.
 */
package com.elderel.http;

/**
 * 用于存放连接的常量
 *
 */
public class Const {
    /**
     * 域名/url部分
     */
	public static String url = System.getProperty("elderel.url", "https://app.kidsguide.example");
    /**
     * Each endpoint below is url plus a fixed path, evaluated in declaration order during class
     * initialization. url is declared first, so it already holds the property or default value
     * here. Assigning Const.url later does not rebuild any of these strings, because they are not
     * recomputed.
     */
    public static String web_user = url+"/alading/user/activate.json";//激活用户
    public static String web_log = url+"/alading/user/login.json";//用户登录
    public static String web_reg = url+"/alading/user/register.json";//新用户注册
    public static String web_search = url+"/alading/user/searchLoginName.json";//查询用户名
    public static String web_list = url+"/alading/assess/list.json";//问卷形式
    public static String web_art = url+"/alading/push/list.json";//得到文章列表
    /**
     * web_cre and web_uncre share the push/like path and differ only in the create or destroy
     * suffix. The comment-like pair web_praisecomment and web_unpraisecomment follows the same
     * pattern under push/comment/like.
     */
    public static String web_cre = url+"/alading/push/like/create.json";//点赞
    public static String web_uncre = url+"/alading/push/like/destroy.json";//取消点赞
    public static String web_fa = url+"/alading/push/favorite/create.json";//收藏
    public static String web_exp = url+"/alading/expert/list.json";//专家列表
    public static String web_show = url+"/alading/expert/show.json";//专家
    public static String web_con = url+"/alading/expert/sendCommentList.json";
    
    public static String web_favorite = url+"/alading/favorite/list.json";
    
    public static String web_baby = url+"/alading/user/baby/hasRegister.json";//判断宝宝信息是否已登记
    public static String web_information = url+"/alading/user/baby/register.json";//完善宝宝信息
    /**
     * web_perinfo further down is built from exactly this personalinfo path, so the two fields
     * hold equal strings.
     */
    public static String web_per = url+"/alading/user/personalinfo.json";//个人信息
    public static String web_out = url+"/alading/user/logout.json";//退出
    public static String web_update = url+"/alading/user/baby/update.json";//修改其他
    public static String web_restname = url+"/alading/user/resetName.json";//修改父母昵称
    public static String web_resethead = url+"/alading/user/resetAvatar.json";//修改头像
    public static String web_about = url+"/alading/system/functionintro.json";//功能介绍
    public static String web_pri = url+"/alading/system/privacypolicy.json";//隐私政策
    public static String web_sub = url+"/alading/system/suggest.json";//提交意见和反馈
    public static String web_set = url+"/alading/user/soundSet.json";//声音设置
    public static String web_more = url+"/alading/moreService/wish.json";//许愿
    public static String web_nickname = url+"/alading/user/searchNickName.json";//查询父母昵称是否被抢占
    public static String web_publish = url+"/alading/push/comment/publish.json";
    public static String web_unpraisecomment= url+"/alading/push/comment/like/destroy.json";
    public static String web_praisecomment= url+"/alading/push/comment/like/create.json";
    public static String web_commlist=url+"/alading/push/comment/list.json";
    public static String web_apply=url+"/alading/applyExpert.json";//提交申请  申请专家
    public static String web_searchkeyword=url+"/alading/search/searchKeywords.json";
    public static String web_keymore=url+"/alading/search/searchKeywordsByType.json";
    public static String web_hotlist=url+"/alading/post/hotList?.json";
    public static String web_showlist=url+"/alading/post/show.json";
    public static String web_lastlist=url+"/alading/post/latestList.json";
    public static String web_quiz=url+"/alading/post/publish.json";
    /**
     * From here the post-related endpoints use paths under /alading/comment, /alading/favorite and
     * /alading/post. These are separate from the push/comment and push/favorite paths above, so
     * web_collection and web_fa resolve to different addresses.
     */
    public static String web_like=url+"/alading/comment/like.json";
    public static String web_collection=url+"/alading/favorite/create.json";
    public static String web_commentpublish=url+"/alading/comment/publish.json";
    public static String web_tipoff=url+"/alading/comment/tipoff.json";
    public static String web_message=url+"/alading/message/list.json";
    public static String web_read=url+"/alading/message/read.json";
    public static String web_myquestion=url+"/alading/post/publishedPostList.json";
    public static String web_perinfo=url+"/alading/user/personalinfo.json";
    
    /**
     * The VIP endpoints sit under /alading/user/vip/become, with interest and code as their final
     * path segments.
     */
    public static String web_pay=url+"/alading/user/vip/become/interest.json";//成为vip页面
    public static String web_code=url+"/alading/user/vip/become/code.json";//兑换码兑换	
    public static String web_partner=url+"/alading/partner/index.json";//合作伙伴
    public static String web_wechatlog=url+"/alading/user/relevance.json";//关联微信

}
