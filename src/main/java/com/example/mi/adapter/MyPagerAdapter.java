/*
 * Supplies a fixed list of fragments to a view pager, one page per entry. When it is built with a
 * MyJazzyViewPager, it reports each fragment to that pager as the page is instantiated.
 */
package com.example.mi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.quametec.view.MyJazzyViewPager;

import java.util.ArrayList;

public class MyPagerAdapter extends FragmentPagerAdapter
{
    private ArrayList<Fragment> mlist=null;
    private MyJazzyViewPager vp=null;

    public MyPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }
    public MyPagerAdapter(FragmentManager fm,ArrayList<Fragment> list,MyJazzyViewPager v)
    {
        super(fm);
        this.mlist=list;
        this.vp=v;
    }
    public MyPagerAdapter (FragmentManager fm,ArrayList<Fragment> list)
    {
        super(fm);
        this.mlist=list;
    }
    @Override
    public Fragment getItem(int position)
    {
        Fragment result=null;
        // With no list, getItem returns null and getCount returns 0.
        result=(mlist!=null?mlist.get(position):null);
        return result;
    }

    @Override
    public int getCount()
    {
        int result=0;
        result=(mlist!=null?mlist.size():0);
        return result;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class reuses the fragment already held by the FragmentManager or calls getItem.
        // The pager is told the fragment's position only when one was passed to the three-argument
        // constructor.
        Object obj = super.instantiateItem(container, position);
        if (vp != null) {
            vp.setObjectForPosition((Fragment) obj, position);
        }
        return obj;
    }

}
