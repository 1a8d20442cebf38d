/*
 * Splits a flat JSON object into two parallel string arrays, keys first and values second, so
 * key[i] and value[i] belong together.
 */
package com.quametec.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;

public class GetKeyValueUtil {
	public static List<String[]> getKeyValue(String str) throws Exception{
		List<String[]>rtn= new ArrayList<String[]>();
		JSONObject json = new JSONObject(str);  
		 Iterator<String> ite = json.keys();
		 // The first pass only counts keys to size the arrays, and the iterator is fetched again
		 // for the second pass that fills them.
		 int i =0;
		 while(ite.hasNext()){
			 ite.next();
			 i++;
		 }
        String[] key =new String[i];  
        String[] value =new String[i]; 
        i=0;
        ite = json.keys();
        while(ite.hasNext()){  
            String categoryName = ite.next();  
            key[i] = categoryName; 
            value[i] = json.getString(categoryName);
            i++;
        } 
        rtn.add(key);
        System.out.println("rtn====================="+rtn);
        rtn.add(value);
        System.out.println("rtn====================="+rtn);
	return rtn;
	} 
}
