// Stand-in for com.pelvaro.sfpn.model.SignatureRequested, a model of the push-notification service's client
// library (outside this app, not served by any registry): a Gson model of the SignatureRequested notification
// type, told apart by the type name; only the members the app uses.
package com.pelvaro.sfpn.model;

public class SignatureRequested extends RightSignatureDocument {
}
