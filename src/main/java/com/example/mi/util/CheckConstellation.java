/*
 * Turns a date string such as "1990-03-21" into a Chinese zodiac sign name using only its month
 * and day fields. The twelve ranges do not overlap, so at most one assignment fires. For any month
 * 1 to 12 every day value falls in some range, even 40, so the empty string comes back only for
 * months outside 1 to 12.
 */
package com.example.mi.util;

public class CheckConstellation {
	
	  public String getConstellation(String birth) {
	        String mConstellation = ""; // 星座
	        // Needs at least three '-'-separated numeric parts; fewer parts or non-numeric month
	        // or day throw instead of returning.
	        String[] birthDate = birth.split("-");
	        int month = Integer.parseInt(birthDate[1]);
	        int day = Integer.parseInt(birthDate[2]);
	        // Example: "1990-03-21" gives month 3, day 21, which fails the 双鱼座 test (day <= 20)
	        // and matches 白羊座.
	        if ((month == 1 && day >= 20) || (month == 2 && day <= 18)) {
	            mConstellation = "水瓶座";
	        }
	        if ((month == 2 && day >= 19) || (month == 3 && day <= 20)) {
	            mConstellation = "双鱼座";
	        }
	        if ((month == 3 && day >= 21) || (month == 4 && day <= 19)) {
	            mConstellation = "白羊座";
	        }
	        if ((month == 4 && day >= 20) || (month == 5 && day <= 20)) {
	            mConstellation = "金牛座";
	        }
	        if ((month == 5 && day >= 21) || (month == 6 && day <= 21)) {
	            mConstellation = "双子座";
	        }
	        if ((month == 6 && day >= 22) || (month == 7 && day <= 22)) {
	            mConstellation = "巨蟹座";
	        }
	        if ((month == 7 && day >= 23) || (month == 8 && day <= 22)) {
	            mConstellation = "狮子座";
	        }
	        if ((month == 8 && day >= 23) || (month == 9 && day <= 22)) {
	            mConstellation = "处女座";
	        }
	        if ((month == 9 && day >= 23) || (month == 10 && day <= 22)) {
	            mConstellation = "天秤座";
	        }
	        if ((month == 10 && day >= 23) || (month == 11 && day <= 21)) {
	            mConstellation = "天蝎座";
	        }
	        if ((month == 11 && day >= 22) || (month == 12 && day <= 21)) {
	            mConstellation = "射手座";
	        }
	        // This range wraps the year end, so 1 January as well as 25 December lands here.
	        if ((month == 12 && day >= 22) || (month == 1 && day <= 19)) {
	            mConstellation = "摩羯座";
	        }
			return mConstellation;

}
}
