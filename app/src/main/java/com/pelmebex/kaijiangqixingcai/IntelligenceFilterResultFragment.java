/*
 * Lists the number combinations produced by the filter and lets the user save, copy or delete each
 * one, or save or copy all of them. onCreateView reads "lottery_key" and looks up that lottery's
 * issue format in the preloaded selection list. It then opens the number database and builds the
 * list. setupResultList takes the static IntelligenceFavChildFragment.combinations list and asks
 * MangoApi for the next issue, and onSuccess stores the reply in issueNumber. Every save needs
 * issueNumber: while it is empty, a dialog prefilled with issueFormat asks for one first.
 * saveNumber turns each comma string into a red part and a blue part joined by "+" and inserts it.
 */
package com.pelmebex.kaijiangqixingcai;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelmebex.common.link.PreloadManager;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trend.TrendUtil.LotteryConfig2;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.kaijiangqixingcai.filter.LotteryFilterDbManager;

import java.util.ArrayList;
import java.util.HashMap;

public class IntelligenceFilterResultFragment extends FragmentBase implements View.OnClickListener, ResultCallback {

    private View rootView;
    private Button saveAllButton, copyAllButton;
    private RecyclerView recyclerView;

    /**
     * issueNumber stays null until onSuccess or a save dialog sets it. issueFormat stays "" when
     * no preloaded entry matches lotteryKey.
     */
    private String lotteryKey, issueNumber, issueFormat;
    /**
     * The placeholder list is replaced in setupResultList.
     */
    private ArrayList<String> numberList = new ArrayList<String>();
    private FilterResultAdapter adapter;

    private MyNumsDbManager numsDbManager;

