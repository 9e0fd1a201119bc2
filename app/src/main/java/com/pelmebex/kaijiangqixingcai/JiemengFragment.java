/*
 * Shows a dream-lookup screen: on resume it fetches nine random keywords into the hot-key slots,
 * and a typed or tapped keyword is checked and sent as a dream query whose rows fill a list. Both
 * requests report back to this fragment's onSuccess and onError, told apart by task code 0 (hot
 * keys) and 1 (query). Tapping the input box or a hot key swaps the header for the SearchView and
 * opens the keyboard. The table button opens JiemengTableFragment and passes it the lottery key
 * taken from this fragment's arguments.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.widget.XRecyclerListWithLoadingView;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiemengFragment extends FragmentBase implements View.OnClickListener, ResultCallback {

    private View rootView;
    private ImageView backButton;
    private TextView tableButton;

    private SearchView searchView;
    private TextView searchButton;

    private ImageView topImage;
    private RelativeLayout inputBox;
    private LinearLayout exampleLayout;
    private TextView noResultView;

    private LinearLayout hotKeyLayout;
    private TextView refreshHotKeysButton;

    /**
     * Read from the "lottery_key" argument, so onCreateView needs an arguments bundle; this screen
     * only forwards the value to JiemengTableFragment.
     */
    private String lotteryKey;

    private XRecyclerListWithLoadingView listWithLoading;
    private XRecyclerViewWithTips recyclerWithTips;
    private XRecyclerView recyclerView;
    private JiemengResultAdapter adapter;

    /**
     * Keywords from the last accepted task-0 reply; it stays empty until a reply with exactly nine
     * entries arrives, and while it is empty onResume asks again.
     */
    private ArrayList hotKeys = new ArrayList();
    /**
     * The nine TextViews hot1 to hot9 in order; slot i shows entry i of each accepted reply.
     */
    private ArrayList hotKeyViews = new ArrayList();

    /**
     * The adapter reads this same list, so it is cleared and refilled in place and never replaced.
     */
    private ArrayList results = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.jiemeng_fragment, container, false);

        lotteryKey = getArguments().getString("lottery_key");

        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHotKeysIfEmpty();
    }

    /**
     * Fetches only when nothing is loaded, so coming back to the screen keeps the current
     * keywords; the refresh button skips this check.
     */
    private void loadHotKeysIfEmpty() {
        if (hotKeys.size() == 0) {
            MangoApi.getInstance().getRandomDreamList(0, this);
        }
    }

    private void search(String key) {
        // Accepts 1 to 16 characters; an empty submit or a 17-character query only shows a toast
        // and sends nothing.
        if (key.length() == 0 || key.length() > 16) {
            Toast.makeText(getContext(), "请输入1-16个字", Toast.LENGTH_SHORT).show();
            return;
        }
        // Task code 1 routes the reply to the query branch of onSuccess or onError.
        MangoApi.getInstance().queryDream(1, this, key);
    }

    private void initViews(View rootView) {
        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        tableButton = rootView.findViewById(R.id.jiemeng_table);
        tableButton.setOnClickListener(this);

        searchView = rootView.findViewById(R.id.search_view);

        // The SearchView's inner text field is not in this app's resources, so its platform id is
        // looked up by name in order to restyle it.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = searchView.findViewById(id);
        textView.setTextSize(14);
        textView.setTextColor(getResources().getColor(R.color.color_333333));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        params.bottomMargin = -7;
        textView.setLayoutParams(params);

        // The plate background is reached through the private mSearchPlate field; if reflection
        // fails, the stack trace is printed and the default plate background stays.
        try {
            Field field = searchView.getClass().getDeclaredField("mSearchPlate");
            field.setAccessible(true);
            View view = (View) field.get(searchView);
            view.setBackgroundResource(R.drawable.null_shape);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                search(s);
                // Returning false leaves SearchView's own submit handling in place after the query
                // has been sent.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        searchButton = (TextView) rootView.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);

        topImage = (ImageView) rootView.findViewById(R.id.top_image);
        inputBox = (RelativeLayout) rootView.findViewById(R.id.input_box);
        inputBox.setOnClickListener(this);
        exampleLayout = (LinearLayout) rootView.findViewById(R.id.example);

        noResultView = rootView.findViewById(R.id.no_result);
        noResultView.setVisibility(View.GONE);
        hotKeyLayout = rootView.findViewById(R.id.hot_key);
        hotKeyLayout.setVisibility(View.GONE);
        refreshHotKeysButton = rootView.findViewById(R.id.hot_key_refresh);
        refreshHotKeysButton.setOnClickListener(this);

        hotKeyViews.add(rootView.findViewById(R.id.hot1));
        hotKeyViews.add(rootView.findViewById(R.id.hot2));
        hotKeyViews.add(rootView.findViewById(R.id.hot3));
        hotKeyViews.add(rootView.findViewById(R.id.hot4));
        hotKeyViews.add(rootView.findViewById(R.id.hot5));
        hotKeyViews.add(rootView.findViewById(R.id.hot6));
        hotKeyViews.add(rootView.findViewById(R.id.hot7));
        hotKeyViews.add(rootView.findViewById(R.id.hot8));
        hotKeyViews.add(rootView.findViewById(R.id.hot9));

        // Each hot key enters search mode and copies its text into the SearchView without
        // submitting, so the submit listener does not send a second query, then searches that text
        // directly.
        for (int i = 0; i < hotKeyViews.size(); ++i) {
            ((TextView) hotKeyViews.get(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchSearchMode(true);
                    searchView.setQuery(((TextView) view).getText(), false);
                    search(((TextView) view).getText().toString());
                }
            });
        }

        listWithLoading = (XRecyclerListWithLoadingView) rootView.findViewById(R.id.recyclerview_withloaddingview);
        recyclerWithTips = listWithLoading.getRecyclerViewWithTips();
        recyclerView = recyclerWithTips.getRecyclerView();

        // Nested scrolling, pull refresh and load-more are off and the loading listener does
        // nothing, since each query's whole result arrives in one reply.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
            }
        });
        // The adapter gets the results list itself; showResults changes that list and then
        // notifies the adapter.
        adapter = new JiemengResultAdapter(getActivity(), results);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn) {
            getActivity().finish();
        } else if (view.getId() == R.id.hot_key_refresh) {
            // Unlike onResume, refresh always sends the request; the keywords change only if nine
            // come back.
            MangoApi.getInstance().getRandomDreamList(0, this);
        } else if (view.getId() == R.id.input_box) {
            switchSearchMode(true);
        } else if (view.getId() == R.id.search_btn) {
            search(searchView.getQuery().toString());
        } else if (view.getId() == R.id.jiemeng_table) {
            FragmentLauncher.launch(getActivity(), new FragmentSpec(JiemengTableFragment.class).put("lottery_key", lotteryKey));
        }
    }

    /**
     * With true it hides the banner image, input box, examples and table button, shows the
     * SearchView and search button, then focuses the inner EditText and asks the input method to
     * show the keyboard; false restores the original header.
     */
    private void switchSearchMode(boolean perform) {
        if (perform) {
            searchView.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            tableButton.setVisibility(View.GONE);
            topImage.setVisibility(View.GONE);
            inputBox.setVisibility(View.GONE);
            exampleLayout.setVisibility(View.GONE);

            searchView.setFocusable(true);
            searchView.setFocusableInTouchMode(true);
            searchView.requestFocus();

            int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            EditText textView = (EditText) searchView.findViewById(id);
            InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(textView, 0);
        } else {
            searchView.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            tableButton.setVisibility(View.VISIBLE);
            topImage.setVisibility(View.VISIBLE);
            inputBox.setVisibility(View.VISIBLE);
            exampleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(int taskCode, Object result, Object extra) throws JSONException {
        if (taskCode == 0) {
            JSONObject jObject =  (JSONObject)result;
            JSONArray array = jObject.optJSONArray("data");
            // Only a nine-element array is used, one entry per hot-key slot; any other length
            // leaves the current keywords and the layout's visibility untouched.
            if (array.length() != 9) {
                return;
            }
            hotKeys.clear();
            hotKeyLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < array.length(); ++i) {
                hotKeys.add(array.get(i));
                ((TextView) hotKeyViews.get(i)).setText((String)array.get(i));
            }
        } else if (taskCode == 1) {
            JSONObject jObject =  (JSONObject)result;
            // The "data" value is read as a string first, and anything shorter than ten
            // characters, such as an empty array "[]", counts as no match without being parsed.
            if (jObject.getString("data").length() < 10) {
                noResultView.setVisibility(View.VISIBLE);
                listWithLoading.setVisibility(View.GONE);
            } else {
                JSONArray array = jObject.optJSONArray("data");
                if (array.length() == 0) {
                    noResultView.setVisibility(View.VISIBLE);
                    listWithLoading.setVisibility(View.GONE);
                } else {
                    noResultView.setVisibility(View.GONE);
                    // Rows are built into a separate list first, and each one needs id, title,
                    // picture_url, first_number and second_number; a missing field throws
                    // JSONException before results is cleared, so the previous list stays on
                    // screen.
                    ArrayList cache = new ArrayList();
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject object = (JSONObject) array.get(i);
                        JiemengResult item = new JiemengResult();
                        item.setId(object.getLong("id"));
                        item.setTitle(object.getString("title"));
                        item.setPictureUrl(object.getString("picture_url"));
                        item.setFirstNumber(object.getString("first_number"));
                        item.setSecondNumber(object.getString("second_number"));
                        cache.add(item);
                    }

                    results.clear();

                    listWithLoading.showContent();
                    listWithLoading.setVisibility(View.VISIBLE);
                    recyclerView.reset();

                    showResults(cache);
                }
            }
        }
    }

    private void showResults(ArrayList items) {
        // Appends to the list shared with the adapter and has the adapter rebind every row.
        results.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onError(int taskCode, Object exception, Object extra) {
        // A failed dream query shows the no-result view and returns false; any other task code,
        // including the hot-key request, goes to FragmentBase's handling.
        if (taskCode == 1) {
            noResultView.setVisibility(View.VISIBLE);
            listWithLoading.setVisibility(View.GONE);
            return false;
        }
        return super.onError(taskCode, exception, extra);
    }
}
