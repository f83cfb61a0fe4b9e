/*
 * Shows the AEPS wallet as four tabs over a ViewPager. Its adapter creates each page's fragment by
 * position and labels it from TITLES. TabLayout takes its tabs from the same adapter, so adding a
 * page means adding both a title and a case.
 */
package com.TelvaFen.Activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TelvaFen.Fragments.AepsHome;
import com.TelvaFen.Fragments.AepsTransferAmount;
import com.TelvaFen.Fragments.AepsWalletTransaction;
import com.TelvaFen.Fragments.AepsWithdrawRequest;
import com.TelvaFen.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The AEPS wallet, in tabs: balances and bank details, transfer, ledger and bank transfer
 * requests. The pager keeps calling setUserVisibleHint, which AepsHome relies on.
 */
public class NewAeps extends AppCompatActivity {
    /**
     * Its length is the page count, and its order must match the positions in getItem.
     */
    private static final String[] TITLES = {"Home", "Transfer", "Wallet", "Requests"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_aeps);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when no fragment exists yet for the
                // position, and it keeps that fragment afterwards.
                switch (position) {
                    case 0:
                        return new AepsHome();
                    case 1:
                        return new AepsTransferAmount();
                    case 2:
                        return new AepsWalletTransaction();
                    // Position 3, the last one, falls here.
                    default:
                        return new AepsWithdrawRequest();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        TabLayout tabs = findViewById(R.id.tabs);
        // Creates one tab per page, labelled by getPageTitle, and keeps tab and page selection in
        // step.
        tabs.setupWithViewPager(viewPager);
    }
}
