/*
 * Uses the same paged question list as its parent, but fetches each page with the
 * answered-questions call, which takes the session ID before the user ID.
 */
package com.jg.bmwyxx.fragment;

import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.service.ShelfCityService;

import java.util.List;

/**
 * 我的问题：我回答过的问题
 */
public class MyQuestionDFragment extends MyQuestionTFragment {

	@Override
	protected List<Share> load(ShelfCityService service, String uid, String sid, String page) {
		return service.getMyReview(sid, uid, page);
	}
}
