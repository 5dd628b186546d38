/*
 * Parcelable carrying four lists of endpoint strings, one per scheme: ws, wss, http and https.
 * writeToParcel writes them in that order and the Parcel constructor reads them back in the same
 * order, so adding a list means changing both. BasicUrlsEntity nests this type through
 * writeParcelable.
 */
package com.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GingerEndpointsEntity implements Parcelable {

	public ArrayList<String> ws;

	public ArrayList<String> wss;

	public ArrayList<String> http;

	public ArrayList<String> https;

	public ArrayList<String> getWss() {
		return wss;
	}


	public void setHttp(ArrayList<String> http) {
		this.http = http;
	}

	public void setHttps(ArrayList<String> https) {
		this.https = https;
	}

	public void setWs(ArrayList<String> ws) {
		this.ws = ws;
	}

	public void setWss(ArrayList<String> wss) {
		this.wss = wss;
	}

	@Override
	public String toString() {
		// Each list is printed in ArrayList's own format, and an unset list is printed as "null".
		return "GingerEndpointsEntity{" +
				"ws=" + ws +
				", wss=" + wss +
				", http=" + http +
				", https=" + https +
				'}';
	}

	public GingerEndpointsEntity() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null list is written as a length marker and comes back as null from
		// createStringArrayList, so an absent list stays absent rather than becoming empty.
		dest.writeStringList(this.ws);
		dest.writeStringList(this.wss);
		dest.writeStringList(this.http);
		dest.writeStringList(this.https);
	}

	public GingerEndpointsEntity(Parcel in) {
		this.ws = in.createStringArrayList();
		this.wss = in.createStringArrayList();
		this.http = in.createStringArrayList();
		this.https = in.createStringArrayList();
	}

	public static final Parcelable.Creator<GingerEndpointsEntity> CREATOR = new Parcelable.Creator<GingerEndpointsEntity>() {
		@Override
		public GingerEndpointsEntity createFromParcel(Parcel source) {
			return new GingerEndpointsEntity(source);
		}

		@Override
		public GingerEndpointsEntity[] newArray(int size) {
			return new GingerEndpointsEntity[size];
		}
	};
}
