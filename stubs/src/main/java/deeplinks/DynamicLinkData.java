// Stand-in for the dynamic link library's link data.
package deeplinks;

public final class DynamicLinkData {
    public final String deepLink;

    public DynamicLinkData(String deepLink) {
        this.deepLink = deepLink;
    }
}
