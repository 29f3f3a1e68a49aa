/*
 * Admin home screen: a scrollable tab strip bound to a ViewPager whose pages come from
 * ViewPagerAdapter, plus an options menu. The menu's client_member item opens ClientMemberList,
 * and logout clears the stored preferences and returns to Login.
 */
package com.zenreno.bmssupport;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenreno.bmssupport.adaptor.ViewPagerAdapter;
import com.zenreno.bmssupport.database.MyPreference;

public class AdminDashBoard extends AppCompatActivity {

    /**
     * Used on this screen only to be cleared on logout.
     */
    MyPreference myPreference;
    TabLayout tabLayout;
    ViewPager viewPager;
    ViewPagerAdapter viewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_dash_board);

        myPreference = new MyPreference(getApplicationContext());

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // The five admin tabs; the titles come from ViewPagerAdapter.getPageTitle.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        // Scrollable mode lets the tab titles run past the screen width instead of being squeezed
        // into it.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_for_admin, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.logout) {
            logout();
            return true;
        } else if (id == R.id.client_member) {
            Intent intent = new Intent(getApplicationContext(), ClientMemberList.class);
            startActivity(intent);
            return true;
        }
        // Unmatched items are passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the stored preferences before opening Login, then finishes, so Back from Login does
     * not return to this screen.
     */
    private void logout() {
        myPreference.clear();
        Intent login = new Intent(getApplicationContext(), Login.class);
        Toast.makeText(getApplicationContext(), "!! Logout Successfully !!", Toast.LENGTH_SHORT).show();
        startActivity(login);
        finish();
    }
}
