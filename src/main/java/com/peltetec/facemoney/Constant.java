/*
 * Holds the fixed strings the app shares: request URLs for two back-end hosts, a local storage
 * folder, and keys for chat list items and message attributes. Most URL constants are built by
 * appending a path to one of two base constants, BASE_URL or SERVER_URL. The ride-trip URLs
 * instead spell out their full address. Nothing here is computed at run time except filePath,
 * which depends on the device's storage.
 */
package com.peltetec.facemoney;

import android.os.Environment;

/**
 * Only static members, so code reads the values directly from the class. Each final String built
 * from other constant strings is a compile-time constant and is copied into every class that uses
 * it. After changing a base URL, the classes that use it must be recompiled so they pick up the
 * new value.
 */
public class Constant {
	/**
	 * Prefix for every constant written as BASE_URL plus a path, from isOLD through NEED. Each
	 * path starts with a slash and the base has no trailing slash, so joining them gives a single
	 * separator. RELEASEMSG and SINGLE_NEED append the same path, so both resolve to one identical
	 * URL.
	 */
	public final static String BASE_URL = "https://api.service-a.example";
	/**
	 * 检查是不是老用户
	 */
	public final static String isOLD = BASE_URL + "/user/exist";

	/**
	 * 登陆
	 */
	public final static String Login = BASE_URL + "/user/enter";
	/** 完善资料 */
	public final static String ADD_INFO = BASE_URL + "/user/register";
	/** 修改手机号 */
	public final static String CHANGE_MOBILE = BASE_URL + "/user/mobile";
	/** 绑定手机号 */
	public final static String GET_VERIFY = BASE_URL + "/user/verify";
	/** 设置密码 */
	public final static String SET_PSD = BASE_URL + "/user/password";
	/** 获取个人信息 */
	public final static String GET_USERINFO = BASE_URL + "/user/detail";
	/** 设置真实姓名 */
	public final static String SET_NAME = BASE_URL + "/user/setname";
	/** 全能名片背景 */
	public final static String GET_PAGER = BASE_URL + "/advertisement/pictures";

	/** 滚动图片 */
	public final static String LUNBOTU = BASE_URL + "/service/ad";
	/** 设置广告页显示 */
	public final static String SHOW_PAGER = BASE_URL + "/advertisement/scan";

	/** 获取总份数 */
	public final static String COUNT = BASE_URL+"/account/detail";
	/** 获取交易明细 */
	public final static String TRADDETAIL = BASE_URL + "/account/history";
	/** 创建订单 */
	public final static String CREATE_TRADE = BASE_URL + "/account/trade";
	/** 获取用户信息 */
	public final static String HXUSERINFO = BASE_URL + "/user/info";
	/** 获取头像 */
	public final static String FACE = BASE_URL + "/image/face";
	/** 上传位置 */
	public final static String LOCATION = BASE_URL + "/user/location";
	/** 合作申请、 */
	public final static String COOPERATION = BASE_URL + "/home/cooperation/apply";
	/** 创建发布需求 */
	public final static String RELEASEMSG = BASE_URL + "/gongqiu/information";
	/** 创建发布需求附加图片 */
	public final static String SINGLE_NEED = BASE_URL + "/gongqiu/information";

	/** 签到 */
	public final static String SIGN = BASE_URL + "/account/sign";
	/** 升级 */
	public final static String UPDATA = BASE_URL + "/official/notification";
	/** 代言列表 */
	public final static String DAIYAN_LIST = BASE_URL + "/represent/representatives";
	/** 代言详情 */
	public final static String DAIYAN_DETAIL = BASE_URL + "/represent/detail";
	/** 发布代言 */
	public final static String FABUDAIYAN = BASE_URL + "/home/cooperation/endorsement";
	/** 意见反馈 */
	public final static String FEEDBACK = BASE_URL + "/setting/feedback";
	/** 设置住址 */
	public final static String HOME_ADDRESS = BASE_URL + "/setting/address";
	/** 加入会员 */
	public final static String JOIN_IN = BASE_URL + "/setting/member";

	/** 单独上传图片 */
	public final static String SINGLEPIC = BASE_URL + "/image/upload";
	/** 申请代言 */
	public final static String RELWASEDAIYAN = BASE_URL + "/represent/apply";
	/** 搜索用户 */
	public final static String SEARCH_NAME = BASE_URL + "/search/user";
	/** 搜索功能 */
	public final static String SEARCH_CONTENT = BASE_URL + "/search/information";
	/** 需求删除 */
	public final static String DELETENEED = BASE_URL + "/gongqiu/delete";
	/** 历史需求 */
	public final static String HISTORY = BASE_URL + "/gongqiu/history";
	/** 全部需求 */
	public final static String NEED = BASE_URL + "/gongqiu/informations";

	/**
	 * Not final, so any class can reassign it at run time. Its value is taken once, when the class
	 * is first loaded, from the platform's external storage directory. It ends with a slash so
	 * callers can append a file name directly. The path says nothing about whether the folder
	 * exists or whether storage is mounted.
	 */
	public static String filePath = Environment.getExternalStorageDirectory()
			+ "/facemoney/";

