/*
 * Builds a configurable search form for lottery number patterns and submits it. buildRuleRows
 * parses item and rule JSON from IntelligenceConfig and inflates one row per item. Each row gets
 * either a button that opens a choice dialog or a numeric field kept within a range. The button
 * rows share sruleItems, which holds the rule behind each button: the dialog stages a choice in
 * currentRule.selectIndex, and updateRules commits it on Done, relinking the second and third
 * rules when the first or second changes. Tapping the bottom view turns the three rules and text
 * rows 2, 3, 4 and 6 into request parameters, and a successful reply opens
 * IntelligenceResultFragment.
 */
package com.pelmebex.kaijiangqixingcai;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.doubleball.LazyLoadingFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mango.common.navigation.FragmentLauncher;

public class IntelligenceChildFragment extends LazyLoadingFragment implements View.OnClickListener,ResultCallback {
    private View rootView6;
    /**
     * Sent as the lottery request parameter and passed to the readme page and the result screen;
     * it starts empty.
     */
    public String lotteryCode= "";
    /**
     * Parsed item configuration indexed by row position, so a row index taken in a listener maps
     * straight back to its item.
     */
    private ArrayList<IntelligenceItem> items =new ArrayList<>();
    /**
     * Every inflated row in build order; onClick reaches text fields through fixed indexes into
     * this list.
     */
    private ArrayList<RelativeLayout> relativeLayouts =new ArrayList<>();
    /**
     * Only the button rows, in build order, so entry j lines up with sruleItems entry j when
     * button labels are refreshed.
     */
    private ArrayList<RelativeLayout> rbuttons=new ArrayList<>();
    private Dialog ruleDialog;
    /**
     * Held by the fragment rather than by each dialog, so the readme panel's toggle state carries
     * over from one opened dialog to the next.
     */
    private boolean ruleExpanded;
    private ArrayList<IntelligenceRuleItem> ruleItems;
    private LinearLayout listview;
    /**
     * Rule shown by each button row, appended in the same order as rbuttons. updateRules and
     * onClick read entries 0, 1 and 2 as the position, type and number rules, so at least three
     * button rows are expected.
     */
    private ArrayList<IntelligenceRuleItem> sruleItems= new ArrayList<>();
    /**
     * Rule whose choices the open dialog shows; RuleAdapter reads its column, status and
     * selectIndex, and updateRules commits its staged choice.
     */
    private IntelligenceRuleItem currentRule;
    private RuleAdapter ruleAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be inflated before buildRuleRows, which looks up the list container and bottom view
        // inside it.
        rootView6 = inflater.inflate(R.layout.intelligence_child_fragment, container, false);
        buildRuleRows();
        initData();
        return rootView6;
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    /**
     * Runs once per created view: parses both configurations, then builds every row in order, so
     * row i always shows items[i].
     */
    private void buildRuleRows() {
        String itemString=IntelligenceConfig.loadItems(getActivity());
        items=parseItems(itemString);
        ruleItems=parseRules(IntelligenceConfig.loadRules(getContext()));
         listview=rootView6.findViewById(R.id.list_view);
        for (int i = 0; i <items.size(); i++) {
            final int position=i;
            RelativeLayout frameLayout= (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.intelligence_item,null);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float density = dm.density;
            int width   = dm.widthPixels;
            // Each row spans the full screen width in pixels and is 47dp high.
            frameLayout.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            width,
                            LotteryUtil.dpToPxInt(getContext(), 47.0F)));
            listview.addView(frameLayout);
            TextView title = frameLayout.findViewById(R.id.title);
            Button button = frameLayout.findViewById(R.id.button);
            ImageView readme = frameLayout.findViewById(R.id.readme);

