/*
 * Holds the server endpoints as strings built once, when the class loads, from two base addresses.
 * http serves the device, review and favorites endpoints, and http_lib serves the library, loan
 * and account endpoints. Each base can be overridden with a JVM system property, as can UPDATE_URL
 * with its own property, and each falls back to a built-in default.
 */
package com.callerix.colorcloud_zj.upgrade;

public class HttpUrls {
	public static String http = System.getProperty("colorcloud.http", "http://203.0.113.10:8080/Cloud");
	public static String http_lib = System.getProperty("colorcloud.http_lib", "http://203.0.113.20:8085");
	
	/**
	 * Derived URLs are joined during class initialization, so reassigning http or http_lib later
	 * leaves them unchanged. For example, lib_url is always the base read at load time plus
	 * /device/central-lib.do.
	 */
	public static String lib_url = http+"/device/central-lib.do";
	public static String push_url = http+"/device/exception!push.do";
	public static String list_url = http+"/device/exception!list.do";
	public static String feedback_url = http+"/device/feedback.do"; //反馈
	public static final String VERSION_CHECK_URL = http+"/device/version.do"; //版本
	/**
	 * UPDATE_URL does not derive from either base, so overriding http does not move the download
	 * that BaseActivity performs.
	 */
	public static final String UPDATE_URL = System.getProperty("colorcloud.update_url", "http://download.example/TYSC/ss/app/yuedu.apk"); //更新
	
	/**
	 * None of these values is a compile-time constant, since each depends on a runtime property.
	 * They are therefore not inlined into callers, and final only stops reassignment.
	 */
	public static final String READER_INFO_PERSONAL_URL = http+"/device/reader-info!personal.do"; //读者信息
	public static final String UPDATEREADER_URL = http+"/device/reader-info!updateReader.do"; //读者个人信息更改
	public static final String UP_AVATAR_URL = http+"/device/reader-info!avatar.do"; //头像上传
	public static final String REVIEW_MINE_URL = http+"/device/review!mine.do"; //读者点评记录
	public static final String FAVORITES_URL = http+"/device/favorites.do"; //读者推荐记录
	public static final String FAVORITES_SAVE_URL = http+"/device/favorites!save.do"; //推荐
	public static final String FAVORITES_DELETE_URL = http+"/device/favorites!delete.do"; //取消推荐
	public static final String REVIEW_SAVE_URL = http+"/device/review!save.do"; //点评
	public static final String REVIEW_ZAN_URL = http+"/device/review!zan.do"; //点评+1
	public static final String REVIEW_UNZAN_URL = http+"/device/review!unzan.do"; //点评-1
	public static final String REVIEW_LIST_URL = http+"/device/review!list.do"; //点评列表
	
	public static final String GETBOOKIMG_URL = http+"/device/change-book!isbns.do"; //根据isbn获取图片
	
	/**
	 * Entries from here on use http_lib; MYBOOK_URL and LENDBOOK_URL resolve to the same endpoint.
	 */
	public static String module_url = http_lib+"/device/module.do";
	public static String reader_url = http_lib+"/device/reader.do";
	public final static String MYBOOK_URL = http_lib+"/device/loan-work.do"; //我的图书
	public final static String PIAOSHUBOOK_URL = http_lib+"/device/loan-work2.do"; //漂书 我
	public final static String LENDBOOK_URL = http_lib+"/device/loan-work.do"; //我的图书
	public static String lib_store_url = http_lib+"/device/lib-store.do"; //图书馆列表
	public final static String TRANSFERRESOURCE_URL = http_lib+"/device/book-transfer.do"; //我的图书转让
	public final static String PIAOSHU_URL = http_lib+"/device/book-transfer2.do"; //漂书
	public static String biblios_url = http_lib+"/device/biblios!can.do"; //搜索
	public static String readerRankUrl = http_lib+"/onelib/f/reader/getReaderRank"; //读者排行
	public static String BookCity_Url = http_lib+"/onelib/f/search/biblios"; //书城
	
	public static String validmsg_url = http_lib+"/device/validmsg.do"; //找回密码，发送验证码
	public static String rdlogin_url = http_lib+"/device/rdlogin.do"; //登录
	public static String register_url = http_lib+"/device/register.do"; //注册
	public static String mdpass_url = http_lib+"/device/mdpass.do"; //修改密码
	public static String mdinfo_url = http_lib+"/device/mdinfo.do"; //个人信息
	
}
