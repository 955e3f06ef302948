package com.ll.fishreader.modulation.view.base;

/**
 * Container whose exposure is reported. Its subclasses call none of its own members, so it adds
 * none to ContainerBase.
 */
public abstract class ReportContainerBase extends ContainerBase {
}
