/*
 * Another fieldless event, told apart from the others only by its class.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

public class EmptyEvent implements DateFormats.FormatMarker
{

}
