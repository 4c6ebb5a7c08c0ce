/*
 * Supplies a two-page pager with the terms and conditions page first and the privacy page second,
 * and creates a new fragment each time the pager asks for one.
 */
package catalog.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import catalog.ui.fragment.PrivacyFragment;
import catalog.ui.fragment.TermsAndConditionFragment;
import catalog.widget.CommonRetailFragment;

public class TermsAndPrivacyPager extends FragmentStatePagerAdapter {

	public TermsAndPrivacyPager(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		CommonRetailFragment commonRetailFragment = null;
		switch (position) {
			case 0:
				commonRetailFragment = new TermsAndConditionFragment();
				break;

			case 1 :
				commonRetailFragment = new PrivacyFragment();
				break;

			// Any other position falls back to the terms page, though getCount limits the pager to
			// positions 0 and 1.
			default:
				commonRetailFragment = new TermsAndConditionFragment();
				break;
		}
		return commonRetailFragment;
	}

	@Override
	public int getCount() {
		return 2 ;
	}

}
