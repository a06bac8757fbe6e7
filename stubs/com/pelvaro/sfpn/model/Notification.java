// Stand-in for com.pelvaro.sfpn.model.Notification, a model of the push-notification service's client library
// (outside this app, not served by any registry): a Gson model of the Notification type; only the members the
// app uses.
package com.pelvaro.sfpn.model;

public class Notification extends ODataType {
}
