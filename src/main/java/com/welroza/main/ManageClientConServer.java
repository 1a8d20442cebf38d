/*
 * A static registry that maps an account number to its connection thread. Both thread types share
 * a single map, so adding one type for an account replaces the other type stored under that
 * account.
 */
package com.welroza.main;

import java.util.HashMap;

public class ManageClientConServer {
	//用来存放Thread的HashMap
	private static HashMap hm = new HashMap();
	
	//增加一个thread
	public static void addClientConServerThread(int account ,ClientConServerThread ccst){		
		// The int key is autoboxed to Integer; adding a second thread for the same account
		// replaces the first.
		hm.put(account,ccst);
	}
	
	//删除一个线程
	public static void removeClientConServerThread(int account){
		hm.remove(account);
	}
	
	//通过账号得到一个线程
	public static ClientConServerThread getClientConServerThread(int account){
		return (ClientConServerThread)hm.get(account);
	}
	
	public static void addClientConServerIOSThread(int account ,ClientConServerIOSThread ccst){		
		hm.put(account,ccst);
	}
	
	//删除一个线程
	public static void removeClientConServerIOSThread(int account){
		hm.remove(account);
	}
	
	//通过账号得到一个线程
	public static ClientConServerIOSThread getClientConServerIOSThread(int account){
		return (ClientConServerIOSThread)hm.get(account);
	}
}
