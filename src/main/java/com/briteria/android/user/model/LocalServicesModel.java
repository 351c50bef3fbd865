/*
 * Service entry that Gson parses from service_id, service_name and image_path, with the image_path
 * key filling serviceImage. The values are read-only after parsing.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocalServicesModel implements Serializable {

    @SerializedName("service_id")
    private String serviceId;

    @SerializedName("service_name")
    private String serviceName;

    @SerializedName("image_path")
    private String serviceImage;

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceImage() {
        return serviceImage;
    }

    public String getServiceName() {
        return serviceName;
    }
}
