/*
 * Builds the full HTTPS address of every server endpoint the app calls, plus a few shared keys and
 * a preferences file name, all as static strings. A single flag picks between a production and a
 * test host. The host is joined with a scheme prefix, and each endpoint is that prefix plus a
 * fixed path. All fields are set once, in textual order, when the class is first loaded, so every
 * URL carries whichever host was chosen at that moment.
 */
package com.telnenia.app.common;

/**
 * Holds only static fields and no methods, so callers read the values directly through the class
 * name and never need an instance.
 */
public class URLS {

	//使用这个判断是否是测试
	public  static boolean TEST_MODE = false;

	/**
	 * Unlike the final constants below, this field is mutable, so code elsewhere may overwrite it
	 * at run time; only its starting value is fixed here.
	 */
	public static String channelCode = "YYB";
	
	/**
	 * Bare host names with no scheme or trailing slash; HTTP_SERVER adds the scheme, and every
	 * endpoint path starts with its own slash.
	 */
	public static final String API_SERVER_PRODUCTION = "app2.apihost.example";
	public static final String API_SERVER_TEST = "test.apihost.example";
	/**
	 * TEST_MODE is not final, so this choice is not a compile-time constant and is made once at
	 * class initialization; setting TEST_MODE to true afterwards changes neither this host nor any
	 * URL built from it. TEST_MODE must stay declared above this line, because static fields
	 * initialize in source order.
	 */
	public static final String API_SERVER = TEST_MODE ? API_SERVER_TEST
			: API_SERVER_PRODUCTION;

	public static final String HTTP_SERVER = "https://" + API_SERVER;

	/**
	 * 通用
	 */

	/**
	 * 融云 Key
	 */
	public static String RC_APPKEY = "YOUR_RC_APPKEY";
	// 第三方登陆
	public static final String OPEN_LOGIN_URL = HTTP_SERVER + "/user/login";
	// 获取登陆用户信息
	public static final String USER_INFO_URL = HTTP_SERVER + "/user/info";
	// 登录用户 编辑个人信息
	public static final String USER_EDIT_URL = HTTP_SERVER + "/user/update";
	// 登录后,调用首次登录奖励接口,
	public static final String LOGIN_REWARD = HTTP_SERVER + "/user/login_reward";
	
	// 发布企业
	public static final String PUBLISH_COMPANY_URL = HTTP_SERVER + "/company/publish";
	// 企业详情
	public static final String COMPANY_INFO_URL = HTTP_SERVER + "/company/info";
	// 企业列表
	public static final String COMPANY_LISTS_URL = HTTP_SERVER + "/company/list";
	// 删除企业
	public static final String COMPANY_DEL_URL = HTTP_SERVER + "/company/deleteCompany";
	// 拉取企业评论列表
	public static final String COMPANY_COMMENT_LIST_URL = HTTP_SERVER + "/comment/list";
	// 发布评论
	public static final String PUBLISH_COMPANY_COMMENT_URL = HTTP_SERVER + "/comment/publish";
	// 删除评论
	public static final String DELETE_COMPAYN_COMMENT_URL = HTTP_SERVER+"/comment/delete";
	// 收藏企业
	public static final String COLLECT_ADD_URL = HTTP_SERVER+"/collect/add";
	// 获取收藏列表
	public static final String COLLECT_LIST_URL = HTTP_SERVER+"/collect/getCollectList";
	// 删除收藏
	public static final String COLLECT_DEL_URL = HTTP_SERVER+"/collect/deleteCollect";
	//	发布微派
	public static final String PUBLISH_WEIPAI_URL = HTTP_SERVER+"/weipai/publish";
	// 拉取微派列表
	public static final String WEIPAI_LIST_URL = HTTP_SERVER+"/weipai/list";
	// 拉取微派评论列表
	public static final String WEIPAI_COMMENT_LIST_URL = HTTP_SERVER+"/weipai/commentlist";
	// 发布微派评论
	public static final String PUBLISH_WEIPAI_COMMENT_URL = HTTP_SERVER+"/weipai/pubcomment";
	// 点赞
	public static final String LOVE_WEIPAI_URL = HTTP_SERVER+"/weipai/love";
	// 删除微派
	public static final String DELETE_WEIPAI_URL = HTTP_SERVER+"/weipai/deleteWeipai";
	// 删除微派评论
	public static final String DELETE_WEIPAI_COMMENT_URL = HTTP_SERVER+"/weipai/commentdelete";
	// 微派商城商品列表
	public static final String LIST_GOODS_URL = HTTP_SERVER+"/goods/list";
	// 商品详情
	public static final String DETAILS_GOODS_URL = HTTP_SERVER+"/goods/details";
	// 我的订单列表
	public static final String LIST_ORDER_URL = HTTP_SERVER+"/order/list";
	// 商品抽奖
	public static final String PRIZE_GOODS_URL = HTTP_SERVER+"/goods/prizeGoods";
	//抽奖兑换记录
	public static final String EXCHANGERECORD_GOODS_URL = HTTP_SERVER+"/order/exchangerecord";
	// 意见反馈
	public static final String PUBLISH_FEEDBACK_URL = HTTP_SERVER+"/feedback/publish";
	// 关注，粉丝列表
	public static final String FOLLOW_FANS_LIST_URL = HTTP_SERVER+"/follow/getMyFollowsOrFansList";
	// 关注
	public static final String FOLLOW_URL = HTTP_SERVER+"/follow/follow";
	// 取消关注
	public static final String FOLLOW_DELETE_URL = HTTP_SERVER+"/follow/deleteFollow";

	
	/**
	 * Unlike the endpoint fields around it, this value is a bare string that is never joined to
	 * HTTP_SERVER, so switching hosts does not change it.
	 */
	public static final String  secret = "YOUR_SECRET";
	