            // position is captured per row, so the icon opens the explain page for this row's
            // item.
            readme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReadme(position);
                }
            });
            TextInputEditText editText= frameLayout.findViewById(R.id.edit_text);
            IntelligenceItem item = items.get(i);
            // A colorLength of "0" leaves the title plain. Otherwise the title is split into three
            // parts and the middle part is wrapped in a red font tag: name "ABCDE" with colorIndex
            // "1" and colorLength "2" becomes A, red BC, DE.
            if(item.colorLength.equals("0"))
            {
                title.setText(item.name);
            }else {
                title.setText(Html.fromHtml(item.name.substring(0,Integer.parseInt(item.colorIndex))+
                        "<font color=\"#d91d36\">"+
                        item.name.substring(Integer.parseInt(item.colorIndex), Integer.parseInt(item.colorIndex)+Integer.parseInt(item.colorLength))
                        +"</font>"+
                        item.name.substring(Integer.parseInt(item.colorIndex)+Integer.parseInt(item.colorLength),item.name.length())));
            }
            // The loop picks the first rule whose type equals the item type; row 5 matches
            // "duiying_" plus the type instead. If no type matches, r is left as the last rule in
            // ruleItems.
            if (item.rightType.equals("button"))
            {
                IntelligenceRuleItem r=ruleItems.get(i);
                for (int j=0;j<ruleItems.size();j++)
                {
                    r =ruleItems.get(j);
                    String t = item.type;
                    if(i==5)
                    {
                        t="duiying_"+item.type;
                    }
                    if (r.type.equals(t))
                    {
                        r=ruleItems.get(j);
                        break;
                    }
                }
                sruleItems.add(r);
                button.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
                // The button label is the display text at the rule's committed index.
                button.setText(r.column.get(Integer.parseInt(r.index)));
                final int position2=i;
                // Passes the row index, not the button index; bindRuleDialog maps rows 0 and 1 to
                // the first two rules and any other row to the third.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showRuleDialog(position2);
                    }
                });
                rbuttons.add(frameLayout);
            } else{
                // defaultText has the form "min~max". For "1~10" the length filter allows 2
                // characters, and values above 10 or below 1 are replaced by the bound; the text
                // also serves as the hint.
                String[] r = item.defaultText.split("~");
                int max = r[1].length();
                InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(max)};
                editText.setFilters(filters);
                final int min = Integer.valueOf(r[0]).intValue();
                final int maxn = Integer.valueOf(r[1]).intValue();
                button.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                editText.setHint(item.defaultText);
                final int position2=i;
                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                        // Runs before every edit, so the event is logged per keystroke, labelled
                        // by the row's index.
                        if(position2==2){
                            EventLogger.logEventWithValues("ZHINENGGUI_TIAOJIAN", getActivity(), new String[]{"type", "包含期数"});
                        }else if(position2==3){
                            EventLogger.logEventWithValues("ZHINENGGUI_TIAOJIAN", getActivity(), new String[]{"type", "间隔"});
                        }else if(position2==4){
                            EventLogger.logEventWithValues("ZHINENGGUI_TIAOJIAN", getActivity(), new String[]{"type", "连续次数"});
                        }else if(position2==6){
                            EventLogger.logEventWithValues("ZHINENGGUI_TIAOJIAN", getActivity(), new String[]{"type", "包含数字"});
                        }
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // setText re-enters this callback, but the replacement value is inside the
                        // range, so the second pass changes nothing. Moving the selection to the
                        // end keeps the cursor after the replaced digits.
                        if(editText.getText().length()>0) {
                            if(Integer.valueOf(editText.getText().toString()).intValue()>maxn)
                            {
                                editText.setText(""+maxn);
                            }
                            if(Integer.valueOf(editText.getText().toString()).intValue()<min)
                            {
                                editText.setText(""+min);
                            }
                            editText.setSelection(editText.getText().length());
                        }
                    }
            });

            }
            this.relativeLayouts.add(frameLayout);

        }
       rootView6.findViewById(R.id.bottom_view).setOnClickListener(this);
        // On the first build currentRule is still null, so this call changes nothing.
        updateRules(0,false);
    }


    /**
     * Commits the dialog's staged choice into currentRule.index when it differs, then refreshes
     * every button label. With action true (from Done), a change to row 0 or row 1 also adjusts
     * the dependent rules.
     */
    private void updateRules(int position,boolean action){
        if(currentRule!=null&&(!currentRule.index.equals(currentRule.selectIndex))) {
            currentRule.index=currentRule.selectIndex;
            if(action){
                if (position==0) {
                    // Indexes 0 to 3 of the first rule leave the second rule free. Any other index
                    // forces the second rule to its fourth choice and disables the other three
                    // through status.
                    IntelligenceRuleItem irule = sruleItems.get(0);
                    //第一个选项不是前四项时，第二个第三个需要联动
                    if (!irule.index.equals("0")&&!irule.index.equals("1")
                            &&!irule.index.equals("2")&&!irule.index.equals("3")) {
                        //第二个选项必须设定为 出现   第三个选项对应
                        IntelligenceRuleItem itrule = sruleItems.get(1);
                        if (!itrule.index.equals("3")) {
                            itrule.index="3";
                            itrule.selectIndex="3";
                            itrule.status.clear();
                            itrule.status.add(false);
                            itrule.status.add(false);
                            itrule.status.add(false);
                            itrule.status.add(true);
                            // remove(2) then add appends the new rule, so it becomes the third
                            // entry only while the list holds exactly three.
                            sruleItems.remove(2);
                            for (int j=0;j<ruleItems.size();j++)
                            {
                                IntelligenceRuleItem ixrule =ruleItems.get(j);
                                // The third rule is the one whose type is the second rule's chosen
                                // value plus "_rule_num".
                                String t = itrule.value.get(Integer.parseInt(itrule.index))+"_rule_num";
                                if(ixrule.type.equals(t))
                                {
                                    sruleItems.add(ixrule);
                                    break;
                                }
                            }
                        }
                    } else {

                        IntelligenceRuleItem itrule = sruleItems.get(1);
                        //第二个选项若为最后一个，把它改回第三项，并重设第三个选项
                        if (itrule.index.equals("3")) {
                            // status is rebuilt so the first three choices are enabled and the
                            // fourth is disabled.
                            itrule.index="2";
                            itrule.selectIndex="2";
                            itrule.status.clear();
                            itrule.status.add(true);
                            itrule.status.add(true);
                            itrule.status.add(true);
                            itrule.status.add(false);
                            sruleItems.remove(2);
                            for (int j=0;j<ruleItems.size();j++)
                            {
                                IntelligenceRuleItem ixrule =ruleItems.get(j);
                                if(ixrule.type.equals(itrule.value.get(Integer.parseInt(itrule.index))+"_rule_num"))
                                {
                                    sruleItems.add(ixrule);
                                    break;
                                }
                            }
                        }
                    }
                } else if(position==1){ //第二个只相关第三个选项
                    // A changed type choice only swaps the number rule in the third slot to match
                    // the new value.
                    IntelligenceRuleItem itrrule = sruleItems.get(1);
                    sruleItems.remove(2);
                    for (int j=0;j<ruleItems.size();j++)
                    {
                        IntelligenceRuleItem ixrule =ruleItems.get(j);
                        String t = itrrule.value.get(Integer.parseInt(itrrule.index))+"_rule_num";
                        if(ixrule.type.equals(t))
                        {
                            sruleItems.add(ixrule);
                            break;
                        }
                    }
                }
            }
            // Labels are read back from sruleItems after any swap, so each button shows its
            // current rule's committed choice.
            for (int j=0;j<rbuttons.size();j++)
            {
                Button button = rbuttons.get(j).findViewById(R.id.button);
                IntelligenceRuleItem imrule = sruleItems.get(j);
                button.setText(imrule.column.get(Integer.parseInt(imrule.index)));
            }
        }

    }

    private void showRuleDialog(final int position) {
        // The dialog subclass sizes its own window once it is attached.
        ruleDialog = new Dialog(getContext(), R.style.common_dialog) {
            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();
                // cap the dialog height at 450dp
                View contentLayout = findViewById(R.id.content);
                // Measuring with UNSPECIFIED specs gives the content's natural height. Content
                // shorter than 450dp wraps, and anything taller is held to 450dp.
                contentLayout.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                if (contentLayout.getMeasuredHeight() < CommonUtils.dpToPx(getContext(), 450.0F)) {
                    getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dpToPx(getContext(), 450.0F));
                }
            }
        };
        // The content view must be set before bindRuleDialog looks up its children through the
        // dialog.
        ruleDialog.setContentView(R.layout.dialog_rule);
        ruleDialog.show();
