-- Builds jcz.db3: checkpoint records (cars, persons, articles) and the test-data tables of impls/CreateData.

-- Cars: impls/Car, impls/Home, net/UploadCar, activity/car.
CREATE TABLE T_JCZ_CJCAR (
  F_CARID TEXT,
  F_HPZL TEXT,
  F_CARKIND TEXT,
  F_BRAND TEXT,
  F_COLOR TEXT,
  F_CARCODE TEXT,
  F_ENGINECODE TEXT,
  F_FRAMECODE TEXT,
  F_SYXZ TEXT,
  F_HOSTNAME TEXT,
  F_CARPROPERTY TEXT,
  F_CHECKPOINTID TEXT,
  F_ADDPERSONNAME TEXT,
  F_INPUTPERSON TEXT,
  F_INPUTTIME TEXT,
  F_OPEPERSON TEXT,
  F_OPETIME TEXT,
  F_COLLECTION_TYPE TEXT,
  F_ZDNUMBER TEXT,
  F_COMPANYID TEXT,
  F_ISUPLOAD TEXT,
  F_UPLOADTIME TEXT
);

-- Persons: impls/Person, impls/Car, impls/Home, net/UploadPerson, activity/person.
CREATE TABLE T_JCZ_CJPERSON (
  F_PERSONID TEXT,
  F_CARID TEXT,
  F_PERSONTYPE TEXT,
  F_NAME TEXT,
  F_BNAME TEXT,
  F_SEX TEXT,
  F_BIRTHDAY TEXT,
  F_NATION TEXT,
  F_CARDID TEXT,
  F_HOMEREGION TEXT,
  F_HOMEADDRESS TEXT,
  F_NOWADDRESS TEXT,
  F_LINKTEL TEXT,
  F_FWCS TEXT,
  F_TMDIS TEXT,
  F_CHECKPOINTID TEXT,
  F_ADDPERSONNAME TEXT,
  F_INPUTPERSON TEXT,
  F_INPUTTIME TEXT,
  F_OPEPERSON TEXT,
  F_OPETIME TEXT,
  F_COLLECTION_TYPE TEXT,
  F_ZDNUMBER TEXT,
  F_COMPANYID TEXT,
  F_ISUPLOAD TEXT,
  F_UPLOADTIME TEXT
);

-- Articles: impls/Article, impls/Car, impls/Home, net/UploadGoods, activity/article.
CREATE TABLE T_JCZ_CJARTICLE (
  F_ARTICLEID TEXT,
  F_CARID TEXT,
  F_ARTICLETYPE TEXT,
  F_DRUGTYPE TEXT,
  F_DISCRIBE TEXT,
  F_NUM TEXT,
  F_UNIT TEXT,
  F_CHECKPOINTID TEXT,
  F_ADDPERSONNAME TEXT,
  F_INPUTPERSON TEXT,
  F_INPUTTIME TEXT,
  F_OPEPERSON TEXT,
  F_OPETIME TEXT,
  F_COLLECTION_TYPE TEXT,
  F_ZDNUMBER TEXT,
  F_COMPANYID TEXT,
  F_ISUPLOAD TEXT,
  F_UPLOADTIME TEXT
);

-- impls/CreateData inserts into the tables below by position (no column list), so only the
-- column count and order matter. F_EXTn columns are ones its comments do not name.

-- 15 columns.
CREATE TABLE T_CAR (
  F_REGID TEXT,        -- 登记号
  F_OWNER TEXT,        -- 车主姓名
  F_CARCODE TEXT,      -- 车牌号码
  F_VIN TEXT,          -- 运力号
  F_ENGINECODE TEXT,   -- 发动机号
  F_CARTYPE TEXT,      -- 车辆类型, e.g. "K33 轿车"
  F_BRAND TEXT,        -- 品牌型号
  F_COLOR TEXT,        -- 车身颜色, e.g. "J 黑"
  F_EXT1 TEXT,
  F_EXT2 TEXT,
  F_EXT3 TEXT,
  F_EXT4 TEXT,
  F_EXT5 TEXT,
  F_EXT6 TEXT,
  F_EXT7 TEXT
);

