/*
 * Contract for the news service: paged news lists and reviews per user session, one news item by
 * id, posting a review, and downloading attachments to a local path. Page numbers and ids are
 * passed as strings.
 */
package com.jg.zz.information.inter_and_impl;

import com.jg.zz.information.model.NewsFile;
import com.jg.zz.information.model.NewsInfo;
import com.jg.zz.information.model.NewsReview;

import java.util.List;

/**
 * 企业资讯服务
 */
public interface InformationServiceIntf {

	List<NewsInfo> getAllNewsInfo(String userId, String sid, String enterpriseId, String page);

	NewsInfo getOneNews(String userId, String sid, String newId);

	List<NewsReview> getNewsReviews(String userId, String sid, String newId, String page);

	void downloadNewsFiles(NewsFile file);

	String getDownloadNewsFileLocalPath(String fileName);

	String addNewReview(NewsReview review, String sid);
}
