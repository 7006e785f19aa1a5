/*
 * Holds app-wide constant names, paths and user-facing update messages, plus mutable static
 * session state (login flag, token, user ids, refresh flags) that any class can read or overwrite.
 * Two helpers turn the device's Wi-Fi IPv4 address into dotted text.
 */
package com.fenrinor.jujin.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 描述：共用类
 * 
 */
public class Constant {
	public static final String TAG = "jujin";
	public static final boolean debuggable = true;
	
	public static final String update_dir ="/update";
	public static final String image_temp_name="tmp.jpg";
	public static final String update_file="jujin.apk";
	
	// 经销商编号
	public static final String PARTNER_ID = "YOUR_PARTNER_ID";
	// 密钥
	public static final String PARTNER_KEY = "YOUR_PARTNER_KEY";
	public static final String QQAPPID = "YOUR_QQ_APP_ID";
	public static final String APPKEY = "YOUR_APPKEY";
	public static final String APP_KEY = "YOUR_APP_KEY";
	
	public static final String WeChatShare = "WeChatShare";
	public static final String qqShare = "qqshare";
	
	public static final String paybyZFB = "paybyZFB";
	public static final String paybyWeChat = "paybyWeChat";
	
	public static final String loginByWechat = "loginbywechat";
	public static final String loginByQQ = "loginbyqq";
	public static final String logout = "logout";
	public static final String Update = "Update";
	
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	// 微信开放平台和商户约定的密钥
	public static final String WX_App_Secret = "YOUR_WX_APP_SECRET";
	public static final String weChatFriendsShare = "weChatFriendsShare";
	
	
	// 是否有最新产品列表
	public static boolean isRefresh = false;
	// 是否有最新产品列表
	public static boolean isAllfragment = false;
	// 是否有最新团购列表
	public static boolean istuanfragment = false;
	//当前用户是否已登录
	public static boolean islogin = false;
	//用户token
	public static String TOKEN="";
	public static int UID   =0;
	public static int AGENT_ID= 0;
	public static String code =null;
	//用户昵称
	public static  String nickName=null;
	//用于验证订单数
	public static int order_id = 0;
	
	/**
	 * 读取版本号的格式字符串
	 */
	public static final String version_info = "版本号：%d.%d.%d";
	/**
	 * 检查更新的字符串
	 */
	public static final String update_check = "检查更新";
	/**
	 * 正在检查更新的字符串
	 */
	public static final String update_checking = "正在检查更新。。。";
	/**
	 * 发现新版本，询问是否更新的字符串
	 */
	public static final String new_update_found = "发现新版本，是否更新？";
	/**
	 * 开始正在下载新版本的字符串
	 */
	public static final String update_downloading = "正在下载更新...";
	/**
	 * 新版本下载成功，询问是否安装的字符串
	 */
	public static final String update_download_succeed = "更新下载成功，是否安装？";
	/**
	 * 新版本下载失败
	 */
	public static final String update_download_failed = "更新下载失败！";
	/**
	 * 已是最新版本的字符串
	 */
	public static final String no_update_found = "您使用的已经是最新版本！";
	
	public static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		// The >> shift copies the sign bit, but the & 0xFF mask keeps only the one byte, so a
		// negative int still gives an octet from 0 to 255.
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}
	/**
	 * Asks WifiManager for the current connection and formats its address with int2ip. It only
	 * sees Wi-Fi, so mobile data gives no address here.
	 */
	public static String getLocalIpAddress(Context context) {
		String localIp = "";
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipInt = wifiInfo.getIpAddress();
			localIp = int2ip(ipInt);
		} catch (Exception ex) {
			// On any exception the return value is this message plus the exception text, not an
			// address. Callers that parse the result as an IP must allow for it.
			localIp = " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + ex.getMessage();
		}
		return localIp;
	}
	
	/**
	 * 存放应用程序文件的目录
	 */
	public static final String application_dir = "/.jujin";
	/**
	 * 登录头像目录
	 */
	public static final String portrait_dir = "/image/cache/head/_hd";
	/**
	 * 背景图片目录
	 */
	public static final String bg_image_dir = "/image/background";
}
