package com.facebook.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Facebook user as the app reads it with Gson from the Graph "me" JSON, or the error of the
 * request: {"error":{"message","code","error_code"}}.
 */
public class UserBasic {

    @SerializedName("id")
    private String id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("error")
    private Error error;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Error getError() {
        return error;
    }

    public static class Error {

        @SerializedName("message")
        private String message;

        @SerializedName("code")
        private int code;

        @SerializedName("error_code")
        private int errorCode;

        public String getMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }

        public int getError_code() {
            return errorCode;
        }
    }
}
