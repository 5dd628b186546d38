/*
 * Parcelable with the same four scheme-keyed string lists as GingerEndpointsEntity, written and
 * read in the order ws, wss, http, https. BasicUrlsEntity stores it with writeValue, which still
 * goes through this writeToParcel and CREATOR. Unlike its sibling it has no toString, so logging
 * it shows only the default object identity.
 */
package com.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StaticGingerEndpointsEntity implements Parcelable {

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



	public StaticGingerEndpointsEntity() {
	}


	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeStringList(this.ws);
		parcel.writeStringList(this.wss);
		parcel.writeStringList(this.http);
		parcel.writeStringList(this.https);
	}

	@Override
	public int describeContents() {
		return 0;
	}


	public StaticGingerEndpointsEntity(Parcel in) {
		// Reads must match the write order exactly; swapping two lines would silently exchange
		// lists of the same type rather than fail.
		this.ws = in.createStringArrayList();
		this.wss = in.createStringArrayList();
		this.http = in.createStringArrayList();
		this.https = in.createStringArrayList();
	}

	public static final Parcelable.Creator<StaticGingerEndpointsEntity> CREATOR = new Parcelable.Creator<StaticGingerEndpointsEntity>() {
		@Override
		public StaticGingerEndpointsEntity createFromParcel(Parcel in) {
			return new StaticGingerEndpointsEntity(in);
		}

		@Override
		public StaticGingerEndpointsEntity[] newArray(int size) {
			return new StaticGingerEndpointsEntity[size];
		}
	};
}
