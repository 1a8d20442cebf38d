/*
 * Orders contact items by their letter string and puts items whose letter is "#" after all others.
 * Two "#" items compare equal. All other pairs use String.compareTo, so a null letter throws.
 */
package com.example.mi.entity;

import com.example.mi.ui.ContactsFriendsActivity;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactsFriendsActivity.Item> {

    @Override
    public int compare(ContactsFriendsActivity.Item o1, ContactsFriendsActivity.Item o2) {
    	if (o2.letter.equals("#") )
    	{
    		return o1.letter.equals("#") ? 0 : -1;
    	}
    	else if(o1.letter.equals("#"))
        {
        	return 1; 
        }
		else
		{
			return o1.letter.compareTo(o2.letter);
		}
    }

}
