/*
 * Callbacks through which a SAML fetch reports its final success or failure.
 */
package com.bradarex.mobile.mdx;

import com.bradarex.mobile.shared.g.SamlResult;
import com.bradarex.mvvm.viewmodel2.SessionAccountViewModel;

public interface MdxSamlListener {

  void onSamlFailure(SamlResult reason);

  void onSamlSuccess(SessionAccountViewModel session);

}