-- 44 columns.
CREATE TABLE T_EXCHANGE (
  F_REGID TEXT,        -- 登记号
  F_CARDTYPE TEXT,     -- 证件种类
  F_CARDNO TEXT,       -- 证件号码
  F_NAME TEXT,         -- 姓名
  F_ALIAS TEXT,        -- 别名
  F_FOREIGNNAME TEXT,  -- 外文名
  F_SEX TEXT,          -- 性别
  F_NATION TEXT,       -- 民族
  F_BIRTHDAY TEXT,     -- 出生日期
  F_HOMEREGION TEXT,   -- 人员户籍
  F_HOMEADDRESS TEXT,  -- 户籍详址
  F_LINKTEL TEXT,      -- 联系电话
  F_VISATYPE TEXT,     -- 签证种类
  F_VISANO TEXT,       -- 签证编号
  F_PASSSTART TEXT,    -- 通行证有效期始
  F_PASSEND TEXT,      -- 通行证有效期止
  F_ISSUEORG TEXT,     -- 签发机关
  F_COMPANYNAME TEXT,  -- 单位名称
  F_REASON TEXT,       -- 事由, e.g. "03 商务"
  F_CHECKTIME TEXT,    -- 检查时间
  F_CHECKPERSON TEXT,  -- 检查人员
  F_FOREIGN TEXT,      -- 0 = Chinese document, 1 = border pass
  F_PHOTO1 TEXT,       -- 抓拍照片编号 1-11
  F_PHOTO2 TEXT,
  F_PHOTO3 TEXT,
  F_PHOTO4 TEXT,
  F_PHOTO5 TEXT,
  F_PHOTO6 TEXT,
  F_PHOTO7 TEXT,
  F_PHOTO8 TEXT,
  F_PHOTO9 TEXT,
  F_PHOTO10 TEXT,
  F_PHOTO11 TEXT,
  F_EXT1 TEXT,
  F_EXT2 TEXT,
  F_EXT3 TEXT,
  F_EXT4 TEXT,
  F_EXT5 TEXT,
  F_EXT6 TEXT,
  F_EXT7 TEXT,
  F_EXT8 TEXT,
  F_EXT9 TEXT,
  F_EXT10 TEXT,
  F_EXT11 TEXT
);

-- 8 columns.
CREATE TABLE T_ACCIDENT (
  F_REGID TEXT,        -- 登记号
  F_DOCNO TEXT,        -- 认定文号
  F_ORG TEXT,          -- 认定单位
  F_INSURER TEXT,      -- 负责投保人员
  F_CHECKPERSON TEXT,  -- 检查人员
  F_CHECKTIME TEXT,    -- 检查时间
  F_EXT1 TEXT,
  F_MEMO TEXT          -- 备注
);

-- 6 columns.
CREATE TABLE T_SUSPECT (
  F_REGID TEXT,        -- 登记号
  F_REASON TEXT,       -- 原因分类
  F_CHECKPERSON TEXT,  -- 检查人员
  F_CHECKTIME TEXT,    -- 检查时间
  F_EXT1 TEXT,
  F_MEMO TEXT          -- 备注
);

-- 23 columns.
CREATE TABLE T_Worker (
  F_WORKID TEXT,       -- 工号
  F_CARDNO TEXT,       -- 证件号码
  F_NAME TEXT,         -- 姓名
  F_SEX TEXT,          -- 性别
  F_NATION TEXT,       -- 民族
  F_BIRTHDAY TEXT,     -- 出生日期
  F_HOMEREGION TEXT,   -- 人员户籍
  F_HOMEADDRESS TEXT,  -- 户籍详址
  F_NOWREGION TEXT,    -- 现居住地
  F_NOWADDRESS TEXT,   -- 现居住详址
  F_EDUCATION TEXT,    -- 文化程度
  F_MARRIAGE TEXT,     -- 婚姻状况
  F_HEIGHT TEXT,       -- 身高
  F_BLOODTYPE TEXT,    -- 血型
  F_POLITICS TEXT,     -- 政治面貌
  F_MOBILE TEXT,       -- 手机号码
  F_CASENO TEXT,       -- 此案编号
  F_WORKDATE TEXT,     -- 参加工作时间
  F_WORKERTYPE TEXT,   -- 人员类型
  F_MEMO TEXT,         -- 备注
  F_PHOTO TEXT,        -- 拍摄照片
  F_FINGER1 TEXT,      -- 指纹数据1
  F_FINGER2 TEXT       -- 指纹数据2
);
