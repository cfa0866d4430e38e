package com.dalletor.jimsdk.race.model;

/**
 * A node of the enterprise's endpoint lists; the same node the IM SDK races.
 */
public class NodeInfo extends com.owen.im.racing.model.NodeInfo {
}
