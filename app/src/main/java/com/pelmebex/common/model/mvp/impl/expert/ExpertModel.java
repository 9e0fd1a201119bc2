/*
 * Implements ExpertContract by sending requests through the MangoApi singleton and turning the
 * replies into listener calls. Each method passes a ResultCallback whose onSuccess parses the JSON
 * reply and whose onError forwards the error code, info and tag unchanged to the listener's
 * onResult. The two loaders build the same kind of RequestSpec and differ only in URL and parser.
 */
package com.pelmebex.common.model.mvp.impl.expert;

import com.pelmebex.common.model.expert.Expert;
import com.pelmebex.common.model.mvp.contract.expert.ExpertContract;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResultCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertModel implements ExpertContract {

	@Override
	public void followExpert(final NoticeItemListener listener, final Expert expert) {
		// Sends the opposite of the expert's current follow flag, so a followed expert is
		// unfollowed and an unfollowed one is followed.
		MangoApi.getInstance().setFollowUser(0, new ResultCallback() {
			@Override
			public void onSuccess(int what, Object obj, Object tag) {
				JSONObject obj0 = (JSONObject) obj;
				// Only status 0 counts as success. Any other status is reported through
				// onResult with the status as the code.
				if (obj0.optInt("status") == 0) {
					// The listener gets the same Expert object passed in; this code does not
					// change its followed state.
					listener.onFollowed(expert);
				} else {
					listener.onResult(obj0.optInt("status"), obj0, tag);
				}
			}
			@Override
			public boolean onError(int errorCode, Object errorInfo, Object tag) {
				listener.onResult(errorCode, errorInfo, tag);
				return false;
			}
		}, expert.getUserId(), !expert.isFollowed());
	}

	@Override
	public void loadExperts(final NoticeListener listener) {
		// secureApiUrl turns the endpoint path into a full URL; no query parameters are added
		// here.
		String url = ApiUrlBuilder.getInstance().secureApiUrl("v7/information/moreexperts");

		RequestSpec spec = new RequestSpec();
		spec.url = url;
		spec.requestMethod = 0;
		spec.responseListener = new ResultCallback() {
			@Override
			public void onSuccess(int what, Object obj, Object tag) throws JSONException {
				// parseExperts can throw JSONException, which onSuccess declares, so it goes to
				// the caller of the callback rather than to the listener.
				List<Expert> experts = Expert.parseExperts((JSONObject) obj);
				listener.onExpertsLoaded(experts);
			}

			@Override
			public boolean onError(int errorCode, Object errorInfo, Object tag) {
				listener.onResult(errorCode, errorInfo, tag);
				return false;
			}
		};

		MangoApi.getInstance().execute(spec);
	}
	@Override
	public void loadFavoriteExperts(final NoticeListener listener, int page) {
		// The page number is appended directly to the query string, so page 2 gives
		// favsexperts?page=2.
		String url = ApiUrlBuilder.getInstance().secureApiUrl("v7/information/favsexperts?page=" + page);

		RequestSpec spec = new RequestSpec();
		spec.url = url;
		spec.requestMethod = 0;
		spec.responseListener = new ResultCallback() {
			@Override
			public void onSuccess(int what, Object obj, Object tag) throws JSONException {
				// Unlike loadExperts, this uses parseExpertsWithProfile for the reply.
				List<Expert> experts = Expert.parseExpertsWithProfile((JSONObject) obj);
				listener.onExpertsLoaded(experts);
			}

			@Override
			public boolean onError(int errorCode, Object errorInfo, Object tag) {
				listener.onResult(errorCode, errorInfo, tag);
				return false;
			}
		};

		MangoApi.getInstance().execute(spec);
	}
}
