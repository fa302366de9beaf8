/*
 * Makes sure the five local SQLite files exist under HDJCZ/database/jcz/ on the SD card path,
 * copying any missing one from the app assets.
 */
package com.braroria.jcz.utils;

import android.content.Context;

import com.braroria.utils.MyFile;

/**
 * 其他
 *
 */
public class MyUtils {
    /**
     * 初始化本机数据库
     *
     * @param context：上下文
     * @return：* true(SD卡路径可用，缺失的数据库已从assets复制) false(SD卡路径不可用)
     */
    public static boolean initDatabase(Context context) {
        boolean ret = false;
        String sdPath = MyFile.getSDPath();
        // A null or blank SD path returns false and copies nothing. Otherwise the result is true
        // whatever the copy calls do, and a file that already exists is never replaced.
        if (null != sdPath && sdPath.trim().length() > 0) {
            ret = true;
            if (!MyFile.isExistFile(sdPath + "HDJCZ/database/jcz/jcz.db3")) {
                MyFile.copyAssets(context, "jcz.db3", sdPath + "HDJCZ/database/jcz/");
            }

            if (!MyFile.isExistFile(sdPath + "HDJCZ/database/jcz/dic.db3")) {
                MyFile.copyAssets(context, "dic.db3", sdPath + "HDJCZ/database/jcz/");
            }

            if (!MyFile.isExistFile(sdPath + "HDJCZ/database/jcz/user.db3")) {
                MyFile.copyAssets(context, "user.db3", sdPath + "HDJCZ/database/jcz/");
            }

            if (!MyFile.isExistFile(sdPath + "HDJCZ/database/jcz/region.db3")) {
                MyFile.copyAssets(context, "region.db3", sdPath + "HDJCZ/database/jcz/");
            }

            if (!MyFile.isExistFile(sdPath + "HDJCZ/database/jcz/log.db3")) {
                MyFile.copyAssets(context, "log.db3", sdPath + "HDJCZ/database/jcz/");
            }
        }
        return ret;
    }
}