//判断itembutton 点击的事哪个 底部设置要不要联动
        bindRuleDialog(position,ruleDialog.findViewById(R.id.content));
    }


    /**
     * The readme text also serves as the web page's title.
     */
    private void showReadme(int position) {
        IntelligenceItem item = this.items.get(position);
        // The row's readme text is encoded into the explain URL's query, and the lottery code goes in as is.
        FragmentLauncher.launch(getActivity(), WebviewFragment.newWebSpec(ApiUrlBuilder.getInstance().secureApiUrl("v8/zhinenggui/explain?title=" + Uri.encode(item.readme)+"&lottery="+lotteryCode), item.readme, true, true, true, false).putBoolean("ksenfp_c0032_",true));
    }

    /**
     * Selects the rule for the tapped row, logs which kind was opened, and wires the dialog's grid
     * and buttons to that rule.
     */
    private void bindRuleDialog(int position,LinearLayout layout) {

        if(position==0) {
            this.currentRule= sruleItems.get(0);
            EventLogger.logEventWithValues("ZHINENGGUI_TIAOJIAN", getActivity(), new String[]{"type", "位置"});
        }else if(position==1){
            this.currentRule= sruleItems.get(1);
            EventLogger.logEventWithValues("ZHINENGGUI_TIAOJIAN", getActivity(), new String[]{"type", "类型"});
        }else{
            this.currentRule= sruleItems.get(2);
            EventLogger.logEventWithValues("ZHINENGGUI_TIAOJIAN", getActivity(), new String[]{"type", "抓规数字"});
        }
        // Resetting the staged choice makes the dialog open on the committed one, discarding
        // anything staged before a Cancel.
        this.currentRule.selectIndex=this.currentRule.index;
        IntelligenceRuleItem irule=currentRule;
        ToolsGridView grid_view = layout.findViewById(R.id.tools_grid);
        TextView tv_item_filter = layout.findViewById(R.id.tv_dialog_filter);
        TextView tv_item_info = layout.findViewById(R.id.tv_info);
        ImageView ib_filter = layout.findViewById(R.id.ib_dialog_filter);
        ImageView tv_info_tishi = layout.findViewById(R.id.tv_tips_image);
        Button btn_cancel= layout.findViewById(R.id.btn_cancel);
        Button btn_done= layout.findViewById(R.id.btn_done);
        tv_item_filter.setText(irule.name);
        tv_item_info.setText(irule.readme);
        // A rule with no readme hides both the tip image and the expand toggle.
        if(irule.readme.length()<=0){
            tv_info_tishi.setVisibility(View.GONE);
            ib_filter.setVisibility(View.GONE);
        }
        ib_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ruleExpanded=!ruleExpanded;
                if (ruleExpanded) {
                    ib_filter.setImageResource(R.drawable.iconfont_fanhui_up);
                    tv_item_info.setVisibility(View.VISIBLE);
                } else {
                    ib_filter.setImageResource(R.drawable.iconfont_fanhui_down);
                    tv_item_info.setVisibility(View.GONE);
                }

            }
        });
        // Cancel dismisses without committing, so index and the button label stay as they were.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ruleDialog.dismiss();
            }
        });
        // Done commits through updateRules before dismissing, using the row index captured when
        // the dialog opened.
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateRules(position,true);
                 ruleDialog.dismiss();
            }
        });

        // A new adapter is built for each dialog and reads currentRule, which was set above.
        ruleAdapter = new RuleAdapter();
        grid_view.setAdapter(ruleAdapter);
    }
    private void initData() {

    }
    /**
     * Gson builds an ArrayList for a List type token, so the raw return type holds
     * IntelligenceItem elements.
     */
    private ArrayList parseItems(String content) {
        Gson gson = new Gson();
        return gson.fromJson(content, new TypeToken<List<IntelligenceItem>>() {
        }.getType());
    }

    private ArrayList parseRules(String content) {
        Gson gson = new Gson();
        return gson.fromJson(content, new TypeToken<List<IntelligenceRuleItem>>() {
        }.getType());
    }



    /**
     * Only the bottom view is handled: it assembles the request from the three rules and the text
     * rows, then starts the request.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_view:
                showLoading();
                HashMap<String,String> stringHashMap = new HashMap<>();
                stringHashMap.put("lottery",this.lotteryCode);
                // span is always sent as "4".
                stringHashMap.put("span","4");
                IntelligenceRuleItem irule=sruleItems.get(0);
                // Position index "4" sends no position parameter.
                if(!irule.index.equals("4"))
                    stringHashMap.put("position",irule.index);
                IntelligenceRuleItem irule2=sruleItems.get(1);
                stringHashMap.put("regularity",irule2.value.get(Integer.parseInt(irule2.index)));
                IntelligenceRuleItem irule3=sruleItems.get(2);
                // When the type rule is at index 3, the number rule's value is sent whole.
                // Otherwise it is "a:b": "2:5" gives result_count 2 and num_count 5.
                if(irule2.index.equals("3")){
                    stringHashMap.put("num_count",irule3.value.get(Integer.parseInt(irule3.index)));
                }else{
                    String[] vs = irule3.value.get(Integer.parseInt(irule3.index)).split(":");
                    stringHashMap.put("num_count",vs[1]);
                    stringHashMap.put("result_count",vs[0]);
                }

                RelativeLayout layout2= relativeLayouts.get(2);
                TextInputEditText editText2= layout2.findViewById(R.id.edit_text);
                // Empty fields fall back to defaults: group_contains 4, times 3 and interval 0.
                if(editText2.getText().length()>0){
                    stringHashMap.put("group_contains",editText2.getText().toString());
                }else{
                    stringHashMap.put("group_contains","4");
                }
                RelativeLayout layout4= relativeLayouts.get(4);
                TextInputEditText editText4= layout4.findViewById(R.id.edit_text);
                if(editText4.getText().length()>0){
                    stringHashMap.put("times",editText4.getText().toString());
                }else{
                    stringHashMap.put("times","3");
                }
                RelativeLayout layout3= relativeLayouts.get(3);
                TextInputEditText editText3= layout3.findViewById(R.id.edit_text);
                if(editText3.getText().length()>0){
                    stringHashMap.put("interval",editText3.getText().toString());
                }else{
                    stringHashMap.put("interval","0");
                }

                RelativeLayout layout6= relativeLayouts.get(6);
                TextInputEditText editText6= layout6.findViewById(R.id.edit_text);
                // hit has no default and is sent only when row 6 has text.
                if(editText6.getText().length()>0){
                    stringHashMap.put("hit",editText6.getText().toString());
                }
                // infoMap is a copy of the request parameters plus the display labels of
                // the first two choices. It must be set before the request starts because
                // onSuccess reads it for the result screen.
                infoMap=new HashMap(stringHashMap);
                infoMap.put("position_value",irule.column.get(Integer.parseInt(irule.index)));
                infoMap.put("regularity_value",irule2.column.get(Integer.parseInt(irule2.index)));
                // Request code 0 is the only code onSuccess and onError act on.
                MangoApi.getInstance().generateNumbers(0,this,stringHashMap);
                EventLogger.logEvent("ZHINENGGUI_SOUSUO",getContext());
                break;
            default:
                break;
        }
    }

/**
 * Hands the raw result and the flattened infoMap to the result screen together with the lottery
 * code.
 */
