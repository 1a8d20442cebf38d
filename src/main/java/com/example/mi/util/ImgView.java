/*
 * Holds a context and an image URL, and viewimg opens ViewFullImg with that URL in the "url"
 * extra.
 */
package com.example.mi.util;

import android.content.Context;
import android.content.Intent;

import com.example.breadQ.ViewFullImg;

public class ImgView {
	private  String url;
	private  Context context;
	
	public  ImgView(Context context,String url){
		this.url = url;
		this.context= context;
	}
	
	public void viewimg(){
	   Intent intent = new Intent(context, ViewFullImg.class);
	   intent.putExtra("url", url);
     context.startActivity(intent);
	 
	}
}
