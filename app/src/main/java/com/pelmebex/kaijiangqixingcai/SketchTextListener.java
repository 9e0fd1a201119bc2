package com.pelmebex.kaijiangqixingcai;

/**
 * Told by a SketchTextView when the user taps its text (not its corner buttons).
 */
public interface SketchTextListener {
    void onTextItemClick(SketchTextView view);
}