    private LotteryFilterDbManager filterDbManager;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.intelligence_filter_result_fragment, container, false);

        lotteryKey = getArguments().getString("lottery_key");

        ArrayList<SelectionNums> selectionNumsList = PreloadManager.getInstance().getSelectionNumsList();

        issueFormat = "";
        // Takes the issue of the first entry whose name equals lotteryKey and stops there.
        for (int i = 0; i < selectionNumsList.size(); i++) {
            if (selectionNumsList.get(i).getName().equals(lotteryKey)) {
                issueFormat = selectionNumsList.get(i).getIssue();
                break;
            }
        }
        numsDbManager = new MyNumsDbManager(getContext());
        filterDbManager = new LotteryFilterDbManager(getActivity());

        initViews(rootView);
        // Must run after initViews, because it attaches the adapter to recyclerView and uses
        // rootView for the empty view.
        setupResultList();
        return rootView;
    }

    private void initViews(View rootView) {
        saveAllButton = (Button) rootView.findViewById(R.id.save_all);
        saveAllButton.setOnClickListener(this);

        copyAllButton = (Button) rootView.findViewById(R.id.copy_all);
        copyAllButton.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        HashMap<String, Integer> margins = new HashMap<String, Integer>();
        // Passes 1dp, converted to pixels, to SpacingDecoration under the key "bottom_decoration".
        margins.put("bottom_decoration", LotteryUtil.dpToPxInt(getContext(), 1.0F));
        recyclerView.addItemDecoration(new SpacingDecoration(margins));

    }

    private void setupResultList() {


        // This assigns the reference, not a copy. Deleting a row here also removes it from
        // IntelligenceFavChildFragment.combinations.
        numberList = IntelligenceFavChildFragment.combinations;

        adapter = new FilterResultAdapter(getActivity(), numberList, lotteryKey);
        adapter.setListener(new FilterResultAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(final int position) {
                // The boolean passed to the dialog helper is true only for Shuangseqiu or Daletou
                // keys.
                DialogHelper.showFilterResultOperationDialog(getContext(), (TrendUtil.isShuangseqiu(lotteryKey) || TrendUtil.isDaletou(lotteryKey)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if (id == R.id.btn_save) {// 收藏
                            // No issue has arrived from the server or been typed yet, so the user
                            // is asked for one before saving.
                            if (TextUtils.isEmpty(issueNumber)) {
                                final CommonDialog dialog = CommonDialog.create(getActivity(),
                                        "",
                                        "您可以手动输入期号之后，将号码保存到号码库。" + TrendUtil.getNameByCode(lotteryKey) + "" + issueFormat + "",
                                        "", false);
                                dialog.show();
                                dialog.setInputType(0);
                                dialog.setInputText(issueFormat);
                                dialog.setCanceledOnTouchOutside(true);
                                // DigitsKeyListener(false, true) accepts digits and a decimal
                                // point, with no sign.
                                dialog.getInputView().setKeyListener(new DigitsKeyListener(false, true));
                                dialog.setNegativeButton("", 0, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                dialog.setPositiveButton("", 0, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Keeping the typed issue means later saves skip the
                                        // dialog, unless the user typed nothing.
                                        issueNumber = dialog.getInputText();
                                        saveNumber(numberList.get(position));
                                        CommonUtils.showToast("已成功保存选号,可到'号码库'查看", getContext());
                                        dialog.dismiss();
                                    }
                                });

                            } else {


                                saveNumber(numberList.get(position));
                                CommonUtils.showToast("已成功保存选号,可到'号码库'查看", getContext());

                            }
                        } else if (id == R.id.btn_copy) {// 复制
                            String lotteryName = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryKey)).name;
                            lotteryName = lotteryName + "";
                            // The clipboard text is the lottery name, then this row's numbers,
                            // then a newline.
                            CommonUtils.copyToClipboard(lotteryName + numberList.get(position) + "\n", getContext());
                            CommonUtils.showToast("已成功复制号码到剪切板", getContext());

                        } else if (id == R.id.btn_delete) {// 删除
                            // This removes by value, so with duplicate rows the first equal string
                            // is removed. That may not be the tapped row.
                            numberList.remove(numberList.get(position));
                            // Rebinds the whole list, because the removed index is not reported.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
        // Request type 0 is the only one onSuccess handles. Its String result becomes issueNumber.
        MangoApi.getInstance().getNextIssue(0, lotteryKey, this);


        // The empty view is checked only here, at setup.
        if (numberList.size() == 0)
            rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.save_all) {// 全部保存

            // More than 100 rows are refused before any prompt. Exactly 100 are allowed.
            if (numberList.size() > 100) {
                CommonUtils.showToast("一键保存不可超过100注", getActivity());
                return;
            }

            if (TextUtils.isEmpty(issueNumber)) {
                final CommonDialog dialog = CommonDialog.create(getActivity(),
                        "",
                        "您可以手动输入期号之后，将号码保存到号码库。" + TrendUtil.getNameByCode(lotteryKey) + "" + issueFormat + "",
                        "", false);
                dialog.show();
                dialog.setInputType(0);
                dialog.setInputText(issueFormat);
                // Unlike the single-row dialog, this dialog does not set cancel-on-touch-outside.
                dialog.getInputView().setKeyListener(new DigitsKeyListener(false, true));
                dialog.setNegativeButton("", 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.setPositiveButton("", 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        issueNumber = dialog.getInputText();
                        // Saves the list as it stands when the user confirms, including any
                        // earlier row deletions.
                        saveNumbers(numberList);
                        CommonUtils.showToast("已成功保存选号,可到'号码库'查看", getContext());
                        dialog.dismiss();
                    }
                });

            } else {

                saveNumbers(numberList);
                CommonUtils.showToast("已成功保存选号,可到'号码库'查看", getContext());

            }
        } else if (v.getId() == R.id.copy_all) {// 全部复制

            // The text is built on a worker thread, and the progress indicator is hidden back on
            // the UI thread through runOnUiThread.
            showProgress();
            // The activity is captured before the thread starts so the thread never calls
            // getActivity() itself.
            final Activity activity = getActivity();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String lotteryName = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryKey)).name;
                    lotteryName = lotteryName + "";
                    for (int i = 0; i < numberList.size(); i++) {
                        // The name appears once at the start, and each row ends with a newline.
                        // For example, two rows give name + "1,2\n" + "3,4\n".
                        lotteryName += numberList.get(i) + "\n";

                    }

                    CommonUtils.copyToClipboard(lotteryName, activity);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();

                            CommonUtils.showToast("已成功复制号码到剪切板", activity);

                        }
                    });

                }
            }).start();



        }
    }


    /**
     * Each number is a separate saveNumber call and so a separate insert. Nothing groups them.
     */
    private void saveNumbers(ArrayList<String> numbers) {
        for (int i = 0; i < numbers.size(); i++) {

            saveNumber(numbers.get(i));

        }
    }


    private void saveNumber(String number) {

        LotteryConfig2 config = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryKey));
        // The split below reads only redPickCount, not bluePickCount.
        if (TrendUtil.isQilecai(lotteryKey)) {
            config.bluePickCount = 0;
        }

        String[] numbers = number.split(",");
        String redNumset = "";
        String blueNumset = "";

        for (int i = 0; i < numbers.length; i++) {

            // The first redPickCount fields go to the red part and the rest to the blue part. With
            // a redPickCount of 6, "1,2,3,4,5,6,7" gives red "1,2,3,4,5,6," and blue "7,".
            if (i < config.redPickCount) {
                redNumset += numbers[i] + ",";
            } else {

                blueNumset += numbers[i] + ",";
            }
        }
        // The trailing comma is cut from each part, and "+" with the blue part is added only when
        // there is one. The example above becomes "1,2,3,4,5,6+7".
        String result = redNumset.substring(0, redNumset.length() - 1) + (blueNumset.length() > 0 ? "+" + blueNumset.substring(0, blueNumset.length() - 1) : "");

        // The record uses whatever issueNumber holds at this moment, from the server or from the
        // dialog.
        Numbers num = new Numbers(lotteryKey, issueNumber, 0, result);
        numsDbManager.insertNumbers(MyNumsDbManager.getTableName(), num);
    }


    @Override
    public void onSuccess(int protocolType, Object result, Object source) {
        // Other protocol types are ignored. The result is cast to String without a check.
        if (protocolType == 0) {

            issueNumber = (String) result;
        }
    }
}
