/* Stand-in for the Baidu map SDK (no registry serves it): the parts of a looked-up address. */
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	public String province;
	public String city;
	public String district;
	public String street;
	public String streetNumber;
}
