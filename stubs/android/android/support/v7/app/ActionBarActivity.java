/*
 * Stand-in for appcompat-v7's ActionBarActivity of the versions before 21, which ran on the
 * platform action bar. Those versions are not served, and the served 25.3.1 swallows platform
 * options menus, so every screen's getActionBar() and menu items need this plain class on top of
 * the served support-v4 FragmentActivity (with a platform light theme).
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
