// Stand-in for Firebase Dynamic Links (not served here): builds the long link (prefix?link=..&apn=..&ibi=..&st=..) and a short link from it, locally.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private final Uri.Builder params = new Uri.Builder();

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters p) {
            if (p.packageName != null) params.appendQueryParameter("apn", p.packageName);
            return this;
        }

        public Builder setIosParameters(IosParameters p) {
            params.appendQueryParameter("ibi", p.bundleId);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters p) {
            if (p.title != null) params.appendQueryParameter("st", p.title);
            if (p.description != null) params.appendQueryParameter("sd", p.description);
            if (p.imageUrl != null) params.appendQueryParameter("si", p.imageUrl.toString());
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null) throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix().");
            Uri.Builder b = Uri.parse(domainUriPrefix).buildUpon().path("/");
            if (link != null) b.appendQueryParameter("link", link.toString());
            String extra = params.build().getEncodedQuery();
            Uri base = b.build();
            String query = base.getEncodedQuery();
            if (extra != null) query = query == null ? extra : query + "&" + extra;
            return new DynamicLink(base.buildUpon().encodedQuery(query).build());
        }

        /** A short link: the prefix and a 17-character suffix derived from the long link. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri longLink;
            try {
                longLink = buildDynamicLink().getUri();
            } catch (IllegalArgumentException e) {
                return Tasks.forException(e);
            }
            String suffix = UUID.nameUUIDFromBytes(longLink.toString().getBytes()).toString().replace("-", "").substring(0, 17);
            Uri shortLink = Uri.parse(domainUriPrefix).buildUpon().path(suffix).build();
            Uri preview = longLink.buildUpon().appendQueryParameter("d", "1").build();
            synchronized (FirebaseDynamicLinks.SHORT_LINKS) {
                FirebaseDynamicLinks.SHORT_LINKS.put(shortLink.toString(), longLink);
            }
            return Tasks.forResult(new ShortDynamicLink() {
                public Uri getShortLink() { return shortLink; }
                public Uri getPreviewLink() { return preview; }
                // Always an empty list here, whatever the link.
                public List<? extends Warning> getWarnings() { return Collections.emptyList(); }
            });
        }
    }

    public static class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {
            private final String packageName;

            /** For the app's own package. */
            public Builder() {
                String name = null;
                try {
                    name = FirebaseApp.getInstance().getApplicationContext().getPackageName();
                } catch (IllegalStateException e) {
                    // no default FirebaseApp: the link names no Android package
                }
                packageName = name;
            }

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static class IosParameters {
        final String bundleId;

        IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static class Builder {
            private final String bundleId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }

    public static class SocialMetaTagParameters {
        final String title, description;
        final Uri imageUrl;

        SocialMetaTagParameters(Builder b) {
            title = b.title;
            description = b.description;
            imageUrl = b.imageUrl;
        }

        public static class Builder {
            private String title, description;
            private Uri imageUrl;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(this);
            }
        }
    }
}
