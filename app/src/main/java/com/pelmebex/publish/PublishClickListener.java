/*
 * Forwards every click on its view to the PublishView's submit method.
 */
package com.pelmebex.publish;

import android.view.View;

public class PublishClickListener implements View.OnClickListener {
    private PublishView target;

    public PublishClickListener(PublishView target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        target.submit();
    }
}
