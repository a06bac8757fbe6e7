/*
 * Lists the storage provider kinds, each with a short string that toString returns and parse
 * matches against.
 */
package com.bradarex.mobile.shared.dataobjects;

import com.pelvaro.sharefile.api.j_2;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

public enum ProviderType {
	PROVIDER_TYPE_SF("sf"),
	PROVIDER_TYPE_CIFS("cifs"),
	PROVIDER_TYPE_SHAREPOINT ("sp"),    
	PROVIDER_TYPE_PROXYSERVICE ("ProxyService"),
	PROVIDER_TYPE_SHARECONNECT ("shareconnect"),
	PROVIDER_TYPE_BOX ("Box"),
	PROVIDER_TYPE_DROPBOX ("Dropbox"),
	PROVIDER_TYPE_GOOGLEDRIVE ("GoogleDrive"),
	PROVIDER_TYPE_ONEDRIVE ("OneDrive"),
	PROVIDER_TYPE_ONEDRIVE_BUSINESS ("odb365"),
	PROVIDER_TYPE_SHAREPOINT_BUSINESS("sp365"), 
	PROVIDER_TYPE_LOCAL_DATA("LocalData"),
	PROVIDER_TYPE_DOCUMENTUM("documentum");

	private final String value;

	ProviderType(final String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return this.value;
	}

	/**
	 * Parses out a ProviderType from a string; defaults to PROVIDER_TYPE_SF.
	 */
	public static ProviderType parse(final String providerType) {
		// Input that matches no value, including an unmatched URI, falls back to this default.
		ProviderType result = PROVIDER_TYPE_SF;

		final List<ProviderType> typeList = Arrays.asList(values());
		final String type = j_2.a(providerType);

		for (final ProviderType providerTypeValue : typeList) {
			// The comparison ignores case against the string from j_2.a. The value strings all
			// differ even ignoring case, so at most one can match.
			if (providerTypeValue.toString().equalsIgnoreCase(type)) {
				result = providerTypeValue;
				break;
			}
		}
		return result;
	}

	public static ProviderType fromUri(final URI uri)
	{
		// The whole URI text goes to parse, not one part of it.
		return parse(uri.toString());
	}

	/** Same as fromUri. */
	public static ProviderType fromUrl(final URI uri) {
		return fromUri(uri);
	}
}
