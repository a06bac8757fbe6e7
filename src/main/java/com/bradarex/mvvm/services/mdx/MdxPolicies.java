/*
 * Answers policy questions for the current context by delegating to wrapper and policy utility
 * classes. Two flags are read from the policy XML once, in the constructor, and only when the app
 * is managed. The other checks query the utilities on every call. shouldShowMigrateGuide and
 * shouldShowNps each combine a cached flag with a live policy check, so both must agree.
 */
package com.bradarex.mvvm.services.mdx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.pelvaro.mdx.sdk.MDXProvider;
import com.pelvaro.worx.sdk.MDXApplication;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.mdxConnectors.MDXConnectors;
import com.bradarex.mobile.shared.mdx.MdxPolicyUtils;
import com.bradarex.mobile.shared.g.MdxUtils;
import com.bradarex.mvvm.services.Policies;

/**
 * Provides access to the ShareFile application policies
 */
public class MdxPolicies implements Policies {
    protected final Context context;
    /**
     * Stays false unless the constructor found the app managed and the policy XML contains the
     * matching key name.
     */
    private Boolean migrateGuideEnabled = false;
    private Boolean allowNps = false;

    public MdxPolicies(Context context) {
        this.context = context;
        if (isManaged()) {
            loadPolicies();
        }
    }

    private void loadPolicies() {
        String policyXML = MDXProvider.getPoliciesXML(context);
        // This is a plain substring test, so the key name appearing anywhere in the XML sets the
        // flag whatever its value; a null XML leaves both flags false.
        migrateGuideEnabled = policyXML != null && policyXML.contains("enableMigrateToPlayStoreGuide");
        allowNps = policyXML != null && policyXML.contains("AllowNPS");
    }

    @Override
    public void stop() {
        // The policies are read once, when this object is built; nothing keeps running.
    }

    @Override
    public boolean isManaged() {
        return MdxUtils.isAppWrapped(context);
    }

    @Override
    public boolean isManagedOnDevice() {
        return MdxUtils.isWrappedWithUser(context);
    }

    @Override
    public boolean isWorxEnabled() {
        return MdxPolicyUtils.allowAddAccounts(context);
    }

    @Override
    public void applyPolicy(Activity activity, boolean forceDialog) {
        MdxUtils.showOfflineDialog(activity, forceDialog);
    }

    @Override
    public boolean isWorxSecure() {
        // The result comes straight from the disableCamera policy lookup.
        return MdxPolicyUtils.disableCamera(context);
    }

    @Override
    public boolean isMdxLocked() {
        // The result comes straight from the disableMicrophone policy lookup.
        return MdxPolicyUtils.disableMicrophone(context);
    }

    @Override
    public boolean isMdxWiped() {
        // The result comes straight from the cut-and-copy-blocked policy lookup.
        return MdxPolicyUtils.isCutAndCopyBlocked(context);
    }

    @Override
    public boolean hasRequiredKeys() {
        return MDXProvider.hasRequiredKeys(context);
    }


    @Override
    public boolean shouldShowMigrateGuide() {
        // All three must hold: the AppUtils environment check is false, the XML flag cached at
        // construction is set, and the live policy also allows the guide.
        return !AppUtils.isXenMobile() && migrateGuideEnabled && MdxPolicyUtils.shouldShowMigrateGuide(context);
    }

    @Override
    public int getPolicyFlags() {
        // The value returned is the migration grace period from the policy utilities.
        return MdxPolicyUtils.migrateGracePeriod(context);
    }

    @Override
    public Bundle getConnectorBundle(Context context) {
        return MDXApplication.getShareFileConnectorBackground(context);
    }

    @Override
    public boolean isOnPremUser(String sfaccount) {
        // An unmanaged app never counts as on-premises; otherwise the account id is compared
        // case-insensitively with the connector's on-premises user id.
        return isManaged() && MDXConnectors.OnPremAccountSFUserId.equalsIgnoreCase(sfaccount);
    }

    @Override
    public boolean shouldShowNps() {
        // allowNps can only be true if the app was managed at construction, so an unmanaged app
        // never shows NPS.
        return allowNps && MdxPolicyUtils.allowNps(context);
    }
}
