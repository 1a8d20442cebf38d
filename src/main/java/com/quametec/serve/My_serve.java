/*
 * Swaps each pair of adjacent characters in a fixed digit string and returns the result, printing
 * each swapped pair along the way.
 */
package com.quametec.serve;

public class My_serve {
	/**
	 * 将固定字符串中每两个相邻字符互换位置,奇数长度时末位字符保留在最后
	 */
	public String My_mima(String str){
		String string="1234567";
		String str1="";
		// For "1234567" the trailing "7" is set aside, the pairs 12, 34 and 56 become 21, 43 and
		// 65, and the result is "2143657".
		if (string.length()%2 != 0) {
			str1=string.substring(string.length()-1);
			string=string.substring(0, string.length()-1);
			
		}
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < string.length(); i+=2) {
			String string2=string.substring(i, i+2);
			String q=string2.substring(0, 1);
			String w=string2.substring(1, 2);
			s.append(w);s.append(q);System.out.println(w+q);
		}
		System.out.println(s.toString()+str1);
		return s.toString()+str1;
	}
}
