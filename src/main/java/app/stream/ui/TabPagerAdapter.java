/*
 * Supplies a ViewPager with fragments and tab titles from two parallel public lists that the
 * caller fills. Index i of fragments pairs with index i of titles, so both lists must be appended
 * in the same order and kept the same length.
 */
package app.stream.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

  public final List<Fragment> fragments = new ArrayList<>();
  public final List<String> titles = new ArrayList<>();

  public TabPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public Fragment getItem(int position) {
    return this.fragments.get(position);
  }

  @Override
  public int getCount() {
    return this.fragments.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return this.titles.get(position);
  }
}
