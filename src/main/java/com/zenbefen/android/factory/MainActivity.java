/*
 * Builds the launcher screen in code: a content frame filling the window and, unless a "sign"
 * extra asks for one module, a bottom menu over its lower edge with one equal-width tab per
 * configured module outside the "more" set. Tabs and modules share indexes, and a tap calls select
 * with its index. select hides the shown fragment and shows the module's, which is made by
 * reflection from the module's style the first time and later found again by its sign as tag.
 * Fragments once made stay added but hidden, so each keeps its state across tab switches. The
 * first module is selected at start, and each selection and lifecycle step is reported to
 * MAgentUtil.
 */
package com.zenbefen.android.factory;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.MAgentUtil;
import com.zenbefen.android.factory.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the configured modules as a bottom menu and the selected module's screen above it.
 * Opened with a "sign" extra, it shows that one module without the menu.
 */
public class MainActivity extends FragmentActivity implements HomeEvent {
    /**
     * In menu order; tab i always belongs to modules.get(i). In single-module mode this holds at
     * most one module and no tabs exist.
     */
    private final List<ModuleBean> modules = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();
    /**
     * The fragment now shown; the next select hides it. Null until the first select.
     */
    private Fragment current;
    private int contentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        FrameLayout content = new FrameLayout(this);
        // A generated id lets fragment transactions target this frame without a layout file.
        contentId = View.generateViewId();
        content.setId(contentId);
        root.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        String single = getIntent().getStringExtra("sign");
        // An unknown sign leaves modules empty, so nothing is selected and the screen stays blank.
        if (single != null) {
            ModuleBean module = ConfigureUtils.getModule(single);
            if (module != null) {
                modules.add(module);
            }
        } else {
            for (ModuleBean module : ConfigureUtils.module_list) {
                if (!ConfigureUtils.isMoreModule(module.getSign())) {
                    modules.add(module);
                }
            }
            // menuActualHeight wins, then menuHeight, then 50; with neither set, 50 is passed to
            // Util.toDip below.
            int menuHeight = ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuActualHeight",
                    ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuHeight", 50));
            LinearLayout menu = new LinearLayout(this);
            menu.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/menuBackground", "#f8f8f8"));
            for (int i = 0; i < modules.size(); i++) {
                TextView tab = new TextView(this);
                tab.setText(modules.get(i).getName());
                tab.setGravity(Gravity.CENTER);
                final int index = i;
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(index);
                    }
                });
                tabs.add(tab);
                // Width 0 with weight 1 splits the menu equally: with four tabs, each takes a
                // quarter.
                menu.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            root.addView(menu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.toDip(menuHeight), Gravity.BOTTOM));
        }
        setContentView(root);
        // Guards select(0), which would fail on an empty list.
        if (!modules.isEmpty()) {
            select(0);
        }
    }

    /**
     * Shows the module's screen, made from its style the first time.
     */
    private void select(int index) {
        ModuleBean module = modules.get(index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        // The sign is the tag, so each module's fragment is made once and reused on later taps.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(module.getSign());
        if (fragment == null) {
            try {
                // A style with no matching class, or one that can't be made with a no-argument
                // constructor, ends start-up with IllegalStateException.
                fragment = (Fragment) Class.forName(Go2Util.SCREEN_PACKAGE + module.getStyle() + "Fragment").newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("no screen for module " + module.getSign(), e);
            }
            Bundle args = new Bundle();
            // The module screen learns which module it shows from this argument.
            args.putString("sign", module.getSign());
            fragment.setArguments(args);
            transaction.add(contentId, fragment, module.getSign());
        } else {
            transaction.show(fragment);
        }
        // commitNow applies the change at once, so current is the fragment really on screen before
        // the next tap.
        transaction.commitNow();
        current = fragment;
        int selectedColor = ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/colorScheme", "#03b6a7");
        // Only the selected tab takes the scheme colour; all others are gray. With no tabs the
        // loop does nothing.
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == index ? selectedColor : Color.GRAY);
        }
        MAgentUtil.onEventMAgent(this, module.getSign(), module.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MAgentUtil.onResumeMAgent(this, getTitle().toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MAgentUtil.onPauseMAgent(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MAgentUtil.destroyMAgent(this);
    }

    /**
     * This screen has no slide menu, so it always reports it closed.
     */
    @Override
    public boolean isMenuOpen() {
        return false;
    }
}
