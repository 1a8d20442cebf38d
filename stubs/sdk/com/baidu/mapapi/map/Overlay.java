/* Stand-in for the Baidu map SDK (no registry serves it): the base of everything a MapView lists as an overlay. */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
