/*
 * Holds app-wide settings as static fields: preference file and key names, login request and
 * result codes, a broadcast action, a local storage path and the server endpoint addresses. Most
 * endpoint fields are built by appending a path to url during class initialization, so they are
 * fixed once the class loads and assigning url later does not change them. Most fields are public
 * and not final, so any code can reassign them at run time.
 */
package com.belleren.baoyanghuitechnician.util;

import android.os.Environment;

/**
 *         常量实体类
 */
public class Constant {
	/**
	 * 常量
	 */
	public static String wxAppId = "YOUR_WX_APP_ID";
	public static String orderBroadcastAction = "com.BaoYangHui.order";
	public static String loginConfig = "login_config_pref";
	/**
	 * These are plain non-final ints, so they are not compile-time constants and cannot serve as
	 * switch case labels.
	 */
	public static int LoginRequestCode = 51;
	public static int LoginResultCode = 34;
	public static String PayContent = "";

	/**
	 * 找回本地SharePrefence KEY
	 */
	public static final String SP_USER_NAME_KEY = "user_name";
	public static final String SP_PASSWORD_KEY = "password";
	public static final String SP_CHECK_KEY = "is_remeber";
	public final static String CHAT_TAG = "LoginChatTask";
	/**
	 * 微信登陆
	 */
	public static String WeiXin_APP_ID;
	public static final String WEIXIN_ICON_URL = "http://wx.qlogo.cn/mmopen";

	/**
	 * 获取内置SD卡路径
	 */
	public static final String myFilePath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/.baoyanghui/";

	/**
	 * 根目录URL
	 */
	public static String url = "http://www.carcare.example:8080/Car_2_0";

	/**
	 * 环信登录 配置
	 */
	public static String loginChatServiceConfig = "login_chat_service_pref";
	public static String chatUserID = "chatUserID";
	public static String chatPassword = "chatPassword";

	/**
	 * 参数接口
	 */
	// 验证码接口
	public static String UsercodesServerUrl = url + "/api/usercodes";
	// 订单确认
	public static String orderConfirmUrl = "http://carcare.example/index.php?g=Wap&m=Api&a=orderConfirm";
	// 银行账户
	public static String MerchantBankAccountUrl = url
			+ "/api/merchant_bank_accounts";
	// 汽车信息查询
	public static String CarInfosUrl = url + "/api/carinfos";
	// 证件照片
	public static String MerchantPlacePhotosUrl = url
			+ "/api/technician_photos";
	// 汽车品牌
	public static String BrandServerUrl = url + "/api/car_brands";
	// 财务
	public static String FinancialServerUrl = url + "/api/merchant_accounts";
	// 获取门店
	public static String MerchantsServerUrl = url + "/api/merchants";
	// 技工操作
	public static String TechnicianServerUrl = url + "/api/technicians";
	// 技工等级操作
	public static String TechnicianLevelsUrl = url + "/api/technician_levels";
	// 地区服务器地址
	public static String RegionServerUrl = url + "/api/regions";
	// 下载图片服务器地址
	public static String FilesServerUrl = url + "/api/files";
	// 订单
	public static String OrdersServerUrl = url + "/api/orders";
	/**
	 * Built from url like its neighbours, so it shares the same host, port and context path; only
	 * the trailing path differs from OrdersServerUrl.
	 */
	public static String ThirdOrdersServerUrl = url + "/api/maintain_orders";
	// 支付信息
	public static String AlipayWapServerUrl = url + "/api/alipay_wap";
	// 我的优惠券
	public static String MyCouponServerUrl = url + "/api/my_coupons";
	// 车型
	public static String OwnCarModelsServerUrl = url + "/api/own_car_models";
	// 评论
	public static String CommentsServerUrl = url + "/api/comments";
	// 门店评论
	public static String MerchantEvaluationsUrl = url
			+ "/api/merchant_evaluations";

	/**
	 * 环信用户信息
	 */
	public static String CustomersUrl = url + "/api/customers";
	/**
	 * Static initializers run in declaration order, so these concatenations can use url only
	 * because url is declared above them.
	 */
	public static String MessageUrl = url + "/api/messages";
	public static String PlaceMessageUrl = url + "/api/place_messages";
	public static String FavouritesUrl = url + "/api/favorites";
	public static String CommonsUrl = url + "/api/commons";

	/**
	 * Every path here starts with a slash, so url must not end with one or the results would
	 * contain a double slash.
	 */
	public static String DiscountTimeUrl = url + "/api/discount_times"; // 时间段
	public static String DiscountCodeUrl = url + "/api/discount_codes"; // 活动码
	public static String ServiceUrl = url + "/api/services"; // 服务
	public static String ServiceTypesUrl = url + "/api/service_types"; // 服务分类
	public static String ItemTypesUrl = url + "/api/item_types"; // 项

	public static String FeedBackUrl = url + "/api/feedbacks"; // 反馈
	public static String MyServiceUrl = url + "/api/my_purchased_services"; // 我的服务
	public static String TenpayAppUrl = url + "/api/tenpay_app"; // 微信支付
	public static String MessageSessionUrl = url + "/api/message_sessions"; // 获取当前环信账号

	public static String CooperateUrl = url + "/api/merchant_place_coops";
	// 优惠券
	public static String CouponServerUrl = url + "/api/coupons";

	// 门店信息相关
	public static String MerchantServerUrl = url + "/api/merchant_places";

	public static String WeixinBindingsUrl = url + "/api/weixin_bindings"; // 微信绑定
	public static String DeviceTokensUrl = url + "/api/device_tokens"; // 更新token
	public static String appVersionsUrl = url + "/api/app_versions"; // 版本跟新

	/**
	 * Built from the same paths as CustomersUrl and CommonsUrl, so they hold equal strings, but
	 * each field is separate and reassigning one leaves the other unchanged.
	 */
	public static String CustomerChatAccounts = url + "/api/customers"; // 商户环信账号
	public static String CommonsAccounts = url + "/api/commons"; // 平台环信账号
}
