package com.ll.fishreader.modulation.model.bean.packages;

/**
 * Reply of /WelfareTask/unfinishedWelfare; no field of it is read.
 */
public class ModulationRemainingTask {
}
