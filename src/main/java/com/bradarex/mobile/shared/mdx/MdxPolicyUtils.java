package com.bradarex.mobile.shared.mdx;

import com.bradarex.mobile.shared.g.MdxPolicies;

/**
 * The MDX policy reads under the name the policy service uses; they are the static reads of
 * {@link MdxPolicies}, which is named like that service itself.
 */
public class MdxPolicyUtils extends MdxPolicies {
}
