package com.pelmebex.experimentalprediction;

import android.os.Bundle;

/**
 * The expert home page for builds that show predictions; the same page as SpecialistActivity.
 */
public class SpecialistActivityNormal extends com.pelmebex.activity.SpecialistActivity {

    public static Bundle buildConfig(String userId, String icon, String name, int tabIndex) {
        return createConfig(userId, icon, name, tabIndex);
    }
}
