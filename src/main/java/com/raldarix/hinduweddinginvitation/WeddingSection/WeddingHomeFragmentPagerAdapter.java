/*
 * Supplies the fragments for the wedding home tabs: position 1 gives VideoHomeFragment and every
 * other position gives MainWeddingFragment. The tab count comes from the caller, so a count above
 * 2 repeats MainWeddingFragment for the extra tabs. A new fragment instance is made on each
 * getItem call.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity.MainWeddingFragment;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingVideo.VideoHomePage.VideoHomeFragment;

public class WeddingHomeFragmentPagerAdapter extends FragmentPagerAdapter {
    private final int numOfTabs;

    public WeddingHomeFragmentPagerAdapter(@NonNull FragmentManager fm, int behavior, int numOfTabs) {
        super(fm, behavior);
        this.numOfTabs = numOfTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            return new VideoHomeFragment();
        }
        return new MainWeddingFragment();
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
