package com.ll.fishreader.modulation.view.base;

/**
 * Container whose exposure is reported.
 */
public abstract class ReportContainerBase extends ContainerBase {
    // GAP: card exposure reporting
}