	/**
	 *  用户登录
	 */
	public static final String LOGIN_URL = HTTP_SERVER + "/user/login";
	
	/**
	 * 获取验证码
	 */
	public static final String USER_PHONE_CODE = HTTP_SERVER + "/user/code";
	

	/**
	 * 验证手机号码是否正确
	 */
	public static final String VALI_MOBILE_URL = HTTP_SERVER + "/user/check";
	
	/**
	 *注册
	 */
	public static final String REGISTER_URL = HTTP_SERVER + "/user/register";

	/**
	 *手机登录
	 */
	public static final String USER_PROFILE_URL = HTTP_SERVER + "/user/profile";
	
	/**
	 *设置头像
	 */
	public static final String USER_IMG_URL = HTTP_SERVER + "/user/img";
	
	/**
	 *设置背景图
	 */
	public static final String USER_BGPICTURE_URL = HTTP_SERVER + "/user/bgpicture";
	
	
	/**
	 *笑话评论列表
	 */
	public static final String COMMENT_JOKE_LISTS_URL = HTTP_SERVER + "/comment/jokelists";
	
	/**
	 *点赞和踩
	 */
	public static final String COMMENT_PRAISE_URL = HTTP_SERVER + "/comment/praise";

	/**
	 *评论他人的 
	 */
	public static final String COMMENT_OTHERSLISTS_URL = HTTP_SERVER + "/comment/otherslists";
	
	/**
	 *我的（收藏，订阅）, 小目录
	 */
	public static final String FAVORITE_LISTS_URL = HTTP_SERVER + "/favorite/lists";
	
	/**
	 *android客户端版本号检查 
	 */
	public static final String APP_CHECK_ANDROID_VERSION_URL = HTTP_SERVER + "/v/valiVersion";
	
	/**
	 *发布提问 
	 */
	public static final String PUBLISH_ASK_URL = HTTP_SERVER + "/question/publish";
	
	/**
	 *获取提问列表 
	 */
	public static final String LISH_ASK_URL = HTTP_SERVER + "/question/list";
	
	/**
	 *获取某个提问详情 
	 */
	public static final String QUESTION_DETAIL_URL = HTTP_SERVER + "/question/detail";
	
	/**
	 *获取某个提问的评论列表
	 */
	public static final String QUESTION_COMMENTLIST_URL = HTTP_SERVER + "/question/commentList";
	
	/**
	 *回答问题 
	 */
	public static final String QUESTION_COMMENT_URL = HTTP_SERVER + "/question/comment";
	
	/**
	 *采纳问题（并可点赞） 
	 */
	public static final String QUESTION_ADOPTBEST_URL = HTTP_SERVER + "/question/adoptBest";
	
	/**
	 *删除我的回答 
	 */
	public static final String DELETE_QUESTION_COMMENT_URL = HTTP_SERVER + "/question/delQuestionComment";
	
	/**
	 *删除我的提问 
	 */
	public static final String DELETE_QUESTION_URL = HTTP_SERVER + "/question/deleteQuestion";
	
	/**
	 *签到，签到，签到
	 */
	public static final String QIANDAO_TASK_URL = HTTP_SERVER + "/task/qiandao";
	
	/**
	 *新手引导
	 */
	public static final String TASK_HELP_URL = HTTP_SERVER + "/task/task_help";
	
	
	/**
	 *手机信息存储
	 */
	public static final String MOBILEPHONELOG_URL = HTTP_SERVER + "/v/save_mobilephohe_info";
	
	/**
	 *历史消息
	 */
	public static final String MESSAGE_NOTICE_URL = HTTP_SERVER + "/message/list";
	/**
	 *清除所有信息
	 */
	public static final String MESSAGE_CLEAN_ALL_URL = HTTP_SERVER + "/message/cleanall";
	/**
	 *是否需要铃声
	 */
	public static final String MESSAGE_TONE_STATE_URL = HTTP_SERVER + "/message/tone";
	
	/**
	 *存储到SharedPreferences的 文件名称
	 */
	public static final String USER_SHAREDPREFERENCES_NAME = "user_name";
	
}
