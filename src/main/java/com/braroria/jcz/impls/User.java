/*
 * Static helpers that keep user accounts in table T_User of the local SQLite file user.db3, plus a
 * SharedPreferences counter for new user codes. Each database method gets a MySqlite for that
 * path, opens it, runs one insert, query, update or delete, and closes it in finally. F_ID is the
 * record key (UserInfo.Id) and F_USER_ID is the login account (UserInfo.userId), and each method
 * matches on one or the other.
 */
package com.braroria.jcz.impls;

import android.content.Context;
import android.content.SharedPreferences;

import com.braroria.jcz.models.UserInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class User {

	/**
	 * 生成用户编码(日期 + 两位序号)
	 */
	public static String createUserId(Context con) {
		SharedPreferences preferences = con.getSharedPreferences("userid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The counter in the "userid" preferences is not reset by date and cycles from 1 to 99.
		// For example, a stored 99 gives 100, which wraps to 1 and yields the suffix "01".
		int id = preferences.getInt("id", 0) + 1;
		if (id >= 100) {
			id = 1;
		}
		editor.putInt("id", id);
		// commit writes synchronously, so the next call reads the incremented value.
		editor.commit();
		// Locale.ENGLISH keeps the two padded digits ASCII whatever the device locale.
		return String.format(Locale.ENGLISH, "%s%02d",
				MyDateTime.getNowShort(), id);

	}

	/**
	 * 新增用户
	 */
	public static void addNew(UserInfo user) {
		MySqlite s = MySqlite.getInstance("HDJCZ/database/jcz/user.db3");
		if (s.open()) {
			try {
				s.clearValues();
				s.setValue("F_ID", user.Id);
				s.setValue("F_USER_NAME", user.userName);
				s.setValue("F_USER_ID", user.userId);
				s.setValue("F_USER_PWD", user.userPwd);
				s.insert("T_User");
			} catch (Exception e) {
				MyLog.e("User->addNew()" + e.getMessage());
			} finally {
				s.close();
			}
		}
	}

	/**
	 * 查询用户列表,获取指定条数的用户信息
	 * 
	 * @param page
	 *            页索引
	 * @param row
	 *            每页条数
	 */
	public static ListInfo getList(Context con, int page, int row) {
		ListInfo list = new ListInfo();
		// SQLite LIMIT "offset,count" with a zero-based page, so page 2 with row 10 gives "20,10",
		// which is rows 21 to 30.
		String limit = new StringBuilder(String.valueOf(page * row)).append(",")
				.append(row).toString();
		MySqlite s = MySqlite.getInstance("HDJCZ/database/jcz/user.db3");
		if (s.open()) {
			try {
				list.list = s.query("T_User", null, null, null, null, limit);
				if (list.list != null) {
					// rowNum is the total row count for paging, taken from a second query with no
					// limit.
					list.rowNum = s.query("T_User", null, null, null, null,
							null).size();
				} else {
					list.rowNum = 0;
				}
			} catch (Exception e) {
				MyLog.e("User->getList()" + e.getMessage());
			} finally {
				s.close();
			}
		} else {
			// null means the database could not be opened; after an exception a ListInfo is still
			// returned with whatever fields were set.
			return null;
		}
		return list;

	}

	/**
	 * 取所有用户信息
	 */
	public static ListInfo getList(Context con) {
		ListInfo list = new ListInfo();
		MySqlite s = MySqlite.getInstance("HDJCZ/database/jcz/user.db3");
		if (s.open()) {
			try {
				list.list = s.query("T_User", null, null, null, null, null);
			} catch (Exception e) {
				MyLog.e("User->getList()" + e.getMessage());
			} finally {
				s.close();
			}
		} else {
			return null;
		}
		return list;

	}

	/**
	 * 编辑用户信息
	 */
	public static boolean editUser(UserInfo user) {
		boolean flag = false;
		MySqlite s = MySqlite.getInstance("HDJCZ/database/jcz/user.db3");
		if (s.open()) {
			try {
				s.clearValues();
				s.setValue("F_USER_NAME", user.userName);
				s.setValue("F_USER_ID", user.userId);
				s.setValue("F_USER_PWD", user.userPwd);
				// The row is matched on F_ID, so user.Id must hold the record key; flag is true
				// only when at least one row changed.
				if (s.update("T_User", "F_ID=?", new String[] { user.Id }) > 0) {
					flag = true;
				} else {
					flag = false;
				}
				if (flag) {
					MyLog.v("用户信息修改成功,用户编号:" + user.Id);
				} else {
					MyLog.v("用户信息修改失败,用户编号:" + user.Id);
				}
			} catch (Exception e) {
				MyLog.e("User->editUser()" + e.getMessage());
			} finally {
				s.close();
			}
		}
		return flag;
	}

	/**
	 * 用户是否存在
	 */
	public static boolean isExist(Context con) {

		MySqlite s = MySqlite.getInstance("HDJCZ/database/jcz/user.db3");
		if (s.open()) {
			try {
				// No catch here, so query exceptions reach the caller, though finally still closes
				// the database; a null where clause matches any row.
				return s.isExist("T_User", null, null);
			} finally {
				s.close();
			}
		}
		return false;
	}

	/**
	 * 获取用户详细信息
	 */
	public static UserInfo getUserDetail(String userId) {
		UserInfo user = null;
		MySqlite s = MySqlite.getInstance("HDJCZ/database/jcz/user.db3");
		if (s.open()) {
			List<Map<String, String>> list = null;
			try {
				// Matched on F_ID, so the argument is the record key; the returned object's Id
				// field is not filled and stays empty.
				list = s.query("T_User", null, "F_ID=?",
						new String[] { userId }, null, null);
				if (list != null && list.size() > 0) {
					user = new UserInfo();
					Map<String, String> map = list.get(0);
					user.userId = map.get("F_USER_ID");
					user.userName = map.get("F_USER_NAME");
					user.userPwd = map.get("F_USER_PWD");
				}
			} catch (Exception e) {
				MyLog.e("User->getUserDetail()" + e.getMessage());
				return user;
			} finally {
				s.close();
			}
		}
		return user;
	}

	/**
	 * 删除用户信息
	 */
	public static boolean delete(String id) {
		boolean flag;
		// Uses a new MySqlite rather than getInstance; returns false when open fails or the delete
		// throws.
		MySqlite s = new MySqlite("HDJCZ/database/jcz/user.db3");
		if (s.open()) {
			try {
				if (s.delete("T_User", "F_ID=?", new String[] { id }) > 0) {
					flag = true;
				} else {
					flag = false;
				}
				if (flag) {
					MyLog.v("用户信息删除成功,用户编号:" + id);
				} else {
					MyLog.v("用户信息删除失败,用户编号:" + id);
				}
			} catch (Exception e) {
				MyLog.e("User->delete()" + e.getMessage());
				return false;
			} finally {
				s.close();
			}
		} else {
			return false;
		}
		return flag;
	}

	public static boolean editUser(Context con) {
		boolean flag = false;
		MySqlite s = MySqlite.getInstance("HDJCZ/database/jcz/user.db3");
		if (s.open()) {
			// The password from Settings goes to the row whose F_USER_ID equals this id, unlike
			// the other editUser, which keys on F_ID.
			String id = Settings.getUserId();
			try {
				s.clearValues();
				s.setValue("F_USER_PWD", Settings.getPassword());
				if (s.update("T_User", "F_USER_ID=?", new String[] { id }) > 0) {
					flag = true;
				} else {
					flag = false;
				}
				if (flag) {
					MyLog.v("用户密码修改成功,用户编号:" + id);
				} else {
					MyLog.v("用户密码修改失败,用户编号:" + id);
				}
			} catch (Exception e) {
				MyLog.e("User->editUser()" + e.getMessage());
			} finally {
				s.close();
			}
		}
		return flag;
	}

	public static boolean isExistUser(boolean isEdite, UserInfo user) {
		boolean result = false;
		MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/user.db3");
		if (db.open()) {
			try {
				// For a new user, any row with this account counts. When editing, the user's own
				// row is excluded by F_ID, so saving user 5 with its unchanged account returns
				// false.
				if (!isEdite) {
					result = db.isExist(
							"T_User", "F_USER_ID=?",
							new String[] { user.userId });
				} else {
					result = db.isExist("T_User",
							"F_USER_ID=? AND F_ID!=?", new String[] {
									user.userId, user.Id });
				}
			} catch (Exception e) {
				MyLog.e("User->isExistUser()" + e.getMessage());
			} finally {
				db.close();
			}
		}
		return result;
	}
}
