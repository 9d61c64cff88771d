package com.ge.commonframework.https.jsonstructure;

import java.util.ArrayList;

/**
 * The appliances of the signed-in account.
 */
public class ApplianceList {

    private ArrayList<ApplianceItem> items = new ArrayList<>();

    public ArrayList<ApplianceItem> getItems() {
        return items;
    }
}
