// Stand-in for the dynamic link library's pending link data.
package deeplinks;

public final class PendingDynamicLinkData {
    public final DynamicLinkData dynamicLinkData;

    public PendingDynamicLinkData(DynamicLinkData dynamicLinkData) {
        this.dynamicLinkData = dynamicLinkData;
    }
}
