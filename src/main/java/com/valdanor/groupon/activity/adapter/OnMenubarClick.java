package com.valdanor.groupon.activity.adapter;

/**
 * 
 * Class:OnMenubarClick
 * <p>
 * 
 * Description: 主界面信息栏接口
 */
public interface OnMenubarClick {
	
	/**
	 * Receives a view id. Implementers choose the action for each id.
	 */
	public void onclick(int viewid);

}