	/**
	 * Second host, used by the SERVER_ constants. They follow the same rule as BASE_URL: the base
	 * has no trailing slash and each name is appended after a leading slash. The numbered comments
	 * below list the endpoints on this host in order.
	 */
	public final static String SERVER_URL = "https://api.service-b.example";
	// 数据服务接口定义----begin-----------------------------------------------------------------------------------------------
	// 1.获取广告图片
	public final static String SERVER_ADImage = SERVER_URL + "/ADImage";
	// 2.用户注册
	public final static String SERVER_UserReg = SERVER_URL + "/UserReg";
	// 3.用户登录
	public final static String SERVER_UserLogin = SERVER_URL + "/UserLogin";
	// 4.用户登录(重连)
	public final static String SERVER_ReLogin = SERVER_URL + "/ReLogin";
	// 5.获取用户真实名称
	public final static String SERVER_RealNameByHXID = SERVER_URL + "/RealNameByHXID";
	// 6.用户信息修改
	public final static String SERVER_UserUpdate = SERVER_URL + "/UserUpdate";
	// 7.群组列表
	public final static String SERVER_CrowdList = SERVER_URL + "/CrowdList";
	// 8.聊天室创建
	public final static String SERVER_ChatRoomCreate = SERVER_URL + "/ChatRoomCreate";
	// 9.聊天室删除
	public final static String SERVER_ChatRoomDelete = SERVER_URL + "/ChatRoomDelete";
	// 10.我创建的聊天室
	public final static String SERVER_MyChatRoom = SERVER_URL + "/MyChatRoom";
	// 11.聊天室列表
	public final static String SERVER_ChatRoomList = SERVER_URL + "/ChatRoomList";
	// 12.聊天室查询
	public final static String SERVER_ChatRoomSearch = SERVER_URL + "/ChatRoomSearch";
	// 13.聊天室顶设置
	public final static String SERVER_ChatRoomTopSet = SERVER_URL + "/ChatRoomTopSet";
	// 14.代言创建
	public final static String SERVER_RepresentCreate = SERVER_URL + "/RepresentCreate";
	// 15.评论创建
	public final static String SERVER_CommentsCreate = SERVER_URL + "/CommentsCreate";
	// 16.反馈创建
	public final static String SERVER_FeedbackCreate = SERVER_URL + "/FeedbackCreate";
	// 17.图片上传
	public final static String SERVER_ImageUpload = SERVER_URL + "/ImageUpload";
	// 18.获取环信Token
	public final static String SERVER_HXToken = SERVER_URL + "/HXToken";
	// 20.获取用户登陆ID
	public final static String SERVER_GetAuthID = SERVER_URL + "/GetAuthID";
	// 22.粉末统计
	public final static String SERVER_FMCount = SERVER_URL + "/FMCount";
	// 23.积分流水
	public final static String SERVER_FMLog = SERVER_URL + "/FMLog";
	// 24.积分兑换
	public final static String SERVER_FMExchange = SERVER_URL + "/FMExchange";
	// 25.邀请统计
	public final static String SERVER_InviteFMCount = SERVER_URL + "/InviteFMCount";

	// 数据服务接口定义----end--------------------------------------------------------------------------------------------------

	/** 关于，im中， 我的圈子 */
	public static final String GROUP_USERNAME = "item_groups";
	/** 开黑，im中，聊天室 */
	public static final String CHAT_ROOM = "item_chatroom";
	/** im中，机器人 */
	public static final String CHAT_ROBOT = "item_robots";
	/** 骑行记录 */
	public static final String RIDE_TRIP_LIST = "https://api.service-a.example/bicycle/trip/mytrip";
	/** 当前行程 */
	public static final String RIDE_TRIP_CURRENT = "https://api.service-a.example/bicycle/trip/currenttrip";
	/** 开始行程 */
	public static final String RIDE_TRIP_START = "https://api.service-a.example/bicycle/trip/start";
	/** 结束行程 */
	public static final String RIDE_TRIP_END = "https://api.service-a.example/bicycle/trip/end";
	/** 车辆保养 */
	public static final String RIDE_REPAIR = "https://api.service-a.example/bicycle/repair";

	/** 描述帐号在其他地方登录 */
	public static final String ACCOUNT_REMOVED = "account_removed";

	/**
	 * Holds the same prefix that RIDE_TRIP_LIST, RIDE_TRIP_CURRENT, RIDE_TRIP_START and
	 * RIDE_TRIP_END spell out in full. None of those constants is built from it or from BASE_URL,
	 * so changing either base leaves their addresses unchanged.
	 */
	public final static String TRIP_BASE_URL = "https://api.service-a.example/bicycle/trip";

	/** 透传消息，表示这条透传为视频通话请求 */
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	/** 透传消息，表示这条透传为语音通话请求 */
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	/** 透传消息，类型 */
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	/** 联系人，im中，新朋友 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

}
