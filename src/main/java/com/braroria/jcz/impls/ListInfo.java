package com.braroria.jcz.impls;

import java.util.List;
import java.util.Map;

/**用于List列表查询返回的数据和总行数
 * */
public class ListInfo {
	//总行数
	public int rowNum;
	//查询到的数据清单
	public List<Map<String, String>> list =null;
}
