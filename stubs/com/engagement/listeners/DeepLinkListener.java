/* Stand-in for the engagement (push) SDK's deep-link listener, which no registry serves. */
package com.engagement.listeners;

public interface DeepLinkListener {
    void onDeepLink(String deeplink);
}
