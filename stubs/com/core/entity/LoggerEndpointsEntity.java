// Stand-in for the Singsound SDK's logger endpoints entity: BasicUrlsEntity parcels it; it carries no fields.
package com.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LoggerEndpointsEntity implements Parcelable {
    public LoggerEndpointsEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<LoggerEndpointsEntity> CREATOR = new Creator<LoggerEndpointsEntity>() {
        @Override
        public LoggerEndpointsEntity createFromParcel(Parcel source) {
            return new LoggerEndpointsEntity();
        }

        @Override
        public LoggerEndpointsEntity[] newArray(int size) {
            return new LoggerEndpointsEntity[size];
        }
    };
}
