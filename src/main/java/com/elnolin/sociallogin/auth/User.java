/*
 * Builder takes the provider id and email up front, then the optional name and photo. build copies
 * the builder's current fields into a new User whose fields are all final.
 */
package com.elnolin.sociallogin.auth;

import android.net.Uri;

/**
 * The signed-in user as an identity provider reports it. Built only through the builder.
 */
public class User {
    private final String mProviderId;
    private final String mEmail;
    private final String mName;
    private final Uri mPhotoUri;

    private User(String providerId, String email, String name, Uri photoUri) {
        this.mProviderId = providerId;
        this.mEmail = email;
        this.mName = name;
        this.mPhotoUri = photoUri;
    }

    /**
     * The text includes the email, so it carries personal data wherever it is logged.
     */
    public String toString() {
        return "User{mProviderId='" + this.mProviderId + '\'' + ", mEmail='" + this.mEmail + '\'' + ", mName='" + this.mName + '\'' + ", mPhotoUri=" + this.mPhotoUri + '}';
    }

    public static class Builder {
        /**
         * The provider id is fixed once the builder is made; email, name and photo can still
         * change before build.
         */
        private final String providerId;
        private String email;
        private String name;
        private Uri photoUri;

        public Builder(String providerId, String email) {
            this.providerId = providerId;
            this.email = email;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            return this;
        }

        /**
         * Each call makes a new User; setters called afterwards don't change users already built.
         */
        public User build() {
            return new User(this.providerId, this.email, this.name, this.photoUri);
        }
    }
}
