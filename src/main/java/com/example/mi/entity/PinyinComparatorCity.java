/*
 * Orders city items by letter and puts "#" after every other letter. When both items or neither
 * item is "#", String.compareTo decides, which gives 0 for two "#" items.
 */
package com.example.mi.entity;

import com.example.mi.ui.FindWorkCityActivity;

import java.util.Comparator;

public class PinyinComparatorCity implements Comparator<FindWorkCityActivity.CityItem> {
	 @Override
	 public int compare(FindWorkCityActivity.CityItem o1, FindWorkCityActivity.CityItem o2) {
		 if (o2.letter.equals("#") && !o1.letter.equals("#"))
    	{
    		return -1;
    	}
    	else if(o1.letter.equals("#") && !o2.letter.equals("#"))
        {
        	return 1; 
        }
		else
		{
			return o1.letter.compareTo(o2.letter);
		}
    }

}
