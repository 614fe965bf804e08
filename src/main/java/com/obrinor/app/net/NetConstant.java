/*
 * Collects network settings in one place: error codes with their messages, timeouts, cache-mode
 * constants and the relative paths of the server API. getCommonHeader builds a header map from
 * AppInfo and StringUtils values on its first call and returns that same map on every later call.
 * The NetApi strings are relative paths with no leading slash, and callers combine them with a
 * base address themselves.
 */
package com.obrinor.app.net;

import com.obrinor.app.utils.AppInfo;
import com.obrinor.app.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class NetConstant {

	/**
	 * Both error codes are negative, and each is paired with the message declared right after it.
	 */
	public static final int NET_ERROR = -1; // 网络错误
	public static final String NET_ERROR_MES = "服务器开了会小差，请稍后再试";

	public static final int NET_UNCONNECTION = -2; // 无网络连接
	public static final String NET_UNCONNECTION_MES = "没有网络连接";

	/**
	 * All three timeouts share the value 8000. Their unit depends on the client that reads them.
	 */
	public static final int CONNECT_TIMEOUT = 8000; // 连接超时时间.
	public static final int WRITE_TIMEOUT = 8000; // 写数据超时时间
	public static final int READ_TIMEOUT = 8000; // 读数据超时时间

	/**
	 * Is volatile so that a thread seeing a non-null reference also sees the map fully filled by
	 * the synchronized block.
	 */
	private static volatile Map<String, String> sCommonHeader;

	public static Map<String, String> getCommonHeader() {
		// Double-checked locking: the outer check skips the lock once the map exists, and the
		// inner check stops two racing threads from both building it.
		if (sCommonHeader == null) {
			synchronized (NetConstant.class) {
				if (sCommonHeader == null) {
					// The map is filled completely in a local variable and assigned to the field
					// only at the end, so no thread can see it half built.
					Map<String, String> header = new HashMap<String, String>();
					header.put("App", String.valueOf(24));
					header.put("AppVersion", AppInfo.getVersionName());
					header.put("User-Agent", AppInfo.getUserAgent());
					// The device ID is passed through StringUtils.get32MD5Caps before it is
					// stored.
					header.put("Mac", StringUtils.get32MD5Caps(AppInfo.getUniqueDeviceID()));
					sCommonHeader = header;
				}
			}
		}
		// Every caller gets the same mutable HashMap, so putting or removing a key changes it for
		// all later callers.
		return sCommonHeader;
	}

	/**
	 * Interface fields are implicitly public static final, so these cache modes are compile-time
	 * ints that are compared by value.
	 */
	public interface CacheType {
		int NO_CACHE = 1;
		int CACHE_IF_NET_FAILURE = 2;
		int FIRST_CACHE_AFTER_UPDATE = 3;
	}

	/**
	 * Several names resolve to the same path, so editing one leaves the other unchanged. HOT_EVENT
	 * and HOT_ACTIONS are both v3/activity/hot, SINA_FRIENDS and FRIENDS_SINAFRIENDS are both
	 * v3/friend/sina, and SEARCH_GET_HOTKEYS and GET_RECOMMEND_FRENDS are both
	 * v3/search/hotKeywords.
	 */
	public interface NetApi {

		String FRESH_USER = "v3/friend/sina/freshUser"; // 获取好友列表

		String VIDEO_INIT = "v3/video/upload/init"; // 上传视频初始化

		String LAUNCHER_ADS = "v3/screenAds/info"; // 启动页广告

		String CLICK_SCREEN_AD = "v3/screenAds/click"; // 点击广告记录

		String SHOW_SCREEN_AD = "v3/screenAds/show"; // 显示广告记录

		String DELETE_RECOMMEND_FRIEND = "v3/friend/recommend/delete"; // 删除推荐好友

		String LOGIN_THIRD_ACIVEACCOUNT = "v3/user/activeAccount"; // 第三方登陆激活账号

		String AD_RECOMMENT = "v3/ad/recommend"; // 推荐页广告

		String HOT_SPORTS = "v3/sport_type/hot"; // 热门运动类型

		String GROUP_MEMBER = "v3/group/members"; // 群成员列表

		String GROUP_APPOINT = "v3/group/appoint"; // 指定管理员

		String GROUP_KICK = "v3/group/kick"; // 踢人

		// 搜索
		String SEARCH_KEYWORLDS = "v3/search";
		String SEARCH_GET_HOTKEYS = "v3/search/hotKeywords";



		String USER_BASIC_INFO = "v3/user/basicInfo"; // 用户bbs基本信息
		/**
		 * Uses the v3.5 prefix, unlike the v3 paths around it.
		 */
		String SELF_FEED = "v3.5/self/feed"; // 自己的feed
		String PAGE_FANS = "v3/common_page/fans"; // page的粉丝 VIP用户
		String PAGE_INFO = "v3/common_page/info"; // page信息
		String UPDATE_PAGE = "v3/common_page/updateinfo"; // page更新信息
		String HOME_PAGE_FEED = "v3/page/feed"; // Page的动态信息相关
		String INTEREST_PAGE = "v3/common_page/interested"; // 获取感兴趣的page列表
		String RECOMMEND_PAGE = "v3/common_page/recommend"; // 获取推荐page列表
		String ATTENTIONED_PAGE = "v3/common_page/followList"; // 获取关注的page列表
		String APPLY_PAGE = "v3/common_page/follow"; // 添加关注page
		String UN_APPLY_PAGE = "v3/common_page/unfollow"; // 取消关注page
		String SELF_PAGE = "v3/common_page/selfList"; // 自己的page列表

		String NEW_FEED = "v3/feed/latest"; // 获取最新feed
		String ORDER_INFO = "v3/activity/getOrderInfo"; // 缴费信息
		String APPLI_INFO = "v3/activity/getJoinInfo"; // 查找商品信息实体
		String FEED_DETAIL = "v3/feed/detail"; // 获取某条动态详细
		String HOT_TOPICS = "v3/topic/hotTopics"; // 热门话题
		String TOPIC_FEED = "v3/topic/feeds"; // 话题feed
		/**
		 * Is the only path that ends with a slash, so any text appended to it lands directly after
		 * that slash.
		 */
		String DELETE_FEED = "v3/feed/delete/"; // 删除feed
		String PUBLISH_ARTICLE = "v3/feed/save/article"; // 发布文本
		String PUBLISH_PHOTO = "v3/feed/save/picture"; // 发布图片
		String PUBLISH_VIDEO = "v3/feed/save/video"; // 发布视屏
		String UPDATE_FEED = "v3/feed/update"; // 更新feed
		String FORWARD_FEED = "v3/feed/forward"; // 转发feed
		String SHARE_TO_FEED = "v3/feed/share"; // 分享到feed

		// <!>建群
		String CREATE_GROUP = "v3/group/save"; // 新建群组
		String MY_GROUP = "v3/group/list/my"; // 个人加入的group
		String GROUP_DETAIL = "v3/group/detail"; // 群组详细信息
		String UPDATE_GROUP = "v3/group/update"; // 更新群
		String GROUP_FEED = "v3/group/feed"; // 群组feed列表
		String APPLY_JOIN_GROUP = "v3/group/apply"; // 直接加入
		String JOIN_GROUP = "v3/group/join"; // 接受邀请
		String QUIT_GROUP = "v3/group/quit"; // 退群
		String RECOMMEND_GROUP = "v3/group/list/recommend"; // 推荐群
		String GROUP_INVITE = "v3/group/invite"; // 邀请

		String PERSONINFO_UPLOAD_USERINFO = "v3/user/userUpdate"; // 更新用户设置

		String HOT_EVENT = "v3/activity/hot"; // 热门活动
		String PUBLIC_EVENT = "v3/activity/list"; // 发现活动
		String EVENT_DETAIl = "v3/activity/detail"; // 活动详情
		String QUIT_EVENT = "v3/activity/quit"; // 退出活动
		String JOIN_ACTIVITY = "v3/activity/join"; // 参加活动
		String ACTION_MEMBER = "v3/activity/member/list"; // 活动成员
		String ACTION_INVITE = "v3/activity/invite"; // 邀请活动
		String MEMBER_AUDIT = "v3/activity/member/audit"; // 审核会员
		String ACTION_COMMENT_LIST = "v3/activity/comment/list"; // 评论列表
		String ACTION_DEL = "v3/activity/comment/del"; // 删除评论
		String ACTION_FEED = "v3/party/feed"; // 动态列表
		String ACTION_COMMENT = "v3/activity/comment/save"; // 添加评论

		String MY_EVENT = "v3/activity/list/my";

		// 发现的
		String COLLECTION_FEED = "v3/feed/collection"; // 收藏FEED
		String COLLECTED_FEED_LIST = "v3/feed/collection/list"; // 收藏FEED列表
		String HOT_FEED = "v3/feed/hot"; // 热门FEED
		String JINXUAN_HOT_FEED = "v3/feed/hotByCalc"; // 精选

		String GET_SPOERTS = "v3/sport_type/all"; // 获取全部运动
		String HOT_ACTIONS = "v3/activity/hot"; // 获取热门活动
		String SET_FAVORITE_SPOERTS = "v3/user/setInterest"; // 设定喜欢
		String FEED_COMMENT = "v3/feed/comment/save"; // 评论feed
		String DELETE_FEED_COMMENT = "v3/feed/comment/del"; // 删除评论
		String FEED_PRAISE = "v3/feed/praise"; // 点赞
		String FORWORD_LIST = "v3/feed/forward/list"; // 转发列表
		String PRAISED_LIST = "v3/feed/praise/list"; // 点过赞的用户列表
		String COMMENT_LIST = "v3/feed/comment/list"; // 评论列表

		// 登陆注册
		String LOGIN_LOGIN = "v3/user/login";// 登陆
		String REGIST_SMS_SEND = "v3/user/sendSms"; // 注册发送验证码
		String REGIST_CHECK_SMS = "v3/user/checkSms";
		String REGIST_REGIST = "v3/user/register";// 注册
		String REGIST_EMAIL_SEN = "v3/user/sendemail";// 邮件
		String REGIST_EMAIL_CHECK = "v3/user/checkemail";
		String REGIST_VALIDATE = "v3/user/validate";
		String PHONE_EMAIL_EXIST = "v3/user/exist"; // 电话或者邮箱
		String FILL_USER_INFO = "v3/user/perfectUser"; // 填充用户信息
		String UPDATE_PASSWD = "v3/user/changePassWd"; // 更新密码
		String FORGETPASSW = "v3/user/forgetPassWd";// 忘记密码
		String LOIN_OUT = "v3/user/logout";// 退出登录

		// 动态中相关列表
		String OBRINOR_USER = "v3/friend/sina/edooonUser";
		String SINA_FRIENDS = "v3/friend/sina";
		String VALIDATE = "v3/user/verifyContact";
		String BOUND = "v3/user/bound";
		String UNBOUND = "v3/user/unbound";

		// 数据统计
		String USER_FEED = "v3/user/profile";// 个人主页
		String USER_INFO_NUM = "v3/user/statistics/info"; // 关注数,粉丝数
		String CHECK_PWOER = "v3/user/checkPower"; // 权限检测

		// 通讯录
		String FRIENDS_ADDRESSFRIENDS = "v3/friend/contact";
		String CONTACT_SYNS = "v3/contact/sync";
		String CONTACT_LIST = "v3/contact/list";

		// 好友及群
		String FRIENDS_OPERATE = "v3/friend/request/op";
		/**
		 * Uses friends in the plural in its path, unlike the v3/friend paths next to it.
		 */
		String FRIENDS_SEARCHFRIENDS = "v3/friends/searchFriendByNickName";
		String FRIENDS_APPLYFRIEND = "v3/friend/apply";
		String FRIENDS_LIST = "v3/friend/list";
		String FRIENDS_SINAFRIENDS = "v3/friend/sina";
		String FRIEND_RECOMMEND = "v3/friend/recommend";
		String GET_RECOMMEND_FRENDS = "v3/search/hotKeywords";

		// 消息
		String REPORT_SAVE = "v3/report/save"; // 提交举报信息
		String UPLOAD_SINGLE_IMAGE = "v3/upload/single"; // 单张图片上传
		String AT_INFO = "v3/user/atInfo"; // @用户
		String MESSAGE_REMOVE = "v3/msg/remove"; // 删除对话框中消息
		String MESSAGE_LETTER_LIST = "v3/msg/letter/list"; // 私信列表
		String CHAT_MSG_LIST = "v3/msg/letter/chat/list"; // 聊天列表
		String MESSAGE_NOTICE_LIST = "v3/msg/notice/list"; // 通知列表
		String MESSAGE_REQUEST_LIST = "v3/msg/request/list"; // 请求列表
		String MESSAGE_PRAISED_LIST = "v3/msg/praise/list"; // 点赞列表
		String SYSTEM_MESSAGE_LIST = "v3/msg/sysLetter/list"; // 系统信息
		String MESSAGE_UNREAD_COUNT = "v3/msg/unReadCount"; // 统计总和
		String SEND_MSG = "v3/msg/letter/save"; // 发送消息
		String MESSAGE_OPERATE = "v3/msg/request/process"; // 消息处理
		String MESSAGE_DELETE = "v3/msg/delete";

		// 隐私设置
		String GET_PUSH = "v3/user/getPushPrivacySettingList";
		String SETTING_PUSH = "v3/user/setPushPrivacySetting";

		// 推送
		String BIND_PUSH = "v3/user/bindDevice"; // 绑定设备

		// 水印
		String WATER_MARK_INFO = "v3/watermark/getWatermarks";

		// 引导
		String GUIDE_OP = "v3/guide/op";
	}
}
