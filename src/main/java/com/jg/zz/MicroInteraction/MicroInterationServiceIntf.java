package com.jg.zz.MicroInteraction;

import java.util.List;

/**
 * 微互动服务
 */
public interface MicroInterationServiceIntf {

	/**
	 * 分页取得微互动列表，失败返回 null
	 */
	List<MicroInterationModel> getMicroInterationList(String enterpriseId, String customerId, String pageindex,
			String pagesize, String sId);
}
