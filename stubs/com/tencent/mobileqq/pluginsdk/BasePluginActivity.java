// Host stand-in: the base of a plug-in's activities; it hands the activity the plug-in's runtime
// as the host does, and forwards instance-state saving under the host's names.
package com.tencent.mobileqq.pluginsdk;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.common.app.BaseApplicationImpl;

import mqq.app.AppRuntime;

public class BasePluginActivity extends Activity {
    public AppRuntime getAppRuntime() {
        return BaseApplicationImpl.getContext().getAppRuntime();
    }

    public void IOnSaveInstanceState(Bundle outState) {
    }

    public void IOnRestoreInstanceState(Bundle savedInstanceState) {
    }
}
