/*
 * Holds a province, a city and a district as three strings and carries them between screens as a
 * Parcelable. writeToParcel writes the three in that order and CREATOR reads them back in the same
 * order, so the two must change together.
 */
package com.example.mi.city;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place picked in CitySelect1Activity: province, city and district, handed between screens as
 * the "city" extra.
 */
public class City implements Parcelable {

	private String province;
	private String city;
	private String district;

	public City() {
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order province, city, district must match createFromParcel exactly; a null string
		// comes back as null.
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(district);
	}

	/**
	 * Android finds this field by its name to rebuild a City from a parcel.
	 */
	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {

		@Override
		public City createFromParcel(Parcel source) {
			City c = new City();
			c.province = source.readString();
			c.city = source.readString();
			c.district = source.readString();
			return c;
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
