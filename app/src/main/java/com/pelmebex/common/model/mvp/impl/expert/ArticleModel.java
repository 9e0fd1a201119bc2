/*
 * loadArticles picks one of three endpoints from flag and tag and sends the request through
 * MangoApi. On success it turns each entry of the data array into a StringListModel or an
 * ExtendedRecord, which addArticle fills and appends to the shared articles field. Errors go
 * straight to the listener's onResult.
 */
package com.pelmebex.common.model.mvp.impl.expert;

import android.text.TextUtils;

import com.pelmebex.common.model.RecordBean;
import com.pelmebex.common.model.ExtendedRecord;
import com.pelmebex.common.model.StringListModel;
import com.pelmebex.common.model.mvp.contract.expert.ArticleContract;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：文章列表解析
 */
public class ArticleModel implements ArticleContract {
	/**
	 * Replaced on every successful response and filled by addArticle; this is the list handed to
	 * the listener.
	 */
	private ArrayList articles;
	
	@Override
	public void loadArticles(final ArticleListener listener, int flag, String tag, final int count, final long timeTag, String userId) {
		String url;
		// flag 106 takes precedence over tag and uses timeTag as a page number, as does tag "9".
		// For example flag 106, userId "7" and timeTag 2 asks for page 2 of user 7's articles
		// whatever the tag is.
		if(flag == 106) {
			url = ApiUrlBuilder.getInstance().secureApiUrl("v7/information/expertsarticles?user_id=" + userId + "&page=" + timeTag + "&count=" + count);
		} else if(tag.equals("9")) {
			url = ApiUrlBuilder.getInstance().secureApiUrl("v7/information/followedarticles?count=" + count + "&page=" + timeTag);
		} else {
			String article = "";
			// A zero or negative timeTag asks for the first batch without the author_pub_time
			// cursor.
			if(timeTag <= 0) {
				article = "v7/information/articlelist?tag=" + tag + "&count=" + count;
			} else {
				article = "v7/information/articlelist?tag=" + tag + "&count=" + count + "&author_pub_time=" + timeTag;
			}
			url = ApiUrlBuilder.getInstance().secureApiUrl(article);
		}

		RequestSpec spec = new RequestSpec();
		spec.url = url;
		spec.requestMethod = 0;
		spec.responseListener = new ResultCallback() {
			@Override
			public void onSuccess(int what, Object obj, Object tag) throws JSONException {
				JSONObject jsonObj = (JSONObject)obj;
				// A missing or non-array data field becomes an empty array, so the listener still
				// gets an empty list.
				JSONArray array = jsonObj.optJSONArray("data");
				if(array == null) {
					array = new JSONArray();
				}
				articles = new ArrayList<RecordBean>();
				for(int i=0; i<array.length(); i++) {
					JSONObject object = (JSONObject)array.get(i);
					JSONArray images = object.optJSONArray("images");
					if(images == null) {
						images = new JSONArray();
					}
					String video = object.optString("video_src");
					// 多图
					if(images.length() >= 3 || !TextUtils.isEmpty(video)) {
						// Three or more images, or any video source, selects this branch; for
						// example two images plus a video still keep both image URLs.
						StringListModel nes = new StringListModel();
						ArrayList<String> list = new ArrayList<String>();
						for(int j=0; j<images.length(); j++) {
							// Each image entry must be a JSON string for this cast to succeed.
							list.add((String)images.get(j));
						}
						nes.setItems(list);
						addArticle(nes, object);
					} else {			// 单图
						// Zero to two images and no video; only the first image becomes the cover.
						ExtendedRecord nes = new ExtendedRecord();
						// With no images the cover stays unset.
						if(images.length()>0) {
							nes.setCover(images.get(0).toString());
						}
						addArticle(nes, object);
					}
				}
				// Items are in response order, one per data entry.
				listener.onArticlesLoaded(articles);
			}
			@Override
			public boolean onError(int errorCode, Object errorInfo, Object tag) {
				listener.onResult(errorCode, errorInfo, tag);
				return false;
			}
		};

		MangoApi.getInstance().execute(spec);
	}
	
	/**
	 * articles must already be set by onSuccess before this runs; missing numbers read as 0 and
	 * missing strings as empty text.
	 */
	private void addArticle(RecordBean nes, JSONObject object) {
		// A null object adds nothing to the list.
		if(object != null) {
			int id = object.optInt("id");
			int count = object.optInt("read_count");
			long time = object.optLong("author_pub_time");
			String title = object.optString("title");
			String name = object.optString("author_name");
			String tag = object.optString("tag");
			String video = object.optString("video_src");
			nes.setId(id);
			nes.setReadCount(count);
			nes.setPubTime(time);
			nes.setTitle(title);
			nes.setAuthorName(name);
			nes.setTag(tag);
			nes.setVideoSrc(video);
			articles.add(nes);
		}
	}
}
