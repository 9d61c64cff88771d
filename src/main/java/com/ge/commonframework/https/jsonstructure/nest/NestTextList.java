/*
 * Answer of getNestFeatureText: the text items of each feature.
 */
package com.ge.commonframework.https.jsonstructure.nest;

import java.util.ArrayList;
import java.util.List;

public class NestTextList {

    public List<NestTextItem> items = new ArrayList<>();
}
