// Stand-in for support-v13 FragmentStatePagerAdapter: pages are android.app.Fragments removed when off screen, their saved state kept for when they return.
// What the two adapters share comes from FragmentPagerAdapter.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * In this stub it extends FragmentPagerAdapter and overrides neither saveState nor restoreState,
 * unlike the library class, which extends PagerAdapter and writes the kept states into its saved
 * state.
 */
public abstract class FragmentStatePagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (fragments.size() > position && fragments.get(position) != null) {
            return fragments.get(position);
        }
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        if (savedStates.size() > position && savedStates.get(position) != null) {
            fragment.setInitialSavedState(savedStates.get(position));
        }
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        transaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        savedStates.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        if (fragments.size() > position) {
            fragments.set(position, null);
        }
        transaction.remove(fragment);
    }
}
