/*
 * Caches capability feeds by service URI and answers capability lookups from that cache, so
 * getCapability finds nothing for a URI until loadCapabilities has completed for it.
 * loadCapabilities starts one fetch per URI through the capability API and marks the URI with a
 * null entry while the fetch runs. Later callers wait in pendingCallbacks until the result
 * arrives. Every URL is first reduced by toServiceUri, so all URLs that map to the same service
 * URI share one entry. A failed fetch or a null feed removes the entry, so the next load fetches
 * again.
 */
package com.bradarex.mvvm.services.capability;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.j_2;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFCapabilityName;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.links.LinkedProvider;
import com.bradarex.mvvm.services.CapabilityService;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CapabilityServiceImpl implements CapabilityService
{
    /**
     * Only ItemRename is listed, so a linked item looks up every other capability under its link
     * URI.
     */
    private static final ArrayList<SFCapabilityName> allowedCapabilities = new ArrayList<SFCapabilityName>();
    static
    {
        // capabilities in this list are read from the item itself, also for linked items
        allowedCapabilities.add(SFCapabilityName.ItemRename);
    }

    /**
     * Each URI is in one of three states. Absent means never loaded or the last load failed;
     * present with null means a fetch is in flight; present with a map means loaded. getCapability
     * looks names up with SFCapabilityName.name(), so it hits only when that matches the key
     * stored from getName().a().
     */
    private Map<URI, Map<String, SFCapability>> capabilitiesByUri = new HashMap<URI, Map<String, SFCapability>>();

    /**
     * Callbacks of callers that asked for a URI while its fetch was in flight.
     */
    private Map<URI, List<ResultCallback<Boolean>>> pendingCallbacks = new HashMap<URI, List<ResultCallback<Boolean>>>();

    private boolean isAllowed(SFCapabilityName name) {
        return allowedCapabilities.contains(name);
    }

    @Override
    public SFCapability getCapability(ItemViewModel item, SFCapabilityName name) {
        String url;
        // For example, a linked item asked for ItemRename uses its own URI, while any other name
        // uses getLinkUri().
        if(item instanceof LinkedProvider && !isAllowed(name))
        {
            // other capabilities of a linked item are read from its link uri
            LinkedProvider linkedItem=((LinkedProvider)item);
            url = linkedItem.getLinkUri().toString();
        }
        else
        {
            url = item.getUri().toString();
        }
        return getCapability(url, name);
    }

    @Override
    public SFCapability getCapability(String url, SFCapabilityName name)
    {
        SFCapability capability = null;
        URI uri = toServiceUri(url);
        // A null map, meaning the fetch is still running, and an absent one are both answered with
        // null.
        Map<String, SFCapability> caps = capabilitiesByUri.get(uri);

        if(caps != null) {
            capability = caps.get(name.name());
        } else {
            Log2.debug("CapabilityService", "Couldn't find capabilities for : " + url);
        }
        return capability;
    }

    @Override
    public void loadCapabilities(AccountModel account, String url, final ResultCallback<Boolean> callback) {
        final URI uri = toServiceUri(url);
        // containsKey is also true while a fetch is in flight, so a second caller waits for that
        // fetch to finish.
        if(capabilitiesByUri.containsKey(uri)){
            // The fetch may run on another thread: the waiting list is only touched under its lock,
            // and a fetch that has just finished leaves no list, so the caller is answered at once.
            List<ResultCallback<Boolean>> waiting = null;
            // A caller with a null callback is never queued.
            if(capabilitiesByUri.get(uri) == null && callback != null) {
                synchronized (pendingCallbacks) {
                    waiting = pendingCallbacks.get(uri);
                    if(waiting != null) {
                        waiting.add(callback);
                    }
                }
            }
            if(waiting == null && callback !=null) {
                callback.onSuccess(true); //we already have capabilities on this url
            }
        } else {
            // The waiting list exists before the in-flight marker, so a caller that sees the
            // marker finds a list to join.
            synchronized (pendingCallbacks) {
                pendingCallbacks.put(uri, new ArrayList<ResultCallback<Boolean>>());
            }
            capabilitiesByUri.put(uri, null);
            ServiceLocator2.getCapabilityApi().fetchCapabilities(account, uri, new ResultCallback<SFODataFeed<SFCapability>>() {
                @Override
                public void onSuccess(SFODataFeed<SFCapability> feed){
                    if (feed != null) {
                        ArrayList<SFCapability> capabilities = feed.getFeed();
                        Map<String, SFCapability> capsByName = new HashMap<String, SFCapability>();
                        for(SFCapability c : capabilities){
                            // Capabilities are keyed by name string, and a later duplicate name
                            // overwrites an earlier one.
                            capsByName.put(c.getName().a(), c);
                        }
                        capabilitiesByUri.put(uri, capsByName);
                    } else {
                        // A null feed leaves no entry, so the next load fetches again, yet the
                        // callers are still told onSuccess(true).
                        capabilitiesByUri.remove(uri);
                    }
                    List<ResultCallback<Boolean>> waiting;
                    synchronized (pendingCallbacks) {
                        // Removed under the lock, so no caller can join after this point; later
                        // callers find the entry and are answered at once.
                        waiting = pendingCallbacks.remove(uri);
                    }
                    if(callback !=null) {
                        // The caller that started the fetch is notified before the queued callers.
                        callback.onSuccess(true); //loaded capabilities for url
                    }
                    for(ResultCallback<Boolean> w : waiting) {
                        w.onSuccess(true);
                    }
                }
                @Override
                public void onFailure(int code, String message, Exception exception) {
                    // Removing the marker lets the next loadCapabilities start a new fetch.
                    capabilitiesByUri.remove(uri);
                    List<ResultCallback<Boolean>> waiting;
                    synchronized (pendingCallbacks) {
                        waiting = pendingCallbacks.remove(uri);
                    }
                    if (callback != null) {
                        callback.onFailure(code, message, exception);
                    }
                    for(ResultCallback<Boolean> w : waiting) {
                        w.onFailure(code, message, exception);
                    }
                }
            });
        }
    }

    /**
     * Keeps the scheme and authority of the URL and replaces the path with the result of
     * j_2.a(url) followed by "/v3". URI.create throws IllegalArgumentException on a malformed url,
     * and that exception leaves every public method unhandled.
     */
    private URI toServiceUri(String url) {
        URI uri = URI.create(url);
        String path = j_2.a(url);
        return URI.create(uri.getScheme() + "://" + uri.getAuthority() + "/" + path + "/v3");
    }
}
