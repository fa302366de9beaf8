package com.braroria.utils;

/**
 * 
 * @Description 解析器统一回调事件
 */
public interface XmlPullEvent {

	// 开始节点
	public void onStartTag();
	
	// 结束节点
	public void onEndTag();
	
	// 文档结束
	public void onEndDocument();
}
