/*
 * Exposes four text labels and inherits the members of DateFormats.
 */
package com.bradarex.mvvm.file;

import com.bradarex.mvvm.DateFormats;

public interface FileLabels extends DateFormats {

    String getLabelOne();

    String getLabelTwo();

    String getLabelThree();

    String getLabelFour();

}
