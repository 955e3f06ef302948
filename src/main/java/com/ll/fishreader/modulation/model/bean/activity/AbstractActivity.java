package com.ll.fishreader.modulation.model.bean.activity;

/**
 * Base of the server's operation activities. Their JSON "type" picks the subclass
 * (ModulationIndexPackage).
 */
public abstract class AbstractActivity {
}
