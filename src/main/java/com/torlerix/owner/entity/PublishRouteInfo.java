/*
 * A Parcelable with no state: writeToParcel writes nothing and createFromParcel returns a fresh
 * empty instance, so a parcel round trip keeps only the type.
 */
package com.torlerix.owner.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PublishRouteInfo implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public static final Parcelable.Creator<PublishRouteInfo> CREATOR = new Creator<PublishRouteInfo>() {
		@Override
		public PublishRouteInfo[] newArray(int size) {
			return new PublishRouteInfo[size];
		}

		@Override
		public PublishRouteInfo createFromParcel(Parcel source) {
			PublishRouteInfo info = new PublishRouteInfo();

			return info;
		}
	};
}
