/*
 * Inflates sketch_edit_view into this RelativeLayout and exposes its text input as the public
 * editText. setPenColor sets that input's text color, and it works only because the constructor
 * has already run initView.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class SketchEditView extends RelativeLayout {



    public TextInputEditText editText;
    private Context context;
    private RelativeLayout rootLayout;


    public SketchEditView(Context context) {
        super(context);

        this.context = context;

        initView();
    }


    private void initView() {
        rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.sketch_edit_view, this);

        editText = (TextInputEditText) rootLayout.findViewById(R.id.edit_view);


    }

    public void setPenColor(int color) {
        editText.setTextColor(color);
    }

}
