/*
 * Hosts six tabs that share one content container and keeps a separate fragment stack for each
 * tab, so each tab remembers its own navigation depth. onCreate reads the launching menu name,
 * builds the stacks, then adds the tabs. The tab-change listener either creates a tab's root
 * fragment or shows the top of its stack again. pushFragments and popFragments swap the
 * container's fragment and keep the tab's stack in step, while back presses and activity results
 * go to the current tab's top fragment. In global opt mode the recall tab is drawn gray and does
 * not become the current tab.
 */
package com.jalretra.uci.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.fragments.CheckEngineTabFragment;
import com.jalretra.uci.android.fragments.ScanMainTabFragment;
import com.jalretra.uci.android.fragments.SettingsTabFragment;
import com.jalretra.uci.android.fragments.SmogTestFragment;
import com.jalretra.uci.android.fragments.StoreLocatorTabFragment;
import com.jalretra.uci.android.fragments.TsbRecallTabFragment;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Preferences;

import java.util.HashMap;
import java.util.Stack;

public class AppMainFragmentActivity extends FragmentActivity {

    /**
     * Fragment history for each tab, keyed by the tab ids added in initializeTabs, where the top
     * element is what the tab shows. The scan tab's root is never pushed, so its stack can be
     * empty while a fragment is on screen.
     */
    public HashMap<String, Stack<Fragment>> mStacks;
    /**
     * Kept so activity results can still reach the scan root while the scan stack is empty.
     */
    private ScanMainTabFragment scanTabFragment;
    private TabHost mTabHost;
    private String strSelectedMenu;
    /**
     * Tab id that back presses, pops and activity results act on. It is left unchanged when the
     * recall tab is picked in global opt mode.
     */
    public String mCurrentTab;

    /**
     * Static, so it is read through the class rather than an instance. It is overwritten only when
     * the launch has extras, and then becomes false if the key is absent.
     */
    public static boolean isGeneralInfo = false;

    /**
     * Runs on each tab selection. An empty stack means the tab has no root yet, so one is created;
     * otherwise the stack top is shown again with shouldAdd false, so the stack does not grow.
     */
    TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            //For global opt mode - We must not allow click recall tab
            if (!tabId.equals("tab_recall") || !Preferences.isGlobalOptMode()) {
                // Skipping this for recall in global opt mode keeps the previous id, which the
                // recall branch below uses to switch back.
                mCurrentTab = tabId;
            }
            if (mStacks.get(tabId).size() == 0) {
                if (tabId.equals("tab_scan")) {
                    // Held in a field but not pushed (shouldAdd false), so the scan stack stays
                    // empty and each selection of the scan tab builds a new instance.
                    scanTabFragment = new ScanMainTabFragment();
                    pushFragments(tabId, scanTabFragment, false, false, false);
                } else if (tabId.equals("tab_check_engine")) {
                    // Roots of the other tabs are pushed, so later selections and back presses
                    // find them on the stack.
                    pushFragments(tabId, new CheckEngineTabFragment(), false, true, false);
                } else if (tabId.equals("tab_recall")) {
                    if (!Preferences.isGlobalOptMode()) {
                        pushFragments(tabId, new TsbRecallTabFragment(), false, true, false);
                    } else {
                        // mCurrentTab still names the tab selected before recall, so its menu
                        // label is fed back to updateCurrentTab to select it again. For example,
                        // coming from tab_settings selects index 3.
                        if (mCurrentTab.equalsIgnoreCase("tab_check_engine")) {
                            updateCurrentTab("Check Engine Lights");
                        } else if (mCurrentTab.equalsIgnoreCase("tab_scan")) {
                            updateCurrentTab(getString(R.string.monitor_engine_data));
                        } else if (mCurrentTab.equalsIgnoreCase("tab_settings")) {
                            updateCurrentTab("Settings");
                        } else if (mCurrentTab.equalsIgnoreCase("tab_smog")) {
                            updateCurrentTab(getString(R.string.smog_test));
                        }
                    }
                } else if (tabId.equals("tab_store_locator")) {
                    pushFragments(tabId, new StoreLocatorTabFragment(), false, true, false);
                } else if (tabId.equals("tab_settings")) {
                    pushFragments(tabId, new SettingsTabFragment(), false, true, false);
                } else if (tabId.equals("tab_smog")) {
                    pushFragments(tabId, new SmogTestFragment(), false, true, false);
                }

            } else {
                /*
                 * We are currently here means, if the current tab is recall tab, then we should not allow clicking this tab - for global option mode
                 */
                if (!tabId.equals("tab_recall") || (tabId.equals("tab_recall") && !Preferences.isGlobalOptMode()))
                    pushFragments(tabId, mStacks.get(tabId).lastElement(), false, false, false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_main_tab_fragment_layout);

        // Extras are optional: menu_name chooses the starting tab and GeneralInfo sets the static
        // flag.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            strSelectedMenu = bundle.getString("menu_name");
            isGeneralInfo = bundle.getBoolean("GeneralInfo");
        }

