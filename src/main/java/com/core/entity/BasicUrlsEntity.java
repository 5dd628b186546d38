/*
 * Parcelable holder for an app config and three endpoint sets, passed between Android components
 * inside a Parcel. writeToParcel and the Parcel constructor must stay in step field by field, and
 * CREATOR calls that constructor when the framework unparcels the object. Only the two ginger
 * endpoint fields have accessors; appConfig and loggerEndpoints are reached as public fields.
 */
package com.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BasicUrlsEntity implements Parcelable {

    public AppConfigEntity appConfig;
    public GingerEndpointsEntity gingerEndpoints;
    public StaticGingerEndpointsEntity staticGingerEndpoints;
    public LoggerEndpointsEntity loggerEndpoints;

    public GingerEndpointsEntity getGingerEndpoints() {
        return gingerEndpoints;
    }

    public StaticGingerEndpointsEntity getStaticGingerEndpoints() {
        return staticGingerEndpoints;
    }

    public void setGingerEndpoints(GingerEndpointsEntity gingerEndpoints) {
        this.gingerEndpoints = gingerEndpoints;
    }

    public void setStaticGingerEndpoints(StaticGingerEndpointsEntity staticGingerEndpoints) {
        this.staticGingerEndpoints = staticGingerEndpoints;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, so there are no special content flags
        // to report.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is the wire format: the Parcel constructor must read appConfig,
        // gingerEndpoints, loggerEndpoints and staticGingerEndpoints in this same order.
        dest.writeParcelable(this.appConfig, flags);
        dest.writeParcelable(this.gingerEndpoints, flags);
        dest.writeParcelable(this.loggerEndpoints, flags);
        // writeValue writes a type tag before the object, so the reading side must use readValue
        // rather than readParcelable for this field.
        dest.writeValue(this.staticGingerEndpoints);
    }

    public BasicUrlsEntity() {
    }

    public BasicUrlsEntity(Parcel in) {
        // Each class loader lets the Parcel find the nested type's CREATOR; a null field was
        // written as a null marker and reads back as null.
        this.appConfig = in.readParcelable(AppConfigEntity.class.getClassLoader());
        this.gingerEndpoints = in.readParcelable(GingerEndpointsEntity.class.getClassLoader());
        this.loggerEndpoints = in.readParcelable(LoggerEndpointsEntity.class.getClassLoader());
        this.staticGingerEndpoints = (StaticGingerEndpointsEntity) in.readValue(StaticGingerEndpointsEntity.class.getClassLoader());
    }

    public static final Creator<BasicUrlsEntity> CREATOR = new Creator<BasicUrlsEntity>() {
        @Override
        public BasicUrlsEntity createFromParcel(Parcel source) {
            return new BasicUrlsEntity(source);
        }

        @Override
        public BasicUrlsEntity[] newArray(int size) {
            return new BasicUrlsEntity[size];
        }
    };
}
