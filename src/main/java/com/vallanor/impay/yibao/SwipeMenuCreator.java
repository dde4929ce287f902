package com.vallanor.impay.yibao;

/**
 *
 * 这是一个用于创建SwipeMenu的接口
 *
 */
public interface SwipeMenuCreator {
	/**
	 * 创建菜单
	 *
	 * @param menu 要设置的菜单
	 */
	public void create(SwipeMenu menu);
}
