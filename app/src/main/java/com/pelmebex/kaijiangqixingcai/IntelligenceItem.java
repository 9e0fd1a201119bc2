/*
 * A Serializable holder of package-private String fields describing one intelligence entry, with
 * no methods of its own.
 */
package com.pelmebex.kaijiangqixingcai;

import java.io.Serializable;

public class IntelligenceItem implements Serializable {

    String type;
    String content;
    String readme;
    String rightType;
    String colorLength;
    String colorIndex;

    String defaultText;

    String name;

}
