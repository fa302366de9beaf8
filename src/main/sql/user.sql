-- Builds user.db3: login users, the device's company (activation) row and the staff list.

-- impls/User, impls/Login.checkPwd, activity/ShiftUserActivity. F_ID is set by the code
-- (User.createUserId), so it is plain TEXT.
CREATE TABLE T_User (
  F_ID TEXT,
  F_USER_NAME TEXT,
  F_USER_ID TEXT,
  F_USER_PWD TEXT
);
-- The administrator (MyApp defaults: 管理员 / admin).
INSERT INTO T_User VALUES ('1', '管理员', 'admin', '123456');

-- impls/Login (getCompayInfo, initConfig, setDeviceId), net/Activate.updateConfig.
-- One row, no company id or name: the device stays not activated until net/Activate fills it.
CREATE TABLE T_Company (
  F_CompanyId TEXT,
  F_CompanyName TEXT,
  F_DeviceNum TEXT,
  F_DeviceId TEXT
);
INSERT INTO T_Company VALUES ('', '', '', '');

-- impls/Login.getUserList.
CREATE TABLE T_UserInfo (
  F_ID TEXT,
  F_JOBNUM TEXT,
  F_NAME TEXT,
  F_IDCARD TEXT,
  F_LINKTEL TEXT,
  F_ADDTIME TEXT
);
