package com.pelmebex.kaijiangqixingcai;

/**
 * Told when the rule sketch saves the result group at this position as a favourite.
 */
public interface FavoriteRecorder {
    void onFavoriteChanged(int position);
}
