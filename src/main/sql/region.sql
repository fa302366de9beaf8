-- Builds region.db3: administrative divisions (activity/RegionListActivity, impls/Person.getRegionName).

-- Six-digit codes: province XX0000, city XXXX00, county XXXXXX; children are found by code prefix.
CREATE TABLE T_Region (
  F_Id TEXT,
  F_Name TEXT
);
INSERT INTO T_Region VALUES
  ('110000', '北京市'),
  ('110100', '市辖区'),
  ('110105', '朝阳区'),
  ('310000', '上海市'),
  ('310100', '市辖区'),
  ('310104', '徐汇区'),
  ('440000', '广东省'),
  ('440100', '广州市'),
  ('440106', '天河区');
