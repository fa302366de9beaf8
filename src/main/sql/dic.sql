-- Builds dic.db3: code lists picked from activity/DicListActivity and activity/CarTypeActivity.
-- Each list is shown as "F_ID F_NAME" ordered by F_ID; uploads send the part before the space.

-- Plate regions; the app keeps F_NAME (the part after the space), F_ID only orders the list.
CREATE TABLE T_Region (F_ID TEXT, F_NAME TEXT);
INSERT INTO T_Region VALUES
  ('11', '京'), ('12', '津'), ('13', '冀'), ('15', '蒙'),
  ('31', '沪'), ('32', '苏'), ('44', '粤'), ('50', '渝'),
  ('90', 'WJ');

-- Plate letters; the app keeps F_NAME.
CREATE TABLE T_Letter (F_ID TEXT, F_NAME TEXT);
INSERT INTO T_Letter VALUES
  ('01', 'A'), ('02', 'B'), ('03', 'C'), ('04', 'D'), ('05', 'E'), ('06', 'F'),
  ('07', 'G'), ('08', 'H'), ('09', 'I'), ('10', 'J'), ('11', 'K'), ('12', 'L'),
  ('13', 'M'), ('14', 'N'), ('15', 'O'), ('16', 'P'), ('17', 'Q'), ('18', 'R'),
  ('19', 'S'), ('20', 'T'), ('21', 'U'), ('22', 'V'), ('23', 'W'), ('24', 'X'),
  ('25', 'Y'), ('26', 'Z');

-- Body colours.
CREATE TABLE T_Color (F_ID TEXT, F_NAME TEXT);
INSERT INTO T_Color VALUES
  ('A', '白'), ('B', '灰'), ('E', '红'), ('H', '蓝'), ('J', '黑'), ('Z', '其他');

-- Plate types.
CREATE TABLE T_NumberType (F_ID TEXT, F_NAME TEXT);
INSERT INTO T_NumberType VALUES
  ('01', '大型汽车'), ('02', '小型汽车'), ('07', '普通摩托车'), ('15', '挂车'),
  ('16', '教练汽车'), ('23', '警用汽车');

-- Use of the vehicle.
CREATE TABLE T_UseNature (F_ID TEXT, F_NAME TEXT);
INSERT INTO T_UseNature VALUES
  ('A', '非营运'), ('B', '公路客运'), ('C', '公交客运'), ('D', '出租客运'), ('F', '货运'),
  ('H', '警用');

-- Vehicle types: level one is "<letter>00" (matched by F_ID LIKE '_00'),
-- level two is every other id starting with the same letter.
CREATE TABLE T_CarType (F_ID TEXT, F_NAME TEXT);
INSERT INTO T_CarType VALUES
  ('K00', '客车'), ('K11', '大型普通客车'), ('K21', '中型普通客车'), ('K31', '小型普通客车'),
  ('K33', '轿车'),
  ('H00', '货车'), ('H11', '重型普通货车'), ('H21', '中型普通货车'), ('H31', '轻型普通货车'),
  ('M00', '摩托车'), ('M21', '普通二轮摩托车'), ('M22', '轻便二轮摩托车');

-- Ethnic groups.
CREATE TABLE T_Nation (F_ID TEXT, F_NAME TEXT);
INSERT INTO T_Nation VALUES
  ('01', '汉'), ('02', '蒙古'), ('03', '回'), ('04', '藏'), ('05', '维吾尔'), ('06', '苗');

-- Person types (new records default to "1 乘车人员").
CREATE TABLE T_PersonType (F_ID TEXT, F_NAME TEXT);
INSERT INTO T_PersonType VALUES
  ('1', '乘车人员'), ('2', '驾驶人员'), ('9', '其他人员');

-- Article types; "090" enables the drug type field.
CREATE TABLE T_ArticleType (F_ID TEXT, F_NAME TEXT);
INSERT INTO T_ArticleType VALUES
  ('010', '枪支'), ('020', '弹药'), ('030', '管制刀具'), ('040', '爆炸物品'), ('090', '毒品'),
  ('990', '其他物品');

-- Drug types.
CREATE TABLE T_DrugType (F_ID TEXT, F_NAME TEXT);
INSERT INTO T_DrugType VALUES
  ('01', '海洛因'), ('02', '甲基苯丙胺'), ('03', '大麻'), ('04', '鸦片'), ('99', '其他');

-- Article units.
CREATE TABLE T_ArticleUnit (F_ID TEXT, F_NAME TEXT);
INSERT INTO T_ArticleUnit VALUES
  ('01', '个'), ('02', '件'), ('03', '支'), ('04', '克'), ('05', '千克');

-- Sex.
CREATE TABLE T_Sex (F_ID TEXT, F_NAME TEXT);
INSERT INTO T_Sex VALUES
  ('0', '未知的性别'), ('1', '男'), ('2', '女'), ('9', '未说明的性别');
