/*
 * Integer codes that tag requests and results, grouped by numeric range: 1 to 24 for content
 * requests, 0x1000 values for network results and local task messages, 0x2000 values for the
 * personal center, and 0x3000 values for reporting and logout, plus two string error codes. Every
 * int value in the class is distinct, so any of them can serve as a case label in one switch
 * without clashing. Hex and decimal are mixed, so ranges need care: 0x2010 is 8208, seven more
 * than 0x2009, which leaves 0x200A to 0x200F unassigned.
 */
package com.solletia.kuaiwan.kwbrowser.constants;

public class ServiceConstants {

	/** invalid token */
	public static final String INVALID_TOKEN = "INVALID_TOKEN";
	public static final String ERR_MUZZLEDUSER = "ERR.MUZZLEDUSER";

	// ************************************************场景上报************************************************

	/**
	 * 上报速度数据到服务器
	 */
	public static final int UPLOAD_SPEED_INFO = 0x3000;

	// ************************************************NET请求返回消息************************************************
	public static final int NET_CONNECT_TIMEOUT = 0x1001;
	/**
	 * NET results count up from NET_CONNECT_TIMEOUT at 0x1001: failure 0x1002, parse failure
	 * 0x1003, null context 0x1004.
	 */
	public static final int NET_CONNECT_FAIL = 0x1002;
	public static final int NET_DATA_PARSE_FAIL = 0x1003;
	public static final int NET_CONTEXT_IS_NULL = 0x1004;

	/** 获取十大列表 **/
	public static final int GET_TOP_LIST = 5;
	/** 获取十大下的游戏列表 **/
	public static final int GET_TOP_CONTENT_LIST = 6;
	/** 获取热门游戏攻略列表 **/
	public static final int GET_GUIDE_LIST = 7;
	/** 获取相关推荐列表 **/
	public static final int GET_RELATIVE_RECOMMEND_LIST = 8;
	/** 获取评论列表 **/
	public static final int GET_COMMENT_LIST = 9;
	/** 获取某游戏下的攻略列表 **/
	public static final int GET_GUIDE_LIST_FOR_ONE_GAME = 10;
	/** 获取根据关键字获取游戏列表接口 **/
	public static final int GET_SEARCH_GAME_LIST = 11;
	/** 获取根据关键字获取游戏攻略列表接口 **/
	public static final int GET_SEARCH_GAME_GUIDE_LIST = 12;
	/** 提交评论**/
	public static final int SUBMIT_COMMENT = 13;
	/** 提交意见反馈**/
	public static final int SUBMIT_FEEDBACK = 14;
	/** 获取热门搜索词 **/
	public static final int GET_POPULAR_KEYWORDS = 15;
	/** 开始加载本地游戏ICON **/
	public static final int IMAGE_LOADER = 16;
	/** 开始下载任务 **/
	public static final int START_DOWNLOAD = 17;
	
	

	/** 获取首页推荐信息接口 **/
	public static final int GET_RECOMMEND_LIST = 1;
	/** 获取专题推荐页面信息接口 **/
	public static final int GET_SPECIAL_RECOMMEND_LIST = 2;
	/** 获取最新游戏列表接口 **/
	public static final int GET_NEW_GAME_LIST = 3;
	/** 获取热门游戏列表接口 **/
	public static final int GET_HOT_GAME_LIST = 4;
	/** 获取游戏详情列表接口 **/
	public static final int GET_GAME_DETAIL = 19;
	/** 获取完整游戏详情列表接口 **/
	public static final int GET_GAME_ALL_INFO = 20;
	/** 升级快玩 **/
	public static final int UPDATE_KUAIWAN = 21;
	/** 更新游戏列表 **/
	public static final int UPDATE_GAMES = 22;
	/**
	 * Continues the request numbering after UPDATE_GAMES (22); 18, between START_DOWNLOAD (17) and
	 * GET_GAME_DETAIL (19), is assigned to nothing here.
	 */
	public static final int CANCLE_DOWNLOAD = 23;
	public static final int FINISH_DOWNLOAD = 24;
	
	// ************************************************个人中心************************************************
	/** 个人中心-登录 **/
	public static final int PERSONAL_LOGIN = 0x2002;
	/** 登录硬件登录接口 **/
	public static final int PERSONAL_LOGIN_HARD = 0x2001;
	/** 登出退出登录硬件登录接口 **/
	public static final int PERSONAL_LOGOUT_LOGIN_HARD = 0x2003;
	/** 退出登录 **/
	public static final int PERSONAL_LOGOUT = 0x3002;
	/** 查寻账号接口 **/
	public static final int PERSONAL_CHECK_ACCOUNT = 0x2005;
	/** 用户信息申请接口 **/
	public static final int PERSONAL_GENERATE_ACCOUNT = 0x2006;
	/** 找回密码接口 **/
	public static final int PERSONAL_FIND_PASSWORD = 0x2007;
	/** 通过手机找回密码接口 **/
	public static final int PERSONAL_RESET_PASSWORD_BY_MOBILE = 0x2008;
	/** 修改密码接口 **/
	public static final int PERSONAL_MODIFY_PASSWORD = 0x2009;
	/** 修改昵称接口 **/
	public static final int PERSONAL_MODIFY_NICK_NAME = 0x2010;
	/** 绑定手机接口 **/
	public static final int PERSONAL_BIND_PHONE = 0x2011;
	/** 解除绑定手机接口 **/
	public static final int PERSONAL_UNBIND_PHONE = 0x2012;
	/** 获取动态验证码 **/
	public static final int PERSONAL_GET_MOBILE_VERIFY = 0x2013;
	/** 获取消费纪录 **/
	public static final int PERSONAL_GET_EXPENSE_RECORDER = 0x2014;
	/** 获取充值纪录 **/
	public static final int PERSONAL_GET_RECHARGE_RECORDER = 0x2015;
	/** 定时刷新个人中心数据 **/
	public static final int PERSONAL_TIMER = 0x2016;

	/** 删除缓存成功 ***/
	public static final int MSG_DELETE_CACHE_SUCCESS = 0x1012;
	/** 删除缓存失败 ***/
	public static final int MSG_DELETE_CACHE_FAILED = 0x1013;
	/**
	 * Follows the delete-cache pair 0x1012 and 0x1013.
	 */
	public static final int MSG_GET_LOCALAPP_LIST = 0x1014;

	/** 下载完成 ***/
	public static final int MSG_DOWNLOAD_FINISHED = 0x1006;

	/** 快玩网络搜索:搜索游戏 **/
	public static final int SEARCHTYPE_GAME = 0x1010;
	/** 快玩网络搜索:搜索攻略 **/
	public static final int SEARCHTYPE_GUIDE = 0x1011;
	/**
	 * Extraction and task-list messages sit at 0x100B, 0x100D and 0x100E (4107, 4109, 4110), below
	 * SEARCHTYPE_GAME at 0x1010; 0x100C is not taken.
	 */
	public static final int MSG_EXTRACTING = 0x100B;
	public static final int MSG_GET_DOWNLOAD_TASKLIST = 0x100D;

	public static final int MSG_EXTRACT_FAILED = 0x100E;

}
