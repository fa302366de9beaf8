/*
 * Holds shared constants: storage folders relative to the root folder APP_PATH, SQLite file names,
 * dictionary table names, intent action, service and broadcast strings, and list paging values.
 * Folder constants end with a slash and are joined by concatenation, so names can be appended
 * directly. None of the paths includes a storage root. App_PackageName is used by
 * MyApp.getVersion, so it must match the installed package id or the version comes back empty.
 * DB_BLACKLIST uses its own root rather than APP_PATH, so check_jcz.db3 sits outside that tree.
 */
package com.braroria.utils;

/**
 * 系统参数常量类
 */
public class MyConstant {
	// 记录TAG
	public static final String LOG_TAG = "JCZ";
	// 程序包
	public static final String App_PackageName = "com.braroria.jcz";
	// 本地路径
	public static final String APP_PATH = "HDJCZ/";
	// 本地数据库路径
	public static final String DB_PATH = APP_PATH + "database/jcz/";
	// 本地数据库名称
	public static final String DB_JCZ = DB_PATH + "jcz.db3";
	/**
	 * Each database name is DB_PATH plus a file name; DB_DIC, for example, resolves to
	 * HDJCZ/database/jcz/dic.db3.
	 */
	public static final String DB_DIC = DB_PATH + "dic.db3";
	public static final String DB_LOG = DB_PATH + "log.db3";
	public static final String DB_USER = DB_PATH + "user.db3";
	public static final String DB_REG = DB_PATH + "region.db3";
	// 程序本地参数文件路径
	public static final String DB_CONFIG = APP_PATH + "config/";
	// 本地备份路径
	public static final String BACKUP_PATH = APP_PATH + "BACKUP/";
	// 本地临时照片路径
	public static final String TEMP_PATH = APP_PATH + "temp/";
	// 本地照片路径
	public static final String PHOTO_NOW = APP_PATH + "photo/";
	// 本地客户照片路径
	public static final String PHOTO_CLIENT = APP_PATH + "photo/client/";
	// 人员照片路径
	public static final String PHOTO_USER = APP_PATH + "user/";
	// 黑名单库本地路径
	public static final String DB_BLACKLIST = "HDAblacklist/database/";
	// 比对DB本地文件名称
	public static final String DB_CHECK = DB_BLACKLIST + "check_jcz.db3";
	// 数据字典&区域&民族
	public static final String DIC_NATION = "T_Nation";
	/**
	 * These are table names, not paths, and are joined to no folder.
	 */
	public static final String DIC_ARTICLETYPE = "T_ArticleType";
	public static final String DIC_DRAGTYPE = "T_DrugType";
	public static final String DIC_PERSONTYPE = "T_PersonType";
	public static final String DIC_UNIT = "T_ArticleUnit";
	public static final String DIC_SEX = "T_Sex";
	public static final String DIC_REGION = "T_Region";
	// 黑名单人员比对
	public static final String ACTION_CHECK_PERSON = "com.braroria.action.personcheck";
	// 黑名单库
	public static final String ACTION_BLACKLIST = "com.braroria.action.BLACKLIST";
	// 黑名单库查询
	public static final String ACTION_BLACKLIST_QUERY = "com.braroria.action.BLACKLIST_QUERY";
	// 黑名单比对
	public static final String ACTION_BLACKLIST_CMP = "com.braroria.action.BLACKLIST_COMPARE";
	// 黑名单比对列表
	public static final String ACTION_BLACKLIST_CMPLIST = "com.braroria.action.ABLACKLIST_CMPLIST";
	// 黑名单比对检查
	public static final String ACTION_BLACKLIST_CHECK_INFO = "com.braroria.action.BLACKLIST_CHECK";
	// 黑名单报警
	public static final String ACTION_BLACKLIST_ALARM = "com.braroria.action.BLACKLIST_ALARM";
	// 执法仪
	public static final String ACTION_CVR = "com.braroria.action.CVR";
	// 服务监听
	public static final String SERVICE_UPLOAD = "com.braroria.jcz.service.UPLOAD";
	public static final String SERVICE_BLACKLIST_CMP = "com.braroria.service.BLACKLIST_COMPARE";
	// 广播地址
	public static final String BROADCAST_UPLOAD = "COM.HDTY.BC.UPLOAD";
	public static final String BROADCAST_CVR = "COM.HDTY.BC.CVR";
	public static final String BROADCAST_CVR_CAR = "COM.HDTY.BC.CVR.CAR";
	public static final String LIMIT = "1000";
	// 列表加载记录数
	public static final int LIST_PAGE_SIZE = 50;
	// 列表加载类型
	public static final int LIST_REFRESH = 1;
	/**
	 * The list operation codes 1 to 7 are distinct, so a single int can say which operation caused
	 * a list reload; a new code needs an unused value.
	 */
	public static final int LIST_LOAD_MORE = 2;
	public static final int LIST_ADD = 3;
	public static final int LIST_EDIT = 4;
	public static final int LIST_DELETE = 5;
	public static final int LIST_QUERY = 6;
	public static final int LIST_UPLOAD = 7;
}
