/*
 * Lets Android's own TabActivity, ActivityGroup, TabHost and TabSpec code run under Robolectric,
 * through shadows that override nothing. It replaces four LocalActivityManager methods so that
 * each tab's activity is a Robolectric activity driven through its lifecycle. The manager shadow
 * keeps a map from tab id to that tab's controller, plus the controller now resumed. startActivity
 * fills both, while getCurrentActivity, getActivity and dispatchDestroy only read them.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's TabHost shadows keep the tabs to themselves and start no tab activity. With these, Android's own
 * TabActivity and TabHost run, and the embedded activities are started as Robolectric starts activities
 * (robolectric.properties in this package lists them).
 */
public class RealTabs {
    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends Group {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(LocalActivityManager.class)
    public static class Manager {
        @RealObject LocalActivityManager real;
        /**
         * Keyed by tab id. An id is built once and reused on every later switch to it, so going
         * back to a tab does not create its activity again.
         */
        private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
        private ActivityController<? extends Activity> current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> tab = started.get(id);
            if (tab == null) {
                tab = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                // The tab activity's parent is the host activity the real manager was made for,
                // read from the manager's private field.
                shadowOf(tab.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
                started.put(id, tab.create().start().postCreate(null));
            }
            // Switching from tab a to tab b pauses a and resumes b. Going back to a finds it in
            // the map, pauses b and resumes a, with no second create. Selecting the current tab
            // again changes nothing.
            if (tab != current) {
                if (current != null) current.pause();
                (current = tab).resume();
            }
            return tab.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : current.get();
        }

        @Implementation
        protected Activity getActivity(String id) {
            return started.containsKey(id) ? started.get(id).get() : null;
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> tab : started.values()) tab.pause().stop().destroy();
        }
    }
}
