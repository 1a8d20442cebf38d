/*
 * Holds a source and a destination path string in two public fields.
 */
package com.example.mi.entity;

/**
 * 路径辅助类
 */
public class PathPair {
	public String src;
	public String dst;
}
