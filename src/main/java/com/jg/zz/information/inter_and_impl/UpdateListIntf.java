/*
 * Callback that receives a raw list of new items to add to a list.
 */
package com.jg.zz.information.inter_and_impl;

import java.util.List;

/**
 * 向列表追加数据
 */
public interface UpdateListIntf {

	void updateList(List list);
}
