package com.valroro.infopopover;

/**
 * Popover for a connector or arrow line in a document: the line popover's Format and Layout tabs.
 */
public class ConnectorObjectInfoPopover extends LineInfoPopover {
}
