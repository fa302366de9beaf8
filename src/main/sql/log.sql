-- Builds log.db3: the app's run log (utils/MyLog, impls/Log, activity/settings/LogActivity).

-- LogId is assigned by SQLite; impls/Log orders and trims by it.
CREATE TABLE Log (
  LogId INTEGER PRIMARY KEY AUTOINCREMENT,
  Level TEXT,
  Content TEXT,
  UserId TEXT,
  UserName TEXT,
  Time TEXT
);
