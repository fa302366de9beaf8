-- Builds check_jcz.db3 (copied to HDAblacklist/database/): checks waiting for upload (net/UploadCheckCar, net/UploadCheckPerson).

CREATE TABLE T_CheckCar (
  F_ID TEXT,
  F_HostName TEXT,
  F_CarKind TEXT,
  F_Brand TEXT,
  F_Color TEXT,
  F_CarCode TEXT,
  F_EngineCode TEXT,
  F_FrameCode TEXT,
  F_UserName TEXT,
  F_CheckTime TEXT,
  F_TerminalType TEXT,
  F_IsAlarm TEXT,
  F_IsReader TEXT
);

CREATE TABLE T_CheckPerson (
  F_ID TEXT,
  F_CardId TEXT,
  F_Name TEXT,
  F_Sex TEXT,
  F_Birthday TEXT,
  F_Nation TEXT,
  F_Address TEXT,
  F_UserName TEXT,
  F_CheckTime TEXT,
  F_TerminalType TEXT,
  F_IsAlarm TEXT,
  F_IsReader TEXT
);