@Override
public void onSuccess(int requestCode, Object result, Object extra) {
    if (requestCode == 0) {
        hideLoading();
        Bundle args = new Bundle();
        args.putString("lottery_key", lotteryCode);
        args.putString("result",result.toString());
        args.putString("info",mapToString(infoMap));
        FragmentLauncher.launch(getContext(), IntelligenceResultFragment.class, args);
    }
}
    /**
     * Only hides the loading indicator; returning false leaves the error unmarked as handled.
     */
    @Override
    public boolean onError(int requestCode, Object errorCode, Object message) {
        if (requestCode == 0) {
            hideLoading();

        }
        return false;
    }

    /**
     * Set in onClick before the request starts and read by onSuccess.
     */
    private HashMap<String,String> infoMap;
    /**
     * Grid of the current rule's choices; it draws the staged selection, not the committed one.
     */
    class RuleAdapter extends BaseAdapter {
        private int offset = 0;

        @Override
        public int getCount() {
            // One cell per display text in the rule's column list.
            return currentRule.column.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.rule_grid_item, null);
                holder.label = convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String content = currentRule.column.get(position);

            holder.label.setText(content);
            if (Integer.parseInt(currentRule.selectIndex) == position) {
                holder.label.setSelected(true);
            }

            // status enables or disables each choice; updateRules rewrites it for the second rule
            // when the first changes.
            holder.label.setEnabled(currentRule.status.get(position));
            // Setting the selection in both directions clears a highlight left on a recycled cell.
            holder.label.setSelected(Integer.parseInt(currentRule.selectIndex) == position);
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap only stages the choice; updateRules commits it when Done is pressed.
                    currentRule.selectIndex = "" + position;
                    ruleAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }


    static class ViewHolder {
        TextView label;
    }
    /**
     * Joins entries as key'value with ^ between them, writing null values as empty text. {a=1,
     * b=null} gives "a'1^b'" in the map's iteration order, with no trailing separator.
     */
    public static String mapToString(Map map) {
        StringBuffer sb = new StringBuffer();
        Iterator keyIterator = map.entrySet().iterator();
        while (keyIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) keyIterator.next();
            sb.append(entry.getKey().toString())
                    .append("'")
                    .append(entry.getValue() == null ? "" : entry.getValue()
                            .toString())
                    .append(
                            keyIterator.hasNext() ? "^" : "");
        }
        return sb.toString();
    }
}
