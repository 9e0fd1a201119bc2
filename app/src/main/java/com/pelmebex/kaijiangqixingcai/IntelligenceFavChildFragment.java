/*
 * Lists the saved favorite rule results of one lottery key, one group per draw issue, and lets the
 * user open, delete or combine them. onCreateView sets up the list. initAdapter then reads the
 * rows through IntelligenceFavDbManager into groups, builds the adapter on that list and calls
 * loadResults. loadResults fetches draws for issues still lacking one and writes them back to each
 * rule and to the database. Deletes and draw updates edit groups in place and then call
 * adapter.refresh(). The calculate action turns the newest group's rules into four-digit
 * combinations, stores them in the static combinations field and opens
 * IntelligenceFilterResultFragment.
 */
package com.pelmebex.kaijiangqixingcai;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.doubleball.LazyLoadingFragment;
import mango.common.navigation.FragmentLauncher;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class IntelligenceFavChildFragment extends LazyLoadingFragment implements View.OnClickListener {
    private View rootView7;
    private RecyclerView recyclerView;
    private IntelligenceFavAdapter adapter;

    /**
     * One inner list per issue, in the order the query returns (issue descending, then createTime
     * descending); code that reads get(0) of a group relies on no inner list ever being empty.
     */
    private ArrayList<ArrayList<ChangtiaoRuleResult>> groups = new ArrayList<>();
    private ArrayList<IntelligenceRuleItem> ruleItems = new ArrayList<>();
    /**
     * Issues whose group has no usable draw yet; filled by loadRuleResults, joined into the
     * request by loadResults and cleared after a successful response.
     */
    private ArrayList<String> issuesWithoutResult = new ArrayList<>();

    /**
     * Selects the favorites in the database, goes into every launched bundle and picks the API
     * path in loadResults; it is read during onCreateView, so it has to be set before the view is
     * created.
     */
    public String lotteryKey = "";
    /**
     * Replaced with a fresh list on each calculation just before IntelligenceFilterResultFragment
     * is launched; each entry is four digits joined by commas.
     */
    public static ArrayList combinations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView7 = inflater.inflate(R.layout.intelligence_fav_child_fragment, container, false);
        // initRecyclerView must run before initAdapter, because initAdapter sets the adapter on the
        // recyclerView that initRecyclerView looks up.
        initRecyclerView();
        initAdapter();
        return this.rootView7;
    }

    @Override
    public void onClick(View v) {}

    /**
     * Gives the list a vertical linear layout; setHasFixedSize tells RecyclerView that content
     * changes do not alter the list's own size.
     */
    private void initRecyclerView() {
        this.recyclerView = (RecyclerView) this.rootView7.findViewById(R.id.recycler_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setHasFixedSize(true);
    }

    /**
     * loadRuleResults has to fill groups before the adapter is built on it, and loadResults runs
     * last because its success callback calls refresh on this adapter.
     */
    private void initAdapter() {
        loadRuleResults();

        adapter = new IntelligenceFavAdapter(getActivity(), this.groups);
        adapter.setListener(new IntelligenceFavAdapter.FavoriteActionListener() {
            @Override
            public void onItemClick(int groupPosition, int childPosition) {
                // groupPosition and childPosition index straight into groups, so they must match
                // the adapter's current view of that list.
                ChangtiaoRuleResult rule = IntelligenceFavChildFragment.this.groups.get(groupPosition).get(childPosition);
                Bundle bundle = new Bundle();
                bundle.putString("lottery_key", IntelligenceFavChildFragment.this.lotteryKey);
                // The rule's saved text is read from its file path at click time; if reading fails
                // the bundle carries null for "result".
                bundle.putString("result", IntelligenceFavChildFragment.this.readFileText(rule.path));
                bundle.putString("info", rule.info);
                // favIndex, not the list position, is passed as "position".
                bundle.putInt("position", rule.favIndex);

                FragmentLauncher.launch(IntelligenceFavChildFragment.this.getContext(), IntelligenceSketchFragment.class, bundle);
            }

            @Override
            public void onItemRemove(final int groupPosition, final int childPosition) {
                // Nothing is deleted until the dialog's delete button is pressed; other buttons
                // fall through without changes.
                DialogHelper.showFilterResultOperationNoSaveDialog(IntelligenceFavChildFragment.this.getContext(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.btn_delete) {
                            // -1 stands for the whole issue group
                            if (childPosition == -1) {
                                // Each rule of the group is removed from the database with its own
                                // short-lived manager, then the whole group leaves groups.
                                ArrayList group = IntelligenceFavChildFragment.this.groups.get(groupPosition);
                                for (int i = 0; i < group.size(); i++) {
                                    ChangtiaoRuleResult rule = (ChangtiaoRuleResult) group.get(i);
                                    IntelligenceFavDbManager manager = new IntelligenceFavDbManager(getContext());
                                    manager.delete(rule);
                                    manager.close();
                                }
                                IntelligenceFavChildFragment.this.groups.remove(IntelligenceFavChildFragment.this.groups.get(groupPosition));
                            } else {
                                ChangtiaoRuleResult rule = IntelligenceFavChildFragment.this.groups.get(groupPosition).get(childPosition);
                                IntelligenceFavDbManager manager = new IntelligenceFavDbManager(getContext());
                                manager.delete(rule);
                                manager.close();
                                // When the last rule of a group goes, the group itself is dropped
                                // rather than left empty, keeping the no-empty-group rule that
                                // loadResults and onCalcClick depend on through get(0).
                                if (IntelligenceFavChildFragment.this.groups.get(groupPosition).size() == 1) {
                                    IntelligenceFavChildFragment.this.groups.remove(IntelligenceFavChildFragment.this.groups.get(groupPosition));
                                } else {
                                    // childPosition is an int, so this is the index-based remove.
                                    IntelligenceFavChildFragment.this.groups.get(groupPosition).remove(childPosition);
                                }
                            }
                            // Runs after either branch so the list reflects the removal.
                            IntelligenceFavChildFragment.this.adapter.refresh();
                        }
                    }
                });
            }

            @Override
            public void onCalcClick() {
                // Only the first group, the latest issue under the query's order, feeds the
                // calculation; groups must hold at least one group when this runs.
                ArrayList favorites = IntelligenceFavChildFragment.this.groups.get(0);
                // ironNumbers is one list shared by all positions, while killedNumbers and
                // matchedNumbers hold one list per position index 0 to 3.
                ArrayList ironNumbers = new ArrayList();
                ArrayList killedNumbers = new ArrayList();
                ArrayList matchedNumbers = new ArrayList();
                ArrayList candidates = new ArrayList();
                // each of the four positions starts with the digits 0-9
                for (int i = 0; i < 4; i++) {
                    ArrayList digits = new ArrayList();
                    for (int j = 0; j < 10; j++) {
                        digits.add(String.valueOf(j));
                    }
                    candidates.add(digits);

                    killedNumbers.add(new ArrayList());
                    matchedNumbers.add(new ArrayList());
                }
                // Every rule of the group is scanned once and its values are sorted into the three
                // collections by regularity; rules with any other regularity are ignored.
                for (int i = 0; i < favorites.size(); i++) {
                    ChangtiaoRuleResult rule = (ChangtiaoRuleResult) favorites.get(i);

                    // A rule's result is a comma-separated list of digits; a value is added only
                    // if it is not already among the values collected from earlier rules.
                    if (rule.regularity.equals("tielv")) {
                        String[] values = rule.result.split(",");
                        int size = ironNumbers.size();
                        for (int n = 0; n < values.length; n++) {
                            boolean found = false;
                            for (int k = 0; k < size; k++) {
                                if (((String) ironNumbers.get(k)).equals(values[n])) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                ironNumbers.add(values[n]);
                            }
                        }
                    }
                    if ((rule.regularity.equals("shama1")) || (rule.regularity.equals("shama2"))) {
                        String[] values = rule.result.split(",");
                        // rule.position must parse to 0-3; anything else throws, since there are
                        // only four per-position lists.
                        ArrayList killed = (ArrayList) killedNumbers.get(Integer.parseInt(rule.position));
                        int size = killed.size();
                        for (int n = 0; n < values.length; n++) {
                            boolean found = false;
                            for (int k = 0; k < size; k++) {
                                if (((String) killed.get(k)).equals(values[n])) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                killed.add(values[n]);
                            }
                        }
                    }
                    if (rule.regularity.equals("duiying")) {
                        String[] values = rule.result.split(",");
                        // As in the "shama" case, rule.position indexes the per-position list.
                        ArrayList matched = (ArrayList) matchedNumbers.get(Integer.parseInt(rule.position));
                        int size = matched.size();
                        for (int n = 0; n < values.length; n++) {
                            boolean found = false;
                            for (int k = 0; k < size; k++) {
                                if (((String) matched.get(k)).equals(values[n])) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                matched.add(values[n]);
                            }
                        }
                    }
                }
                // the "tielv" numbers replace the digits of every position
                for (int i = 0; i < candidates.size(); i++) {
                    ArrayList positionDigits = (ArrayList) candidates.get(i);
                    // With no "tielv" values a position keeps its ten digits 0-9.
                    if (ironNumbers.size() != 0) {
                        positionDigits.clear();
                        for (int n = 0; n < ironNumbers.size(); n++) {
                            positionDigits.add(ironNumbers.get(n));
                        }
                    }

                }
                // only the "duiying" numbers of a position are kept
                for (int i = 0; i < candidates.size(); i++) {
                    ArrayList positionDigits = (ArrayList) candidates.get(i);
                    ArrayList matched = (ArrayList) matchedNumbers.get(i);
                    // Positions with no "duiying" values are left as they are.
                    if (matched.size() != 0) {
                        for (int n = 0; n < positionDigits.size(); n++) {
                            String digit = (String) positionDigits.get(n);
                            boolean found = false;
                            for (int k = 0; k < matched.size(); k++) {
                                if (((String) matched.get(k)).equals(digit)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                // Stepping n back after remove re-checks the element that shifted
                                // into slot n; without it that element would be skipped.
                                positionDigits.remove(n);
                                n--;
                            }
                        }
                    }
                }

                // the "shama" numbers of a position are dropped
                for (int i = 0; i < candidates.size(); i++) {
                    ArrayList positionDigits = (ArrayList) candidates.get(i);
                    ArrayList killed = (ArrayList) killedNumbers.get(i);
                    // Positions with no "shama" values are left as they are.
                    if (killed.size() != 0) {
                        for (int n = 0; n < positionDigits.size(); n++) {
                            String digit = (String) positionDigits.get(n);
                            for (int k = 0; k < killed.size(); k++) {
                                String killedDigit = (String) killed.get(k);
                                if (killedDigit.equals(digit)) {
                                    // As above, n-- keeps the index on the shifted element, and
                                    // break stops comparing a digit already removed.
                                    positionDigits.remove(n);
                                    n--;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Builds the cartesian product of the four position lists in order 0 to 3.
                // Example: "tielv" 1,2,3; "duiying" 2,3,4 at position 0; "shama1" 3 at position 0.
                // Position 0 goes [1,2,3] to [2,3] to [2], the others stay [1,2,3], giving 1x3x3x3
                // = 27 combinations from "2,1,1,1" to "2,3,3,3". An empty position yields no
                // combinations.
                ArrayList results = new ArrayList();
                for (int i = 0; i < ((ArrayList) candidates.get(0)).size(); i++) {
                    String first = (String) ((ArrayList) candidates.get(0)).get(i);
                    for (int j = 0; j < ((ArrayList) candidates.get(1)).size(); j++) {
                        String second = (String) ((ArrayList) candidates.get(1)).get(j);
                        for (int n = 0; n < ((ArrayList) candidates.get(2)).size(); n++) {
                            String third = (String) ((ArrayList) candidates.get(2)).get(n);
                            for (int k = 0; k < ((ArrayList) candidates.get(3)).size(); k++) {
                                String combination = first + "," + second + "," + third + "," + (String) ((ArrayList) candidates.get(3)).get(k);
                                results.add(combination);
                            }
                        }
                    }
                }
                // Assigned before launching, replacing the previous calculation's list.
                IntelligenceFavChildFragment.combinations = results;
                Bundle bundle = new Bundle();
                bundle.putString("lottery_key", IntelligenceFavChildFragment.this.lotteryKey);
                FragmentLauncher.launch(IntelligenceFavChildFragment.this.getContext(), IntelligenceFilterResultFragment.class, bundle);

                EventLogger.logEvent("ZHINENGGUI_SHOUCANG_ZHUSHU", IntelligenceFavChildFragment.this.getContext());
            }
        });

        this.recyclerView.setAdapter(this.adapter);

        // The empty view is only switched on here, based on the groups count at load time.
        if (this.groups.size() == 0) {
            this.rootView7.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }

        loadResults();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * One manager serves the whole method and is closed at the end; groups is cleared first so a
     * reload does not duplicate groups.
     */
    private void loadRuleResults() {
        IntelligenceFavDbManager manager = new IntelligenceFavDbManager(getContext());
        ArrayList<ChangtiaoRuleResult> rules = manager.queryByLotteryKey(this.lotteryKey);
        groups.clear();

        // favorites come sorted by issue, one group per issue
        ArrayList<ChangtiaoRuleResult> groupOne = new ArrayList<ChangtiaoRuleResult>();
        // A new group starts whenever issue changes; groupOne is added only when non-empty, so the
        // first switch pushes nothing. Example: issues 102, 102, 101 give [[102, 102], [101]].
        String issue = "";
        for (int i = 0; i < rules.size(); i++) {
            ChangtiaoRuleResult rule = rules.get(i);

            if (!issue.equals(rule.issue)) {
                if (groupOne.size() > 0) {
                    groups.add(groupOne);
                }
                groupOne = new ArrayList<ChangtiaoRuleResult>();
                issue = rule.issue;
            }

            groupOne.add(rule);
        }
        // Adds the last group, which the loop never closes.
        if (groupOne.size() > 0) {
            groups.add(groupOne);
        }

        ChangtiaoRuleResult first;
        this.issuesWithoutResult.clear();
        for (int i = 0; i < groups.size(); i++) {
            // get(0) cannot fail here because only non-empty lists were added above.
            first = groups.get(i).get(0);
            // Only the first rule of a group is checked. A draw (open) that is null or shorter than
            // 4 characters marks the issue as still waiting for its draw.
            if (first.open == null || first.open.length() < 4) {
                this.issuesWithoutResult.add(first.issue);
            }
        }

        manager.close();
    }

    /**
     * Sends one batch request for all pending issues joined by commas, for example ["102", "101"]
     * becomes "102,101"; does nothing when every group already has a draw.
     */
    private void loadResults() {
        if (this.issuesWithoutResult.size() > 0) {
            String result = "";
            for (int i = 0; i < this.issuesWithoutResult.size(); i++) {
                if (result.length() == 0) {
                    result = this.issuesWithoutResult.get(i);
                } else {
                    result = result + "," + this.issuesWithoutResult.get(i);
                }
            }

            // The API path comes from ApiPathMap.lotteryConfigs for lotteryKey, and the joined
            // issue list is passed last.
            MangoApi.getInstance().getBatchLotteryResults(0, new ResultCallback() {
                @Override
                public void onSuccess(int state, Object object, Object extra) {
                    ArrayList<RedOnlyLotteryResult> resultList = (ArrayList)object;
                    RedOnlyLotteryResult redOnlyLotteryResult;
                    // Each group is matched by its first rule's issue, and any group whose issue
                    // appears in the response is updated, whether or not it was pending.
                    for (int i = 0; i < groups.size(); i++) {
                        ChangtiaoRuleResult first = groups.get(i).get(0);
                        for (int j = 0;j < resultList.size();j++) {
                            redOnlyLotteryResult = resultList.get(j);
                            if (redOnlyLotteryResult.issue.equals(first.issue)) {
                                for (int k = 0;k < groups.get(i).size();k++) {
                                    ChangtiaoRuleResult rule = groups.get(i).get(k);
                                    String open = "";
                                    for (int n = 0; n < redOnlyLotteryResult.numbers.length; n++) {
                                        if (open.length() == 0) {
                                            open = redOnlyLotteryResult.numbers[n];
                                        } else {
                                            open = open + "," +  redOnlyLotteryResult.numbers[n];
                                        }
                                    }
                                    // The draw numbers are joined by commas, so numbers
                                    // {"1","2","3","4"} become "1,2,3,4", and the same string is
                                    // stored on every rule of the group.
                                    rule.open = open;

                                    // Each rule opens and closes its own manager and is written
                                    // back by its _id through update.
                                    IntelligenceFavDbManager manager = new IntelligenceFavDbManager(IntelligenceFavChildFragment.this.getContext());
                                    manager.update(rule);
                                    manager.close();
                                }
                            }
                        }
                    }
                    // Refreshing and clearing happen once, after all groups are handled; a failed
                    // request goes to onError, which leaves the rules and issuesWithoutResult
                    // unchanged.
                    IntelligenceFavChildFragment.this.adapter.refresh();
                    IntelligenceFavChildFragment.this.issuesWithoutResult.clear();
                }

                @Override
                public boolean onError(int status, Object object, Object extra) {
                    return true;
                }
            }, ApiPathMap.lotteryConfigs.get(lotteryKey), result);
        }
    }

    /**
     * Reads the whole file into one buffer sized by available() and decodes it with the platform
     * default charset. Any exception, including one from a null path, is printed and turns the
     * result into null.
     */
    private String readFileText(String path) {
        String result;

        try {
            FileInputStream stream = new FileInputStream(new File(path));
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            result = new String(bytes);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}
