/*
 * Holds the absolute HTTP endpoint strings as constants, with no logic of its own. Most constants
 * are SERVER_URL followed by index.php and an s= query naming an Api module and action. A few (the
 * two payment notify addresses and the area list) put that route in the path as index.php/Api/...
 * instead. Each URL is written out in full rather than built from SERVER_URL, so changing the
 * server means editing every constant that repeats its prefix.
 */
package com.fenrinor.jujin.modify;

/**
 * Every member is a compile-time String constant, which Java copies into each class that reads it,
 * so after a change those classes must be recompiled as well.
 */
public class UrlHelper {
	
	/**
	 * 服务器的URL
	 */
	public static final String SERVER_URL = "http://www.mall-api.example/poweron";

	
	/**
	 * Points at a different host and port with a .do path and so does not follow SERVER_URL;
	 * testLoginUrl below uses the same host and port.
	 */
	public static final String testExampReport = "http://203.0.113.10:8085/ysmobile/client/getexamreport.do" ;
	
	/**
	 * 测试用户登录
	 */
	public static final String testUrlRuhex = "http://203.0.113.20/assets-phpserver/api.php?interface=login";

	
		/**
		 * Same script as testUrlRuhex without its query: testUrlRuhex is exactly this string plus
		 * ?interface=login.
		 */
		public static final String testUrl2 = "http://203.0.113.20/assets-phpserver/api.php" ;
	
	/**
	 * 登陆
	 */
	public static final String testLoginUrl = "http://203.0.113.10:8085/ysmobile/client/login.do" ;

	/**
	 * 获取首页分类
	 */
	public static final String MainCategoryUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Goods/getCategoryListByIndex";

	/**
	 * 获取首页广告列表
	 */
	public static final String mainAdsUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Ads/getIndexAdsList";

	
	/**
	 * 获取首页商品列表
	 */
	public static final String mainRecommendUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Goods/getIndexGoodsList";


	//marK the goods' grade
	//http://xxx/index.php?s=/Api/Grade/markGoodsGrade
    public static final String mMarkUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Grade/markGoodsGrade";
	  
	
	/**
	 * 获取所有分类
	 */
	public static final String allCategorybyAllUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Goods/getCategoryListByAll";

	
	/**
	 * 获取所有分类 按商家
	 */
	public static final String allCategorybyshopUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Goods/getCategoryListByShop";

	
	/**
	 * 获取所有商家列表
	 */
	public static final String allShopListUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Shop/getShopAllList";

	
	/**
	 * 获取所有团购商家列表
	 */
	public static final String tuanShopListUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Shop/getShopGroupList";

	
	/**
	 * 商品详情
	 */
	public static final String GoodsDetailsUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Goods/getGoodsDetail";

	/**
	 * 限时抢购
	 */
	public static final String getLimitGoodsUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Goods/getLimitGoodsList";

	
	/**
	 * 商家详情
	 */
	public static final String shopDetailsUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Shop/getShopDetailInfo";

	
	/**
	 * 商家相册列表
	 */
	public static final String getshopphotoListUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Shop/getShopPhotoList";

	
	/**
	 * 商品相册列表
	 */
	public static final String GoodsPhotoListUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Goods/getGoodsPhotoList";
	
	
	/**
	 * 推荐商品
	 */
	public static final String recommendGoodsUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Goods/getRecommendGoodsList";
	
	
	/**
	 * 搜索商品
	 */
	public static final String getSearchGoodsListUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Goods/getAllGoodsList";
	
	
	
	/**
	 * 收藏或取消收藏
	 */
	public static final String CollectOrCancelUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Goods/doFavGoods";
	
	
	
	/**
	 * 我的收藏列表
	 */
	public static final String mineCollectUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Goods/getUserFavList";
	
	
	/**
	 * 我的代金券
	 */
	public static final String mineVoucherUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Goods/getUserVoucherList";
	
	/**
	 * 热门搜索关键词
	 */
	public static final String SearchHotKeyUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Search/getHotSearchKeyList";

	
	/**
	 * 根据热门关键字搜索商品列表
	 */
	public static final String searchGoodsListByHotkeyUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Search/getSearchListByGoods";

	
	/**注册
	 * 
	 */
	public static final String registerUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/User/register";
	
	
	/**登陆
	 * 
	 */
	public static final String loginUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/User/login";

	
	
	/**根据热门关键字搜索商家列表
	 * 
	 */
	public static final String SearchShopListByHotkeyUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Search/getSearchListByShop";
	
	
	
	/**提交订单结果
	 * 
	 */
	public static final String ordersUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Order/setGoodsOrder";
	
	
	
	/**查询订单结果
	 * 
	 */
	public static final String payResultUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Order/getOrderPaymentInfo";

	
	
	/**我的等待付款
	 * 
	 */
	public static final String waitPayListUrL = "http://www.mall-api.example/poweron/index.php?s=/Api/Order/getOrderObligation";
	
	/**我的已付款
	 * 
	 */
	public static final String yetPayListUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Order/getOrderAccountPaid";

	
	/**使用代金券
	 * 
	 */
	public static final String useVouchersResultUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Order/setGoodsOrderVoucher";

	
	
	/**微信支付同步地址
	 * 
	 */
	public static final String notifyUrl = "http://www.mall-api.example/poweron/index.php/Api/Payment/checkWeChatPaymentInfo";
	
	
	/**支付宝支付异步地址
	 * 
	 */
	public static final String zfbNotifyUrl = "http://www.mall-api.example/poweron/index.php/Api/Payment/checkAliPaymentInfo";
	

	
	/**修改订单状态
	 * 
	 */
	public static final String changeOrderStatusUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Order/changeOrderStatus";

	
	/**
	 * 获取地区列表
	 */
	public static final String getAreaListUrl = "http://www.mall-api.example/poweron/index.php/Api/Agent/getAreaList";
	
	
	/**删除订单
	 * 
	 */
	public static final String deleteOrderUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Order/setOrderCannel";

	
	/**分享  
	 */
	public static final String  mShareUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Order/setOrderShared";
	
	
	/**关于我们
	 * http://xxx/index.php?s=/Api/Web
	 */
    public static final String  SharecommURL = "http://www.mall-api.example/poweron/index.php?s=/Api/Web";
  	
	
	/**删除订单  只有在等待付款时 
	 */
	public static final String mDeleteOrderUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Order/setOrderDisabled";
	
	
	/**扫码得分 
	 */
	public static final String mScoreNumber = "http://www.mall-api.example/poweron/index.php?s=/Api/Order/setOrderScoreNumber";
	
	
	/**积分兑换 
	 */
	public static final String mGoodsNumberUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Order/setOrderGoodsNumber";
	
	
	/**未付款订单信息
	 */
	public static final String noPayOrderInfoUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Order/getNonPaymentOrderInfo";
	 

	/**用户信息
	 */
	public static final String myInfoUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/User/getUserCenter";
	
	/**订单详情
	 * http://xx/index.php?s=/Api/Order/getOrderDetail
	 */
	public static final String orderDetailsUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Order/getOrderDetail";
	

	/**用户积分列表
	 */
	public static final String getScoreListUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/User/getUserScoreHistoryList";
	
	
	/**用户是否开启推送通知
	 */
	public static final String pushstateUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/About/getUserPushStatus";
	
	
	/**获取版本信息
	 */
	public static final String updateUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/About/checkUpdate";
	
	
	/**获取欢迎页图片
	 */
	public static final String getWelcomUrl = "http://www.mall-api.example/poweron/index.php?s=/Api/Ads/getWelcomeAds";

	
}
