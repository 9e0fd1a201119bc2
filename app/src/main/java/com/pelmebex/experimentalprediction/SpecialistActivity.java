package com.pelmebex.experimentalprediction;

import android.os.Bundle;

/**
 * The expert home page opened from the prediction screens; it is the app's expert home page
 * (com.pelmebex.activity.SpecialistActivity) and reads the same "config" extra.
 */
public class SpecialistActivity extends com.pelmebex.activity.SpecialistActivity {

    public static Bundle buildConfig(String userId, String icon, String name, int tabIndex) {
        return createConfig(userId, icon, name, tabIndex);
    }
}
