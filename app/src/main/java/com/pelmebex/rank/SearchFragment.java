/*
 * Builds the expert search screen. One list and one adapter show either the start view (saved
 * words, then hot experts) or the result view (the experts found for a word). The hot-expert
 * request goes out on creation, and each search sends a second request; both replies come back
 * through onSuccess, told apart by request code. The word history lives in the cache as a JSON
 * array string and is written back after every change.
 */
package com.pelmebex.rank;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.callback.ClickCallback;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.experimentalprediction.SearchHistoryAdapter;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expert search: the saved search words and the hot experts first, then the experts found for a
 * word. A word row searches again, its delete icon forgets it, an expert opens his home page.
 */
public class SearchFragment extends FragmentBase implements ResultCallback, ClickCallback {

    private static final int REQUEST_HOT = 0;
    private static final int REQUEST_SEARCH = 1;
    private static final String HISTORY_KEY = "prediction_search_history";

    private EditText searchText;
    /**
     * Mixes two row types: String for a saved word and User for an expert; the click handlers tell
     * them apart by index and type.
     */
    private final ArrayList<Object> items = new ArrayList<>();
    private final ArrayList<String> history = new ArrayList<>();
    private final ArrayList<User> hotUsers = new ArrayList<>();
    private SearchHistoryAdapter<Object> adapter;
    /**
     * Set by a search and cleared by showStart, so a late hot-expert reply cannot overwrite
     * results already on screen.
     */
    private boolean searched;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prediction_search, container, false);
        if (getActivity() instanceof FragmentLauncher) {
            ((FragmentLauncher) getActivity()).setTitleVisible();
            ((FragmentLauncher) getActivity()).setTitleText("搜索");
        }
        searchText = (EditText) rootView.findViewById(R.id.et_search);
        rootView.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchText.getText().toString().trim());
            }
        });
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SearchHistoryAdapter<>(getActivity(), items, this);
        list.setAdapter(adapter);
        // The adapter must exist before showStart notifies it, and history is read first so the
        // start view lists the saved words even before the hot experts arrive.
        readHistory();
        showStart();
        MangoApi.getInstance().getHotMasters(REQUEST_HOT, this);
        return rootView;
    }

    /**
     * Unreadable cached text makes the JSONArray constructor throw before any word is added, so
     * history stays empty.
     */
    private void readHistory() {
        history.clear();
        String saved = CacheUtils.getCacheString(getActivity(), HISTORY_KEY);
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        try {
            JSONArray words = new JSONArray(saved);
            for (int i = 0; i < words.length(); i++) {
                history.add(words.optString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveHistory() {
        CacheUtils.putCacheString(getActivity(), HISTORY_KEY, new JSONArray(history).toString());
    }

    private void showStart() {
        searched = false;
        items.clear();
        items.addAll(history);
        items.addAll(hotUsers);
        adapter.notifyDataSetChanged();
    }

    /**
     * Moves the word to the front without duplicates: with history [b, a], searching "a" gives [a,
     * b]. An empty word is ignored; the button trims input first, and a tapped history word is
     * also written back into the box.
     */
    private void search(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        searchText.setText(word);
        history.remove(word);
        history.add(0, word);
        saveHistory();
        searched = true;
        showProgress();
        MangoApi.getInstance().searchMaster(REQUEST_SEARCH, word, 0, this);
    }

    /**
     * A reply without a "data" array gives an empty list, while text that is not JSON throws, and
     * onSuccess catches that and leaves the rows unchanged.
     */
    private static ArrayList<User> parseUsers(Object result) throws Exception {
        ArrayList<User> users = new ArrayList<>();
        JSONArray data = new JSONObject(result.toString()).optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                UserInfo info = UserInfo.fromJson(data.optJSONObject(i));
                User user = new User();
                user.id = String.valueOf(info.getId());
                user.name = info.getName();
                user.icon = info.getIcon();
                users.add(user);
            }
        }
        return users;
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        try {
            if (requestCode == REQUEST_HOT) {
                hotUsers.clear();
                hotUsers.addAll(parseUsers(result));
                // The hot list is kept either way, so it appears the next time showStart runs,
                // such as after a word is deleted.
                if (!searched) {
                    showStart();
                }
            } else {
                hideProgress();
                ArrayList<User> users = parseUsers(result);
                items.clear();
                items.addAll(users);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(int requestCode, Object err, Object extra) {
        hideProgress();
        return super.onError(requestCode, err, extra);
    }

    @Override
    public void onItemClick(int viewId, int position) {
        // History rows come first in items, so the word at this position is the one whose delete
        // icon was tapped; remove(Object) drops it by value.
        if (viewId == R.id.iv_history_delete && position < items.size()) {
            history.remove(items.get(position));
            saveHistory();
            showStart();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only word rows trigger a search here; expert rows are not handled by this method.
        if (position < items.size() && items.get(position) instanceof String) {
            search((String) items.get(position));
        }
    }
}
