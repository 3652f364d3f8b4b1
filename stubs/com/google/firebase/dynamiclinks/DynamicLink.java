// Stand-in for Firebase Dynamic Links (not served here): the link builder and its social preview parameters.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class DynamicLink {

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private SocialMetaTagParameters socialMetaTagParameters;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix.replaceAll("/+$", "");
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            this.socialMetaTagParameters = socialMetaTagParameters;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            // The link is made locally from the prefix and a random eight-character suffix and
            // kept in an in-process map; the social preview parameters are never sent, unlike the
            // real service.
            Uri shortLink = Uri.parse(domainUriPrefix + "/" + UUID.randomUUID().toString().substring(0, 8));
            FirebaseDynamicLinks.links.put(shortLink.toString(), link);
            return Tasks.forResult(() -> shortLink);
        }
    }

    public static class SocialMetaTagParameters {
        private String title, description;
        private Uri imageUrl;

        public static class Builder {
            private final SocialMetaTagParameters parameters = new SocialMetaTagParameters();

            public Builder setTitle(String title) {
                parameters.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                parameters.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                parameters.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return parameters;
            }
        }
    }
}
