/*
 * Holds a user, a label and a count. Equality and hash code depend only on userInfo, so two keys
 * for the same user are equal even when their label or count differ.
 */
package com.pelmebex.experimentalprediction;

import com.pelmebex.core.domain.UserInfo;

public class PredictionKey {
    public UserInfo userInfo;
    public String label;
    public int count;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PredictionKey predictionKey = (PredictionKey) o;

        return null != userInfo ? userInfo.equals(predictionKey.userInfo) : null == predictionKey.userInfo;

    }

    @Override
    public int hashCode() {
        return null != userInfo ? userInfo.hashCode() : 0;
    }
}
