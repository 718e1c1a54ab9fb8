/*
 * Builds the drawer list from a string-array resource and wires taps on its rows to the host.
 * onCreateView fills a NavigationDrawerAdapter and gives each row a click listener when the row is
 * attached to the window. setUp must then run on the host with the drawer's fragment id, because a
 * tap uses containerView and the static mDrawerLayout, and setUp sets both. The host must also
 * call setDrawerListener before the first tap, since the click handler calls the listener without
 * a null check.
 */
package com.quarovan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer: one NavigationDrawerAdapter row per title of nav_drawer_labels. A tap
 * tells the listener its position, marks the row selected and closes the drawer.
 */
public class FragmentDrawer extends Fragment {

    /**
     * Implemented by the host to learn which row was tapped. It receives the row view and its
     * adapter position.
     */
    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    /**
     * The drawer of the open MainActivity, read by its Back handling.
     */
    public static DrawerLayout mDrawerLayout;
    /**
     * The host view that holds this fragment, found in setUp. closeDrawer needs it to know which
     * drawer to close.
     */
    private View containerView;
    private NavigationDrawerAdapter adapter;
    private FragmentDrawerListener drawerListener;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        // There is one row per entry of the string array, in the array's order. A row's position
        // is therefore its index in nav_drawer_labels.
        List<NavDrawerItem> data = new ArrayList<>();
        for (String title : getResources().getStringArray(R.array.nav_drawer_labels)) {
            data.add(new NavDrawerItem(title));
        }
        adapter = new NavigationDrawerAdapter(getActivity(), data);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Listeners are set as rows reach the window, so rows recycled for new data also get one.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View row) {
                        // The position is read at tap time rather than captured when the listener
                        // is set, so it stays correct after a row view is reused for another item.
                        int position = recyclerView.getChildAdapterPosition(row);
                        adapter.selectedItem = position;
                        // Rebinds every row, so the rows pick up the new selectedItem and the old
                        // selection is redrawn too.
                        adapter.notifyDataSetChanged();
                        mDrawerLayout.closeDrawer(containerView);
                        // The listener is told after the drawer starts closing. It gets the tapped
                        // row view and the same position stored as the selection.
                        drawerListener.onDrawerItemSelected(row, position);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        return recyclerView;
    }

    /**
     * Puts the drawer toggle on the toolbar.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // fragmentId must name a view in the host's layout. Calling this before the fragment is
        // attached to an activity would fail on getActivity.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The toggle puts the drawer icon on the given toolbar and uses the two strings to
        // describe the open and closed states.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the icon match whether the drawer is currently open, for example after
        // the activity is recreated.
        drawerToggle.syncState();
    }
}
