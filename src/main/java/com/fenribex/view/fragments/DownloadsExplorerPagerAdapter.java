/*
 * Pager adapter that creates each tab's fragment by reflection from a class array and labels it
 * from a matching title array. While the invalidated flag is true, getItemPosition reports every
 * page as gone, so notifyDataSetChanged makes the pager recreate them.
 */
package com.fenribex.view.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenribex.util.Logger;

class DownloadsExplorerPagerAdapter extends FragmentStatePagerAdapter
{
  private final Class[] fragments;
  private final String[] titles;
  private DownloadsExplorerFragment owner;
  boolean invalidated;

  public DownloadsExplorerPagerAdapter(DownloadsExplorerFragment owner, FragmentManager fm, Class[] fragments, String[] titles)
  {
    super(fm);
    this.owner = owner;
    this.fragments = fragments;
    this.titles = titles;
  }

  @Override
  public int getCount()
  {
    return this.titles.length;
  }

  @Override
  public Fragment getItem(int position)
  {
    try
    {
      // newInstance needs a public no-argument constructor. On any failure the error is logged and
      // null is returned.
      return (Fragment)this.fragments[position].newInstance();
    } catch (Exception e) {
      Logger.e("mg", e.getMessage(), e);
    }return null;
  }

  @Override
  public int getItemPosition(Object object)
  {
    // POSITION_NONE tells the pager to drop and recreate the page; POSITION_UNCHANGED keeps it.
    if (invalidated) {
      return POSITION_NONE;
    }
    return POSITION_UNCHANGED;
  }

  @Override
  public CharSequence getPageTitle(int position)
  {
    return this.titles[position];
  }
}
