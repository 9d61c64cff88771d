package com.ge.commonframework.https.jsonstructure.nest;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of Nest items; the Nest structures and activation answers have the same form.
 */
public class NestUserDataList {

    public List<NestItems> items = new ArrayList<>();
}
