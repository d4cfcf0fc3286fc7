package com.talsaria.iotalk.egg.datamodels;

import com.talsaria.iotalk.egg.models.ItemGroupDataModels;

/**
 * One chat group, stored with Realm: the bean of models.ItemGroupDataModels under its stored name.
 */
public class ItemGroupData extends ItemGroupDataModels {
}