        mStacks = (HashMap<String, Stack<Fragment>>) getLastCustomNonConfigurationInstance();
        // Each tab starts with an empty stack. The listener calls mStacks.get(tabId) for every id,
        // so all six entries must exist before any tab is added or selected.
        mStacks = new HashMap<String, Stack<Fragment>>();
        mStacks.put("tab_scan", new Stack<Fragment>());
        mStacks.put("tab_check_engine", new Stack<Fragment>());
        mStacks.put("tab_recall", new Stack<Fragment>());
        mStacks.put("tab_store_locator", new Stack<Fragment>());
        mStacks.put("tab_settings", new Stack<Fragment>());
        mStacks.put("tab_smog", new Stack<Fragment>());

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // The listener is attached before the tabs are built, so the selection made by
        // updateCurrentTab in initializeTabs already creates that tab's root fragment.
        mTabHost.setOnTabChangedListener(listener);
        // setup must run before addTab when the TabHost is obtained with findViewById.
        mTabHost.setup();
        initializeTabs();
        mTabHost.bringToFront();
    }

    /**
     * Inflates one tab indicator from an icon resource id and a label. The gray tint depends on
     * the exact label text, so renaming the recall label would drop it.
     */
    private View createTabView(final int id, String tabName) {
        View view = LayoutInflater.from(this).inflate(R.layout.tabs_icon, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
        imageView.setImageDrawable(getResources().getDrawable(id));

        TextView txtTab = (TextView) view.findViewById(R.id.txtTabName);
        txtTab.setText(tabName);

        /** If the Recall tab in the global optimization mode, lets set gray color */
        if (Preferences.isGlobalOptMode() && tabName.equalsIgnoreCase("TSB/Recall")) {
            txtTab.setTextColor(getResources().getColor(R.color.gray));
            imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        }
        return view;
    }


    /**
     * The order in which tabs are added sets their indices: check engine 0, scan 1, recall 2,
     * settings 3, smog 4, store locator 5. updateCurrentTab depends on these numbers.
     */
    public void initializeTabs() {

        mTabHost.getTabWidget().setBackgroundColor(getResources().getColor(R.color.gray_tab_app));

        TabHost.TabSpec spec = mTabHost.newTabSpec("tab_check_engine");
        // Every tab returns the same realtabcontent view; what appears in it is swapped in as
        // fragments by pushFragments and popFragments.
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.realtabcontent);
            }
        });
        spec.setIndicator(createTabView(R.drawable.bg_check_engine_tab, "Check Engine"));
        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec("tab_scan");
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.realtabcontent);
            }
        });
        spec.setIndicator(createTabView(R.drawable.bg_scan_tab, "Monitor"));
        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec("tab_recall");
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.realtabcontent);
            }
        });
        // Global opt mode uses a different recall icon, which createTabView then tints gray.
        if (!Preferences.isGlobalOptMode())
            spec.setIndicator(createTabView(R.drawable.bg_recall_tab, "TSB/Recall"));
        else {
            spec.setIndicator(createTabView(R.drawable.ic_recall_active, "TSB/Recall"));
        }
        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec("tab_settings");
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.realtabcontent);
            }
        });
        spec.setIndicator(createTabView(R.drawable.bg_settings_tab, "Settings"));
        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec("tab_smog");
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.realtabcontent);
            }
        });
        spec.setIndicator(createTabView(R.drawable.bg_smog_tab, getString(R.string.smog_test)));
        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec("tab_store_locator");
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.realtabcontent);
            }
        });
        spec.setIndicator(createTabView(R.drawable.bg_store_locator_tab, getString(R.string.store_locator)));
        mTabHost.addTab(spec);

        // A null menu name from missing extras or an unmatched name keeps the first tab
        // selected.
        if (strSelectedMenu != null)
            updateCurrentTab(strSelectedMenu);
    }

    /**
     * Matches a menu label, ignoring case, to a tab index and id; a label that matches none leaves
     * both unchanged. No label leads to the store locator tab.
     */
    private void updateCurrentTab(String strSelectedMenu) {
        if (strSelectedMenu.equalsIgnoreCase(getString(R.string.monitor_engine_data))) {
            mTabHost.setCurrentTab(1);
            mCurrentTab = "tab_scan";
        } else if (strSelectedMenu.equalsIgnoreCase("Check Engine Lights")) {
            mTabHost.setCurrentTab(0);
            mCurrentTab = "tab_check_engine";
        } else if (strSelectedMenu.equalsIgnoreCase("TSB/Recall Summaries")) {
            mTabHost.setCurrentTab(2);
            mCurrentTab = "tab_recall";
        } else if (strSelectedMenu.equalsIgnoreCase("Settings")) {
            mTabHost.setCurrentTab(3);
            mCurrentTab = "tab_settings";
        } else if (strSelectedMenu.equalsIgnoreCase(getString(R.string.smog_test))) {
            mTabHost.setCurrentTab(4);
            mCurrentTab = "tab_smog";
        }
    }

    /**
     * tag selects the stack. When shouldAdd is set, fragment is pushed onto it, and the container
     * is then replaced with fragment. shouldAddBackStack also records the transaction in the
     * FragmentManager back stack, which is separate from mStacks.
     */
    public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd, boolean shouldAddBackStack) {
        if (shouldAdd)
            mStacks.get(tag).push(fragment);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        ft.replace(R.id.realtabcontent, fragment);
        if (shouldAddBackStack)
            ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Needs at least two fragments in the current tab's stack, or elementAt throws; onBackPressed
     * calls it only in that case. For stack [A, B, C], elementAt(1) is B, C is popped, and B
     * replaces C in the container.
     */
    public void popFragments() {
        //Select the second last fragment in current tab's stack..
        // which will be shown after the fragment transaction given below
        Fragment fragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);

        /*pop current fragment from stack.. */
        mStacks.get(mCurrentTab).pop();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        ft.replace(R.id.realtabcontent, fragment);
        ft.commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With an empty stack, only the scan root can be on screen, held in scanTabFragment. Any
        // other tab passes the result to its stack top.
        if (mStacks.get(mCurrentTab).size() == 0) {
            if (mCurrentTab.equalsIgnoreCase("tab_scan") && scanTabFragment != null)
                scanTabFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            mStacks.get(mCurrentTab).lastElement().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // An empty stack, as on the scan tab when nothing has been pushed there, finishes the
        // activity.
        if (mStacks.get(mCurrentTab).size() == 0) {
            finish();
        } else {
            // let the current fragment handle back press first
            boolean handled = ((BaseFragment) mStacks.get(mCurrentTab).lastElement()).onBackPressed();

            // The top fragment was cast to BaseFragment, so every pushed fragment must extend it
            // or a ClassCastException is thrown. If the fragment returns false, a stack holding
            // only the root finishes the activity, and a deeper stack pops one level.
            if (!handled) {
                if (mStacks.get(mCurrentTab).size() == 1) {
                    finish();
                } else {
                    popFragments();
                }
            }
        }
    }
}
